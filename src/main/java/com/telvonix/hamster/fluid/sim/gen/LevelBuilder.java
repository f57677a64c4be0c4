package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.board.BoardSetup;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.HexBoard;

/**
 * Builds fixed hand-made boards chosen by level number.
 */
public class LevelBuilder {

  private final float temperature;
  private final int level;
  private HexBoard grid;
  private BoardSetup output;

  public LevelBuilder(float temperature, int level) {
    this.temperature = temperature;
    this.level = level;
  }

  public BoardSetup build() {
    output = new BoardSetup();
    grid = new HexBoard(null, new Vector2());
    // Levels 0 to 4 share one layout. Levels above 8 get no layout, only the delay.
    if (level < 5) buildEasy();
    else if (level == 5) buildMedium();
    else if (level == 6) buildHard();
    else if (level == 7) buildExpert();
    else if (level == 8) buildMaster();
    // The delay is set after the layout, so it always comes from temperature.
    output.flowSpeed = temperature;
    // The hamster starts on the start node and leaves at the end node.
    return output;
  }

  private void buildEasy() {
    setSize(1.5f, 0.5f);
    output.radius = 3.4499998f;
    output.startNode = grid.getEdgeAt(0, 0, 30);
    output.endNode = grid.getEdgeAt(2, 0, 30);
    addSpawn(0, 0, 0, true);
    addSpawn(1, 0, 0, true);
    addSpawn(2, 0, 0, true);
    addSpawn(3, 0, 120, true);
    addSpawn(0, 0, 60, false);
    addSpawn(1, 1, 0, false);
    addSpawn(2, 1, 0, false);
  }

  private void buildMedium() {
    setSize(1, 1);
    output.radius = 3.4499998f;
    output.startNode = grid.getEdgeAt(0, 0, 90);
    output.endNode = grid.getEdgeAt(2, 1, 30);
    addSpawn(0, 0, 0, true);
    addSpawn(1, 0, 0, true);
    addSpawn(2, 0, 60, true);
    addSpawn(3, 1, 120, true);
    addSpawn(0, 0, 120, false);
    addSpawn(0, 1, 60, false);
    addSpawn(1, 2, 0, false);
    addSpawn(2, 2, 0, false);
    addOption(2, 1, 0, null);
  }

  private void buildHard() {
    // Level 6 reuses the easy layout, so changing buildEasy also changes it.
    buildEasy();
    addMark(2, 0, 60);
    output.converters.put(grid.getCornerAt(1, 1, 0), 0f);
    addCell(1, 0, 30);
  }

  private void buildExpert() {
    setSize(1.5f, 1);
    output.radius = 4.6f;
    output.startNode = grid.getEdgeAt(0, 1, 30);
    output.endNode = grid.getEdgeAt(3, 1, 30);
    addSpawn(0, 0, 0, true);
    addSpawn(1, 0, 0, true);
    addSpawn(2, 0, 0, true);
    addSpawn(3, 0, 60, true);
    addSpawn(4, 1, 120, true);
    addSpawn(0, 0, 120, false);
    addSpawn(0, 1, 60, false);
    addSpawn(1, 2, 0, false);
    addSpawn(2, 2, 0, false);
    addSpawn(3, 2, 0, false);
    addOption(0, 1, 0, null);
    addOption(1, 0, 120, null);
    addOption(2, 1, 60, true);
    addOption(2, 1, 120, true);
    // This is the same as addOption(1, 0, 60, false).
    output.walls.put(grid.getCornerAt(1, 0, 60), Hamster.chooseLane(false));
    addOption(2, 0, 60, null);
    addOption(3, 1, 0, null);
    addCell(1, 0, 90);
    addCell(2, 0, 90);
  }

  private void buildMaster() {
    setSize(1, 1.5f);
    output.radius = 4.6f;
    output.startNode = grid.getEdgeAt(0, 2, 30);
    output.endNode = grid.getEdgeAt(3, 2, 30);
    addSpawn(0, 0, 0, true);
    addSpawn(1, 0, 0, true);
    addSpawn(2, 0, 60, true);
    addSpawn(3, 1, 60, true);
    addSpawn(4, 2, 120, true);
    addSpawn(0, 0, 120, false);
    addSpawn(0, 1, 120, false);
    addSpawn(0, 2, 60, false);
    addSpawn(1, 3, 0, false);
    addSpawn(2, 3, 0, false);
    addSpawn(3, 3, 0, false);
    addOption(0, 2, 0, null);
    addOption(1, 1, 120, null);
    addOption(1, 0, 120, null);
    addOption(2, 2, 120, null);
    addOption(2, 1, 120, null);
    addMark(2, 0, 120);
    addOption(3, 1, 120, null);
    addOption(3, 2, 0, null);
    addCell(1, 1, 30);
    addCell(1, 0, 90);
    addCell(1, 0, 30);
    addCell(2, 0, 90);
    addCell(2, 1, 30);
  }

  private void setSize(float w, float h) {
    // For example, setSize(1.5, 0.5) gives 3.45 and half of ROW_HEIGHT before a(-1) is applied.
    output.position.set(2.3f * w, Edge.ROW_HEIGHT*h).scl(-1);
  }

  public static boolean isType8(Cell c) {
    return c.offsetY() == 8;
  }

  /**
   * Cells without negative X are always valid. With negative X, offsetY below 8 is invalid, above
   * 8 is valid, and exactly 8 needs dif strictly over 2.5, so 2.5 itself fails.
   */
  public static boolean isValidAt(Cell c, float dif) {
    if (!c.hasNegativeX()) return true;
    int oy = c.offsetY();
    if (oy < 8) return false;
    if (oy == 8) return 2.5f < dif;
    return true;
  }

  public static boolean isLowHeight(Cell c) {
    // A cell with negative X and offsetY exactly 4 gives false.
    return !c.hasNegativeX() || 4 < c.offsetY();
  }

  public static boolean isEight(int v) {
    return v == 8;
  }

  public static boolean isSix(int v) {
    return v == 6;
  }

  private void addMark(int rowId, int offsetY, int t) {
    output.doors.add(grid.getCornerAt(rowId, offsetY, t));
  }

  private void addSpawn(int rowId, int offsetY, int t, boolean bomb) {
    output.borders.put(grid.getCornerAt(rowId, offsetY, t), bomb);
  }

  /**
   * A null bomb keeps lane 0 without consulting Lane.
   */
  private void addOption(int rowId, int offsetY, int t, Boolean bomb) {
    int lane = 0;
    if (bomb != null) lane = Hamster.chooseLane(bomb);
    output.walls.put(grid.getCornerAt(rowId, offsetY, t), lane);
  }

  private void addCell(int rowId, int offsetY, int t) {
    // Weight 1 and value 0, so no times entry is written.
    addWeighted(rowId, offsetY, t, 1, 0);
  }

  private void addWeighted(int rowId, int offsetY, int t, float w, float v) {
    Edge e = grid.getEdgeAt(rowId, offsetY, t);
    output.liquid.put(e, w);
    // Zero or negative values leave no times entry.
    if (v > 0) output.poison.put(e, v);
  }
}
