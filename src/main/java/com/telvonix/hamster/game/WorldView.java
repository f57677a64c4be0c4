/*
 * Queries and updates for the water outside the board: whether a point is under it, how deep, how
 * fast it flows, and where something hit it.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;

/**
 * The terrain water around the board.
 */
public interface WorldView {
  /**
   * True where a point lies under terrain water.
   */
  boolean isUnderWater(Vector2 point);

  void onHit(Vector2 point, Vector2 normal);

  float getDepth(Vector2 point);

  /**
   * The terrain water's velocity at a point.
   */
  Vector2 getVelocity(Vector2 point);

  void update();

  float getDistance(Vector2 point);

}
