package com.telvonix.hamster.board.cell;

import com.badlogic.gdx.utils.Array;

class CellMap {
  // 32 x 32 grid with column and row 0 in the middle
  private final Object[] map = new Object[1024];
  public final Array entries = new Array();

  /**
   * Column and row must each lie in -16..15. (-16, -16) is slot 0 and (15, 15) is slot 1023.
   */
  public Object get(int column, int row) {
    return map[(row + 16) * 32 + (column + 16)];
  }

  public void put(int column, int row, Object cell) {
    map[(row + 16) * 32 + (column + 16)] = cell;
    // Every put appends, so putting the same slot twice lists it twice in entries.
    entries.add(cell);
  }
}
