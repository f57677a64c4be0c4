package com.telvonix.hamster;

public class Cell {
  public final int x;
  public final int y;
  public final boolean difficult;

  public Cell(int x, int y, boolean difficult) {
    this.x = x;
    this.y = y;
    this.difficult = difficult;
  }

  /**
   * difficult is part of identity, so the same x and y with a different difficult value are
   * separate cells. hashCode matches this.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Cell point = (Cell) o;

    return x == point.x && y == point.y && difficult == point.difficult;
  }

  @Override
  public int hashCode() {
    int result = x;
    result = 31 * result + y;
    result = 31 * result + (difficult ? 1 : 0);
    return result;
  }

  public boolean isTutorial() {
    return x < 0;
  }

  @Override
  public String toString() {
    // For example, "3.-2.true".
    return x + "." + y + "." + difficult;
  }

  /**
   * Returns y only when x is negative, and 0 otherwise.
   */
  public int tutorialNumber() {
    return isTutorial() ? y : 0;
  }
}
