/*
 * Checks ScoreTracker's star rank on levels started through GameSession.start, as the map starts
 * them. One harness boots for the whole class; each test starts a level and then either sets play
 * time and health and calls checkLimits, or fires the tracker's event methods, and reads rank and
 * reason. After every test the world is disposed and cleared from the session, so the next test
 * can start another level in the same game.
 */
package com.telvonix.hamster.play;

import static org.junit.Assert.assertEquals;

import com.telvonix.hamster.Cell;
import com.telvonix.hamster.GameHarness;
import com.telvonix.hamster.game.PhysicsWorld;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stars a level gives: ScoreTracker's rank rules, on levels started as the map starts them. */
public class ScoreTrackerTest {
  /**
   * Static and booted once, so all tests share one game and its session.
   */
  private static GameHarness harness;
  private GameSession session;
  private ScoreTracker tracker;
  private PhysicsWorld world;

  @BeforeClass
  public static void boot() {
    harness = GameHarness.boot();
  }

  private void start(Cell cell) {
    session = harness.game.play;
    // tracker and world are read from the session only after start, so they belong to the level
    // just started.
    session.start(cell);
    tracker = session.scoreTracker;
    world = session.world;
    // Health in percent of 100, so the limits can be hit exactly.
    world.settings.healthMax = 100;
    world.hamster.health = 100;
  }

  @After
  public void leave() {
    // Only the battle goes, so the next test can start another level in the same session.
    world.dispose();
    session.world = null;
  }

  /** Sets the play time and health, then checks the limits as each frame does. */
  private int rankAt(float seconds, float health) {
    // The rank is not reset here, so in one test every call builds on the rank the earlier calls
    // left.
    world.time = seconds;
    world.hamster.health = health;
    tracker.checkLimits();
    return tracker.rank;
  }

  @Test
  public void timeAndHealthLimitsScaleWithTheSlotsAttributes() {
    start(new Cell(3, 4, false));
    // The limits scale with p: with p = 2, 59.9 s still keeps three stars and 120 s loses the
    // second.
    int p = tracker.progressLevel;
    assertEquals(3, tracker.rank);
    // 81 is the lowest whole health above 80, so this call still keeps all three stars.
    assertEquals(3, rankAt(p * 30 - 0.1f, 81));
    // Three stars need health above 80 and time under p·30 s.
    assertEquals(2, rankAt(p * 30 - 0.1f, 80));
    assertEquals(RankReason.PILL, tracker.reason);
    // Two stars need health above 40 and time under p·60 s.
    assertEquals(2, rankAt(p * 60 - 0.1f, 41));
    // At exactly p·60 s the rank drops, so the time limit is strict.
    assertEquals(1, rankAt(p * 60, 41));
    assertEquals(RankReason.TIME, tracker.reason);
    // The rank never rises again.
    assertEquals(1, rankAt(0, 100));
  }

  @Test
  public void bothLimitsCanFallInOneFrame() {
    start(new Cell(0, 0, false));
    // p·60 s is past both the three-star and two-star time limits, so a single check takes the
    // rank from 3 straight to 1 while health stays full.
    assertEquals(1, rankAt(tracker.progressLevel * 60, 100));
  }

  @Test
  public void jewelsCapTheRankAndAbilitiesDoNot() {
    start(new Cell(3, 4, false));
    // Cork, scuba, bomb and tele use all leave the rank at 3.
    tracker.onCorkUsed();
    tracker.onScubaUsed();
    tracker.onBombUsed();
    tracker.onTeleUsed();
    assertEquals(3, tracker.rank);
    tracker.onJewelBreak();
    assertEquals(2, tracker.rank);
    assertEquals(RankReason.JEWEL_BREAK, tracker.reason);
    // A jewel still on the board at the exit leaves one star.
    if (world.blobs.size == 0) world.addBall(world.hamster.getPosition().cpy(), 0.21f);
    tracker.onJewelLeft();
    assertEquals(1, tracker.rank);
    assertEquals(RankReason.JEWEL_LEFT, tracker.reason);
  }

  @Test
  public void tutorialsKeepEveryStar() {
    // Tutorial 5: 1000 s, health 1 and both jewel events still leave three stars.
    start(new Cell(-1, 5, false));
    assertEquals(3, rankAt(1000, 1));
    tracker.onJewelBreak();
    tracker.onJewelLeft();
    assertEquals(3, tracker.rank);
  }
}
