/*
 * Persists PlayerProfile in the libGDX preferences named "hamster". The constructor loads at once,
 * so game.profile must exist before a SaveManager is created; save writes every field back and
 * flushes. Each read uses the profile's current value as its default, so keys missing from the
 * store leave reset's values in place. Finished cells go into two space-separated strings, split
 * by the cell's difficult flag; upgrades are stored by level only.
 */
package com.telvonix.hamster.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Game;
import com.telvonix.util.MathUtil;

import java.util.Iterator;

public class SaveManager {
  private final Game game;

  public SaveManager(Game game) {
    this.game = game;
    load();
  }

  private void load() {
    Preferences p = getPrefs();
    PlayerProfile profile = game.profile;

    // Stores without a "ver" key count as version 1, whose level entries carry no stars; save
    // writes 100.
    int ver = p.getInteger("ver", 1);

    game.profile.langCode = p.getString("langCode", game.profile.langCode);

    profile.wheelEnabled = p.getBoolean("wheelEnabled", profile.wheelEnabled);
    profile.soundEnabled = p.getBoolean("soundEnabled", profile.soundEnabled);
    profile.musicEnabled = p.getBoolean("musicEnabled", profile.musicEnabled);
    profile.mapShift.x = p.getFloat("mapShiftX", profile.mapShift.x);
    profile.mapShift.y = p.getFloat("mapShiftY", profile.mapShift.y);
    profile.shopSeen = p.getBoolean("shopSeen", profile.shopSeen);
    profile.tutFinished = p.getBoolean("tutFinished", profile.tutFinished);

    // flipped true reads finishedLevIdsLo, matching saveLevels, which writes flipped cells there.
    loadLevels(p, ver, false);
    loadLevels(p, ver, true);

    profile.moneyC = p.getInteger("moneyC", profile.moneyC);

    loadLife(p, "bLife", profile.lifeCounter);

    profile.lifeReplStart = p.getLong("lifeReplStart", profile.lifeReplStart);

    loadTier(p, "sCork", profile.smallCork);
    loadLife(p, "bCork", profile.bigCork);
    loadTier(p, "sBomb", profile.smallBomb);
    loadLife(p, "bBomb", profile.bigBomb);
    loadTier(p, "sScuba", profile.smallScuba);
    loadLife(p, "bScuba", profile.bigScuba);
    loadTier(p, "sTele", profile.smallTele);
    loadLife(p, "bTele", profile.bigTele);
    loadTier(p, "sJet", profile.smallJet);
    loadLife(p, "bJet", profile.bigJet);
    loadTier(p, "sLung", profile.smallLung);
    loadTier(p, "sPill", profile.smallPill);

    profile.anaPlayPeriods = p.getInteger("anaPlayPeriods", profile.anaPlayPeriods);
    // The key "anaTmpSeconds" differs from the field name; load and save must use the same key.
    profile.playTime = p.getFloat("anaTmpSeconds", profile.playTime);
    profile.anaTmpMoneyC = p.getInteger("anaTmpMoneyC", profile.anaTmpMoneyC);

    profile.ratoComplete = p.getBoolean("ratoComplete", profile.ratoComplete);
    profile.ratoShown1 = p.getBoolean("ratoShown1", profile.ratoShown1);
    profile.ratoShown2 = p.getBoolean("ratoShown2", profile.ratoShown2);
  }

  // entries look like "x-y:stars"; version 1 saves had no stars part
  private void loadLevels(Preferences p, int ver, boolean flipped) {
    String idStr = p.getString(flipped ? "finishedLevIdsLo" : "finishedLevIdsHi", "");
    for (String idPart : idStr.split(" ")) {
      int star = 1;
      if (ver != 1) {
        int i = idPart.indexOf(':');
        if (i <= 0) continue;
        String myId = idPart.substring(0, i);
        star = parseIntOr(idPart.substring(i + 1), -1);
        if (star < 1 || 3 < star) continue;
        idPart = myId;
      }
      int ij = idPart.indexOf('-');
      if (ij <= 0) continue;
      String iStr = idPart.substring(0, ij);
      idPart = idPart.substring(ij + 1);
      int i = parseIntOr(iStr, -1);
      int j = parseIntOr(idPart, -1);
      if (i < 0 || j < 0) continue;
      game.profile.finishedLevels.put(new Cell(i, j, flipped), star);
    }
  }


