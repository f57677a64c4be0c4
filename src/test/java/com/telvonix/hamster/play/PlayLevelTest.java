/*
 * Drives the whole Game through GameHarness a frame at a time, with keys and touches written into
 * the fake input map of HeadlessGdx. Levels are loaded by Cell, and the tests use a first
 * coordinate of -1 for the tutorials. Checks read the GameSession (world, follower, HUD, score
 * tracker) and the PlayerProfile, whose lives, charges, money and finished levels carry over
 * between levels. Helpers such as until and carriedOff wait on game state instead of fixed frame
 * counts, failing after a frame limit.
 */
package com.telvonix.hamster.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.GameHarness;
import com.telvonix.hamster.HeadlessGdx;
import com.telvonix.hamster.KeyBindings;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.move.DustEmitter;
import com.telvonix.hamster.game.AiMode;
import com.telvonix.hamster.game.Blob;
import com.telvonix.hamster.game.Bomb;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.game.Target;
import com.telvonix.hamster.hud.Hud;
import com.telvonix.hamster.menu.MapScreen;
import com.telvonix.hamster.menu.Slot;
import com.telvonix.hamster.menu.Strip;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.hamster.save.TierTrack;
import com.telvonix.hamster.save.Upgrade;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;

/**
 * Playing a map level as Game runs it, a frame at a time with the fake keys and pointer: the start
 * from the map, steering and turning, the ability buttons, the pause menu, deaths and the exit.
 */
public class PlayLevelTest {
  private GameHarness harness;
  private Game game;
  private GameSession play;
  private KeyBindings keys;

  @Before
  public void boot() {
    harness = GameHarness.boot();
    game = harness.game;
    play = game.play;
    keys = game.device.keys;
  }

  private PhysicsWorld start(Cell cell) {
    game.screens.loadLevel(cell);
    // Ten frames after loading leave a running world; the rotation test counts on these frames
    // turning the board 5 degrees.
    harness.frames(10);
    return play.world;
  }

  private void hold(int keyCode, boolean down) {
    HeadlessGdx.input.put("key:" + keyCode, down);
  }

  /** Taps the screen for a frame where the level's camera shows the world point p. */
  private void tapWorld(Vector2 p) {
    // Screen y runs down while the projection's y runs up, so it is flipped against
    // GameHarness.HEIGHT.
    Vector3 px = play.world.camera.cam.project(new Vector3(p.x, p.y, 0));
    HeadlessGdx.input.put("x:0", Math.round(px.x));
    HeadlessGdx.input.put("y:0", Math.round(GameHarness.HEIGHT - px.y));
    HeadlessGdx.input.put("touched:0", true);
    harness.frames(1);
    // The release takes a frame of its own, so the tap is seen as a whole press and release.
    harness.touchUp();
    harness.frames(1);
  }

  /** Runs frames until done holds, failing after max frames. */
  private void until(BooleanSupplier done, int max) {
    // done is checked before every frame, and the final assertion fails if max frames were not
    // enough.
    for (int i = 0; i < max && !done.getAsBoolean(); i++) harness.frames(1);
    assertTrue(done.getAsBoolean());
  }

  /** A triangle to put the hamster in: not the exit, and not poisoned. */
  private boolean safe(Edge triangle) {
    Board board = play.world.board;
    // The exit would end the level, and 0.2 is the poison level the tests treat as too much.
    return triangle != board.endNode && board.pieceOf(triangle).poison < 0.2f;
  }

  private void moveHamster(Vector2 to) {
    play.world.hamster.body.setTransform(to.cpy(), 0);
  }

  /** Waits for the hamster to be carried off, and checks it ends where the follower took it. */
  private void carriedOff() {
    until(() -> play.follower != null, 400);
    // The follower's target is read while it exists, since it becomes null when the carry ends.
    Vector2 target = play.follower.target;
    PhysicsWorld world = play.world;
    until(() -> play.follower == null, 400);
    assertEquals(target, world.hamster.getPosition());
  }

