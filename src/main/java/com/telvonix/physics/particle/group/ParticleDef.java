/*
 * Carries a new particle's start position and velocity; one def can be reused, since
 * createParticle copies the values.
 */
package com.telvonix.physics.particle.group;

import com.badlogic.gdx.math.Vector2;

/** What ParticleGroup.createParticle copies into a new particle. */
public class ParticleDef {
  public final Vector2 position = new Vector2(), velocity = new Vector2();
}
