/*
 * A small round body with doubled gravity and a three-second fuse. Each update resolves it against
 * the surface using the contacts counted by onPartContact. It then counts the fuse down by one
 * physics step. Once the fuse reaches zero it asks the world to explode at its position. Otherwise
 * it clears the contact count and reports marked changes in velocity to the listener.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.telvonix.hamster.world.parts.Collidable;
import com.telvonix.physics.Body2;
import com.telvonix.util.MathUtil;

public class Bomb implements Collidable {
  public final float radius, area, density = 1;
  private final PhysicsWorld world;
  public final Body2 body;
  public float fuseTimer;
  public boolean onGround, wasOnGround;
  public int contactCount;
  public final Vector2 lastVelocity = new Vector2();

  public Bomb(PhysicsWorld world, Vector2 pos, Vector2 vel) {
    this.world = world;
    CircleShape sh = new CircleShape();
    radius = .3f;
    sh.setRadius(radius);
    area = MathUtil.circleArea(radius);
    body = world.createBodyWithShape(true, pos, 0, this, sh, false, 2400, 0, 1, 1);
    body.setVelocity(vel);
    body.setGravityScale(2);
    // One PhysicsConsts.timeStep is taken off per update, so the bomb lasts about 3 / timeStep
    // updates.
    fuseTimer = 3;
  }

  public void update() {
    updateGround();
    fuseTimer -= PhysicsConsts.timeStep;
    // Testing with <= means a fuse that steps past zero without landing on it still fires.
    if (fuseTimer <= 0) {
      world.explode(body, getPosition(), true);
    } else {
      // resolveContact in updateGround has already used the count gathered by onPartContact. It
      // restarts at zero for the next step.
      contactCount = 0;
      Vector2 velocity = body.velocity;
      // Uses the same .5 per-component threshold as the ball. For example, a change of (0,.7)
      // reports a distance of .7.
      if (!velocity.epsilonEquals(lastVelocity, .5f)) {
        world.listener.onBombRoll(velocity.dst(lastVelocity));
      }
      lastVelocity.set(velocity);
    }
  }

  private void updateGround() {
    wasOnGround = onGround;
    Vector2 curPos = getPosition();
    float ceiling = world.surface.findSurface(curPos, radius, true);
    // Unlike the ball, the bomb resolves contact with a bounciness of 1.
    world.surface.resolveContact(body, ceiling, radius, area, contactCount, 1);
    onGround = curPos.y - radius < ceiling;
  }

  public Vector2 getPosition() {
    return body.position;
  }

  public Vector2 getVelocity() {
    return body.velocity;
  }

  public float getAngle() {
    return body.angle;
  }

  @Override
  public boolean isSolid() {
    return false;
  }

  @Override
  public float getFriction() {
    return 1;
  }

  @Override
  public void onPartContact(boolean byA, int settleCnt) {
    // Only contacts where the bomb is the B side are counted.
    if (!byA) {
      contactCount++;
    }
  }
}
