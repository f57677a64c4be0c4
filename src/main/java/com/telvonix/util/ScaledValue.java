/*
 * Wraps a libGDX ScaledNumericValue and passes each setter straight to it, so one object
 * configures a particle value; nothing is stored here but the wrapped value, which callers can
 * also reach through the public field.
 */
package com.telvonix.util;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter.ScaledNumericValue;

/**
 * A value of a Renderable over a particle's life: a new particle takes a random low value and a
 * random high value, and the curve (timeline, scales) blends from low to high.
 */
public class ScaledValue {
  public final ScaledNumericValue value;

  public ScaledValue(ScaledNumericValue value) {
    this.value = value;
  }

  public void setEnabled(boolean enabled) {
    value.setActive(enabled);
  }

  /** Times of the curve points, 0 = birth, 1 = death. */
  public void setTimeline(float[] timeline) {
    value.setTimeline(timeline);
  }

  /** The curve, one scale per time of setTimeline: 0 = low value, 1 = high value. */
  public void setScales(float[] scales) {
    value.setScaling(scales);
  }

  /**
   * Sets the range each new particle's high value is drawn from; setValue gives both ends of that
   * range one value.
   */
  public void setRange(float min, float max) {
    value.setHigh(min, max);
  }

  public void setValue(float v) {
    value.setHigh(v);
  }

  public void setLowRange(float min, float max) {
    value.setLow(min, max);
  }

  public void setLowValue(float v) {
    value.setLow(v);
  }

  /** Multiplies the low and the high values by k. */
  public void setScale(float k) {
    value.scale(k);
  }

  /** With relative on, the high value is added to the low value instead of replacing it. */
  public void setRelative(boolean relative) {
    value.setRelative(relative);
  }
}
