/*
 * Handles particle-body contacts for the water and bubble groups. A body whose userData is a
 * Collidable collides only when isSolid() is true, and any other body always collides. On contact
 * the Collidable is told, and water particles first receive a surface force from SurfaceSolver.
 */
package com.telvonix.hamster.world.parts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.game.SurfaceSolver;
import com.telvonix.physics.Body2;
import com.telvonix.physics.particle.ParticleBodyListener;
import com.telvonix.physics.particle.group.ParticleGroup;
import com.telvonix.util.SharedVector;

public class PartContactListener implements ParticleBodyListener {
  private static final SharedVector vectorPool = new SharedVector();

  private final PhysicsWorld world;

  public PartContactListener(PhysicsWorld physicsWorld) {
    world = physicsWorld;
  }

  @Override
  public boolean shouldCollide(Body2 body, Fixture fixture, ParticleGroup particleGroup) {
    Object userData = body.userData;
    // Null userData also fails instanceof, so such bodies collide.
    if (!(userData instanceof Collidable)) return true;
    Collidable c = (Collidable) userData;
    return c.isSolid();
  }

  @Override
  public void onContact(Body2 body, Fixture fixture, ParticleGroup particleGroup, int index, Vector2 normal, Vector2 tangent) {
    Object userData = body.userData;
    if (!(userData instanceof Collidable)) return;
    Collidable c = (Collidable) userData;
    // Only the water group gets the surface force, but both groups report the contact through
    // onPartContact.
    boolean left = particleGroup == world.parts.water;
    if (left) {
      particleGroup.applyForce(index, SurfaceSolver.computeForce(body, normal, tangent, c.getFriction(), 300f, 0.112500004f));
    }
    c.onPartContact(left, index);
  }
}
