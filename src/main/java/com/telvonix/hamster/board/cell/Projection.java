/*
 * Holds projectPoint's results: local point, chosen edge, offsets and triangle residual.
 */
package com.telvonix.hamster.board.cell;

import com.badlogic.gdx.math.Vector2;

public class Projection {
  public final Vector2 localPos = new Vector2();
  public Edge edge;
  public float offsetX;
  public float offsetY;
  public float residual;
}
