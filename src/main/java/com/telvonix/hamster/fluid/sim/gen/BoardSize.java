/*
 * Board shapes with their grid counts and layout scale. registry holds the sizes picked by index,
 * added in id order, so registry.get(i) gives the size whose id is i for 0 to 11.
 */
package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.board.cell.Edge;

public enum BoardSize {
  M211(0, 2, 1, 1, 3, 2, -2, 1, 10, 1, 1),
  M221(1, 2, 2, 1, 3, 3, -1, 2, 13, 0.5f, 1.5f),
  M311(2, 3, 1, 1, 4, 2, -3, 1, 14, 1.5f, 1),
  M411(3, 4, 1, 1, 5, 2, -4, 1, 18, 2f, 1),
  M321(4, 3, 2, 1, 4, 3, -2, 2, 19, 1, 1.5f),
  M331(5, 3, 3, 1, 4, 4, -1, 3, 22, 0.5f, 2.33f),
  M222(6, 2, 2, 2, 4, 4, -2, 2, 24, 1, 2),
  M421(7, 4, 2, 1, 5, 3, -3, 2, 25, 1.5f, 1.5f),
  M431(8, 4, 3, 1, 5, 4, -2, 3, 30, 1, 2),
  M322(9, 3, 2, 2, 5, 4, -3, 2, 32, 1.5f, 2),
  M441(10, 4, 4, 1, 5, 5, -1, 4, 33, 0.5f, 3),
  M332(11, 3, 3, 2, 5, 5, -2, 3, 37, 1, 2.5f),
  M444(99, 4, 4, 4, 8, 8, -4, 4, 96, 2, 4);
  // M444 is not part of the registry used for random selection
  public static final Array<BoardSize> registry = new Array<BoardSize>();
  static {
    registry.add(M211);
    registry.add(M221);
    registry.add(M311);
    registry.add(M411);
    registry.add(M321);
    registry.add(M331);
    registry.add(M222);
    registry.add(M421);
    registry.add(M431);
    registry.add(M322);
    registry.add(M441);
    registry.add(M332);
  }
  public final int id;
  public final int layers;
  public final int rows;
  public final int height;
  public final int width;
  public final int minDiagonal;
  public final int maxDiagonal;
  public final int cellCount;
  public final Vector2 spacing;
  public final float radius;
  public final int cols;

  /**
   * Arguments come in id, cols, rows, layers order, not the field order. spacing scales 2.3 and
   * Edge.ROW_HEIGHT by scaleX and scaleY; radius is 1.15 times cols plus layers, so M211 gets 0.5
   * × 3 × 2.3 = 3.45 and M444 gets 9.2.
   */
  BoardSize(int id, int cols, int rows, int layers, int width, int height, int minDiagonal, int maxDiagonal, int cellCount, float scaleX, float scaleY) {
    this.id = id;
    this.cols = cols;
    this.rows = rows;
    this.layers = layers;
    this.width = width;
    this.height = height;
    this.minDiagonal = minDiagonal;
    this.maxDiagonal = maxDiagonal;
    this.cellCount = cellCount;
    spacing = new Vector2(2.3f * scaleX, Edge.ROW_HEIGHT * scaleY);
    radius = 0.5f * (cols + layers) * 2.3F;
  }
}
