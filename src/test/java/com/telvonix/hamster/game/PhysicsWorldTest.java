/*
 * Runs PhysicsWorld on the LevelBuilder tutorial boards, chosen by number, to check walking,
 * climbing, water flow and poison, drowning, blasts, the goal, doors, corks, jewels and tilting. A
 * proxy HamsterEvents records event names into calls, and count reads them afterwards. Each test
 * starts one world and then steers it by changing the shared settings fields between runs. press
 * is static and reused by GenParamsTest to make a single tap.
 */
package com.telvonix.hamster.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.HeadlessGdx;
import com.telvonix.hamster.board.BoardSetup;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.move.DustEmitter;
import com.telvonix.hamster.board.cell.HexBoard;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** PhysicsWorld on the hand-made tutorial boards, stepped at 1/60 s as the game does. */
public class PhysicsWorldTest {
  /**
   * Never cleared; each test starts only one world, so the counts belong to it.
   */
  private final List<String> calls = new ArrayList<>();
  private final HamsterSettings settings = new HamsterSettings();
  private PhysicsWorld world;

  @Before
  public void setUp() {
    HeadlessGdx.init();
    MathUtils.random.setSeed(7);
    // A breath of 3 and a health of 1 are in force before every world starts.
    settings.maxBreath = 3;
    settings.healthMax = 1;
    settings.canClimb = true;
  }

  private PhysicsWorld start(BoardSetup setup) {
    HamsterEvents recorder = (HamsterEvents) Proxy.newProxyInstance(HamsterEvents.class.getClassLoader(),
        new Class<?>[] {HamsterEvents.class}, (proxy, method, args) -> {
          calls.add(method.getName() + (method.getName().equals("onExit") ? args[1] : ""));
          return null;
        });
    return world = new PhysicsWorld(setup, 0, recorder, settings, 1);
  }

  private PhysicsWorld start(int tutorial) {
    // The tutorial number picks the hand-made board that LevelBuilder returns.
    return start(new LevelBuilder(0.0253125f, tutorial).build());
  }

  private void run(float seconds) {
    for (int i = 0; i < seconds * 60; i++) world.step();
  }

  private int count(String call) {
    return Collections.frequency(calls, call);
  }

  private float water() {
    float sum = 0;
    for (Wheel wheel : world.board.pieces) sum += wheel.water;
    // Free water particles each add 1 to the total, next to the water held in cells.
    return sum + world.parts.water.size();
  }

  /** The water's mean x in the board's own frame, where cells keep their place as it turns. */
  private float waterCentre() {
    float sum = 0, weighted = 0;
    for (Wheel wheel : world.board.pieces) {
      sum += wheel.water;
      weighted += wheel.water * wheel.edge.position.x;
    }
    // Divides by the total water, so a board without water would give NaN (0/0).
    return weighted / sum;
  }

  /** One tap on target with the ability mode, as one step of the world; GenParamsTest uses it too. */
  public static void press(PhysicsWorld world, Vector2 target, AiMode mode) {
    HamsterSettings settings = world.settings;
    settings.ability = mode;
    settings.pointerPos.set(target);
    settings.pointerStart.set(target);
    // pressed true with wasPressed false reads as a fresh tap on this one step. Setting both
    // pointer positions to the target means the tap carries no drag.
    settings.pressed = true;
    settings.wasPressed = false;
    world.step();
    // Afterwards the state reads as a release, so the next step does not see a second tap.
    settings.wasPressed = true;
    settings.pressed = false;
  }

  @Test
  public void hamsterLandsWalksAndJumpsWhereItMayClimb() {
    start(1);
    Vector2 spawn = new Vector2(world.board.startNode.getPosition());
    Vector2 pos = world.hamster.getPosition();
    assertEquals(spawn.x, pos.x, 0.01f);
    run(1);
    assertEquals(MoveMode.GROUND, world.hamster.moveMode);
    // One second after the start the hamster stands on the ground below its spawn.
    assertTrue(pos.y < spawn.y);
    float ground = pos.y;
    settings.moveInput.set(1, 0);
    run(0.5f);
    assertTrue(pos.x > spawn.x + 0.5f);
    // Walking right for half a second must move it more than 0.5 while keeping it within 0.05 of
    // the floor height.
    assertEquals(ground, pos.y, 0.05f);
    settings.moveInput.set(0, 1);
    run(0.25f);
    assertTrue(pos.y > ground + 0.5f);
    settings.moveInput.setZero();
    run(1);
    settings.canClimb = false;
    settings.moveInput.set(0, 1);
    run(0.25f);
    // With canClimb off, the same upward input leaves it on the floor.
    assertEquals(ground, pos.y, 0.05f);
  }

