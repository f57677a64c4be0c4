/*
 * Subclasses libGDX's emitter particle so that Renderable exposes its live particles under this
 * package's own type.
 */
package com.telvonix.util;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * One live particle of a Renderable: a sprite whose getX/getY is its bottom-left corner.
 */
public class Particle extends ParticleEmitter.Particle {
  public Particle(Sprite sprite) {
    super(sprite);
  }
}
