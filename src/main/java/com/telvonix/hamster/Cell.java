package com.telvonix.hamster;

public class Cell {
  public final int x;
  public final int y;
  public final boolean flipped;
  /** y under the name play uses. */
  public final int index;
  /** flipped under the name the world map uses. */
  public final boolean difficult;

  public Cell(int x, int y, boolean flipped) {
    this.x = x;
    this.y = y;
    this.flipped = flipped;
    index = y;
    difficult = flipped;
  }

  /**
   * flipped is part of identity, so the same x and y with a different flipped value are separate
   * cells. hashCode matches this.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Cell point = (Cell) o;

    return x == point.x && y == point.y && flipped == point.flipped;
  }

  @Override
  public int hashCode() {
    int result = x;
    result = 31 * result + y;
    result = 31 * result + (flipped ? 1 : 0);
    return result;
  }

  public boolean hasNegativeX() {
    return x < 0;
  }

  @Override
  public String toString() {
    // For example, "3.-2.true".
    return x + "." + y + "." + flipped;
  }

  /**
   * Returns y only when x is negative, and 0 otherwise.
   */
  public int offsetY() {
    return hasNegativeX() ? y : 0;
  }

  // Names play and the HUD use: a tutorial cell and its number.
  public boolean isEndless() {
    return hasNegativeX();
  }

  public int getNumber() {
    return offsetY();
  }

  /** offsetY under the name the profile uses. */
  public int getOffsetY() {
    return offsetY();
  }
}
