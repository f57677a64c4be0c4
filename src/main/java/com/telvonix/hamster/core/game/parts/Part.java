package com.telvonix.hamster.core.game.parts;

/**
 * The user data of one water part: its poison level.
 */
public class Part {
  public float spin;

  public Part setSpin(float spin) {
    this.spin = spin;
    return this;
  }
}