  @Test
  public void waterSpillsFlowsAndSettlesWhileBubblesRise() {
    start(7);
    // Grid cell (1, 0, 90) starts full and cell (1, 0, 30) starts empty.
    Wheel full = world.board.pieceOf(world.board.grid.getEdgeAt(1, 0, 90));
    Wheel empty = world.board.pieceOf(world.board.grid.getEdgeAt(1, 0, 30));
    assertEquals(Wheel.capacity, full.water, 0.01f);
    assertEquals(0, empty.water, 0);
    // All the water is poison, and stays so wherever it flows.
    for (Wheel wheel : world.board.pieces) {
      float fill = wheel.water;
      // Taking out and putting back the same amount leaves every cell's volume as it was, so
      // before is the board's true total.
      wheel.addTravel(true, -fill, 0);
      wheel.addTravel(true, fill, 1);
    }
    float before = water();
    run(0.25f);
    // After a quarter second more than ten particles have spilled, and the bubbles' summed y
    // velocity points up.
    assertTrue(world.parts.water.size() > 10);
    float bubbleRise = 0;
    for (int i = 0; i < world.parts.bubbles.size(); i++) bubbleRise += world.parts.bubbles.velocities()[i].y;
    assertTrue(bubbleRise > 0);
    run(20);
    assertTrue(world.parts.water.size() < 5);
    assertTrue(empty.water > 100);
    assertTrue(full.water < 150);
    assertEquals(1, empty.poison, 0.01f);
    // After 20 seconds the spill has settled, and the total water differs by no more than 5.
    assertEquals(before, water(), 5);
  }

  @Test
  public void breathDrainsUnderWaterAndTheHamsterDiesOnce() {
    start(8);
    settings.moveInput.set(1, 0);
    // Three seconds of walking right and one second of pressing down take the hamster into the
    // water.
    run(3);
    settings.moveInput.set(0, -1);
    run(1);
    assertEquals(MoveMode.WATER, world.hamster.moveMode);
    assertTrue(world.hamster.breath < settings.maxBreath);
    // At most 600 steps are taken until breath runs out; no death may be reported while any breath
    // is left.
    for (int i = 0; i < 600 && world.hamster.breath > 0; i++) {
      assertEquals(0, count("onExittrue"));
      world.step();
    }
    run(3);
    // Exactly one death is reported, even though three more seconds are run after it.
    assertEquals(1, count("onExittrue"));
    assertTrue(world.hamster.dying);
  }

  @Test
  public void blastKillsInTheOpenButNotBehindAWall() {
    start(1);
    run(1);
    Vector2 pos = world.hamster.getPosition();
    // A blast 1 below the landed hamster leaves it alive, and one 0.8 to its side kills it. Both
    // blasts report onExplosion.
    world.explode(null, new Vector2(pos).add(0, -1), false);
    assertFalse(world.hamster.dying);
    world.explode(null, new Vector2(pos).add(0.8f, 0), false);
    assertEquals(1, count("onExittrue"));
    assertEquals(2, count("onExplosion"));
  }

  @Test
  public void reachingTheGoalCallsOnGoalOnce() {
    start(1);
    settings.moveInput.set(1, 0);
    run(0.5f);
    assertEquals(0, count("onGoal"));
    // The goal is reached within the next three seconds and reported exactly once.
    run(3);
    assertEquals(1, count("onGoal"));
    assertTrue(world.hamster.atGoal);
  }

  @Test
  public void doorTargetOpensAndShutsTheDoor() {
    start(6);
    Hold door = world.board.itemOf(world.board.grid.getCornerAt(2, 0, 60));
    settings.moveInput.set(1, 0);
    run(1);
    settings.moveInput.setZero();
    assertFalse(door.isOpen());
    // A tap with no ability opens the door; a second tap shuts it, and each tap fires
    // onFacingChanged.
    press(world, door.corner.getPosition(), null);
    run(1);
    assertTrue(door.getSlack() > 1);
    press(world, door.corner.getPosition(), null);
    run(1);
    assertFalse(door.isOpen());
    assertEquals(2, count("onFacingChanged"));
  }

  @Test
  public void corkTargetStopsTheConverter() {
    start(6);
    Corner corner = world.board.grid.getCornerAt(1, 1, 0);
    DustEmitter converter = (DustEmitter) world.board.attachmentAt(corner);
    assertTrue(converter.life > 0);
    run(0.5f);
    settings.corkStrength = 1;
    press(world, corner.getPosition(), AiMode.CORK);
    assertEquals(1, count("onCork"));
    // The cork sets the converter's life to 0.
    assertEquals(0, converter.life, 0);
    run(1);
    float corked = water();
    run(2);
    // Once corked, the total water stays within 0.5 over the next two seconds.
    assertEquals(corked, water(), 0.5f);
  }

  @Test
  public void walkingOntoAJewelPicksItUp() {
    BoardSetup setup = new LevelBuilder(0, 1).build();
    // A grid built at the origin supplies only the edge (1, 0, 30), added as a jewel before the
    // world starts.
    setup.jewels.add(new HexBoard(null, new Vector2()).getEdgeAt(1, 0, 30));
    start(setup);
    assertEquals(1, world.blobs.size);
    settings.moveInput.set(1, 0);
    run(3);
    assertEquals(1, count("onBlobReached"));
    assertEquals(0, world.blobs.size);
  }

  @Test
  public void tiltingTheBoardRunsTheWaterToTheLowSide() {
    start(8);
    run(4);
    float centre = waterCentre();
    settings.targetAngle = 30;
    run(10);
    // After ten seconds the board rests at 30 degrees, and the turn was reported once by onRotate.
    assertEquals(30, world.board.getAngle(), 0.01f);
    assertEquals(1, count("onRotate"));
    assertTrue(waterCentre() < centre - 0.05f);
    settings.targetAngle = -30;
    run(10);
    assertTrue(waterCentre() > centre + 0.05f);
  }
}