  @Test
  public void mapSlotPlayStartsItsGeneratedLevel() {
    // With the tutorial done the first slot is open: Space leaves the title, Enter picks the
    // slot, Space plays it.
    game.profile.tutFinished = true;
    // Rebuilds the map tiles so the finished tutorial opens the first slot.
    game.screens.mapScreen.worldMap.updateTiles();
    harness.press(keys.keySpace);
    MapScreen map = game.screens.mapScreen;
    assertSame(map, game.screens.current);
    harness.press(keys.keyEnter);
    Cell cell = map.shopDialog.item;
    assertEquals(new Cell(0, 0, false), cell);
    harness.press(keys.keySpace);
    // A null current screen means play has taken over from the map.
    assertNull(game.screens.current);
    assertNull(map.shopDialog.item);
    assertSame(cell, play.level);
    PhysicsWorld world = play.world;
    assertNotNull(world);
    assertTrue(world.time > 0);
    // The slot sets no attribute: with the door attribute off passages become doors, the flow
    // speed comes from its zero range, and the time limits scale by 1.
    int doors = 0;
    for (Hold hold : world.board.holds) if (hold.isPrismatic()) doors++;
    assertTrue(doors >= 3);
    assertTrue(play.levelData.flowSpeed >= 0.05f && play.levelData.flowSpeed <= 0.07f);
    assertEquals(1, play.scoreTracker.progressLevel);
  }

  @Test
  public void arrowKeysAndDragSteerTheHamster() {
    // Tutorial 5 stands the hamster on a floor with room on both sides.
    PhysicsWorld world = start(new Cell(-1, 5, false));
    harness.frames(50);
    float x = world.hamster.getPosition().x;
    hold(Input.Keys.DPAD_RIGHT, true);
    harness.frames(30);
    // Each arrow key sets a move input of 0.04 along its axis.
    assertEquals(new Vector2(0.04f, 0), world.settings.moveInput);
    assertTrue(world.hamster.getPosition().x > x + 1);
    hold(Input.Keys.DPAD_RIGHT, false);
    x = world.hamster.getPosition().x;
    hold(Input.Keys.DPAD_LEFT, true);
    harness.frames(30);
    assertTrue(world.hamster.getPosition().x < x - 0.5f);
    hold(Input.Keys.DPAD_LEFT, false);
    hold(Input.Keys.DPAD_UP, true);
    harness.frames(1);
    assertEquals(new Vector2(0, 0.04f), world.settings.moveInput);
    hold(Input.Keys.DPAD_UP, false);
    // A drag to the left steers left.
    harness.touchDown(0, 0);
    harness.frames(1);
    harness.touchDown(-0.1f, 0);
    harness.frames(1);
    assertTrue(world.settings.moveInput.x < 0);
    assertEquals(0, world.settings.moveInput.y, 0);
    harness.touchUp();
  }

  @Test
  public void rotateAndFaceKeysTurnTheBoardWhereAllowed() {
    // Turned to 44° before the level: the view starts on the 30° grid and the board turns the
    // rest, half a degree a frame (5° in the 10 frames of start).
    hold(Input.Keys.X, true);
    // Forty-four frames of X at 1 degree a frame leave a heading of 44.
    harness.frames(44);
    hold(Input.Keys.X, false);
    PhysicsWorld world = start(new Cell(0, 0, false));
    // 44 snaps down to the 30 grid, and the 10 start frames at half a degree turn the board 5.
    assertEquals(30, world.settings.rotationOffset, 0);
    assertEquals(5, world.board.getAngle(), 1e-3f);
    harness.frames(30);
    // The remaining 14 is reached within 28 of these 30 frames, after which the board rests.
    assertEquals(14, world.board.getAngle(), 1e-3f);
    harness.press(keys.keyJ);
    assertEquals(-90, play.headingControl.angle, 0);
    // Reaching a board angle of -120 from 14 is 134 degrees, or 268 frames at half a degree,
    // within 270.
    harness.frames(270);
    assertEquals(-90, world.board.getAngle() + world.settings.rotationOffset, 1e-3f);
    harness.press(keys.keyEscape);
    harness.press(keys.keyEnter);
    // A tutorial starts level; tutorial 8 lets the board turn only after 2.5 s.
    world = start(new Cell(-1, 8, false));
    assertEquals(0, play.headingControl.angle, 0);
    hold(Input.Keys.X, true);
    // With the 10 start frames, 149 frames leave the board at 0 and ten more let it turn, which
    // places the unlock between those counts.
    harness.frames(139);
    assertEquals(0, world.board.getAngle(), 0);
    harness.frames(10);
    assertTrue(world.board.getAngle() > 0);
    hold(Input.Keys.X, false);
  }