  private void loadLife(Preferences p, String id, Upgrade e) {
    // Stored levels are clamped to 0..9, e.g. 12 loads as 9 and -1 as 0.
    e.level = MathUtil.clampInt(p.getInteger(id, e.level), 0, 9);
  }

  private void loadTier(Preferences p, String id, TierTrack t) {
    // Replays upgrades from level 0 instead of assigning, so value and nextCost follow the track
    // and a stored level past the top is capped, e.g. smallJet stored as 5 loads as 1.
    int level = p.getInteger(id, t.level);
    t.setLevel(0);
    for (int i = 0; i < level; i++) {
      if (t.canUpgrade()) t.upgrade();
    }
  }

  /**
   * Any text Integer.parseInt rejects, including an empty string, yields defaultIfError, so a bad
   * entry is skipped instead of ending load.
   */
  private int parseIntOr(String s, int defaultIfError) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException nfe) {
      return defaultIfError;
    }
  }

  public void save() {
    Preferences p = getPrefs();
    PlayerProfile profile = game.profile;

    // Marks the stars format, so the next load parses "x-y:stars".
    p.putInteger("ver", 100);
    p.putString("langCode", game.profile.langCode);

    p.putBoolean("wheelEnabled", profile.wheelEnabled);
    p.putBoolean("soundEnabled", profile.soundEnabled);
    p.putBoolean("musicEnabled", profile.musicEnabled);
    p.putFloat("mapShiftX", profile.mapShift.x);
    p.putFloat("mapShiftY", profile.mapShift.y);
    p.putBoolean("shopSeen", profile.shopSeen);
    p.putBoolean("tutFinished", profile.tutFinished);

    saveLevels(p);

    p.putInteger("moneyC", profile.moneyC);

    p.putInteger("bLife", profile.lifeCounter.level);
    p.putLong("lifeReplStart", profile.lifeReplStart);

    p.putInteger("sCork", profile.smallCork.level);
    p.putInteger("bCork", profile.bigCork.level);
    p.putInteger("sBomb", profile.smallBomb.level);
    p.putInteger("bBomb", profile.bigBomb.level);
    p.putInteger("sScuba", profile.smallScuba.level);
    p.putInteger("bScuba", profile.bigScuba.level);
    p.putInteger("sTele", profile.smallTele.level);
    p.putInteger("bTele", profile.bigTele.level);
    p.putInteger("sJet", profile.smallJet.level);
    p.putInteger("bJet", profile.bigJet.level);
    p.putInteger("sLung", profile.smallLung.level);
    p.putInteger("sPill", profile.smallPill.level);

    p.putInteger("anaPlayPeriods", profile.anaPlayPeriods);
    p.putFloat("anaTmpSeconds", profile.playTime);
    p.putInteger("anaTmpMoneyC", profile.anaTmpMoneyC);

    p.putBoolean("ratoComplete", profile.ratoComplete);
    p.putBoolean("ratoShown1", profile.ratoShown1);
    p.putBoolean("ratoShown2", profile.ratoShown2);

    // Until flush is called, the puts may not reach storage.
    p.flush();
  }

  /**
   * Writes entries such as "3-4:2 5-1:3": cells with difficult set go to finishedLevIdsLo and the
   * rest to finishedLevIdsHi. Both keys are rewritten on each save, so a group with no cells is
   * stored as an empty string.
   */
  private void saveLevels(Preferences p) {
    StringBuilder sbLo = new StringBuilder();
    StringBuilder sbHi = new StringBuilder();
    Iterator iterator = game.profile.finishedLevels.entries();
    while (iterator.hasNext()) {
      ObjectIntMap.Entry clId = (ObjectIntMap.Entry) iterator.next();
      StringBuilder sb;
      Cell cell = (Cell) clId.key;
      if (cell.difficult) sb = sbLo; else sb = sbHi;
      if (sb.length() > 0) sb.append(" ");
      sb.append(cell.x).append("-").append(cell.y).append(":").append(clId.value);
    }
    p.putString("finishedLevIdsLo", sbLo.toString());
    p.putString("finishedLevIdsHi", sbHi.toString());
  }

  /**
   * load and save both use this, so they work on the same store.
   */
  public Preferences getPrefs() {
    return Gdx.app.getPreferences("hamster");
  }
}
