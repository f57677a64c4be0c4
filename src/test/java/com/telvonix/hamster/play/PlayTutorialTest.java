/*
 * Drives the game headlessly the way a player would: key presses and frame steps move it from the
 * title to the map and into the tutorial chain, and the tests then read the session, HUD and
 * profile. The chain test plays tutorials 1 to 8 by putting the hamster on each board's end node,
 * and checks the narration, the return to the map and the life count. The drowning test loads
 * tutorial 8 directly, holds the hamster under water until a follower carries it off, and waits
 * for a fresh world of the same tutorial.
 */
package com.telvonix.hamster.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.GameHarness;
import com.telvonix.hamster.HeadlessGdx;
import com.telvonix.hamster.KeyBindings;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.hud.NarrationPanel;
import com.telvonix.hamster.menu.MapScreen;
import org.junit.Before;
import org.junit.Test;

/** The tutorial as a new player meets it: the chain 1 to 8 with its narration, and a restart. */
public class PlayTutorialTest {
  /**
   * Indexed by tutorial number minus one, so tutorial 4 reads the key "narr.jungle.1".
   */
  private static final String[] LINES =
      {"city", "lab", "map", "jungle", "jump", "door", "basin", "deepBasin"};
  private GameHarness harness;
  private Game game;
  private GameSession play;
  private KeyBindings keys;

  @Before
  public void boot() {
    // Runs before each test, so each test starts from a new boot rather than from the profile and
    // screens the other test left behind.
    harness = GameHarness.boot();
    game = harness.game;
    play = game.play;
    keys = game.device.keys;
  }

  @Test
  public void chainPlaysOneToEightWithNarrationAndOpensTheMap() {
    // Space leaves the title, T opens the tutorial's dialog on the map, Space plays it.
    harness.press(keys.keySpace);
    MapScreen map = game.screens.mapScreen;
    harness.press(keys.keyT);
    harness.press(keys.keySpace);
    NarrationPanel narration = play.hud.narration;
    for (int n = 1; n <= 8; n++) {
      // Kept before the hamster is moved, so that two frames later the test can see that a new
      // world has replaced it.
      PhysicsWorld world = play.world;
      assertEquals(n, play.level.tutorialNumber());
      // The line types in a letter a frame from 0.5 s on.
      String text = game.texts.get("narr." + LINES[n - 1] + ".1");
      assertEquals(text, narration.currentLine.mainText);
      // After 90 frames the whole line is expected to have typed in, so the shown text equals the
      // full line.
      harness.frames(90);
      assertEquals(text, narration.mainShown.toString());
      // cpy() hands setTransform a copy rather than the end node's own position vector, and the
      // angle is reset to 0.
      play.world.hamster.body.setTransform(world.board.endNode.getPosition().cpy(), 0);
      harness.frames(2);
      // Tutorial 8 is the last, so no next world follows; the chain instead ends with the pause
      // menu done.
      if (n < 8) assertNotSame(world, play.world);
    }
    assertTrue(game.profile.tutFinished);
    assertTrue(play.hud.pauseMenu.isDone());
    // Read before Enter, to show that going back to the map leaves the count unchanged.
    int lives = game.profile.lifeCounter.level;
    harness.press(keys.keyEnter);
    assertSame(map, game.screens.current);
    assertEquals(lives, game.profile.lifeCounter.level);
    assertTrue(map.worldMap.getTileWidget(0, 0, false).unlocked);
  }

  @Test
  public void drowningCarriesTheHamsterOffAndRestartsTheTutorial() {
    // Cell -1,8 is tutorial 8, as the tutorialNumber check at the end confirms.
    game.screens.loadLevel(new Cell(-1, 8, false));
    harness.frames(10);
    PhysicsWorld world = play.world;
    // Held down at the bottom of the deep basin until the air runs out.
    Wheel deepest = null;
    // Keeps the wheel with the most water; on a tie the first one found stays.
    for (Wheel w : world.board.pieces) {
      if (deepest == null || w.water > deepest.water) deepest = w;
    }
    world.hamster.body.setTransform(deepest.edge.getPosition().cpy(), 0);
    // Holds down by writing to the headless input map under "key:" plus the key code, and it is
    // released once the follower appears.
    HeadlessGdx.input.put("key:" + Input.Keys.DPAD_DOWN, true);
    // Steps one frame at a time so the loop stops on the very frame the follower appears, and the
    // 200 cap ends it even if none ever does.
    for (int i = 0; i < 200 && play.follower == null; i++) harness.frames(1);
    HeadlessGdx.input.put("key:" + Input.Keys.DPAD_DOWN, false);
    assertTrue(world.hamster.breath <= 0);
    // Read while the follower exists, because it becomes null once the carry ends.
    Vector2 target = play.follower.target;
    for (int i = 0; i < 200 && play.follower != null; i++) harness.frames(1);
    assertEquals(target, world.hamster.getPosition());
    // 1.5 s later the same tutorial starts again, at no cost.
    for (int i = 0; i < 100 && play.world == world; i++) harness.frames(1);
    assertNotSame(world, play.world);
    assertEquals(8, play.level.tutorialNumber());
    assertFalse(play.hud.pauseMenu.isOpen());
    assertEquals(9, game.profile.lifeCounter.level);
  }
}
