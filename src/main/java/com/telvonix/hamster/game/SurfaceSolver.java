package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.physics.Body2;
import com.telvonix.util.MathUtil;
import com.telvonix.util.SharedVector;

public class SurfaceSolver {
  private final PhysicsWorld world;
  /**
   * These temporaries are static and shared by all instances, so calls must not overlap. Every
   * branch releases tmpA before returning.
   */
  private static final SharedVector tmpA = new SharedVector();
  private static final SharedVector tmpB = new SharedVector();
  private static final Vector2 tmpD = new Vector2();
  private static final Vector2 tmpE = new Vector2();
  private static final Vector2 tmpF = new Vector2();

  public SurfaceSolver(PhysicsWorld world) {
    this.world = world;
  }

  // bisects between pos.y - radius and pos.y + radius for the height where the water ends
  public float findSurface(Vector2 pos, float radius, boolean includeDynItems) {
    Vector2 tmp = tmpA.borrow(pos);
    float res = pos.y - radius;
    tmp.y = res;
    // If the bottom point is not inside, there is no contact and pos.y - radius is returned.
    if (!isInside(tmp, includeDynItems)) tmpA.release();
    else {
      float top = pos.y + radius;
      tmp.y = top;
      if (isInside(tmp, includeDynItems)) {
        tmpA.release();
        res = top;
      }
      else {
        float minY = res;
        float maxY = top;
        // Five halvings narrow 2·radius by a factor of 32, e.g. 0.42 becomes about 0.013, and the
        // midpoint is returned.
        for (int i = 0; i < 5; i++) {
          tmp.y = (minY + maxY) / 2;
          if (isInside(tmp, includeDynItems)) minY = tmp.y;
          else maxY = tmp.y;
        }
        tmpA.release();
        res = (maxY + minY) / 2;
      }
    }
    return res;
  }

  private boolean isInside(Vector2 pos, boolean solidFlag) {
    // When the flag is true, the wheel pieces' water counts too; when false, only the terrain's
    // does.
    return solidFlag ? world.isUnderWater(pos) : world.terrain.isUnderWater(pos);
  }

  public void assertNotLocked(Board grid) {
    if (grid.flipped) throw new AssertionError();
  }

  /**
   * Returns the shared tmpE, negated after the force is applied; the next call overwrites it. When
   * degree or str is not positive, it returns zero and applies no force.
   */
  public static Vector2 computeForce(Body2 body2, Vector2 pos, Vector2 groundN, float drag, float degree, float str) {
    tmpE.setZero();
    if (degree <= 0 || str <= 0) { }
    else {
      if (drag > 0) {
        Vector2 velocity = body2.getVelocityAt(pos);
        tmpD.set(velocity).sub(groundN);
        float speed = tmpD.len();
        if (speed > 0) {
          float RESPONSE_COEF = 2.5F;
          float resp1 = RESPONSE_COEF * degree * speed * str * drag;
          // Dividing by 1/60 multiplies by 60; the smallest of the three responses is used, so the drag
          // never more than stops the body or the water relative to the other in one tick.
          float resp2 = body2.mass * speed / PhysicsConsts.timeStep;
          float resp3 = degree * str * str * speed / PhysicsConsts.timeStep;
          float response = MathUtil.min(resp1, MathUtil.min(resp2, resp3));

          // Points opposite tmpD with magnitude response, since speed is tmpD's length.
          tmpE.set(tmpD).scl(-response / speed);
        }
      }
      // str² equals pressure, e.g. pressure 0.5 and degree 1 give an upward 4.9.
      float forceY = str * str * degree;
      forceY *= 9.8F;
      tmpE.y += forceY;

      body2.applyForce(tmpE, pos, true);
      tmpE.scl(-1);
    }
    return tmpE;
  }

  // pushes a body back out of the surface it sank into, proportionally to the submerged depth
  public void resolveContact(Body2 body2, float surfaceY, float radius, float mass, int sleepTicks, float drag) {
    if (radius <= 0) return;
    Vector2 bnd = body2.position;
    float y1 = bnd.y - radius;
    if (surfaceY <= y1) return;
    float ty = surfaceY - y1;
    // Each settled tick removes 0.012656251, e.g. a 0.21 ball sunk half its height with mass
    // 0.1385 has pressure about 0.069 and loses its push after 6 settled ticks.
    float pressure = ty / (radius * 2) * mass - sleepTicks * 0.012656251F;
    if (pressure <= 0) return;
    // The sample point lies halfway through the submerged depth.
    tmpF.set(bnd.x, y1 + ty / 2);
    Wheel wheel = world.board.pieceAt(tmpF);
    float degree = wheel == null ? world.terrain.getDepth(tmpF) : wheel.getTorque(tmpF);
    Vector2 groundN = wheel == null ? world.terrain.getVelocity(tmpF) : world.board.toScreen(tmpF);
    float str = MathUtil.sqrt(pressure);
    Vector2 force = computeForce(body2, tmpF, groundN, drag, degree, str);
    if (wheel != null && world.board.flipped) {
      force.scl(1);
      throw new AssertionError();
    }
  }

}
