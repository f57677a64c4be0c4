/*
 * One candidate for the hamster's aimed action. A tile, a portal, or neither (a bomb throw
 * direction given by angle) is fixed when it is built. TargetSelector fills in position, mode and
 * valid each time it considers the target.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

public class Target {
  public final Corner tile;
  public final Edge portal;
  public final Vector2 position = new Vector2();
  public AiMode mode;
  public boolean valid;
  public final float angle;

  public Target(Corner tile, Edge portal, float angle) {
    this.tile = tile;
    this.portal = portal;
    this.angle = angle;
  }
}
