/*
 * Shows the shop as a modal screen with two scrollable lists built once in the constructor: eight
 * upgrade rows and three jewel packs. ShopItem constructors read this screen's button sprites, so
 * those regions are loaded before any addItem call. scrollMin is likewise set before
 * computeScrollMax, which clamps against it. update applies drag scrolling and then forwards input
 * to each active row, and rows read scrollPos back. Any purchase, including applyPurchase after a
 * store sale, ends in refreshText so every row's labels and enabled state track the balance.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.hamster.save.TierTrack;
import com.telvonix.hamster.save.Upgrade;
import com.telvonix.util.MathUtil;

/**
 * Modal shop showing either the item list or the jewel packs. setActive picks the list that update
 * and draw use, and it must run before either, since activeItems starts null.
 */
public class ShopScreen implements Screen {
  /**
   * Shared scratch position used only by drawTopBar.
   */
  private static final Vector2 tmpPos = new Vector2();
  public final Array<ShopItem> items = new Array<ShopItem>();
  public final Array<ShopItem> jewelItems = new Array<ShopItem>();
  public String jewelsText;
  final ScreenManager screen;
  final TiledRegion rowBg;
  final TiledRegion buyBg;
  final TiledRegion upgBg;
  final TiledRegion purBg;
  final TiledRegion unlockBg;
  private final Marker closeButton;
  private final TiledRegion topBg;
  private final float scrollMin;
  private final float itemsScrollMax;
  private final float jewelsScrollMax;
  private final TiledRegion busyBg;
  private Array<ShopItem> activeItems;
  /**
   * Read by ShopItem.update to shift each row. It stays between scrollMin and scrollLimit.
   */
  float scrollPos;
  private float scrollLimit;

  public ShopScreen(ScreenManager screen) {
    this.screen = screen;
    DeviceInfo deviceInfo = screen.game.device;
    Vector2 s = deviceInfo.unitSize;
    closeButton = createButton("bClose", 0.16f, s.x / 2 - 0.16f, s.y / 2 - 0.16f, deviceInfo.keys.keyEscape);
    rowBg = screen.game.imageLoader.getRegion("ui/shoppe/rowBg");
    topBg = screen.game.imageLoader.getRegion("ui/shoppe/topBg");
    buyBg = screen.game.imageLoader.getRegion("ui/shoppe/bBuy");
    upgBg = screen.game.imageLoader.getRegion("ui/shoppe/bUpg");
    purBg = screen.game.imageLoader.getRegion("ui/shoppe/bPur");
    unlockBg = screen.game.imageLoader.getRegion("ui/shoppe/bUnlock");
    busyBg = screen.game.imageLoader.getRegion("ui/shoppe/busy");
    PlayerProfile profile = screen.game.profile;
    addItem(0, "lives", "life", profile.lifeCounter, null);
    addItem(1, "skill.antidote", "pill", null, profile.smallPill);
    addItem(2, "skill.breath", "lung", null, profile.smallLung);
    addItem(3, "bonus.jet", "jet", profile.bigJet, profile.smallJet);
    addItem(4, "bonus.cork", "cork", profile.bigCork, profile.smallCork);
    addItem(5, "bonus.scuba", "scuba", profile.bigScuba, profile.smallScuba);
    addItem(6, "bonus.bomb", "bomb", profile.bigBomb, profile.smallBomb);
    addItem(7, "bonus.tele", "tele", profile.bigTele, profile.smallTele);
    addJewelItem(0, 100, "jewel_s");
    addJewelItem(1, 1000, "jewel_m");
    addJewelItem(2, 5000, "jewel_l");
    // Top scroll bound: the first row sits just below the 0.32 top bar.
    scrollMin = s.y / 2 - 0.32f - 0.29f;
    itemsScrollMax = computeScrollMax(items);
    jewelsScrollMax = computeScrollMax(jewelItems);
  }

  public float computeScrollMax(Array<ShopItem> items) {
    // The limit scrolls the last row to the bottom edge. With 8 rows and unitSize.y 4: -2 + 0.29 *
    // 15 = 2.35. Three rows give -0.55, which is raised to scrollMin, so short lists cannot
    // scroll.
    float res = -screen.game.device.unitSize.y / 2 + 0.29f * (2 * items.size - 1);
    if (res < scrollMin) res = scrollMin;
    return res;
  }

  public void addItem(int ind, String nameId, String iconId, Upgrade item, TierTrack upgrade) {
    ShopItem si = new ShopItem(this, ind, nameId, iconId, item, upgrade, 0, null);
    items.add(si);
  }

  public void addJewelItem(int ind, int amount, String iconId) {
    // Jewel rows have no name key, because their label comes from the amount. The third string
    // becomes the row's sku, and the icon is "pur" plus the index.
    ShopItem si = new ShopItem(this, ind, null, "pur" + ind, null, null, amount, iconId);
    jewelItems.add(si);
  }

