/*
 * Tests whole player journeys on a Game started by GameHarness. Before each test, Gdx.app, Gdx.net
 * and Gdx.audio are swapped for recording proxies, and they are restored after it. The proxies
 * append to heard whenever music starts or stops, a sound plays, a page opens or the app exits,
 * and helpers such as music() and clicks() read that log back. Each test boots with wiped
 * preferences, presses keys or taps world points, then asserts on the screens, dialogs and profile
 * it reaches. restart disposes the game and starts a new one on the same preferences to check what
 * was saved.
 */
package com.telvonix.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.telvonix.hamster.desktop.DesktopLauncher;
import com.telvonix.hamster.menu.DialogSlot;
import com.telvonix.hamster.menu.MapScreen;
import com.telvonix.hamster.menu.ScreenManager;
import com.telvonix.hamster.menu.ShopDialog;
import com.telvonix.hamster.menu.ShopScreen;
import com.telvonix.hamster.menu.Slot;
import com.telvonix.hamster.menu.Strip;
import com.telvonix.hamster.save.PlayerProfile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The program's jobs, each tried through Game as the launcher builds it: keys and taps go in
 * through the fake input, and what a player would see is read from the game's own objects. What
 * they would hear, the pages opened and the exit are recorded by the stand-ins installed here.
 */
public class GameJobsTest {
  /** In order: "music lobby", "music -" (stopped), "sound btnPressed", "openURI url", "exit". */
  private final List<String> heard = new ArrayList<>();
  private Application app;
  private Audio audio;
  private Net net;
  private GameHarness h;
  private Game game;
  private ScreenManager screens;
  private KeyBindings keys;

  @Before
  public void installStandIns() {
    // The real application must exist before its app and net objects can be wrapped.
    HeadlessGdx.init();
    app = Gdx.app;
    audio = Gdx.audio;
    net = Gdx.net;
    // exit and openURI are recorded instead of run, so Done does not end the test run and no page
    // is opened.
    Gdx.app = passOn(Application.class, app, "exit");
    Gdx.net = passOn(Net.class, net, "openURI");
    Gdx.audio = proxy(Audio.class, (p, m, args) -> {
      // Only calls whose names start with "new" and whose first argument is a file get a recording
      // object, labelled by the file's name without extension; any other Audio call answers null.
      if (!m.getName().startsWith("new") || !(args[0] instanceof FileHandle)) return null;
      String name = ((FileHandle) args[0]).nameWithoutExtension();
      boolean music = m.getName().equals("newMusic");
      Class<?> kind = music ? Music.class : Sound.class;
      return proxy(kind, (q, n, a) -> {
        if (music && n.getName().equals("play")) heard.add("music " + name);
        if (music && n.getName().equals("stop")) heard.add("music -");
        if (!music && n.getName().equals("play")) heard.add("sound " + name);
        Class<?> r = n.getReturnType();
        // Answers zero for Sound.play's long id, false so music never reports itself playing, and
        // null for void.
        return r == long.class ? 0L : r == float.class ? 0f : r == boolean.class ? (Object) false : null;
      });
    });
  }

  @After
  public void restore() {
    // Restoring the saved objects keeps the recording proxies from leaking into other tests.
    Gdx.app = app;
    Gdx.net = net;
    Gdx.audio = audio;
  }

  private void boot() {
    use(GameHarness.boot());
  }

  private void use(GameHarness harness) {
    h = harness;
    game = h.game;
    screens = game.screens;
    keys = game.device.keys;
  }

  /** Leaves the program as a window closes it, and starts it again on what it saved. */
  private void restart() {
    // Calls pause and then dispose, the order libGDX uses when a desktop window closes; start then
    // reads the same preferences without clearing them.
    game.pause();
    game.dispose();
    use(GameHarness.start());
  }

