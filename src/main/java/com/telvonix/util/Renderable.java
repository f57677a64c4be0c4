/*
 * Configures one libGDX ParticleEmitter and exposes its live particles to game code. The
 * constructor holds the emitter behind an endless delay, so nothing is emitted until emit adds
 * single particles or build lifts the delay for timed emission. Both set started, and emit starts
 * the emitter only if nothing has started it yet. After every emit and update, takeParticles
 * copies the emitter's slots into particles. active is the emitter's own flags array, so together
 * they show which slots hold live particles.
 */
package com.telvonix.util;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.lang.reflect.Field;

/**
 * A particle effect: one libGDX ParticleEmitter. Life is in
 * milliseconds, sizes in world units, speeds in units per second, angles in degrees. An effect
 * emits only through emit() until build() starts its own emission. Particles are opaque and
 * blending is not additive unless set otherwise.
 */
public class Renderable {
  private final Emitter emitter = new Emitter();
  private final ScaledValue life = new ScaledValue(emitter.getLife());
  private final ScaledValue rate = new ScaledValue(emitter.getEmission());
  private final ScaledValue scale = new ScaledValue(emitter.getXScale());
  private final ScaledValue opacity = new ScaledValue(emitter.getTransparency());
  private final ScaledValue speed = new ScaledValue(emitter.getVelocity());
  private final ScaledValue direction = new ScaledValue(emitter.getAngle());
  private final ScaledValue spin = new ScaledValue(emitter.getRotation());
  private final ScaledValue wind = new ScaledValue(emitter.getWind());
  private final ScaledValue gravity = new ScaledValue(emitter.getGravity());
  private Sprite sprite;
  private boolean started;

  /** Which slots of particles are live; the emitter's own array, so always current. */
  public boolean[] active;
  /** The particles by slot; a slot stays null until first used. */
  public Particle[] particles;

  public Renderable() {
    emitter.setAdditive(false);
    // Particles are opaque unless getOpacity says otherwise (libGDX starts at 0).
    opacity.setValue(1);
    // Particles live 4 to 6 s until getLife says otherwise.
    life.setRange(4000, 6000);
    // An endless delay keeps the emitter from emitting by itself; build() lifts it.
    emitter.getDelay().setActive(true);
    emitter.getDelay().setLow(Float.MAX_VALUE);
    // Four slots until setMaxParticles is called again; that call also sizes particles and fetches
    // active.
    setMaxParticles(4);
  }

  public void setMaxParticles(int count) {
    emitter.setMaxParticleCount(count);
    // Sized to the new maximum, because takeParticles copies slot by slot from the emitter's array
    // of the same length.
    particles = new Particle[count];
    // setMaxParticleCount gives the emitter a new flags array, so the old reference has to be
    // replaced here.
    active = emitter.activeFlags();
  }

  public void setSprite(Sprite sprite) {
    this.sprite = sprite;
    // The emitter draws each particle with one of its sprites; a one-element array makes every
    // particle use this one.
    emitter.setSprites(new Array<Sprite>(new Sprite[] {sprite}));
  }

  /** The sprite every particle is drawn with. */
  public Sprite getSprite() {
    return sprite;
  }

  /** Particle life in milliseconds. */
  public ScaledValue getLife() {
    return life;
  }

  /** Particles emitted per second once build() has started the effect. */
  public ScaledValue getRate() {
    return rate;
  }

  /** Particle width in world units. */
  public ScaledValue getScale() {
    return scale;
  }

  /** Tint: setColors(new float[] {r, g, b}); getColors() gives the array to change in place. */
  public ParticleEmitter.GradientColorValue getTint() {
    return emitter.getTint();
  }

  public ScaledValue getOpacity() {
    return opacity;
  }

  /** Speed in units per second; off until enabled. */
  public ScaledValue getSpeed() {
    return speed;
  }

  /** Direction of travel in degrees, 90 is up. */
  public ScaledValue getDirection() {
    return direction;
  }

  /** Spin of the sprite in degrees; off until enabled. */
  public ScaledValue getSpin() {
    return spin;
  }

  /** Sideways acceleration; off until enabled. */
  public ScaledValue getWind() {
    return wind;
  }

  /** Upward acceleration; off until enabled. */
  public ScaledValue getGravity() {
    return gravity;
  }

  public void setContinuous(boolean continuous) {
    emitter.setContinuous(continuous);
  }

  public void setAdditive(boolean additive) {
    emitter.setAdditive(additive);
  }

  /**
   * Starts the effect's own emission at the getRate() rate. Unless continuous, it emits for one
   * longest particle life and then stops.
   */
  public void build() {
    emitter.getDelay().setActive(false);
    // The duration is the largest life the life value can give, so a one-shot effect keeps
    // emitting until its longest-lived particle could have been born.
    emitter.getDuration().setLow(emitter.getLife().getHighMax());
    started = true;
    emitter.start();
  }

  public void setPosition(float x, float y) {
    emitter.setPosition(x, y);
  }

  /** Adds one particle at the position. */
  public void emit() {
    // The emitter reads the settings when it starts, so it starts on the first emit, after they
    // are made.
    if (!started) {
      started = true;
      emitter.start();
    }
    // addParticle fills a free slot even while the delay blocks timed emission; when every slot is
    // live, libGDX adds nothing.
    emitter.addParticle();
    // A slot used for the first time gets a new Particle object, so the copy must follow the add.
    takeParticles();
  }

  public void update(float delta) {
    // libGDX takes delta in seconds here, although life is set in milliseconds.
    emitter.update(delta);
    // Timed emission may have filled slots for the first time, so the slots are copied again.
    takeParticles();
  }

  public void draw(Batch batch) {
    emitter.draw(batch);
  }

  public int getMax() {
    return emitter.getMaxParticleCount();
  }

  public int getCount() {
    return emitter.getActiveCount();
  }

  /** Removes the live particles; the effect can be used again. */
  public void dispose() {
    // started stays true, so a later emit does not start the emitter a second time.
    emitter.reset();
  }

  private void takeParticles() {
    ParticleEmitter.Particle[] all = emitter.particles();
    for (int i = 0; i < all.length; i++) {
      // Unused slots are copied as null; the cast holds because Emitter's newParticle only ever
      // makes util Particles.
      particles[i] = (Particle) all[i];
    }
  }

  /** Makes util Particles and hands out the arrays libGDX keeps private. */
  private static class Emitter extends ParticleEmitter {
    private static final Field ACTIVE;

    static {
      try {
        // A missing field fails the class's static initialisation with a GdxRuntimeException, so
        // Renderable cannot be used at all.
        ACTIVE = ParticleEmitter.class.getDeclaredField("active");
        ACTIVE.setAccessible(true);
      } catch (NoSuchFieldException e) {
        throw new GdxRuntimeException(e);
      }
    }

    @Override
    protected ParticleEmitter.Particle newParticle(Sprite sprite) {
      return new com.telvonix.util.Particle(sprite);
    }

    ParticleEmitter.Particle[] particles() {
      return getParticles();
    }

    boolean[] activeFlags() {
      try {
        // Returns the emitter's live array, not a copy, so the flags change as the emitter runs.
        return (boolean[]) ACTIVE.get(this);
      } catch (IllegalAccessException e) {
        throw new GdxRuntimeException(e);
      }
    }
  }
}