  public Marker createButton(String spriteId, float rad, float x, float y, KeyState key) {
    TiledRegion reg = screen.game.imageLoader.getRegion("ui/shoppe/" + spriteId);
    Vector2 pos = new Vector2(x, y);
    return new Marker(screen.game.device, pos, null, rad, reg, null, null, false, key, screen.game.sound);
  }

  @Override
  public void update(Vector2 pointer, Vector2 touchStart) {
    closeButton.update(pointer, touchStart, true);
    if (closeButton.triggered) {
      // The frame still finishes after switching, so rows get this update too.
      screen.setScreen(screen.mapScreen);
    }
    DeviceInfo deviceInfo = screen.game.device;
    // scrolling only reacts below the top bar
    boolean belowTopBar = pointer.y < deviceInfo.unitSize.y / 2 - 0.32f;
    if (belowTopBar && deviceInfo.firstPointer.isDown) {
      // Vertical pointer motion moves the list, clamped to the active list's limits.
      scrollPos += deviceInfo.firstPointer.motion.y;
      scrollPos = MathUtil.clamp(scrollPos, scrollMin, scrollLimit);
    }

    for (int i = 0; i < activeItems.size; i++) {
      activeItems.get(i).update(pointer, touchStart, belowTopBar);
    }
  }

  public void setActive(boolean jewels) {
    activeItems = jewels ? jewelItems : items;
    scrollLimit = jewels ? jewelsScrollMax : itemsScrollMax;
  }

  @Override
  public void onShow() {
    // Each opening starts at the top with fresh labels.
    scrollPos = scrollMin;
    refreshText();
  }

  public void refreshText() {
    jewelsText = screen.game.texts.bundle.format("shop.youHaveJewels", screen.game.profile.moneyC);
    // Both lists are refreshed even when only one is active, so switching with setActive shows
    // current text.
    for (ShopItem shopItem : items) {
      shopItem.refresh();
    }
    for (ShopItem shopItem : jewelItems) {
      shopItem.refresh();
    }
  }

  @Override
  public void onHide() {
  }

  @Override
  public boolean isModal() {
    return true;
  }

  @Override
  public void draw() {
    // All row backgrounds and buttons go down before any labels, so one row's shading never covers
    // another's text.
    for (ShopItem shopItem : activeItems) {
      shopItem.draw();
    }

    for (ShopItem shopItem : activeItems) {
      shopItem.drawLabels();
    }

    // The top bar is drawn after the rows, so rows scrolled upward pass under it.
    drawTopBar();
    screen.drawMarker(closeButton, true);
    DeviceInfo deviceInfo = screen.game.device;
    Vector2 unitSize = deviceInfo.unitSize;
    screen.drawText(screen.game.fonts.valueFont, jewelsText, 0.16f, unitSize.y / 2 - 0.16f, unitSize.x, 1, false);
    boolean waiting;
    // The busy overlay shows during a store purchase on the jewel list, or while offline on the
    // item list.
    if (activeItems == jewelItems) {
      waiting = screen.game.billing.store.isPurchasing();
    } else {
      waiting = !screen.game.billing.connection.isOnline();
    }
    if (waiting) {
      float v = 0.9f * MathUtil.sinOfTurn(screen.time, 0.25f);
      // Because v is 0.9 times a sine, alpha pulses between 0.1 and 1 while the sine stays within
      // [-1, 1].
      float alpha = 1 - MathUtil.abs(v);
      screen.setFade(alpha);
      screen.drawRegion(busyBg, Vector2.Zero, 0.8f, 0);
      screen.resetTint();
    }
  }

  private void drawTopBar() {
    Vector2 s = screen.game.device.unitSize;
    tmpPos.set(-s.x / 2 + 0.08f, s.y / 2 - 0.16f);
    float maxD = s.x / 2 + 0.16f;
    // Tiles the bar at 0.3104 steps from just inside the left edge until past the right edge plus
    // 0.16.
    while (tmpPos.x < maxD) {
      screen.drawRegion(topBg, tmpPos, 0.32f, 0);
      tmpPos.x += 0.3104f;
    }
  }

  public void applyPurchase() {
    String sku = screen.game.billing.store.takeSku();
    // A null sku means no finished purchase is waiting.
    if (sku == null) return;
    int amount = 0;
    for (ShopItem shopItem : jewelItems) {
      if (sku.equals(shopItem.sku)) {
        amount = shopItem.amount;
        break;
      }
    }
    // An sku matching no pack adds 0, yet still saves and refreshes. The balance is saved right
    // after crediting.
    screen.game.profile.moneyC += amount;
    screen.game.saver.save();
    refreshText();
  }
}
