/*
 * Implementations are driven through update and describe their opening by its slack and two anchor
 * points; detach tears the wall down.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;

/**
 * The body of a Hold: a solid wall, a wall with a hole, or a door.
 */
public interface HoldStrategy {
  void update();

  /**
   * The width of the opening; above 0 the wall lets water and the hamster through.
   */
  float getSlack();

  /**
   * The two ends of the opening.
   */
  Vector2 getAnchorA();

  Vector2 getAnchorB();

  /**
   * True for a wall that a blast can break.
   */
  boolean isWeak();

  /**
   * Removes the wall's fixtures, bodies and joints.
   */
  void detach();
}
