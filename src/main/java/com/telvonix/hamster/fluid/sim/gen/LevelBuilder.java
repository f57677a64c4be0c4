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

  private final float flowSpeed;
  private final int level;
  private HexBoard grid;
  private BoardSetup output;

  public LevelBuilder(float flowSpeed, int level) {
    this.flowSpeed = flowSpeed;
    this.level = level;
  }

  public BoardSetup build() {
    output = new BoardSetup();
    grid = new HexBoard(null, new Vector2());
    // Levels 0 to 4 share one layout. Levels above 8 get no layout, only the flow speed.
    if (level < 5) buildEasy();
    else if (level == 5) buildMedium();
    else if (level == 6) buildHard();
    else if (level == 7) buildExpert();
    else if (level == 8) buildMaster();
    // The flow speed is set after the layout, so it always comes from flowSpeed.
    output.flowSpeed = flowSpeed;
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
    // For example, setSize(1.5, 0.5) gives 3.45 and half of ROW_HEIGHT before scl(-1) is applied.
    output.position.set(2.3f * w, Edge.ROW_HEIGHT*h).scl(-1);
  }

  public static boolean isLastTutorial(Cell c) {
    return c.tutorialNumber() == 8;
  }

  /**
   * Whether the board may be turned now (and the phone or wheel hint shown).
   * Cells without negative X are always valid. With negative X, tutorialNumber below 8 is invalid,
   * above 8 is valid, and exactly 8 needs time strictly over 2.5, so 2.5 itself fails.
   */
  public static boolean canRotate(Cell c, float time) {
    if (!c.isTutorial()) return true;
    int oy = c.tutorialNumber();
    if (oy < 8) return false;
    if (oy == 8) return 2.5f < time;
    return true;
  }

  /** Whether the hamster may climb: not in the story tutorials 1 to 4. */
  public static boolean canClimb(Cell c) {
    // A cell with negative X and offsetY exactly 4 gives false.
    return !c.isTutorial() || 4 < c.tutorialNumber();
  }

  /** Whether v is the last tutorial. */
  public static boolean isLastTutorial(int v) {
    return v == 8;
  }

  public static boolean isSix(int v) {
    return v == 6;
  }

  private void addMark(int column, int row, int angle) {
    output.doors.add(grid.getCornerAt(column, row, angle));
  }

  private void addSpawn(int column, int row, int angle, boolean bomb) {
    output.borders.put(grid.getCornerAt(column, row, angle), bomb);
  }

  /**
   * A null bomb keeps lane 0 without consulting Hamster.chooseLane.
   */
  private void addOption(int column, int row, int angle, Boolean bomb) {
    int lane = 0;
    if (bomb != null) lane = Hamster.chooseLane(bomb);
    output.walls.put(grid.getCornerAt(column, row, angle), lane);
  }

  private void addCell(int column, int row, int angle) {
    // Weight 1 and value 0, so no poison entry is written.
    addWeighted(column, row, angle, 1, 0);
  }

  private void addWeighted(int column, int row, int angle, float w, float v) {
    Edge e = grid.getEdgeAt(column, row, angle);
    output.liquid.put(e, w);
    // Zero or negative values leave no poison entry.
    if (v > 0) output.poison.put(e, v);
  }
}
