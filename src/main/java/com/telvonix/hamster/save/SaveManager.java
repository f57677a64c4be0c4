package com.telvonix.hamster.save;

import com.badlogic.gdx.h;
import com.badlogic.gdx.s;
import com.badlogic.gdx.utils.ab;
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
    s p = getPrefs();
    PlayerProfile profile = game.profile;

    // A missing key means an old save whose level entries have no stars; save always writes 100.
    int ver = p.b("ver", 1);

    game.settings.langCode = p.b("langCode", game.settings.langCode);

    profile.wheelEnabled = p.b("wheelEnabled", profile.wheelEnabled);
    profile.soundEnabled = p.b("soundEnabled", profile.soundEnabled);
    profile.musicEnabled = p.b("musicEnabled", profile.musicEnabled);
    profile.mapShift.d = p.b("mapShiftX", profile.mapShift.d);
    profile.mapShift.e = p.b("mapShiftY", profile.mapShift.e);
    profile.shopSeen = p.b("shopSeen", profile.shopSeen);
    profile.tutFinished = p.b("tutFinished", profile.tutFinished);

    // f true reads finishedLevIdsLo, matching saveLevels, which writes flipped cells there.
    loadLevels(p, ver, false);
    loadLevels(p, ver, true);

    profile.moneyC = p.b("moneyC", profile.moneyC);

    loadLife(p, "bLife", profile.lifeCounter);

    profile.lifeReplStart = p.b("lifeReplStart", profile.lifeReplStart);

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

    profile.anaPlayPeriods = p.b("anaPlayPeriods", profile.anaPlayPeriods);
    profile.anaTmpSeconds = p.b("anaTmpSeconds", profile.anaTmpSeconds);
    profile.anaTmpMoneyC = p.b("anaTmpMoneyC", profile.anaTmpMoneyC);

    profile.ratoComplete = p.b("ratoComplete", profile.ratoComplete);
    profile.ratoShown1 = p.b("ratoShown1", profile.ratoShown1);
    profile.ratoShown2 = p.b("ratoShown2", profile.ratoShown2);
  }

  // entries look like "x-y:stars"; version 1 saves had no stars part
  private void loadLevels(s p, int ver, boolean f) {
    // e.g. "3-7:2" gives cell 3,7 with 2 stars; an empty string yields one empty entry, which the
    // ':' or '-' check skips.
    String idStr = p.b(f ? "finishedLevIdsLo" : "finishedLevIdsHi", "");
    for (String idPart : idStr.split(" ")) {
      int star = 1;
      if (ver != 1) {
        int i = idPart.indexOf(':');
        // A missing ':' or an empty id drops the entry.
        if (i <= 0) continue;
        String myId = idPart.substring(0, i);
        star = parseIntOr(idPart.substring(i + 1), -1);
        // Stars outside 1..3, including unparsable ones (-1), drop the entry.
        if (star < 1 || 3 < star) continue;
        idPart = myId;
      }
      int ij = idPart.indexOf('-');
      if (ij <= 0) continue;
      String iStr = idPart.substring(0, ij);
      idPart = idPart.substring(ij + 1);
      int i = parseIntOr(iStr, -1);
      int j = parseIntOr(idPart, -1);
      // Unparsable or negative coordinates drop the entry.
      if (i < 0 || j < 0) continue;
      game.profile.finishedLevels.a(new Cell(i, j, f), star);
    }
  }


  private void loadLife(s p, String id, Upgrade e) {
    // Clamped to 0..9, the same ceiling LifeTimer refills to.
    e.level = MathUtil.clampInt(p.b(id, e.level), 0, 9);
  }

  private void loadTier(s p, String id, TierTrack t) {
    // Replays upgrades from level 0 instead of assigning, so value and nextValue follow the track
    // and a stored level past the top is capped, e.g. smallJet stored as 5 loads as 1.
    int level = p.b(id, t.level);
    t.setLevel(0);
    for (int i = 0; i < level; i++) {
      if (t.canUpgrade()) t.upgrade();
    }
  }

  /**
   * Callers pass -1 and then reject it, since valid coordinates are never negative and valid stars
   * are 1..3.
   */
  private int parseIntOr(String s, int defaultIfError) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException nfe) {
      return defaultIfError;
    }
  }

  public void save() {
    s p = getPrefs();
    PlayerProfile profile = game.profile;

    // Any version other than 1 makes the next load expect the x-y:stars format.
    p.a("ver", 100);
    p.a("langCode", game.settings.langCode);

    p.a("wheelEnabled", profile.wheelEnabled);
    p.a("soundEnabled", profile.soundEnabled);
    p.a("musicEnabled", profile.musicEnabled);
    p.a("mapShiftX", profile.mapShift.d);
    p.a("mapShiftY", profile.mapShift.e);
    p.a("shopSeen", profile.shopSeen);
    p.a("tutFinished", profile.tutFinished);

    saveLevels(p);

    p.a("moneyC", profile.moneyC);

    p.a("bLife", profile.lifeCounter.level);
    p.a("lifeReplStart", profile.lifeReplStart);

    p.a("sCork", profile.smallCork.level);
    p.a("bCork", profile.bigCork.level);
    p.a("sBomb", profile.smallBomb.level);
    p.a("bBomb", profile.bigBomb.level);
    p.a("sScuba", profile.smallScuba.level);
    p.a("bScuba", profile.bigScuba.level);
    p.a("sTele", profile.smallTele.level);
    p.a("bTele", profile.bigTele.level);
    p.a("sJet", profile.smallJet.level);
    p.a("bJet", profile.bigJet.level);
    p.a("sLung", profile.smallLung.level);
    p.a("sPill", profile.smallPill.level);

    p.a("anaPlayPeriods", profile.anaPlayPeriods);
    p.a("anaTmpSeconds", profile.anaTmpSeconds);
    p.a("anaTmpMoneyC", profile.anaTmpMoneyC);

    p.a("ratoComplete", profile.ratoComplete);
    p.a("ratoShown1", profile.ratoShown1);
    p.a("ratoShown2", profile.ratoShown2);

    p.a();
  }

  private void saveLevels(s p) {
    StringBuilder sbLo = new StringBuilder();
    StringBuilder sbHi = new StringBuilder();
    Iterator iterator = game.profile.finishedLevels.b();
    while (iterator.hasNext()) {
      ab clId = (ab) iterator.next();
      StringBuilder sb;
      Cell cell = (Cell) clId.a;
      if (cell.flipped) sb = sbLo; else sb = sbHi;
      // Space-separated with no leading space, the format loadLevels splits on.
      if (sb.length() > 0) sb.append(" ");
      sb.append(cell.x).append("-").append(cell.y).append(":").append(clId.b);
    }
    p.a("finishedLevIdsLo", sbLo.toString());
    p.a("finishedLevIdsHi", sbHi.toString());
  }

  public s getPrefs() {
    // load and save must use the same preferences name, or saved progress is not found.
    return h.a.a("hamster");
  }
}