  @Test
  public void eachAbilityButtonSpendsItsChargeAndIsRefusedAtZero() {
    PlayerProfile p = game.profile;
    // The arrays run in parallel: index i pairs a button with its charge, shop track and aimed
    // mode. A null mode means the ability acts on the press alone, with no tap.
    KeyState[] buttons = {keys.digit2, keys.digit3, keys.digit5, keys.digit4, keys.digit1};
    Upgrade[] charges = {p.bigCork, p.bigTele, p.bigScuba, p.bigJet, p.bigBomb};
    TierTrack[] tracks = {p.smallCork, p.smallTele, p.smallScuba, p.smallJet, p.smallBomb};
    AiMode[] aimed = {AiMode.CORK, AiMode.TELE, null, null, AiMode.BOMB};
    // Unlocked in the shop with one charge each; the teleport at its second tier, whose range
    // reaches the next triangles.
    for (int i = 0; i < buttons.length; i++) {
      tracks[i].upgrade();
      charges[i].level = 1;
    }
    // The teleport gets a second upgrade.
    p.smallTele.upgrade();
    // A level with converters to cork and no poison; the hamster goes next to one.
    PhysicsWorld world = start(new Cell(1, 0, false));
    DustEmitter converter = null;
    Vector2 near = null;
    // For each converter among the target candidates, near becomes the safe cell closest to it
    // unless the kept one is already closer; converter ends as the last one seen.
    for (Target t : world.hamster.targetSelector.candidates) {
      if (t.tile != null && world.board.attachmentAt(t.tile) instanceof DustEmitter) {
        converter = (DustEmitter) world.board.attachmentAt(t.tile);
        Vector2 at = t.tile.getPosition();
        for (Wheel w : world.board.pieces) {
          Vector2 c = w.edge.getPosition();
          if (safe(w.edge) && (near == null || c.dst(at) < near.dst(at))) near = c;
        }
      }
    }
    moveHamster(near);
    float life = converter.life;
    float jetFuel = world.hamster.jetFuel;
    float air = world.hamster.scubaAir;
    for (int i = 0; i < buttons.length; i++) {
      harness.press(buttons[i]);
      if (aimed[i] != null) {
        assertSame(aimed[i], world.hamster.targetSelector.currentMode);
        Target use = null;
        for (Target t : world.hamster.targetSelector.activeTargets) {
          // The last valid target of the mode is kept; a teleport target counts only when its
          // portal is a safe triangle.
          if (t.mode == aimed[i] && t.valid && (t.portal == null || safe(t.portal))) use = t;
        }
        tapWorld(use.position);
      }
      assertEquals(0, charges[i].level);
      // Waits for any carry by the follower, such as a teleport, to end before the next button.
      until(() -> play.follower == null, 200);
    }
    // The cork lowered the converter's life, one bomb is out, and the jet and scuba charges raised
    // fuel and air.
    assertTrue(converter.life < life);
    assertEquals(1, world.bombs.size);
    assertTrue(world.hamster.jetFuel > jetFuel);
    assertTrue(world.hamster.scubaAir > air);
    // At zero charges the buttons are dimmed and select nothing, and no charge goes below zero.
    jetFuel = world.hamster.jetFuel;
    air = world.hamster.scubaAir;
    Hud hud = play.hud;
    for (int i = 0; i < buttons.length; i++) {
      harness.press(buttons[i]);
      assertNull(world.hamster.targetSelector.currentMode);
      assertEquals(0, charges[i].level);
    }
    for (Marker button : new Marker[] {hud.bombButton, hud.corkButton, hud.teleButton,
        hud.jetButton, hud.smallCorkButton}) {
      assertFalse(button.interactive);
    }
    // Fuel and air have fallen since, as nothing refilled them.
    assertTrue(world.hamster.jetFuel < jetFuel);
    assertTrue(world.hamster.scubaAir < air);
  }

