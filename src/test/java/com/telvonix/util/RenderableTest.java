/*
 * Drives Renderable with eight slots and a 4x4-pixel sprite set up before each test, then counts
 * live particles by scanning its parallel active and particles arrays. The tests cover manual
 * emission and expiry, default opacity, motion from speed and direction, dispose leaving the
 * effect usable, and build starting a one-off burst capped at the slot count.
 */
package com.telvonix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.telvonix.hamster.GameHarness;
import org.junit.Before;
import org.junit.Test;

/** The particle effect over libGDX's ParticleEmitter: who emits, what stays live, what moves. */
public class RenderableTest {
  private Renderable effect;

  @Before
  public void setUp() {
    // Runs before the Texture is built, since a libGDX texture needs a GL context.
    GameHarness.initGl();
    effect = new Renderable();
    effect.setMaxParticles(8);
    effect.setSprite(new Sprite(new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888))));
    effect.getScale().setValue(0.2f);
    effect.getOpacity().setValue(1);
    // The first test bears out this life as 100 ms: its particles live through 1/60 s but are gone
    // after a further 0.1 s.
    effect.getLife().setValue(100);
  }

  private int live() {
    int n = 0;
    // Every active slot must also hold a particle object; the count of active slots is returned.
    for (int i = 0; i < effect.active.length; i++) {
      if (effect.active[i]) {
        assertTrue(effect.particles[i] != null);
        n++;
      }
    }
    return n;
  }

  @Test
  public void aManualEffectHasOnlyTheParticlesEmittedAndLosesThemAfterTheirLife() {
    effect.update(0.5f);
    // Update alone emits nothing, as no rate is set and build was not called.
    assertEquals(0, effect.getCount());
    effect.setPosition(1, 2);
    effect.emit();
    effect.emit();
    effect.emit();
    effect.update(1 / 60f);
    assertEquals(3, effect.getCount());
    assertEquals(3, live());
    // The particle is centred on the position it was emitted at.
    Particle p = effect.particles[0];
    assertEquals(1, p.getX() + effect.getSprite().getWidth() / 2, 1e-4);
    assertEquals(2, p.getY() + effect.getSprite().getHeight() / 2, 1e-4);
    // 1/60 s plus 0.1 s is about 117 ms, past the 100 ms life, so all three particles expire.
    effect.update(0.1f);
    assertEquals(0, effect.getCount());
    assertEquals(0, live());
  }

  @Test
  public void particlesAreOpaqueUnlessFaded() {
    Renderable plain = new Renderable();
    plain.setSprite(effect.getSprite());
    plain.getScale().setValue(0.2f);
    plain.getLife().setValue(100);
    plain.emit();
    plain.update(1 / 60f);
    // Opacity was never set on this effect, yet the particle's alpha is 1.
    assertEquals(1, plain.particles[0].getColor().a, 1e-6);
  }

  @Test
  public void speedAndDirectionMoveTheParticles() {
    effect.getSpeed().setEnabled(true);
    effect.getSpeed().setValue(1);
    effect.getDirection().setEnabled(true);
    effect.getDirection().setValue(90);
    effect.setPosition(0, 0);
    effect.emit();
    float y = effect.particles[0].getY();
    effect.update(0.05f);
    // Speed 1 at direction 90 points straight up, so a 0.05 s step moves the particle 0.05 in y.
    assertEquals(y + 0.05f, effect.particles[0].getY(), 1e-3);
  }

  @Test
  public void disposeClearsTheLiveParticlesAndTheEffectWorksOn() {
    effect.emit();
    effect.emit();
    effect.dispose();
    assertEquals(0, effect.getCount());
    assertEquals(0, live());
    effect.emit();
    effect.update(1 / 60f);
    assertEquals(1, effect.getCount());
    assertEquals(1, live());
  }

  @Test
  public void buildStartsABurstAtTheEmissionRate() {
    effect.getRate().setValue(1000);
    effect.build();
    effect.update(1 / 60f);
    // A rate of 1000 over 1/60 s would give about 16 particles, but only the 8 slots from
    // setMaxParticles fill.
    assertEquals(8, effect.getCount());
    assertNotEquals(0, live());
    // Not continuous: after one life the burst is over and stays over.
    effect.update(0.2f);
    // Together the two 0.2 s steps outlast the 100 ms life, and the second step shows that no new
    // burst has started.
    effect.update(0.2f);
    assertEquals(0, effect.getCount());
    assertFalse(effect.active[0]);
  }
}
