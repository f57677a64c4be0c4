/*
 * Holds one water part's poison level; setPoison returns the part so creation can chain.
 */
package com.telvonix.hamster.world.parts;

/**
 * The user data of one water part: its poison level.
 */
public class Part {
  public float poison;

  public Part setPoison(float poison) {
    this.poison = poison;
    return this;
  }
}
