/*
 * Owns the hex grid for one board. Each cell, corner and edge is created on first request and the
 * same instance is returned afterwards; each kind lives in its own CellMap indexed by column and
 * row. update copies the board body's pose and invalidates every element created so far, so world
 * positions are recomputed lazily. projectPoint maps a world point back into grid coordinates and
 * returns an edge of the cell that contains it.
 */
package com.telvonix.hamster.board.cell;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.Board;
import com.telvonix.util.MathUtil;

public class HexBoard {

  public final Vector2 position = new Vector2();

  /**
   * A caller passing null gets this single shared instance, so each such call overwrites the
   * previous call's results.
   */
  private static final Projection DEFAULT_PROJECTION = new Projection();
  public final Board board;
  public final Vector2 origin;
  public float angle;

  private final CellMap cellMap = new CellMap();
  private final CellMap corners = new CellMap();
  private final CellMap corners60 = new CellMap();
  private final CellMap corners120 = new CellMap();
  private final CellMap edges30 = new CellMap();
  private final CellMap edges90 = new CellMap();


  public HexBoard(Board board, Vector2 origin) {
    this.board = board;
    this.origin = origin;
  }

  public Cell getCell(int column, int row) {
    Cell c = (Cell) cellMap.get(column, row);
    if (c == null) {
      c = new Cell(this, column, row);
      cellMap.put(column, row, c);
    }
    return c;
  }

  public Corner getCorner(Cell cell, int angle) {
    CellMap cMap;
    // 0 uses corners, 60 uses corners60 and any other angle uses corners120, where a non-corner
    // angle makes the Corner constructor throw.
    if (angle == 0) {
      cMap = corners;
    } else if (angle == 60) {
      cMap = corners60;
    } else {
      cMap = corners120;
    }
    Corner r = (Corner) cMap.get(cell.column, cell.row);
    if (r == null) {
      r = new Corner(cell, angle);
      cMap.put(cell.column, cell.row, r);
    }
    return r;
  }

  public Corner getCornerAt(int column, int row, int angle) {
    return getCorner(getCell(column, row), angle);
  }

  public Edge getEdge(Cell cell, int angle) {
    CellMap eMap;
    // Any angle other than 30 is stored in edges90, and the Edge constructor throws unless the
    // angle is 30 or 90.
    if (angle == 30) {
      eMap = edges30;
    } else {
      eMap = edges90;
    }
    Edge e = (Edge) eMap.get(cell.column, cell.row);
    if (e == null) {
      e = new Edge(cell, angle);
      eMap.put(cell.column, cell.row, e);
    }
    return e;
  }

  public Edge getEdgeAt(int column, int row, int angle) {
    return getEdge(getCell(column, row), angle);
  }

  public Edge projectPoint(Vector2 globalPos, Projection projection) {
    if (projection == null) projection = DEFAULT_PROJECTION;
    Vector2 localPos = projection.localPos;
    MathUtil.rotateInverse(globalPos, angle, position, localPos);
    localPos.sub(origin);
    // Adding y * 1.15 / ROW_HEIGHT undoes the half-width row shift in Cell's offset, so a cell's
    // offset maps to x = column * 2.3.
    float x = localPos.x + localPos.y * 2.3f / 2 / Edge.ROW_HEIGHT;
    float y = localPos.y;
    int column = toCellIndex(x, true);
    int row = toCellIndex(y, false);
    Cell cell = getCell(column, row);
    float offsetX = x - column * 2.3f;
    projection.offsetX = offsetX;
    float offsetY = y - row * Edge.ROW_HEIGHT;
    projection.offsetY = offsetY;
    // The sign tells which triangle of the cell holds the point. offsetX 2.0 at offsetY ROW_HEIGHT
    // / 2 gives 2.0 - 1.15 = 0.85, which picks the 30 edge.
    float offsetXCorrected = offsetX - offsetY / Edge.ROW_HEIGHT * 2.3f;
    projection.residual = offsetXCorrected;
    int baseAngle;
    if (offsetXCorrected > 0) {
      baseAngle = 30;
    } else {
      baseAngle = 90;
    }
    projection.edge = getEdge(cell, baseAngle);
    return projection.edge;
  }

  private static int toCellIndex(float x, boolean h) {
    // Subtracting 1 before truncating makes negative values round down. -0.4 becomes -1.4 and then
    // index -1, and 1.7 becomes 1.
    float r = x / (h ? 2.3f : Edge.ROW_HEIGHT);
    if (r < 0) r -= 1;
    return (int) r;
  }

  public void update() {
    // Position and angle are refreshed first, then every cached position is reset, so later reads
    // recompute with the new pose. Only cells, corners and edges created so far are reset.
    position.set(board.body.position);
    angle = MathUtil.normalizeAngle(board.body.angle);
    // entries is an untyped Array, so it is cast to the element type that this map stores.
    for (Cell c : (Iterable<Cell>) cellMap.entries) {
      c.invalidate();
    }
    for (Corner c : (Iterable<Corner>) corners.entries) {
      c.invalidate();
    }
    for (Corner c : (Iterable<Corner>) corners60.entries) {
      c.invalidate();
    }
    for (Corner c : (Iterable<Corner>) corners120.entries) {
      c.invalidate();
    }
    for (Edge e : (Iterable<Edge>) edges30.entries) {
      e.invalidate();
    }
    for (Edge e : (Iterable<Edge>) edges90.entries) {
      e.invalidate();
    }
  }


}
