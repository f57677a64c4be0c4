/*
 * How the hamster is moving; swimming is true for WATER_SURF and WATER only.
 */
package com.telvonix.hamster.game;

public enum MoveMode {
  AIR(false), JET(false), WATER_SURF(true), WATER(true), GROUND(false);

  public final boolean swimming;

  MoveMode(boolean swimming) {
    this.swimming = swimming;
  }
}
