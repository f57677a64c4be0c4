/*
 * Represents a triangle edge that a cell owns at base angle 30 or 90. Each edge has a board-local
 * position, a cached world position and world angle, and lazily cached side cells and corners. Any
 * other edge angle on a cell resolves, through Cell.getEdge, to one of these shared objects.
 * HexBoard.update clears the cache, and the next read rebuilds it from the grid's pose.
 * getLeadingCell and getTrailingCell choose among the owner cell and its two side neighbours
 * according to the current world angle.
 */
package com.telvonix.hamster.board.cell;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.util.MathUtil;

public class Edge {
  /**
   * Height of an equilateral triangle with side 2.3, which is also the vertical spacing between
   * rows.
   */
  public static final float ROW_HEIGHT = MathUtil.SIN_60* 2.3f;
  /**
   * TRIANGLE_AREA is ROW_HEIGHT times half the 2.3 cell width, the area of one triangle. THIRD_ROW
   * and DOUBLE_THIRD split ROW_HEIGHT into thirds.
   */
  public static final float TRIANGLE_AREA = ROW_HEIGHT*2.3f/2;
  public static final float THIRD_ROW = ROW_HEIGHT/3;
  public static final float DOUBLE_THIRD = THIRD_ROW *2;
  /**
   * From a triangle's centre to its corners.
   */
  public static final float PADDING = DOUBLE_THIRD;

  public static boolean isEdgeAngle(int angle) {
    return angle == 30 || angle == 90;
  }

  public final Vector2 position = new Vector2();
  public final int baseAngle;
  public final int plusAngle;
  public final int minusAngle;
  public final Cell cell;

  public Wheel piece;

  private float angle;
  private Cell minusSide;
  private Cell plusSide;
  private Corner cornerMinus;
  private Corner cornerPlus;
  private final Vector2 positionCache = new Vector2();

  private boolean valid;
  private Corner baseCorner;

  public Edge(Cell cell, int baseAngle) {
    this.cell = cell;
    if (!isEdgeAngle(baseAngle)) throw new AssertionError();
    this.baseAngle = baseAngle;
    // Base 30 gives -30 and 90, and base 90 gives 30 and 150.
    minusAngle = baseAngle - 60;
    plusAngle = baseAngle + 60;
    position.set(cell.offset);
    // A 30 edge sits half a width right and a third of a row up, and a 90 edge sits two thirds of
    // a row straight up.
    if (baseAngle == 30) {
      position.x += 1.15f;
      position.y += THIRD_ROW;
    } else {
      position.y += DOUBLE_THIRD;
    }
  }

  public void invalidate() {
    // valid is true while positionCache and angle are current. Clearing it makes the next read
    // recompute.
    valid = false;
  }

  private void computePosition() {
    HexBoard hb = cell.grid;
    MathUtil.rotateAround(position, hb.angle, hb.position, positionCache);
    angle = MathUtil.normalizeAngle(hb.angle + baseAngle);
    valid = true;
  }

  public Vector2 getPosition() {
    if (!valid) computePosition();
    return positionCache;
  }

  public float getAngle() {
    if (!valid) computePosition();
    return angle;
  }

  public Cell getNeighbourCell(boolean forward) {
    Cell ret = forward ? plusSide : minusSide;
    if (ret == null) {
      // The side cell is the neighbour 30 degrees off the base angle, on the side that forward
      // selects, and it is stored so the lookup runs once per side.
      int angle = baseAngle + MathUtil.signOf(forward) * 30;
      ret = cell.getNeighbour(angle);
      if (forward) plusSide = ret;
      else minusSide = ret;
    }
    return ret;
  }

  /**
   * cell must be the owner or one of the two side cells; any other cell throws AssertionError.
   */
  public Corner findCorner(Cell cell, boolean forward) {
    if (cell.equals(this.cell)) return getCorner(forward);
    if (cell.equals(getNeighbourCell(false))) {
      // From the backward side cell, forward gives the owner's corner at baseAngle - 30, and
      // backward gives that side cell's corner at baseAngle + 90.
      return forward ? this.cell.getCorner(baseAngle - 30) : cell.getCorner(baseAngle + 90);
    }
    if (cell.equals(getNeighbourCell(true))) {
      return forward ? cell.getCorner(baseAngle - 90) : this.cell.getCorner(baseAngle + 30);
    }
    throw new AssertionError();
  }

  public Corner getCorner(boolean forward) {
    Corner ret = forward ? cornerPlus : cornerMinus;
    if (ret == null) {
      int angle = baseAngle + MathUtil.signOf(forward) * 30;
      ret = cell.getCorner(angle);
      if (forward) cornerPlus = ret;
      else cornerMinus = ret;
    }
    return ret;
  }

  public Corner getBaseCorner() {
    if (baseCorner != null) return baseCorner;
    if (baseAngle == 30) {
      // A 30 edge takes corner 120 of the cell at 0, and a 90 edge takes corner 0 of the cell at
      // 120.
      baseCorner = cell.getNeighbour(0).getCorner(120);
    } else {
      baseCorner = cell.getNeighbour(120).getCorner(0);
    }
    return baseCorner;
  }

  public Edge adjacentEdge(Corner corner) {
    // For a 30 edge, corner 0 leads to this cell's edge -30, corner 60 to edge 90, and any other
    // corner to edge 90 of the cell at 0.
    if (baseAngle == 30) {
      if (corner.angle == 0) return cell.getEdge(-30);
      if (corner.angle == 60) return cell.getEdge(90);
      return cell.getNeighbour(0).getEdge(90);
    }
    // For a 90 edge, corner 60 leads to edge 30, corner 120 to edge 30 of the cell at 180, and any
    // other corner to edge 30 of the cell at 120.
    if (corner.angle == 60) return cell.getEdge(30);
    if (corner.angle == 120) return cell.getNeighbour(180).getEdge(30);
    return cell.getNeighbour(120).getEdge(30);
  }

  @Override
  public String toString() {
    return cell + "." + baseAngle;
  }

  public Cell getLeadingCell() {
    float a = getAngle();
    // The world angle picks the cell: -90 gives the owner, 0 gives the forward side cell and 120
    // gives the backward side cell.
    if (-150 <= a && a < -30) return cell;
    if (-30 <= a && a < 90) return getNeighbourCell(true);
    return getNeighbourCell(false);
  }

  public Cell getTrailingCell() {
    float a = getAngle();
    // The same ranges are shifted by 60 degrees: 0 gives the backward side cell, 60 gives the
    // owner and 170 gives the forward side cell.
    if (-90 <= a && a < 30) return getNeighbourCell(false);
    if (30 <= a && a < 150) return cell;
    return getNeighbourCell(true);
  }
}
