/*
 * Checks what WorldRenderer chooses to draw, with drawing replaced by recording: a subclass's
 * drawSprite appends each region name to a list, and a ShapeRenderer subclass collects triangle
 * corners. The tests start levels in a shared game session, render walls or the hamster, and
 * compare the recorded names or corners with the board's holds, the hamster's move mode and each
 * wheel's edge. LightRenderer's colour function is checked on its own. After each test the level's
 * world is disposed and cleared so the next test can start a level.
 */
package com.telvonix.hamster.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.GameHarness;
import com.telvonix.hamster.board.FixedHold;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.WheelPair;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.MoveMode;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.play.GameSession;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the world renderer picks to draw: the wall texture for each hold, the hamster frame for
 * each MoveMode, and the liquid colour for its poison. A renderer whose drawSprite records the
 * region names stands in for the screen.
 */
public class RenderRulesTest {
  /**
   * Static and booted once; every test starts its levels in the same session.
   */
  private static GameHarness h;
  /**
   * Region names in draw order; it is cleared right before each render whose draws are checked.
   */
  private final List<String> drawn = new ArrayList<>();

  @BeforeClass
  public static void boot() {
    h = GameHarness.boot();
  }

  @After
  public void endLevel() {
    GameSession play = h.game.play;
    // No world means there is nothing to end: the liquid colour test starts no level, and the wall
    // test ends each of its levels itself.
    if (play.world == null) return;
    play.world.dispose();
    play.world = null;
  }

  /** Starts a level and returns a renderer over it that records what it draws. */
  private WorldRenderer start(Cell level) {
    h.game.play.start(level);
    // Built after start, over the session that now holds the new level's world.
    return new WorldRenderer(h.game.play) {
      @Override
      public void drawSprite(TiledRegion tex, Vector2 pos, float size, float angle) {
        drawn.add(tex.name);
      }
    };
  }

  /**
   * Prismatic is tested first, so a prismatic hold gets doorBase whatever its strategy; a
   * FixedHold is weak or solid; any other strategy is read as a WheelPair and named by its size,
   * so size 2 gives "wall2".
   */
  private static String wallFor(Hold hold) {
    if (hold.isPrismatic()) return "postWater/walls/doorBase";
    if (hold.strategy instanceof FixedHold) return hold.isWeak() ? "postWater/walls/solidWeak" : "postWater/walls/solid";
    return "postWater/walls/wall" + ((WheelPair) hold.strategy).size;
  }

  @Test
  public void eachHoldGetsTheWallTextureOfItsKind() {
    int doors = 0, holes = 0, solid = 0, weak = 0;
    // The story tutorials hold solid walls and doors; the map levels add holes and weak walls.
    Cell[] levels = {new Cell(-1, 6, false), new Cell(-1, 7, false), new Cell(-1, 8, false),
        new Cell(0, 0, false), new Cell(1, 0, false), new Cell(3, 0, false), new Cell(5, 0, false)};
    for (Cell level : levels) {
      WorldRenderer renderer = start(level);
      // Cleared so the comparison holds only this renderAll's sprites.
      drawn.clear();
      renderer.wallsView.renderAll();
      List<Hold> holds = new ArrayList<>();
      // Copied into a list for indexed access, since the check pairs the i-th hold with the i-th
      // sprite.
      for (Hold hold : h.game.play.world.board.holds) holds.add(hold);
      // One sprite per hold, in the order of board.holds; the message names the level that failed.
      assertEquals(level.x + "," + level.y, holds.size(), drawn.size());
      for (int i = 0; i < holds.size(); i++) {
        String expected = wallFor(holds.get(i));
        String name = drawn.get(i);
        // Solid and weak walls pick one of their numbered variants.
        boolean numbered = expected.endsWith("solid") || expected.endsWith("solidWeak");
        assertTrue(expected + " got " + name,
            numbered ? name.matches(expected + "\\d") : name.equals(expected));
        if (expected.endsWith("doorBase")) doors++;
        else if (expected.endsWith("solidWeak")) weak++;
        else if (expected.endsWith("solid")) solid++;
        else holes++;
      }
      // The renderer and the level are both ended before the next level starts, so each start gets
      // a fresh world.
      renderer.dispose();
      endLevel();
    }
    // Weak walls are counted but not required.
    assertTrue(doors > 0 && holes > 0 && solid > 0);
  }

