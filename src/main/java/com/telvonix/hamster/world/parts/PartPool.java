package com.telvonix.hamster.world.parts;

import com.badlogic.gdx.utils.aq;

/**
 * Every object this pool creates comes from createPart, so a subclass can override it to supply a
 * Part subtype.
 */
public class PartPool extends aq {
  @Override
  protected Object b() {
    return createPart();
  }

  protected Part createPart() {
    return new Part();
  }
}
