/*
 * Holds the player's persistent state: settings, coins, finished cells with stars, lives and
 * upgrade tracks, which SaveManager reads and writes field by field. Each TierTrack starts at its
 * base value, and each later level is given as a value and a coin cost; each Upgrade pairs a level
 * with a price. reset sets the defaults the constructor starts from and then calls onReset.
 */
package com.telvonix.hamster.save;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import com.telvonix.util.MathUtil;

public class PlayerProfile {

  public final Vector2 mapShift = new Vector2();
  public boolean wheelEnabled;
  public boolean soundEnabled;
  public boolean musicEnabled;
  public boolean showHints;
  public boolean tutFinished;
  public boolean shopSeen;
  /** The chosen language; null until one is chosen or loaded. */
  public String langCode;

  public int moneyC;

  /** The finished cells and their stars. */
  public final ObjectIntMap finishedLevels = new ObjectIntMap();

  /**
   * level is the life count; reset sets 9, which LifeTimer treats as full.
   */
  public final Upgrade lifeCounter = new Upgrade(null, 4);
  /**
   * Milliseconds when the running life refill began, or 0 while none runs; LifeTimer updates it.
   */
  public long lifeReplStart;

  public final TierTrack smallCork = new TierTrack(1).addLevel(.8f, 10).addLevel(2.2f, 50).addLevel(4, 100);
  public final Upgrade bigCork = new Upgrade(smallCork, 2);

  public final TierTrack smallBomb = new TierTrack(0).addLevel(1, 25).addLevel(2, 75).addLevel(3, 150);
  public final Upgrade bigBomb = new Upgrade(smallBomb, 8);

  public final TierTrack smallScuba = new TierTrack(0).addLevel(10, 30).addLevel(13, 60).addLevel(16, 120);
  public final Upgrade bigScuba = new Upgrade(smallScuba, 10);

  public final TierTrack smallTele = new TierTrack(0).addLevel(1, 100).addLevel(2, 200).addLevel(3, 400);
  public final Upgrade bigTele = new Upgrade(smallTele, 40);

  public final TierTrack smallJet = new TierTrack(0).addLevel(1, 20);
  public final Upgrade bigJet = new Upgrade(smallJet, 2);

  public final TierTrack smallLung = new TierTrack(2).addLevel(2.5f, 75).addLevel(3, 150).addLevel(3.5f, 300);
  public final TierTrack smallPill = new TierTrack(.05f).addLevel(.2f, 30).addLevel(.4f, 100).addLevel(.6f, 200);

  public int anaPlayPeriods;
  public float playTime;
  public int anaTmpMoneyC;
  public boolean ratoComplete, ratoShown1, ratoShown2;

  public PlayerProfile() {
    reset();
  }

  public void reset() {
    soundEnabled = true;
    musicEnabled = true;
    showHints = true;

    lifeCounter.level = 9;

    // Stays NaN until a shift is loaded or set.
    mapShift.x = Float.NaN;
    onReset();
  }

  public void onReset() {
  }

  public void applyCell(Cell c, int stars) {
    if (c.isTutorial()) {
      // such cells only count for the tutorial, not for the finished levels
      if (LevelBuilder.isLastTutorial(c.tutorialNumber())) {
        tutFinished = true;
      }
    } else {
      // The default of 1 gives a first finish at least 1 star; e.g. stored 2 with stars 3 gives 3,
      // and stored 3 with stars 1 keeps 3.
      int max = finishedLevels.get(c, 1);
      max = MathUtil.maxInt(max, stars);
      finishedLevels.put(c, max);
    }
  }

  public boolean hasBombTwo() {
    // smallBomb values run 0, 1, 2, 3, so this holds from level 2 onward.
    return smallBomb.value >= 2;
  }

  public boolean hasBombMax() {
    return smallBomb.value >= 3;
  }

  public void onLifeUsed(Cell cell) {
    // Tutorial cells cost no life.
    if (!cell.isTutorial()) lifeCounter.level--;
  }

  /** Nothing sets it; play reads it for a faster hamster that has no upgrade. */
  public boolean fastMode;
}