  @Test
  public void escapePausesAndTheMenuRestartsOrQuits() {
    PhysicsWorld world = start(new Cell(0, 0, false));
    Hud.PauseMenu menu = play.hud.pauseMenu;
    harness.press(keys.keyEscape);
    assertTrue(menu.isOpen());
    float time = world.time;
    harness.frames(30);
    // While paused, the world's time does not move.
    assertEquals(time, world.time, 0);
    harness.press(keys.keyEscape);
    assertFalse(menu.isOpen());
    assertTrue(world.time > time);
    // Leaving a level still in play costs a life, by restart or by quit.
    int lives = game.profile.lifeCounter.level;
    harness.press(keys.keyEscape);
    harness.press(keys.keyR);
    assertNotSame(world, play.world);
    assertFalse(menu.isOpen());
    // The new world's time is lower because it started over.
    assertTrue(play.world.time < time);
    assertEquals(lives - 1, game.profile.lifeCounter.level);
    harness.press(keys.keyEscape);
    harness.press(keys.keyEnter);
    assertNull(play.world);
    assertSame(game.screens.mapScreen, game.screens.current);
    // The map is shown with a transition still running.
    assertTrue(game.transition.left > 0);
    assertEquals(lives - 2, game.profile.lifeCounter.level);
    // With one life left, Again would start a play with none: it is dimmed and R does nothing.
    // Quit then leaves none; a tutorial's Again costs nothing and still restarts.
    game.profile.lifeCounter.level = 1;
    world = start(new Cell(0, 0, false));
    harness.press(keys.keyEscape);
    harness.press(keys.keyR);
    assertSame(world, play.world);
    assertFalse(menu.restartButton.interactive);
    harness.press(keys.keyEnter);
    assertEquals(0, game.profile.lifeCounter.level);
    // A tutorial restart makes a new world and leaves the lives at 0.
    world = start(new Cell(-1, 5, false));
    harness.press(keys.keyEscape);
    harness.press(keys.keyR);
    assertNotSame(world, play.world);
    assertEquals(0, game.profile.lifeCounter.level);
  }

  @Test
  public void aBlastOrPoisonKillsTheHamsterAndEndsTheLevel() {
    game.profile.smallBomb.upgrade();
    game.profile.bigBomb.level = 1;
    PhysicsWorld world = start(new Cell(0, 0, false));
    int lives = game.profile.lifeCounter.level;
    // A bomb thrown down; the hamster is put on it just before its fuse ends.
    harness.press(keys.digit1);
    Target down = null;
    for (Target t : world.hamster.targetSelector.activeTargets) {
      // The bomb target aimed straight down, at -90 degrees.
      if (t.mode == AiMode.BOMB && t.angle == -90) down = t;
    }
    tapWorld(down.position);
    Bomb bomb = world.bombs.first();
    // The hamster is put on the bomb once less than 0.05 of its fuse remains.
    until(() -> bomb.fuseTimer < 0.05f, 200);
    moveHamster(bomb.getPosition());
    carriedOff();
    assertEquals(0, world.bombs.size);
    // Breath and health both stay above 0, so the death came from the blast.
    assertTrue(world.hamster.breath > 0 && world.hamster.health > 0);
    // The death cost the life; the level then waits in its menu, and quitting costs none.
    assertEquals(lives - 1, game.profile.lifeCounter.level);
    Hud.PauseMenu menu = play.hud.pauseMenu;
    until(menu::isDone, 200);
    harness.frames(60);
    assertSame(world, play.world);
    harness.press(keys.keyEnter);
    assertNull(play.world);
    assertEquals(lives - 1, game.profile.lifeCounter.level);
    // Into the most poisonous full triangle of a poisoned basin; then restarting costs nothing.
    world = start(new Cell(1, 10, true));
    Wheel poison = null;
    for (Wheel w : world.board.pieces) {
      // Only triangles with more than 150 water count as full, and the exit is left out.
      boolean full = w.water > 150 && w.edge != world.board.endNode;
      if (full && (poison == null || w.poison > poison.poison)) poison = w;
    }
    assertTrue(poison.poison > 0.2f);
    moveHamster(poison.edge.getPosition());
    carriedOff();
    // Health below 0 with breath left shows the poison killed it.
    assertTrue(world.hamster.health < 0 && world.hamster.breath > 0);
    assertEquals(lives - 2, game.profile.lifeCounter.level);
    until(menu::isDone, 200);
    harness.press(keys.keyR);
    assertNotSame(world, play.world);
    assertEquals(lives - 2, game.profile.lifeCounter.level);
  }

