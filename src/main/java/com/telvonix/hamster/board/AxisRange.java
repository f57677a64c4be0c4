/*
 * Projects cells onto one grid direction as stepColumn*column + stepRow*row and keeps the smallest
 * and largest value seen. Call reset, then extend for each cell, then pad before testing cells or
 * edges against the span.
 */
package com.telvonix.hamster.board;

import com.telvonix.hamster.board.cell.Cell;
import com.telvonix.hamster.board.cell.Edge;

public class AxisRange {
  /**
   * Because min starts above max, contains is false for every cell until extend has run at least
   * once.
   */
  public int min = Integer.MAX_VALUE;
  public int max = Integer.MIN_VALUE;
  public final int stepColumn;
  public final int stepRow;
  public final boolean padEnds;

  public AxisRange(int stepColumn, int stepRow, boolean padEnds) {
    this.stepColumn = stepColumn;
    this.stepRow = stepRow;
    this.padEnds = padEnds;
  }

  public void reset() {
    min = Integer.MAX_VALUE;
    max = Integer.MIN_VALUE;
  }

  public void extend(Cell cell) {
    int value = project(cell);
    if (value < min) {
      min = value;
    }
    if (max < value) {
      max = value;
    }
  }

  public void pad() {
    if (padEnds) {
      max++;
      min--;
    }
  }

  private int project(Cell cell) {
    return stepColumn * cell.column + stepRow * cell.row;
  }

  public boolean contains(Cell cell) {
    int val = project(cell);
    return min <= val && val <= max;
  }

  public boolean fits(Edge edge) {
    return contains(edge.cell) && contains(edge.getNeighbourCell(false)) && contains(edge.getNeighbourCell(true));
  }
}
