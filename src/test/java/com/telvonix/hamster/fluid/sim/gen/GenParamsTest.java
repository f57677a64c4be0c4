/*
 * Checks that the generator turns a map of GenParam weights into a BoardSetup with the features
 * asked for. Each board is then run in a PhysicsWorld to check what happens on it: blasts, sticky
 * and remote bombs, and the boulder. generate packs alternating param and value arguments into the
 * map, and start wraps the board in a world whose proxy HamsterEvents appends each event name to
 * calls. Layouts come from the shared MathUtils.random, so they depend on its seed and on the
 * order of generation calls. Every start replaces world and settings, so the helpers always read
 * the latest board.
 */
package com.telvonix.hamster.fluid.sim.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.HeadlessGdx;
import com.telvonix.hamster.board.BoardSetup;
import com.telvonix.hamster.board.FixedHold;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.WheelPair;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.move.Attachment;
import com.telvonix.hamster.board.move.DustEmitter;
import com.telvonix.hamster.game.AiMode;
import com.telvonix.hamster.game.Ball;
import com.telvonix.hamster.game.HamsterSettings;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.game.HamsterEvents;
import com.telvonix.hamster.game.PhysicsWorldTest;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Boards generated from a slot's parameter map, and the blasts and boulders they hold. */
public class GenParamsTest {
  /**
   * Event names in arrival order; onExit gets its second argument appended, so the crush and death
   * checks look for "onExittrue".
   */
  private final List<String> calls = new ArrayList<>();
  private HamsterSettings settings;
  private PhysicsWorld world;

  @Before
  public void setUp() {
    HeadlessGdx.init();
    // A fixed seed gives each test the same boards on every run, as long as its calls happen in
    // the same order.
    MathUtils.random.setSeed(11);
  }

  /**
   * Arguments are read two at a time: a GenParam, then any Number stored as its float weight, so
   * callers pass an even count; replay goes straight to GenParams.generate.
   */
  private BoardSetup generate(boolean replay, Object... paramsAndValues) {
    ObjectFloatMap<GenParam> params = new ObjectFloatMap<>();
    for (int i = 0; i < paramsAndValues.length; i += 2) {
      params.put((GenParam) paramsAndValues[i], ((Number) paramsAndValues[i + 1]).floatValue());
    }
    return new GenParams().generate(params, replay);
  }

  private PhysicsWorld start(BoardSetup setup) {
    // Cleared so that counts and contains checks cover only the world being built.
    calls.clear();
    settings = new HamsterSettings();
    settings.maxBreath = 30;
    settings.healthMax = 1;
    HamsterEvents recorder = (HamsterEvents) Proxy.newProxyInstance(HamsterEvents.class.getClassLoader(),
        new Class<?>[] {HamsterEvents.class}, (proxy, method, args) -> {
          calls.add(method.getName() + (method.getName().equals("onExit") ? args[1] : ""));
          return null;
        });
    return world = new PhysicsWorld(setup, 0, recorder, settings, 1);
  }

  /**
   * With no arguments the map is empty and the generator falls back on its own defaults.
   */
  private PhysicsWorld start(Object... paramsAndValues) {
    return start(generate(false, paramsAndValues));
  }

  private void run(float seconds) {
    // Sixty steps stand for a second, so run(1) is 60 steps and run(0.5f) is 30.
    for (int i = 0; i < seconds * 60; i++) world.step();
  }

  /**
   * Counts holds whose strategy is an instance of the given class and whose weakness matches the
   * flag.
   */
  private int holds(Class<?> strategy, boolean weak) {
    int count = 0;
    for (Hold hold : world.board.holds) {
      if (strategy.isInstance(hold.strategy) && hold.isWeak() == weak) count++;
    }
    return count;
  }

  private int doors() {
    int count = 0;
    for (Hold hold : world.board.holds) if (hold.isPrismatic()) count++;
    return count;
  }

