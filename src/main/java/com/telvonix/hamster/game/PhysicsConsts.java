/*
 * Shared physics constants; the HUD also counts its timers in this step.
 */
package com.telvonix.hamster.game;

public class PhysicsConsts {
  /** The fixed simulation step: PhysicsWorld advances 1/60 s per step. */
  public static final float timeStep = 1F / 60F;
}
