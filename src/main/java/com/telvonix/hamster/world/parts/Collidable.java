package com.telvonix.hamster.world.parts;

/**
 * Body user data that meets the water and bubble parts.
 */
public interface Collidable {
  /**
   * False lets parts pass through; they still report each contact.
   */
  boolean isSolid();

  /**
   * The drag coefficient between the body and the water.
   */
  float getFriction();

  /**
   * One part touched the body this step; water tells which group, index which part.
   */
  void onPartContact(boolean water, int index);
}