  @Test
  public void theSplashShowsThenTheTitleWithTheLobbyMusic() throws InterruptedException {
    // The game is built through DesktopLauncher.newGame rather than GameHarness.start, because
    // start's loop would render past the splash before any check could run.
    GameHarness.initGl();
    Gdx.app.getPreferences("hamster").clear();
    Gdx.app.getPreferences("hamster").flush();
    Game g = DesktopLauncher.newGame();
    g.create();
    // After one frame the splash is showing and no screen manager exists yet.
    g.render();
    assertNotNull(g.splash);
    assertNull(g.screens);
    // Allows at most 500 frames with 10 ms sleeps, so the splash must end on its own within that.
    for (int i = 0; i < 500 && g.splash != null; i++) {
      g.render();
      Thread.sleep(10);
    }
    assertNull(g.splash);
    assertSame(g.screens.menuScreen, g.screens.current);
    assertEquals("lobby", music());
  }

  @Test
  public void theSoundButtonCyclesMusicAndEffects() {
    boot();
    // Each press clicks when effects were on as the button was let go: music off, all off, all on.
    h.press(keys.keyR);
    assertEquals("-", music());
    assertEquals(1, clicks());
    h.press(keys.keyR);
    assertEquals("-", music());
    assertEquals(2, clicks());
    h.press(keys.keyR);
    assertEquals("lobby", music());
    assertEquals(2, clicks());
    // K also opens the language list, and its press clicks because effects are back on.
    h.press(keys.keyK);
    assertEquals(3, clicks());
  }

  @Test
  public void escapeOpensTheQuitDialogCancelClosesItDoneExits() {
    boot();
    // While the dialog shows it covers the title's buttons: Space does not open the map.
    h.press(keys.keyEscape);
    h.press(keys.keySpace);
    assertSame(screens.menuScreen, screens.current);
    // A second Escape closes the dialog without exiting, so the next Space reaches the title's
    // play button.
    h.press(keys.keyEscape);
    assertFalse(heard.contains("exit"));
    h.press(keys.keySpace);
    assertSame(screens.mapScreen, screens.current);
    // Back to the title, the dialog again, and Done.
    h.press(keys.keyEscape);
    h.press(keys.keyEscape);
    // Enter presses Done; passOn records the exit instead of ending the process.
    h.press(keys.keyEnter);
    assertTrue(heard.contains("exit"));
  }

  @Test
  public void germanThenJapaneseChangeTheTextsAndTheChoiceIsKept() {
    boot();
    assertEquals("Hamster, a game of water and mazes", game.texts.title);
    // Rows are indexed from the top of the language list; the credit line, the tutorial title and
    // the jewel line all follow the chosen language.
    pickLanguage(2);
    assertTexts("Hamster, ein Spiel mit Wasser und Labyrinthen", "Einführung", "Du hast 0 #");
    pickLanguage(4);
    assertTexts("ハムスター、水と迷路のゲーム", "チュートリアル", "所持 0 #");
    // The language must come back from the saved profile after a restart.
    restart();
    assertEquals("ハムスター、水と迷路のゲーム", game.texts.title);
  }

  /** Opens the language list from the title and taps the apply button of a row. */
  private void pickLanguage(int row) {
    // K on the title opens the language list; tapping a row's button applies that language and
    // returns to the title.
    h.press(keys.keyK);
    assertSame(screens.langScreen, screens.current);
    tap(screens.langScreen.rows.get(row).button.pointA);
    assertSame(screens.menuScreen, screens.current);
  }

  /** The title's credit line, the tutorial dialog's title and the shop's jewel line. */
  private void assertTexts(String credit, String tutorial, String jewels) {
    assertEquals(credit, game.texts.title);
    h.press(keys.keySpace);
    // Space opens the map first, because T and S below act on it.
    h.press(keys.keyT);
    assertEquals(tutorial, screens.mapScreen.shopDialog.title);
    h.press(keys.keyEscape);
    h.press(keys.keyS);
    assertEquals(jewels, screens.shopScreen.jewelsText);
    // Two escapes lead back: from the shop to the map, then from the map to the title.
    h.press(keys.keyEscape);
    h.press(keys.keyEscape);
    assertSame(screens.menuScreen, screens.current);
  }

