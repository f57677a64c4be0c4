/*
 * Holds the camera and sprite batch that menu screens draw through, builds the title, language,
 * map and shop screens, and passes each frame's update and render to whichever screen is current.
 * While a level is running, which is when game.play.world is set, update only applies pending shop
 * purchases and render does nothing. The draw, tint and blend helpers all forward to the one
 * batch, so a tint or blend set by one caller stays in effect for later draws until it is reset.
 * Screen changes go through setScreen, which hides the old screen before showing the new one.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.IconRow;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.util.GfxUtil;
import com.telvonix.util.Renderable;

/**
 * Owns the camera and batch used by every menu screen. current is null while game.play.world is
 * non-null.
 */
public class ScreenManager {
  public final Game game;
  public static final Color dimColor = new Color(808867583);
  /**
   * setFade changes this shared static, so its alpha carries over between calls.
   */
  public static final Color fadeColor = new Color(Color.WHITE);
  public final Vector2 tmpA = new Vector2();
  public final Vector2 tmpB = new Vector2();
  public final OrthographicCamera camera;
  private final SpriteBatch batch;
  public Screen current;
  public final TitleScreen menuScreen;
  public final LangList langScreen;
  public float time;
  public final MapScreen mapScreen;
  public final ShopScreen shopScreen;

  public ScreenManager(Game game) {
    this.game = game;
    Vector2 unitSize = game.device.unitSize;
    camera = new OrthographicCamera(unitSize.x, unitSize.y);
    // update computes camera.combined, which the next step hands to the batch.
    camera.update();
    batch = new SpriteBatch();
    batch.setProjectionMatrix(camera.combined);
    menuScreen = new TitleScreen(this);
    langScreen = new LangList(this);
    mapScreen = new MapScreen(this);
    shopScreen = new ShopScreen(this);
  }

  public void switchTo(boolean isMenu) {
    if (isLoading()) throw new AssertionError();
    setScreen(isMenu ? menuScreen : mapScreen);
    game.sound.startLobbyMusic();
    // Leaving for the map also runs the exit handler. Going to the menu skips it.
    if (!isMenu) game.states.exitHandler.onExit(game);
  }

  public void update() {
    // This runs before the loading check, so purchases are applied even while a level is playing.
    shopScreen.applyPurchase();
    if (isLoading()) return;
    // Time advances by a fixed sixtieth per call, whatever the real frame time.
    time += 0.016666668f;
    // The pointer and press-start positions are converted to camera units in the two scratch
    // vectors, which current.update receives directly.
    GfxUtil.unproject(camera, game.device.firstPointer.pos, tmpA);
    GfxUtil.unproject(camera, game.device.firstPointer.startPos, tmpB);
    current.update(tmpA, tmpB);
  }

  private boolean isLoading() {
    return game.play.world != null;
  }

  public void loadLevel(Cell item) {
    if (isLoading()) throw new AssertionError();
    // This hides the current screen and leaves current null, so update and render depend on the
    // loading check to skip it.
    setScreen(null);
    game.play.start(item);
  }

  public void setScreen(Screen screen) {
    if (current != null) {
      // The order is hide old, assign, show new. Passing null only hides.
      current.onHide();
    }
    current = screen;
    if (current != null) {
      current.onShow();
    }
  }

  public void render() {
    if (isLoading()) return;
    GfxUtils.clearScreen(dimColor);
    boolean modal = current.isModal();
    if (modal) batch.begin();
    current.draw();
    if (modal) batch.end();
  }

  public void setTint(Color color) {
    batch.setColor(color);
  }

  public void setFade(float a) {
    fadeColor.a = a;
    batch.setColor(fadeColor);
  }

  public void resetTint() {
    batch.setColor(Color.WHITE);
  }

  public void setBlend(boolean additive) {
    GfxUtils.setBlendMode(batch, additive);
  }

  public void drawRegion(TiledRegion region, Vector2 pos, float scale, float rot) {
    region.draw(batch, pos, scale, rot);
  }

  public void drawText(com.badlogic.gdx.graphics.g2d.BitmapFont font, CharSequence text, float x, float y, float width, int lines, Boolean alignRight) {
    GfxUtils.drawText(batch, font, text, x, y, width, lines, alignRight);
  }

  public void drawMarker(Marker marker, boolean active) {
    marker.draw(batch, active);
  }

  public void drawLabel(Marker marker, com.badlogic.gdx.graphics.g2d.BitmapFont font) {
    marker.drawLabel(batch, font);
  }

  public void drawRenderable(Renderable renderable) {
    renderable.draw(batch);
  }

  public void drawRow(IconRow row) {
    row.draw(batch);
  }

  public void dispose() {
    batch.dispose();
  }
}