  @Test
  public void theBoulderIsHeardRollingEitherWay() {
    // Slot (4, 0) asks for a boulder; a board may have no room for it, so seeds are tried.
    PhysicsWorld world = null;
    // Each seed that gives no boulder is quit through the pause menu before the next seed is
    // loaded.
    for (int seed = 0; world == null || world.ball == null; seed++) {
      if (world != null) {
        harness.press(keys.keyEscape);
        harness.press(keys.keyEnter);
      }
      MathUtils.random.setSeed(seed);
      world = start(new Cell(4, 0, false));
    }
    // Its rolling is heard while it touches nothing, so it is lifted clear of the walls.
    Vector2 above = new Vector2(world.board.endNode.getPosition()).add(0, 6);
    for (float spin : new float[] {90, -90}) {
      world.ball.body.setTransform(above, 0);
      world.ball.body.setAngularVelocity(spin);
      // Cleared so that a positive value after two frames can only come from this spin.
      game.sound.boulderRollingSound.timeLeft = 0;
      harness.frames(2);
      assertTrue(game.sound.boulderRollingSound.timeLeft > 0);
    }
  }

  @Test
  public void reachingTheExitSavesTheStarsAndJewels() {
    // Five attributes and no poison attribute: the board holds at least one jewel.
    Cell cell = new Cell(11, 1, true);
    PhysicsWorld world = start(cell);
    assertTrue(world.blobs.size > 0);
    int jewels = game.profile.moneyC;
    // A jewel of radius 0.21 is worth 5 and any other 1, which gives the balance expected after
    // pickup.
    for (Blob b : world.blobs) jewels += b.radius == 0.21f ? 5 : 1;
    // Iterates over a copy since pickups remove blobs from the live list; blobs already dead are
    // skipped.
    for (Blob b : world.blobs.toArray(Blob.class)) {
      if (b.dead) continue;
      moveHamster(b.getPosition());
      harness.frames(2);
    }
    assertEquals(jewels, game.profile.moneyC);
    assertEquals(0, world.blobs.size);
    moveHamster(world.board.endNode.getPosition());
    harness.frames(2);
    assertTrue(world.hamster.atGoal);
    // Three stars unless a jewel lay in poison; the map keeps what the tracker gives.
    int stars = play.scoreTracker.rank;
    assertTrue(stars > 0);
    // The stars the tracker gives are what the profile stores for this cell.
    assertEquals(stars, game.profile.finishedLevels.get(cell, 0));
    int lives = game.profile.lifeCounter.level;
    assertTrue(play.hud.pauseMenu.isDone());
    harness.press(keys.keyEnter);
    assertSame(game.screens.mapScreen, game.screens.current);
    // Leaving after the goal costs no life.
    assertEquals(lives, game.profile.lifeCounter.level);
    Slot slot = null;
    // Finds the map slot of the cell to check that it shows the same stars.
    for (Strip strip : game.screens.mapScreen.worldMap.rows) {
      for (Slot s : strip.cells) if (s.item.equals(cell)) slot = s;
    }
    assertTrue(slot.finished);
    assertEquals(stars, slot.level);
    game.screens.mapScreen.shopDialog.setItem(cell, slot);
    assertEquals(stars, game.screens.mapScreen.shopDialog.starEffect.index);
  }
}