  /** Steps between cells through corners the hamster can pass: open ones and doors. */
  private ObjectIntMap<Edge> stepsFromSpawn() {
    // Breadth-first: cells are labelled when first reached, so each count is the fewest steps. For
    // example, the spawn is 0 and its open neighbours are 1.
    ObjectIntMap<Edge> steps = new ObjectIntMap<>();
    List<Edge> queue = new ArrayList<>(Collections.singletonList(world.board.startNode));
    steps.put(world.board.startNode, 0);
    // The list is read by index while new cells are appended, which makes it work as the search
    // queue.
    for (int i = 0; i < queue.size(); i++) {
      Edge edge = queue.get(i);
      for (Corner corner : new Corner[] {edge.getCorner(false), edge.getCorner(true), edge.getBaseCorner()}) {
        Hold hold = world.board.itemOf(corner);
        Edge next = edge.adjacentEdge(corner);
        // Because && binds tighter than ||, a corner is skipped when it has a hold that is not a
        // door. A cell is also skipped when no piece lies beyond it or it was already labelled.
        if (hold != null && !hold.isPrismatic() || world.board.pieceOf(next) == null || steps.containsKey(next)) continue;
        steps.put(next, steps.get(edge, 0) + 1);
        queue.add(next);
      }
    }
    return steps;
  }

  /**
   * Kept across calls, so each search resumes where the last one stopped.
   */
  private int boardSeed;

  /**
   * A board where the hamster, once landed, is near a weak solid wall, and that wall; the search
   * starts from boardSeed.
   */
  private Corner weakWallNearHamster(boolean remoteBombs) {
    // Each seed rebuilds the board from scratch and then lets the hamster land for a second before
    // walls near it are checked.
    for (; boardSeed < 200; boardSeed++) {
      MathUtils.random.setSeed(boardSeed);
      start();
      // Set after start, on the settings object that the new world was given.
      settings.remoteBomb = remoteBombs;
      run(1);
      for (Hold hold : world.board.holds) {
        boolean near = hold.corner.getPosition().dst(world.hamster.getPosition()) < 0.7f;
        if (near && hold.strategy instanceof FixedHold && hold.isWeak()) return hold.corner;
      }
    }
    throw new AssertionError("no generated board has a weak wall by the hamster");
  }

  @Test
  public void generatedBoardLeadsFromTheSpawnToAFarthestExit() {
    start();
    ObjectIntMap<Edge> steps = stepsFromSpawn();
    // Every cell of the board must be reachable from the spawn through open corners and doors.
    assertEquals(world.board.pieces.size, steps.size);
    int farthest = 0;
    for (ObjectIntMap.Entry<Edge> entry : steps) farthest = Math.max(farthest, entry.value);
    // The exit must lie at the greatest step count, and that count must exceed 2.
    assertEquals(farthest, steps.get(world.board.endNode, -1));
    assertTrue(farthest > 2);
    run(2);
    assertFalse(world.hamster.dying);
  }

  @Test
  public void sizePicksTheBoardSize() {
    // A size weight of 1 picks M332 and a weight of 0.25 picks M431, compared by cell count.
    assertEquals(BoardSize.M332.cellCount, start(GenParams.sizeParam, 1).board.pieces.size);
    assertEquals(BoardSize.M431.cellCount, start(GenParams.sizeParam, 0.25f).board.pieces.size);
  }

  @Test
  public void doorsAppearOnlyWhenAsked() {
    // A door weight of 0 makes passages into doors; at least three of them are expected.
    start(GenParams.doorParam, 0, GenParams.liquidParam, 0.01f);
    assertTrue(doors() >= 3);
    // A seed that places no helper anchor, whose corners become doors too.
    MathUtils.random.setSeed(1);
    start(GenParams.doorParam, 0.5f);
    assertEquals(0, doors());
  }

  @Test
  public void holedWallsAreSmallAndWeakWallsFollowTheirShare() {
    // With weakInvParam 0, every hold that is not a door or a border wall is weak, and holed walls
    // are few and small.
    start(GenParams.weakInvParam, 0);
    int weak = holds(FixedHold.class, true);
    int holes = holds(WheelPair.class, true);
    assertTrue(holes <= 3);
    for (Hold hold : world.board.holds) {
      if (hold.strategy instanceof WheelPair) assertTrue(((WheelPair) hold.strategy).size < 50);
      else if (!hold.isPrismatic() && !world.board.borderWalls.contains(hold, true)) assertTrue(hold.isWeak());
    }
    assertTrue(weak > 0);
    // Raising weakInvParam to 1 must leave fewer weak solid walls than the count taken at 0.
    start(GenParams.weakInvParam, 1);
    assertTrue(holds(FixedHold.class, true) < weak);
  }

