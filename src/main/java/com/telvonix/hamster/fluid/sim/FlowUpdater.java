package com.telvonix.hamster.fluid.sim;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.physics.Body2;
import com.telvonix.physics.particle.group.ParticleGroup;
import com.telvonix.util.MathUtil;

/**
 * Turns the board body to the target angle and carries every other body, the hamster's body and
 * both particle sets around the board centre by the same change.
 */
public class FlowUpdater {

  private final Vector2 tmpVec;
  public final PhysicsWorld world;

  public FlowUpdater(PhysicsWorld world) {
    this.world = world;
    tmpVec = new Vector2();
  }

  public void update() {
    float targetAngle = world.settings.targetAngle;
    float dAngle = targetAngle - world.board.body.angle;
    // Changes of 0.01 or less are ignored, so nothing moves until the difference exceeds that.
    if (0.01f < MathUtil.abs(dAngle)) {
      Vector2 anchor = world.board.body.position;
      world.board.body.setTransform(anchor, targetAngle);
      moveBodies(anchor, dAngle);
      world.camera.rotate(dAngle);
      world.listener.onRotate(dAngle);
    }
  }

  private void moveBodies(Vector2 anchor, float dAngle) {
    for (Body2 body : world.bodies.list) {
      // The board body was already placed by setTransform in update.
      if (body == world.board.body) continue;
      // The hamster is moved below, once.
      if (body == world.hamster.body) continue;
      moveBody(body, dAngle, anchor);
    }
    if (world.hamster.isAlive()) {
      moveBody(world.hamster.body, dAngle, anchor);
      // Relies on tmpVec still holding the rotated position left by moveBody; this works even when
      // moveBody returned early, because isWithinReach always writes tmpVec.
      world.hamster.body.setPosition(tmpVec);
    }
    moveParticles(world.parts.water, dAngle, anchor);
    moveParticles(world.parts.bubbles, dAngle, anchor);
  }

  private void moveBody(Body2 b, float dAngle, Vector2 pivot) {
    if (!isWithinReach(b.position, dAngle, pivot)) return;
    // tmpVec holds the position rotated about the pivot by isWithinReach.
    b.setTransform(tmpVec, b.angle + dAngle);
    if (b.moving) {
      Vector2 v = b.velocity;
      MathUtil.rotate(v, dAngle);
      b.setVelocity(v);
    }
  }

  private void moveParticles(ParticleGroup p, float dAngle, Vector2 pivot) {
    int size = p.size();
    Vector2[] positions = p.positions();
    Vector2[] velocities = p.velocities();
    for (int i = 0; i < size; i++) {
      if (!isWithinReach(positions[i], dAngle, pivot)) continue;
      Vector2 pos = positions[i];
      Vector2 vel = velocities[i];
      // tmpVec is the rotated position computed by isWithinReach for this particle.
      pos.set(tmpVec);
      MathUtil.rotate(vel, dAngle);
    }
  }

  // leaves the point rotated around the pivot in tmpVec
  private boolean isWithinReach(Vector2 p, float dAngle, Vector2 pivot) {
    tmpVec.set(p);
    tmpVec.sub(pivot);
    // Only points within the board radius plus 10 are moved; tmpVec is rotated either way.
    boolean ok = tmpVec.len() < world.board.getRadius() + 10f;
    MathUtil.rotate(tmpVec, dAngle, true);
    tmpVec.add(pivot);
    return ok;
  }
}
