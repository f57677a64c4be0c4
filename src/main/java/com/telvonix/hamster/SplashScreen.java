/*
 * Shows a splash image while the game begins loading. render is called every frame: it clears the
 * screen and draws the image as a 2×2 unit square centred on the camera. It then calls
 * game.startLoading once after 200 ms, and after 2000 ms it sets game.splash to null and frees its
 * batch and texture.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.menu.ScreenManager;

public class SplashScreen {
  private final TextureRegion splashSprite;
  private final SpriteBatch batch;
  private long startTime;
  private final Game game;
  private boolean loadStarted;

  public SplashScreen(Game game) {
    this.game = game;
    Vector2 viewSize = game.device.unitSize;
    Camera camera = new OrthographicCamera(viewSize.x, viewSize.y);
    camera.update();

    batch = new SpriteBatch();
    batch.setProjectionMatrix(camera.combined);
    splashSprite = new TextureRegion(new Texture(Gdx.files.internal("imgs/splash/splash.png")));
  }

  public void render() {
    GfxUtils.clearScreen(ScreenManager.dimColor);

    batch.begin();
    batch.draw(splashSprite, -1, -1, 1, 1, 2, 2, 1, 1, 0);

    batch.end();


    // startTime is taken on the first render rather than in the constructor, so both delays count
    // from the first frame shown.
    if (startTime == 0) startTime = TimeUtils.millis();
    long elapsed = TimeUtils.timeSinceMillis(startTime);

    if (!loadStarted && elapsed > 200) {
      game.startLoading();
      loadStarted = true;
    }
    if (elapsed > 2000) {
      game.splash = null;
      dispose();
    }
  }

  public void dispose() {
    batch.dispose();
    splashSprite.getTexture().dispose();
  }
}