  @Test
  public void theContribRowOpensItsPage() {
    boot();
    h.press(keys.keyK);
    // The row returned by peek() only opens its page: the screen stays on the list and the
    // language code stays en.
    tap(screens.langScreen.rows.peek().button.pointA);
    assertTrue(heard.contains("openURI http://game.example/contrib.html"));
    assertSame(screens.langScreen, screens.current);
    assertEquals("en", game.profile.langCode);
  }

  @Test
  public void playOpensTheMapDraggingPansItBackReturns() {
    boot();
    h.press(keys.keySpace);
    assertSame(screens.mapScreen, screens.current);
    // dragPos is held by reference, so it shows the map's current shift after the frames below;
    // before keeps a copy.
    Vector2 shift = screens.mapScreen.worldMap.dragPos;
    Vector2 before = new Vector2(shift);
    h.touchDown(0, -1);
    h.frames(2);
    // The pointer moves by (-0.5, +0.5) world units, and the map's shift must follow by the same
    // amount.
    h.touchDown(-0.5f, -0.5f);
    h.frames(2);
    h.touchUp();
    h.frames(2);
    assertEquals(before.x - 0.5f, shift.x, 0.01f);
    assertEquals(before.y + 0.5f, shift.y, 0.01f);
    h.press(keys.keyEscape);
    assertSame(screens.menuScreen, screens.current);
  }

  @Test
  public void finishedSlotsShowStarsAndOnlyOpenSlotsOpenTheDialog() {
    boot();
    finishTutorialAndFirstLevel();
    h.press(keys.keySpace);
    // Each slot is found again from its cell, the hard ones in the upper strips too.
    for (Strip strip : screens.mapScreen.worldMap.rows) {
      // Each slot must be the one getTileWidget returns for its own cell, for hard and normal
      // cells alike.
      for (Slot s : strip.cells) assertSame(s, screens.mapScreen.worldMap.getTileWidget(s.item.x, s.item.y, s.item.difficult));
    }
    ShopDialog dialog = screens.mapScreen.shopDialog;
    // The finished level shows its mark and stars; the next normal one waits for the hard (0, 0).
    Slot first = slot(new Cell(0, 0, false));
    assertTrue(first.finished);
    assertEquals(3, first.level);
    // Normal cell (1, 0) is still locked, so tapping it opens no dialog.
    tapSlot(new Cell(1, 0, false));
    assertNull(dialog.item);
    tapSlot(new Cell(0, 0, true));
    assertEquals("Level 2-2", dialog.title);
    assertFalse(dialog.showStars);
    boolean icon = false;
    // At least one of the dialog's slots must be available.
    for (Object s : dialog.slots) icon |= ((DialogSlot) s).available;
    assertTrue(icon);
    h.press(keys.keyEscape);
    assertNull(dialog.item);
    tapSlot(new Cell(0, 0, false));
    assertEquals("Level 1-1", dialog.title);
    assertTrue(dialog.showStars);
    // starEffect.index matches the three stars saved for this level.
    assertEquals(3, dialog.starEffect.index);
    h.press(keys.keyEscape);
    h.press(keys.keyT);
    assertEquals("Tutorial", dialog.title);
    assertTrue(dialog.item.isTutorial());
  }

  @Test
  public void theDialogsPlayStartsTheLevelAndLeavingItCostsALifeButNotInTheTutorial() {
    boot();
    finishTutorialAndFirstLevel();
    h.press(keys.keySpace);
    tapSlot(new Cell(0, 0, true));
    h.press(keys.keySpace);
    assertNotNull(game.play.world);
    // Starting a level leaves 9 lives. Quitting a real level costs one life, while quitting the
    // tutorial costs none.
    assertEquals(9, game.profile.lifeCounter.level);
    // Escape pauses, Enter quits: a play left before the exit is counted.
    h.press(keys.keyEscape);
    h.press(keys.keyEnter);
    assertNull(game.play.world);
    assertSame(screens.mapScreen, screens.current);
    assertEquals(8, game.profile.lifeCounter.level);
    h.press(keys.keyT);
    h.press(keys.keySpace);
    assertNotNull(game.play.world);
    h.press(keys.keyEscape);
    h.press(keys.keyEnter);
    assertNull(game.play.world);
    assertEquals(8, game.profile.lifeCounter.level);
  }

