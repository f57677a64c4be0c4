package com.telvonix.hamster.core.game.parts;

/**
 * The user data of one water part: its poison level.
 */
public class Part {
  public float spin;
  /** spin under the name render reads; written together with it. */
  public float brightness;

  public Part setSpin(float spin) {
    this.spin = spin;
    brightness = spin;
    return this;
  }
}
