/*
 * Represents one hex cell at an integer column and row, with a board-local offset and a world
 * centre that is cached until invalidate. Neighbours, corners and edges are fetched lazily through
 * the owning HexBoard, which holds one shared object per position, and each result is memoized in
 * a per-cell AngleMap keyed by angle. A cell owns corners only at 0, 60 and 120 and edges only at
 * 30 and 90, so the others resolve through the neighbour that owns them.
 */
package com.telvonix.hamster.board.cell;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.util.MathUtil;

public class Cell {
  public final HexBoard grid;
  public final int column;
  public final int row;
  public final Vector2 offset = new Vector2();
  private boolean valid;
  private final Vector2 worldCenter = new Vector2();
  private final AngleMap neighbours = new AngleMap();
  private final AngleMap corners = new AngleMap();
  private final AngleMap edges = new AngleMap();

  public Cell(HexBoard grid, int column, int row) {
    this.grid = grid;
    this.column = column;
    this.row = row;
    // Each row shifts back by half a cell width. Column 1, row 2 gives x = 2.3 - 2.3 = 0 and y = 2
    // * ROW_HEIGHT.
    offset.x = column * 2.3f - row * 0.5f * 2.3f;
    offset.y = row * Edge.ROW_HEIGHT;
    offset.add(grid.origin);
  }

  /**
   * valid is true while worldCenter is current. Clearing it makes the next getCenter recompute.
   */
  public void invalidate() {
    valid = false;
  }

  private void computeCenter() {
    MathUtil.rotateAround(offset, grid.angle, grid.position, worldCenter);
    valid = true;
  }

  /**
   * The returned vector is the cached field itself, so a caller that changes it changes the cached
   * centre.
   */
  public Vector2 getCenter() {
    if (!valid) computeCenter();
    return worldCenter;
  }

  public Cell getNeighbour(int angle) {
    Cell result = (Cell) neighbours.get(angle);
    if (result == null) {
      int newColumn = column;
      int newRow = row;
      // An angle other than these six leaves column and row unchanged, so this cell is returned as
      // its own neighbour.
      switch (angle) {
        case 0:
          newColumn = column + 1;
          break;
        case 60:
          newColumn = column + 1;
          newRow = row + 1;
          break;
        case 120:
          newRow = row + 1;
          break;
        case 180:
          newColumn = column - 1;
          break;
        case -120:
          newColumn = column - 1;
          newRow = row - 1;
          break;
        case -60:
          newRow = row - 1;
          break;
      }
      result = grid.getCell(newColumn, newRow);
      neighbours.put(angle, result);
    }
    return result;
  }

  public Corner getCorner(int angle) {
    Corner c = (Corner) corners.get(angle);
    if (c == null) {
      if (Corner.isCornerAngle(angle)) {
        c = grid.getCorner(this, angle);
      } else {
        // A corner this cell does not own is looked up on the neighbour in that direction, at the
        // angle that Corner.toSignedAngle gives.
        Cell otherCell = getNeighbour(angle);
        int angle1 = Corner.toSignedAngle(angle);
        c = grid.getCorner(otherCell, angle1);
      }
      corners.put(angle, c);
    }
    return c;
  }

  public Edge getEdge(int angle) {
    Edge e = (Edge) edges.get(angle);

    if (e == null) {
      // edges on the other sides are owned by neighbouring cells
      if (Edge.isEdgeAngle(angle)) {
        e = grid.getEdge(this, angle);
      } else if (angle == 150) {
        // Edge 150 is edge 30 of the cell at 180, and edge -30 is edge 90 of the cell at -60.
        e = grid.getEdge(getNeighbour(180), 30);
      } else if (angle == -30) {
        e = grid.getEdge(getNeighbour(-60), 90);
      } else {
        Cell otherCell = getNeighbour(-120);
        // Every remaining angle comes from the cell at -120: -90 maps to its edge 30 and anything
        // else to its edge 90.
        int angle1 = (angle == -90) ? 30 : 90;
        e = grid.getEdge(otherCell, angle1);
      }
      edges.put(angle, e);
    }
    return e;
  }

  @Override
  public String toString() {
    return column + "." + row;
  }
}
