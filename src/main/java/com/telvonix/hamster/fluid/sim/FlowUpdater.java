package com.telvonix.hamster.fluid.sim;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.physics.Body2;
import com.telvonix.physics.particle.group.ParticleGroup;
import com.telvonix.util.MathUtil;

/**
 * Turns the grid body to the target angle and carries every other body, the player's body and both
 * particle sets around the grid centre by the same change.
 */
public class FlowUpdater {

  private final Vector2 tmpVec;
  public final PhysicsWorld world;

  public FlowUpdater(PhysicsWorld world) {
    this.world = world;
    tmpVec = new Vector2();
  }

  public void update() {
    float nextTime = world.settings.targetAngle;
    float dTime = nextTime - world.grid.body.angle;
    // Changes of 0.01 or less are ignored, so nothing moves until the difference exceeds that.
    if (0.01f < MathUtil.abs(dTime)) {
      Vector2 anchor = world.grid.body.position;
      world.grid.body.setTransform(anchor, nextTime);
      moveBodies(anchor, dTime);
      world.camera.rotate(dTime);
      world.listener.onRotate(dTime);
    }
  }

  private void moveBodies(Vector2 anchor, float dTime) {
    for (Body2 body : (Iterable<Body2>) world.bodies.list) {
      // The grid body was already placed by setTransform in update.
      if (body == world.grid.body) continue;
      // The player is moved below, once.
      if (body == world.player.body) continue;
      moveBody(body, dTime, anchor);
    }
    if (world.player.isAlive()) {
      moveBody(world.settings.body, dTime, anchor);
      // Relies on tmpVec still holding the rotated position left by moveBody; this works even when
      // moveBody returned early, because isWithinReach always writes tmpVec.
      world.settings.body.setPosition(tmpVec);
    }
    moveParticles(world.contacts.water, dTime, anchor);
    moveParticles(world.contacts.bubbles, dTime, anchor);
  }

  private void moveBody(Body2 b, float dTime, Vector2 pivot) {
    if (!isWithinReach(b.position, dTime, pivot)) return;
    // tmpVec holds the position rotated about the pivot by isWithinReach.
    b.setTransform(tmpVec, b.angle + dTime);
    if (b.moving) {
      Vector2 v = b.velocity;
      MathUtil.rotate(v, dTime);
      b.setVelocity(v);
    }
  }

  private void moveParticles(ParticleGroup p, float dTime, Vector2 pivot) {
    int size = p.size();
    Vector2[] positions = p.positions();
    Vector2[] velocities = p.velocities();
    for (int i = 0; i < size; i++) {
      if (!isWithinReach(positions[i], dTime, pivot)) continue;
      Vector2 pos = positions[i];
      Vector2 vel = velocities[i];
      // tmpVec is the rotated position computed by isWithinReach for this particle.
      pos.set(tmpVec);
      MathUtil.rotate(vel, dTime);
    }
  }

  // leaves the point rotated around the pivot in tmpVec
  private boolean isWithinReach(Vector2 p, float dTime, Vector2 pivot) {
    tmpVec.set(p);
    tmpVec.sub(pivot);
    // Only points within the grid radius plus 10 are moved; tmpVec is rotated either way.
    boolean ok = tmpVec.len() < world.grid.getRadius() + 10f;
    MathUtil.rotate(tmpVec, dTime, true);
    tmpVec.add(pivot);
    return ok;
  }
}
