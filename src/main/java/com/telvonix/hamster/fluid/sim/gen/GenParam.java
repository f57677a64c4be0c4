package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class GenParam {
  public final String name;
  public final float minValue;
  public final float maxValue;
  public final float startValue;
  public final float endValue;
  /**
   * The middle of the range a zero input draws from, for uses that need one fixed value.
   */
  public final float value;

  /**
   * Adds itself to registry, so declaration order sets registry order.
   */
  public GenParam(Array<GenParam> registry, String name, float minValue, float maxValue, float startValue, float endValue) {
    this.name = name;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.startValue = startValue;
    this.endValue = endValue;
    value = (minValue + maxValue) / 2;
    registry.add(this);
  }

  // zero picks a random value in the min/max range, otherwise interpolates
  public float valueAt(float v) {
    if (v == 0) return MathUtils.random(minValue, maxValue);
    // For example, sizeParam at 0.5 gives 0.5 * 7 + 0.5 * 11 = 9. minValue and maxValue only
    // matter for zero input.
    return (1 - v) * startValue + endValue * v;
  }

  public int intAt(float v) {
    return MathUtils.round(valueAt(v));
  }
}
