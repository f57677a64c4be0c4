/*
 * Pool that builds a new Part when empty, through the overridable createPart.
 */
package com.telvonix.hamster.world.parts;

import com.badlogic.gdx.utils.Pool;

public class PartPool extends Pool {
  @Override
  protected Object newObject() {
    return createPart();
  }

  protected Part createPart() {
    return new Part();
  }
}
