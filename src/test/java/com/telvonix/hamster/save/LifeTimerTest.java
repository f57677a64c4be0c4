/*
 * Checks how LifeTimer refills the profile's lives up to nine. tick takes an explicit clock value
 * in milliseconds, so each step of the refill can be traced, while updateRemaining works from the
 * real clock. Both tests change the shared profile and timer of one harness booted for the class.
 */
package com.telvonix.hamster.save;

import static org.junit.Assert.assertEquals;

import com.telvonix.hamster.GameHarness;
import org.junit.BeforeClass;
import org.junit.Test;

public class LifeTimerTest {
  private static GameHarness h;

  @BeforeClass
  public static void boot() {
    h = GameHarness.boot();
  }

  @Test
  public void aLifeEveryPeriodUpToNineAndTheMapShowsIt() {
    PlayerProfile p = h.game.profile;
    LifeTimer timer = h.game.lifeTimer;
    p.lifeCounter.level = 7;
    p.lifeReplStart = 0;
    // With fewer than nine lives and no start set, the tick only records now, 1000, as the start
    // of the period.
    timer.tick(1000);
    assertEquals(1000, p.lifeReplStart);
    // Exactly one period after the start, no life has been added yet.
    timer.tick(1000 + timer.periodMs);
    assertEquals(7, p.lifeCounter.level);
    // A long absence gives back one life per tick, each a period later than the last.
    long later = 1000 + 3L * timer.periodMs + 1;
    // 1000 + 3·period + 1 is past three periods, yet this tick adds one life and moves the start
    // on by one period; the next tick adds the second.
    timer.tick(later);
    assertEquals(8, p.lifeCounter.level);
    assertEquals(1000 + timer.periodMs, p.lifeReplStart);
    // The map's life button shows the new count right after the tick.
    assertEquals("8", h.game.screens.mapScreen.lifeButton.label);
    timer.tick(later);
    assertEquals(9, p.lifeCounter.level);
    // Full lives clear the start, so the next lost life waits a whole period.
    timer.tick(later);
    assertEquals(0, p.lifeReplStart);
  }

  @Test
  public void remainingCountsWholeSecondsToTheNextLife() {
    PlayerProfile p = h.game.profile;
    p.lifeCounter.level = 3;
    // 10.5 s rather than a whole 10 keeps the result off a whole-second boundary, so the few
    // milliseconds the test takes cannot change the 34.
    p.lifeReplStart = System.currentTimeMillis() - 10500;
    h.game.lifeTimer.updateRemaining();
    assertEquals(3, p.lifeCounter.level);
    assertEquals(34, h.game.lifeTimer.remaining);
  }
}
