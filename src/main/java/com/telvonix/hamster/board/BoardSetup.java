package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

/**
 * Describes a board. Its Corners and Edges are mapped onto a board's own grid by column, row and
 * angle through findPiece and findItem, so they need not come from that board's grid.
 */
public class BoardSetup {
  public final ObjectMap borders = new ObjectMap();
  public final Vector2 position = new Vector2();
  public final ObjectIntMap walls = new ObjectIntMap();
  public final Array<Corner> doors = new Array<>();
  public final ObjectSet weakWalls = new ObjectSet();
  public final ObjectFloatMap converters = new ObjectFloatMap();
  public final Array jewels = new Array();
  public final ObjectFloatMap liquid = new ObjectFloatMap();
  public final ObjectFloatMap poison = new ObjectFloatMap();
  public Corner button;
  public Corner buttonDoor;
  public float radius;
  public float flowSpeed;
  /**
   * The light radius GameSession hands to WorldRenderer.setup. Nothing sets it, and the light
   * ignores it.
   */
  public float theme;
  public Edge startNode;
  public Edge endNode;
  public Edge boulder;
  public boolean bigBoulder;
  public boolean buttonForward;

  /**
   * Returns the board's edge at the same column, row and baseAngle.
   */
  public Edge findPiece(Board board, Edge node) {
    return board.grid.getEdgeAt(node.cell.column, node.cell.row, node.baseAngle);
  }

  public Corner findItem(Board board, Corner corner) {
    return board.grid.getCornerAt(corner.cell.column, corner.cell.row, corner.angle);
  }
}
