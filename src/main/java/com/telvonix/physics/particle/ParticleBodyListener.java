package com.telvonix.physics.particle;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.physics.Body2;
import com.telvonix.physics.particle.group.ParticleGroup;

/** Decides and hears the contacts of a particle group's particles with body fixtures. */
public interface ParticleBodyListener {
  /** False lets the particle pass through the fixture; onContact is still called. */
  boolean shouldCollide(Body2 body, Fixture fixture, ParticleGroup group);

  /**
   * Called for every fixture a particle touches in a step, after any collision response. point and
   * particleVelocity are the particle's live vectors.
   */
  void onContact(Body2 body, Fixture fixture, ParticleGroup group, int index, Vector2 point, Vector2 particleVelocity);
}