  @Test
  public void poisonCellsAreFullOfPoison() {
    start(GenParams.poisonCellParam, 1);
    int poisoned = 0;
    // A poison cell counts only when its poison is exactly 1 and it holds full capacity.
    for (Wheel wheel : world.board.pieces) if (wheel.poison == 1 && wheel.water == Wheel.capacity) poisoned++;
    assertTrue(poisoned >= 3);
  }

  @Test
  public void convertersAppearWithTheirPoison() {
    start(GenParams.convectionParam, 0.5f, GenParams.convPoisonParam, 1, GenParams.flowSpeedParam, 1);
    int converters = 0;
    for (Attachment attachment : world.board.attachments) {
      if (!(attachment instanceof DustEmitter)) continue;
      converters++;
      assertEquals(1, ((DustEmitter) attachment).poison, 0);
      // Poisoned converters flow at 70 % of the asked speed.
      assertEquals(0.35f * 0.7f, ((DustEmitter) attachment).life, 1e-6f);
    }
    // A convection weight of 0.5 yields exactly four converters on this seed.
    assertEquals(4, converters);
  }

  @Test
  public void liquidShareFillsThatShareOfTheCellsWithItsPoison() {
    start(GenParams.liquidParam, 1);
    int wet = 0;
    for (Wheel wheel : world.board.pieces) if (wheel.water > 0) wet++;
    // Two cells are left out of the share. With 20 cells, for example, (int)(0.9 * 18) = 16 must
    // be wet.
    assertTrue(wet >= (int) (0.9f * (world.board.pieces.size - 2)));
    start(GenParams.liquidParam, 1, GenParams.poisonPercParam, 1);
    int poisoned = 0;
    wet = 0;
    for (Wheel wheel : world.board.pieces) {
      if (wheel.water > 0) wet++;
      if (wheel.water > 0 && wheel.poison == 1) poisoned++;
    }
    assertTrue(wet >= (int) (0.63f * (world.board.pieces.size - 2)));
    // Every wet cell but at most one carries poison 1.
    assertTrue(poisoned >= wet - 1);
    // Poison cells fill what the liquid share leaves, even when fewer cells are left than asked.
    start(GenParams.liquidParam, 1, GenParams.poisonCellParam, 1);
    wet = 0;
    for (Wheel wheel : world.board.pieces) if (wheel.water > 0) wet++;
    assertTrue(wet >= world.board.pieces.size - 2);
  }

  /** Generates until the builder finds room for the boulder, which it may not on every board. */
  private PhysicsWorld startWithBoulder(float mode) {
    // Seeds 0 to 49 are tried at the largest size, and the first board that has a ball is
    // returned.
    for (int seed = 0; seed < 50; seed++) {
      MathUtils.random.setSeed(seed);
      if (start(GenParams.boulderModeParam, mode, GenParams.sizeParam, 1).ball != null) return world;
    }
    throw new AssertionError("no board found room for the boulder");
  }

  @Test
  public void boulderModesGiveABoulderOrASmallOneWithAButtonedDoor() {
    // With no parameters the board has no boulder.
    assertNull(start().ball);
    assertEquals(Ball.DEFAULT_RADIUS, startWithBoulder(0.2f).ball.radius, 0);
    // Mode 1 gives a boulder of radius 0.35 together with exactly one door that has a button.
    assertEquals(0.35f, startWithBoulder(1).ball.radius, 0);
    int buttoned = 0;
    for (Hold hold : world.board.holds) if (hold.isPrismatic() && hold.asPrismatic().button != null) buttoned++;
    assertEquals(1, buttoned);
  }

  @Test
  public void jewelsFollowTheChallengeAndAReplayHalvesIt() {
    start(GenParams.challengeParam, 30);
    // A challenge of 30 places at least six jewels; the same weight on a replay places three to
    // five.
    assertTrue(world.blobs.size >= 6);
    start(generate(true, GenParams.challengeParam, 30));
    assertTrue(world.blobs.size >= 3 && world.blobs.size <= 5);
  }