  @Test
  public void withNoLivesTheDialogShowsTheCountdownAndTheShopButtons() {
    boot();
    finishTutorialAndFirstLevel();
    game.profile.lifeCounter.level = 0;
    h.press(keys.keySpace);
    tapSlot(new Cell(0, 0, true));
    ShopDialog dialog = screens.mapScreen.shopDialog;
    // Either 0:44 or 0:45 is accepted, since time passes during the frames before the check.
    assertTrue(dialog.energyText, dialog.energyText.matches("0:4[45]"));
    assertTrue(dialog.shoppeButton.enabled);
    assertTrue(dialog.realShoppeButton.enabled);
    // With no lives left, Space does not start the level.
    h.press(keys.keySpace);
    assertNull(game.play.world);
    // Too few jewels for a life: the jewel shop's button is the one that answers.
    h.press(keys.keyP);
    assertSame(screens.shopScreen, screens.current);
  }

  @Test
  public void theShopBuysAndUpgradesForJewelsAndRefusesWhenShort() {
    boot();
    PlayerProfile p = game.profile;
    // 22 jewels pay exactly for the jet track (20) and one jet (2), which leaves nothing for the
    // purchases after it.
    p.moneyC = 22;
    h.press(keys.keySpace);
    h.press(keys.keyS);
    ShopScreen shop = screens.shopScreen;
    assertEquals("You have 22 #", shop.jewelsText);
    // The jet: its track costs 20, then a jet costs 2.
    tap(shop.items.get(3).upgButton.pointA);
    tap(shop.items.get(3).buyButton.pointA);
    assertEquals(1, p.smallJet.level);
    assertEquals(1, p.bigJet.level);
    assertEquals("You have 0 #", shop.jewelsText);
    // With 0 jewels both taps below are refused, so levels and money stay as they are.
    tap(shop.items.get(3).buyButton.pointA);
    tap(shop.items.get(1).upgButton.pointA);
    assertEquals(1, p.bigJet.level);
    assertEquals(0, p.smallPill.level);
    assertEquals(0, p.moneyC);
  }

  @Test
  public void aJewelPackPurchaseCreditsOnlyWhenTheStorePays() throws InterruptedException {
    boot();
    h.press(keys.keySpace);
    h.press(keys.keyP);
    // The first pack's button: a row's right slot (ShopItem), the list's top row (ShopScreen).
    Vector2 s = game.device.unitSize;
    Vector2 pack = new Vector2(s.x / 2 - 0.22f, s.y / 2 - 0.32f - 0.29f);
    tap(pack);
    assertTrue(game.billing.store.isPurchasing());
    // Waits past the store's purchase time, then gives two frames for the game to act on the
    // result; this first attempt is unpaid and credits nothing.
    Thread.sleep(Billing.PURCHASE_MS + 100);
    h.frames(2);
    assertFalse(game.billing.store.isPurchasing());
    assertEquals(0, game.profile.moneyC);
    h.store.setPaying(true);
    tap(pack);
    Thread.sleep(Billing.PURCHASE_MS + 100);
    h.frames(2);
    // Once the store pays, the pack credits 100 jewels and the shop's line shows the new total.
    assertEquals(100, game.profile.moneyC);
    assertEquals("You have 100 #", screens.shopScreen.jewelsText);
  }

  @Test
  public void aLifeComesBackAfter45SecondsAndTheMapShowsTheCount() {
    boot();
    game.profile.lifeCounter.level = 7;
    h.press(keys.keySpace);
    MapScreen map = screens.mapScreen;
    assertEquals("7", map.lifeButton.label);
    // Backdating the replenish start by 46 seconds passes the 45-second wait, so a single frame
    // restores one life.
    game.profile.lifeReplStart = TimeUtils.millis() - 46 * 1000;
    h.frames(1);
    assertEquals("8", map.lifeButton.label);
  }

