/*
 * A mutable min and max pair; set returns this, so one instance can be reused and the call
 * chained.
 */
package com.telvonix.hamster.board.cell;

/**
 * A span of two values from HexMath.toHexPoint.
 */
public class HexPoint {
  public float min;
  public float max;

  public HexPoint set(float min, float max) {
    this.min = min;
    this.max = max;
    return this;
  }
}
