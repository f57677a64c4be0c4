package com.telvonix.hamster.menu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.util.MathUtil;

/**
 * Modal screen with one LangRow per language code. Rows sit at fixed offsets, and a single scroll
 * value shifts them all together.
 */
public class LangList implements Screen {
  final ScreenManager screen;
  private final Marker closeButton;
  public final Array<LangRow> rows = new Array<LangRow>();
  final TiledRegion rowBg;
  private final float minScroll;
  private final float maxScroll;
  float scroll;
  final TiledRegion applyBg;
  private final TiledRegion topBg;
  private static final Vector2 tmpVec = new Vector2();

  public LangList(ScreenManager screen) {
    this.screen = screen;
    DeviceInfo device = screen.game.device;
    Vector2 unitSize = device.unitSize;
    float y = unitSize.y / 2 - 0.16f;
    closeButton = createButton("bClose", 0.16f, unitSize.x / 2 - 0.16f, y, device.keys.keyEscape);
    rowBg = screen.game.imageLoader.getRegion("ui/langList/rowBg");
    topBg = screen.game.imageLoader.getRegion("ui/langList/topBg");
    applyBg = screen.game.imageLoader.getRegion("ui/langList/bApply");
    addLang(0, "en");
    addLang(1, "ca");
    addLang(2, "de");
    addLang(3, "es");
    addLang(4, "ja");
    addLang(5, "ru");
    addLang(6, "contrib");
    // Top band is two 0.16 radii plus two 0.145 margins below unitSize.y / 2. If unitSize.y is 4,
    // this gives 2 - 0.32 - 0.29 = 1.39.
    minScroll = unitSize.y / 2 - 0.16f * 2 - 0.145f * 2;
    // Must come after minScroll is set, because computeScrollMax clamps against it. Read earlier,
    // the blank final would still be 0.
    maxScroll = computeScrollMax(rows);
  }

  public Marker createButton(String name, float rad, float x, float y, KeyState key) {
    TiledRegion tiledRegion = screen.game.imageLoader.getRegion("ui/langList/" + name);
    return new Marker(screen.game.device, new Vector2(x, y), null, rad, tiledRegion, null, null, false, key, screen.game.sound);
  }

  /**
   * For 7 rows this is -unitSize.y / 2 + 0.29 * 13 = -unitSize.y / 2 + 3.77. It never drops
   * below minScroll, so maxScroll >= minScroll and the scroll clamp range is never inverted.
   */
  public float computeScrollMax(Array<LangRow> rows) {
    float res = -screen.game.device.unitSize.y / 2 +0.145f * 2 * (rows.size * 2 - 1);
    if (res < minScroll) res = minScroll;
    return res;
  }

  public void addLang(int i, String code) {
    LangRow row = new LangRow(this, i, code);
    rows.add(row);
  }

  @Override
  public void onShow() {
    // Every showing restarts at minScroll, so an earlier scroll position is not kept.
    scroll = minScroll;
  }

  @Override
  public void update(Vector2 pointer, Vector2 touchStart) {
    closeButton.update(pointer, touchStart, true);
    if (closeButton.triggered) {
      screen.setScreen(screen.menuScreen);
    }
    DeviceInfo device = screen.game.device;
    // only the area below the header scrolls and reacts to touches
    boolean belowTopBar = pointer.y < device.unitSize.y / 2 - 0.32f;
    if (belowTopBar) {
      if (device.firstPointer.isDown) {
        scroll += device.firstPointer.motion.y;
        scroll = MathUtil.clamp(scroll, minScroll, maxScroll);
      }
    }
    for (int i = 0; i < rows.size; i++) {
      LangRow row = rows.get(i);
      row.update(pointer, touchStart, belowTopBar);
    }
  }

  @Override
  public boolean isModal() {
    return true;
  }

  @Override
  public void onHide() {

  }

  @Override
  public void draw() {
    for (LangRow row : rows) {
      row.draw();
    }
    for (LangRow row : rows) {
      row.dispose();
    }
    // Drawn after the rows so the header band covers rows scrolled beneath it.
    drawBackground();
    screen.drawMarker(closeButton, true);
    Vector2 unitSize = screen.game.device.unitSize;
    screen.drawText(screen.game.fonts.title, screen.game.texts.langTitle, 0.16f, unitSize.y / 2 - 0.16f, unitSize.x, 1, false);
  }

  private void drawBackground() {
    Vector2 unitSize = screen.game.device.unitSize;
    // Header tiles start at the left edge plus 0.08. They step 0.3104, slightly less than the 0.32
    // scale passed in. For unitSize.x of 6 that is 20 tiles from -2.92 until x passes 3.16.
    tmpVec.set(-unitSize.x / 2 + 0.08f, unitSize.y / 2 - 0.16f);
    float maxX = unitSize.x / 2 + 0.16f;
    while (tmpVec.x < maxX) {
      screen.drawRegion(topBg, tmpVec, 0.32f, 0);
      tmpVec.x += 0.3104f;
    }
  }
}