  @Test
  public void progressAndSettingsAreSavedAndRestoredOnTheNextStart() {
    boot();
    finishTutorialAndFirstLevel();
    PlayerProfile p = game.profile;
    // These values are changed directly on the profile before the restart; the checks after it
    // read them from the new game's profile.
    p.finishedLevels.put(new Cell(0, 0, true), 2);
    p.moneyC = 57;
    p.smallJet.upgrade();
    p.bigJet.level = 4;
    p.lifeCounter.level = 6;
    p.musicEnabled = p.soundEnabled = false;
    restart();
    p = game.profile;
    assertTrue(p.tutFinished);
    assertEquals(3, p.finishedLevels.get(new Cell(0, 0, false), 0));
    assertEquals(2, slot(new Cell(0, 0, true)).level);
    assertEquals(57, p.moneyC);
    assertEquals(1, p.smallJet.level);
    assertEquals(4, p.bigJet.level);
    assertEquals(6, p.lifeCounter.level);
    assertFalse(p.musicEnabled);
    assertFalse(p.soundEnabled);
    // With music off, the new game holds no music object.
    assertNull(game.sound.music);
  }

  /** What a finished tutorial and a first level with three stars leave, as the map sees it. */
  private void finishTutorialAndFirstLevel() {
    game.profile.tutFinished = true;
    game.profile.finishedLevels.put(new Cell(0, 0, false), 3);
    // updateTiles makes the map show the profile changes without the levels being played.
    screens.mapScreen.worldMap.updateTiles();
  }

  private Slot slot(Cell cell) {
    for (Strip strip : screens.mapScreen.worldMap.rows) {
      for (Slot s : strip.cells) if (s.item.equals(cell)) return s;
    }
    // The AssertionError names the cell that was not found.
    throw new AssertionError(cell);
  }

  /** Taps a cell's slot where the map shows it, once the map has stopped moving. */
  private void tapSlot(Cell cell) {
    // Thirty frames let the map settle before its position is read.
    h.frames(30);
    Slot s = slot(cell);
    Vector2 shift = screens.mapScreen.worldMap.dragPos;
    // A slot's position on screen is its offset within its strip plus the strip's start, moved by
    // the current drag.
    h.tap(s.xOffset + s.strip.startOffset + shift.x, s.strip.y + shift.y);
  }

  private void tap(Vector2 at) {
    h.tap(at.x, at.y);
  }

  /** The track playing now, or "-". */
  private String music() {
    for (int i = heard.size() - 1; i >= 0; i--) {
      // substring(6) drops the "music " prefix. A stop logs "music -", so a stopped track and one
      // never started both read "-".
      if (heard.get(i).startsWith("music ")) return heard.get(i).substring(6);
    }
    return "-";
  }

  private int clicks() {
    // Counts every play of the btnPressed sound in the log.
    return Collections.frequency(heard, "sound btnPressed");
  }

  /** An object of type that passes every call on to real, except the one named, which it records. */
  private <T> T passOn(Class<T> type, T real, String recorded) {
    return proxy(type, (p, m, args) -> {
      if (m.getName().equals(recorded)) {
        // Adds the first argument when there is one, so an exit logs "exit" and an opened page
        // logs "openURI" followed by its address.
        heard.add(recorded + (args == null ? "" : " " + args[0]));
        // The real method is not called; methods returning boolean answer true.
        return m.getReturnType() == boolean.class ? (Object) true : null;
      }
      try {
        return m.invoke(real, args);
      } catch (InvocationTargetException e) {
        // Rethrowing the cause passes on the real method's own exception rather than the
        // reflection wrapper.
        throw e.getCause();
      }
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    // The proxy implements only type, so the unchecked cast holds.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
  }
}
