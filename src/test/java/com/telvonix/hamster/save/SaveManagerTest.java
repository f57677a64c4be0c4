/*
 * Checks how SaveManager stores finished levels in the "hamster" preferences and reads them back.
 * Each test clears the preferences, then either saves a profile or writes raw strings, and loads
 * by putting in a fresh profile and building a SaveManager, whose constructor fills game.profile
 * from the preferences. Entries are "x-y:stars", separated by spaces, with unflipped cells under
 * finishedLevIdsHi and flipped cells under finishedLevIdsLo.
 */
package com.telvonix.hamster.save;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.HeadlessGdx;
import org.junit.Before;
import org.junit.Test;

public class SaveManagerTest {
  private Game game;
  private Preferences prefs;

  @Before
  public void setUp() {
    HeadlessGdx.init();
    prefs = Gdx.app.getPreferences("hamster");
    // Cleared and flushed so nothing a previous test saved is read back.
    prefs.clear();
    prefs.flush();
    game = new Game(0, null, null);
    game.profile = game.profile = new PlayerProfile();
    game.profile.langCode = "en";
  }

  /**
   * Only the new SaveManager's constructor fills the fresh profile; nothing is copied over from
   * the old one.
   */
  private PlayerProfile load() {
    game.profile = game.profile = new PlayerProfile();
    new SaveManager(game);
    return game.profile;
  }

  @Test
  public void finishedLevelsRoundTripFlippedCellsUnderLo() {
    game.profile.finishedLevels.put(new Cell(3, 7, false), 2);
    game.profile.finishedLevels.put(new Cell(1, 0, true), 3);
    new SaveManager(game).save();
    assertEquals("3-7:2", prefs.getString("finishedLevIdsHi"));
    assertEquals("1-0:3", prefs.getString("finishedLevIdsLo"));
    PlayerProfile p = load();
    assertEquals(2, p.finishedLevels.size);
    assertEquals(2, p.finishedLevels.get(new Cell(3, 7, false), 0));
    assertEquals(3, p.finishedLevels.get(new Cell(1, 0, true), 0));
  }

  @Test
  public void badEntriesAreDropped() {
    // The "ver" key marks the save as versioned, so every entry needs a valid ":stars". Only
    // "4-1:3" survives: "4-2" has no stars, 0 and 4 fall outside the one to three stars a level
    // gives, "x" and "" are not numbers, and "z" is no star count.
    prefs.putInteger("ver", 100);
    prefs.putString("finishedLevIdsHi", "4-1:3 4-2 4-3:0 4-4:4 x-5:1 -6:1 4-7:z");
    prefs.flush();
    PlayerProfile p = load();
    assertEquals(1, p.finishedLevels.size);
    assertEquals(3, p.finishedLevels.get(new Cell(4, 1, false), 0));
  }

  @Test
  public void oldSaveWithoutVersionGivesOneStarEach() {
    // Without "ver", bare ids are read from the older format and each gets one star, and ids under
    // Lo load as flipped cells.
    prefs.putString("finishedLevIdsHi", "3-7 4-1");
    prefs.putString("finishedLevIdsLo", "2-0");
    prefs.flush();
    PlayerProfile p = load();
    assertEquals(3, p.finishedLevels.size);
    assertEquals(1, p.finishedLevels.get(new Cell(3, 7, false), 0));
    assertEquals(1, p.finishedLevels.get(new Cell(4, 1, false), 0));
    assertEquals(1, p.finishedLevels.get(new Cell(2, 0, true), 0));
  }
}