  @Test
  public void thrownBombBreaksANearbyWeakWallIntoAHole() {
    Corner side;
    do {
      side = weakWallNearHamster(false);
      // Advanced so that the next search, if the bomb misses, starts on a new board.
      boardSeed++;
      // Aimed 1.2 below the hamster.
      PhysicsWorldTest.press(world, new Vector2(world.hamster.getPosition()).add(0, -1.2f), AiMode.BOMB);
      assertEquals(1, world.bombs.size);
      run(2.8f);
      // A bomb dropped on a slope may roll out of the wall's reach before it blows: then the next board.
    } while (world.bombs.first().getPosition().dst(side.getPosition()) > 1);
    // Just before the blast the wall must still be shut.
    assertFalse(world.board.itemOf(side).isOpen());
    run(0.3f);
    assertEquals(0, world.bombs.size);
    assertEquals(1, Collections.frequency(calls, "onExplosion"));
    // After the single explosion the broken wall's slack is 1.15.
    assertEquals(1.15f, world.board.itemOf(side).getSlack(), 1e-5f);
  }

  @Test
  public void stickyBombBlowsAfterItsFuseAndARemoteOneWhenFired() {
    // Without remote bombs, a sticky bomb fixed on the wall blows on its fuse within 3.2 seconds.
    Corner side = weakWallNearHamster(false);
    PhysicsWorldTest.press(world, side.getPosition(), AiMode.S_BOMB);
    assertNotNull(world.board.attachmentAt(side));
    run(3.2f);
    assertTrue(world.board.itemOf(side).isOpen());

    // boardSeed was not advanced, so the search restarts from the same seed, this time with remote
    // bombs on.
    side = weakWallNearHamster(true);
    PhysicsWorldTest.press(world, side.getPosition(), AiMode.S_BOMB);
    run(4);
    // A remote sticky bomb still has not blown after 4 seconds; only the REMOTE tap sets it off.
    assertFalse(world.board.itemOf(side).isOpen());
    PhysicsWorldTest.press(world, side.getPosition(), AiMode.REMOTE);
    run(1.2f);
    assertTrue(world.board.itemOf(side).isOpen());
  }

  /** Whether a wall stands between the boulder and the far side of a hamster set down at place. */
  private boolean blockedOnTheWayTo(Vector2 place) {
    Vector2 from = world.ball.getPosition();
    // The ray runs 0.4 past place, on the line from the boulder through place.
    Vector2 farSide = new Vector2(place).sub(from).nor().scl(0.4f).add(place);
    boolean[] blocked = {false};
    world.world.rayCast((fixture, point, normal, fraction) -> {
      Body body = fixture.getBody();
      // In the Box2D ray callback, returning -1 ignores sensors, the boulder and the hamster.
      // Returning 0 stops at the first other fixture, which counts as a wall.
      if (fixture.isSensor() || body == world.ball.body.body || body == world.hamster.body.body) return -1;
      blocked[0] = true;
      return 0;
    }, from, farSide);
    return blocked[0];
  }

  @Test
  public void boulderRollsWithTheBoardAndCanCrushTheHamster() {
    boolean rolled = false, crushed = false;
    // Seeds 0 to 39 are tried, each tilted to -40 and then +40 (the step is 80), until a crush is
    // seen.
    for (int seed = 0; seed < 40 && !crushed; seed++) {
      for (int angle = -40; angle <= 40 && !crushed; angle += 80) {
        MathUtils.random.setSeed(seed);
        // Mode 0.2 may find no room for a boulder, so that seed and angle are skipped.
        if (start(GenParams.boulderModeParam, 0.2f).ball == null) continue;
        run(1);
        Vector2 start = new Vector2(world.ball.getPosition());
        settings.targetAngle = angle;
        run(0.5f);
        // Rolling more than 0.5 within half a second counts as having rolled, even if no crush
        // follows.
        rolled |= start.dst(world.ball.getPosition()) > 0.5f;
        Vector2 rolling = world.ball.body.velocity;
        // A point 1.25 ahead along the boulder's velocity, where the hamster is put down.
        Vector2 ahead = new Vector2(rolling).nor().scl(1.25f).add(world.ball.getPosition());
        // Skips a boulder slower than 1, a point off the board, or a wall in between, since any of
        // these means it cannot reach the hamster.
        if (rolling.len() < 1 || world.board.pieceAt(ahead) == null || blockedOnTheWayTo(ahead)) continue;
        world.hamster.body.setTransform(ahead, 0);
        run(3);
        crushed = calls.contains("onExittrue");
      }
    }
    assertTrue(rolled);
    assertTrue(crushed);
  }
}
