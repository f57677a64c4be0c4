/*
 * Checks TierTrack, a chain of tiers built by addLevel(value, cost) on a starting value. The
 * current level sets value, and nextCost is the price of the tier above, or 0 at the top.
 */
package com.telvonix.hamster.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TierTrackTest {
  private static TierTrack track() {
    // Value 0 at level 0; level 1 gives value 1 for 75; level 2 gives value 2 for 150.
    return new TierTrack(0).addLevel(1, 75).addLevel(2, 150);
  }

  @Test
  public void startsAtLevelZeroWithTheFirstCostNext() {
    TierTrack t = track();
    assertEquals(0, t.level);
    assertEquals(0, t.value, 0);
    assertEquals(75, t.nextCost);
    assertFalse(t.hasLevel());
    assertTrue(t.canUpgrade());
  }

  @Test
  public void upgradeWalksTheTiersAndStopsAtTheTop() {
    TierTrack t = track();
    t.upgrade();
    assertEquals(1, t.value, 0);
    assertEquals(150, t.nextCost);
    assertTrue(t.hasLevel());
    t.upgrade();
    assertEquals(2, t.value, 0);
    // At the top there is no next tier, so nextCost is 0 and canUpgrade is false.
    assertEquals(0, t.nextCost);
    assertFalse(t.canUpgrade());
  }

  @Test
  public void setLevelTakesValueAndNextCostOfThatLevel() {
    TierTrack t = track();
    t.setLevel(2);
    // Moving down a level sets nextCost back to that level's next tier, 150.
    t.setLevel(1);
    assertEquals(1, t.value, 0);
    assertEquals(150, t.nextCost);
  }
}