  /** Draws the hamster once in the given mode and returns the body frame, then the fin frame. */
  private String[] frames(WorldRenderer renderer, MoveMode mode, float swimTime) {
    Hamster hamster = h.game.play.world.hamster;
    hamster.moveMode = mode;
    // The hamster's fields are set directly before update, and drawn is cleared just before
    // render, so the first two recorded sprites are this draw's body and fin.
    hamster.respawnTimer = 0;
    HamsterWaterView view = renderer.hamsterView;
    view.update();
    view.swimTime = swimTime;
    drawn.clear();
    view.render();
    // Both names must start with "preWater/hamster/"; the prefix is cut off so the checks compare
    // the short frame names.
    return new String[] {drawn.get(0).substring("preWater/hamster/".length()),
        drawn.get(1).substring("preWater/hamster/".length())};
  }

  @Test
  public void theHamsterFrameFollowsItsMoveMode() {
    WorldRenderer renderer = start(new Cell(-1, 5, false));
    assertEquals("h", frames(renderer, MoveMode.GROUND, 0)[0]);
    String[] air = frames(renderer, MoveMode.AIR, 0);
    assertEquals("hf", air[0]);
    // In AIR the fin frame is "fExc".
    assertEquals("fExc", air[1]);
    assertEquals("hj", frames(renderer, MoveMode.JET, 0)[0]);
    assertEquals("hw", frames(renderer, MoveMode.WATER, 0)[0]);
    // A hamster that has swum 0.18 s is in the stroke half of the 4.16 cycle.
    assertEquals("hs", frames(renderer, MoveMode.WATER, 0.18f)[0]);
    assertEquals("hs", frames(renderer, MoveMode.WATER_SURF, 0.18f)[0]);
    // Swimming at the surface shows the same stroke body with the plain fin "f".
    assertEquals("f", frames(renderer, MoveMode.WATER_SURF, 0.18f)[1]);
  }

  @Test
  public void eachTriangleFillsItsLiquidWithinItsOwnCorners() {
    start(new Cell(-1, 7, false));
    // 90 frames run before measuring, and the test requires at least one wheel to have drawn
    // liquid.
    h.frames(90);
    final List<Vector2> corners = new ArrayList<>();
    ShapeRenderer recorder = new ShapeRenderer() {
      @Override
      public void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        corners.add(new Vector2(x1, y1));
        corners.add(new Vector2(x2, y2));
        corners.add(new Vector2(x3, y3));
      }
    };
    int filled = 0;
    for (Wheel cell : h.game.play.world.board.pieces) {
      corners.clear();
      // Each wheel is drawn on its own, with null as the second argument, so the corners collected
      // belong to that wheel.
      new CellRenderer(cell, null).drawWaterShape(recorder);
      if (!corners.isEmpty()) filled++;
      for (Vector2 corner : corners) {
        // Every corner must lie within Edge.DOUBLE_THIRD of the wheel's edge position, with 1e-3
        // allowed for float error.
        assertTrue(corner + " outside " + cell.edge.getPosition(),
            corner.dst(cell.edge.getPosition()) <= Edge.DOUBLE_THIRD + 1e-3f);
      }
    }
    assertTrue(filled > 0);
  }

  @Test
  public void theLiquidTurnsFromBlueToGreenWithPoison() {
    // The ints are RGBA8888 values, and each result is copied into a new Color so equals compares
    // component values.
    assertEquals(new Color(0x00A9FFFF), new Color(LightRenderer.getLightColor(0)));
    assertEquals(new Color(0x00FF00FF), new Color(LightRenderer.getLightColor(1)));
    Color half = LightRenderer.getLightColor(0.5f);
    assertEquals(0, half.r, 1e-6);
    // The result is a linear blend: g is the midpoint of 0xA9/255 ≈ 0.663 and 1, about 0.831; b
    // goes from 1 to 0, giving 0.5; r stays 0.
    assertEquals((0xA9 / 255f + 1) / 2, half.g, 1e-6);
    assertEquals(0.5f, half.b, 1e-6);
  }
}
