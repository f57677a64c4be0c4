/*
 * Draws the game world each frame through one SpriteBatch and keeps the per-frame render state
 * that update() advances. render() sets the camera projection, opens the batch and draws either a
 * custom background with the hamster or the full layered world, then click markers, and closes the
 * batch. update() decays the poison tint and steps the lights, walls, hamster view, particles and
 * click markers; the hamster view draws state computed there, so update must come first. All
 * drawing goes through drawSprite and setBatchColor, which track the bound texture and the last
 * color.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Texture;
import com.telvonix.util.MathUtil;
import com.telvonix.util.SharedVector;
import com.telvonix.hamster.play.GameSession;
import com.telvonix.hamster.game.Ball;
import com.telvonix.hamster.game.Blob;
import com.telvonix.hamster.game.Bomb;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.HamsterSprite;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.move.Attachment;
import com.telvonix.hamster.board.move.DustEmitter;
import com.telvonix.hamster.board.move.Rider;
import com.telvonix.hamster.board.move.TimedPuff;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.gfx.TiledRegion;

public class WorldRenderer {
  public static final com.badlogic.gdx.graphics.Color clearWhite = new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 0);
  public static final com.badlogic.gdx.graphics.Color fadedWhite = new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 0.6f);
  public static final com.badlogic.gdx.graphics.Color softWhite = new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 0.7f);
  public static final com.badlogic.gdx.graphics.Color brightWhite = new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 0.8f);
  /**
   * Borrow and release are paired around a single use in renderConverters.
   */
  private static final SharedVector vectorPool = new SharedVector();
  
  public static final com.badlogic.gdx.graphics.Color waterTint = new com.badlogic.gdx.graphics.Color(0x365f68ff);
  public static final com.badlogic.gdx.graphics.Color backdropColor = com.badlogic.gdx.graphics.Color.RED;
  /**
   * Shared by all instances; renderJewels rewrites its alpha on every call.
   */
  private static final com.badlogic.gdx.graphics.Color bgTint = new com.badlogic.gdx.graphics.Color(com.badlogic.gdx.graphics.Color.WHITE);

  /**
   * Rebuilt from white on each renderBackground call.
   */
  public final com.badlogic.gdx.graphics.Color overlayColor = new com.badlogic.gdx.graphics.Color();

  public final GameSession game;
  private final com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
  public final LightRenderer lightRenderer;
  public final HamsterWaterView hamsterView;

  private final TiledRegion treasureTex;
  private final TiledRegion jewelGlowTex;
  private final TiledRegion bombTex;
  private final TiledRegion boulderTex;
  private final TiledRegion smallBoulderTex;
  private final TiledRegion jewelShardTex;
  private final TiledRegion shardGlowTex;

  private final TiledRegion mazeExitTex;

  private final TiledRegion buttonTex;
  private final TiledRegion buttonBgTex;

  private final TiledRegion converterTex;
  private final TiledRegion converterOffTex;
  private final TiledRegion converterPowerTex;

  private final TiledRegion stickyBombTex;
  private final TiledRegion stickyBombRemoteTex;

  private final TiledRegion teleportTex;
  public final TiledRegion whiteTex;

  public final WallSetRenderer wallsView;

  private final ClickRenderer clickRenderer;

  public final Colors effects;

  public final ParticleRenderer particles;

  private final TiledRegion bgTex;
  /**
   * Lerp factor toward LightRenderer.POISON_COLOR, kept at most 1 by addPoisonTint and multiplied
   * by 0.95 each update, so 1 falls below 0.5 after 14 updates.
   */
  private float poisonTint;
  /**
   * Null means the next drawSprite adopts its texture; renderWorld resets it before each group of
   * layers.
   */
  private Texture boundTexture;
  private com.badlogic.gdx.graphics.Color lastColor;

  /**
   * When set, render draws only this region and the hamster instead of the whole world.
   */
  private TiledRegion backgroundRegion;

  public WorldRenderer(GameSession game) {
    this.game = game;
    batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

    ImageLoader imageLoader = game.app.imageLoader;

    lightRenderer = new LightRenderer(this, imageLoader);
    hamsterView = new HamsterWaterView(this);

    treasureTex = imageLoader.getRegion("preWater/treasure");
    jewelGlowTex = imageLoader.getRegion("preWater/jewelGlo");
    bombTex = imageLoader.getRegion("preWater/bomb");
    boulderTex = imageLoader.getRegion("preWater/boulder");
    smallBoulderTex = imageLoader.getRegion("preWater/smallBoulder");
    jewelShardTex = imageLoader.getRegion("preWater/jewelShard");
    shardGlowTex = imageLoader.getRegion("preWater/shardGlo");

    mazeExitTex = imageLoader.getRegion("preWater/mazeExit");

    buttonTex = imageLoader.getRegion("postWater/button");
    buttonBgTex = imageLoader.getRegion("postWater/buttonBg");
    converterTex = imageLoader.getRegion("postWater/converter");
    converterOffTex = imageLoader.getRegion("postWater/converterOff");
    converterPowerTex = imageLoader.getRegion("postWater/converterP");
    stickyBombTex = imageLoader.getRegion("postWater/sBomb");
    stickyBombRemoteTex = imageLoader.getRegion("postWater/sBombRemote");
    teleportTex = imageLoader.getRegion("postWater/teleTmp");
    whiteTex = imageLoader.getRegion("postWater/white");
    wallsView = new WallSetRenderer(this);
    clickRenderer = new ClickRenderer(this);
    effects = null;
    particles = new ParticleRenderer(this);

    bgTex = imageLoader.getRegion("bg/bg");
  }


  public void render() {
    batch.setProjectionMatrix(game.world.camera.cam.combined);
    batch.begin();
    if (backgroundRegion != null) renderCustomBackground();
    else renderWorld();
    clickRenderer.renderClickPositions();
    batch.end();
  }

  /**
   * Order sets layering, since later draws cover earlier ones. Between two resets of boundTexture,
   * every sprite must share one texture while the atlas is loaded, so the background, the
   * background layer, the lights and everything after the lights each start a new group.
   */
  public void renderWorld() {
    boundTexture = null;
    renderBackground();
    boundTexture = null;
    renderBackgroundLayer();
    renderEmpty();
    renderHamster();
    renderJewels();
    renderBoulder();
    renderBombs();
    boundTexture = null;
    renderLights();
    particles.render(batch, false);
    renderWalls();
    renderConverters();
    renderWallsOverlay();
    particles.render(batch, true);
    renderTeleport();
  }

  /**
   * The screen is cleared to waterTint first because the region may not cover it.
   */
  private void renderCustomBackground() {
    GfxUtils.clearScreen(waterTint);
    boundTexture = null;
    drawSprite(backgroundRegion, game.world.board.grid.origin, 7.3f, 0);
    boundTexture = null;
    renderHamster();
  }

  private void renderBombs() {
    for (Bomb bomb : game.world.bombs) {
      drawSprite(bombTex, bomb.getPosition(), 2 * bomb.radius, bomb.getAngle());
    }
  }

  private void renderConverters() {
    for (Attachment move : game.world.board.attachments) {
      if (move instanceof DustEmitter) {
        DustEmitter dust = (DustEmitter) move;
        // A live emitter with poison above 0 shows the powered texture, a live one without poison
        // the plain one, and a life of 0 or less shows the off texture.
        TiledRegion region = dust.life > 0
            ? (dust.poison > 0F ? converterPowerTex : converterTex)
            : converterOffTex;
        drawSprite(region, dust.node.getPosition(), 0.6f, dust.angle);
      }
      if (move instanceof Rider) {
        Rider rider = (Rider) move;
        // The base is placed from the offset (0, 0.1) turned around the owner's position by the
        // owner's angle, plus 180 when the rider is not forward; that angle also rotates the base
        // sprite, while the button uses the rider's own angle.
        com.badlogic.gdx.math.Vector2 pos = vectorPool.borrow(0, 0.1f);
        float angle = rider.owner.getAngle();
        if (!rider.forward) angle += 180;
        MathUtil.rotateAround(pos, angle, rider.owner.getPosition());
        drawSprite(buttonBgTex, pos, 0.14f, angle);
        vectorPool.release();
        drawSprite(buttonTex, rider.getPosition(), 0.14f, rider.getAngle());
      }
      if (move instanceof TimedPuff) {
        TimedPuff bomb = (TimedPuff) move;
        TiledRegion region = bomb.oneShot ? stickyBombRemoteTex : stickyBombTex;
        drawSprite(region, bomb.position, 0.4f, bomb.node.getAngle());
      }
    }
  }

  private void renderBoulder() {
    Ball ball = game.world.ball;
    if (ball == null) return;
    com.badlogic.gdx.math.Vector2 pos = ball.getPosition();
    // Exact float compare: only a radius of exactly 0.35 gets the small texture, any other radius
    // the large one.
    TiledRegion region = ball.radius == 0.35f ? smallBoulderTex : boulderTex;
    drawSprite(region, pos, 2*ball.radius, ball.getAngle());
  }

  private void renderEmpty() {
    
  }

  private void renderBackground() {
    // Starts from white pulled toward the poison color by poisonTint before any breath darkening.
    overlayColor.set(com.badlogic.gdx.graphics.Color.WHITE).lerp(LightRenderer.POISON_COLOR, this.poisonTint);
    Hamster hamster = game.world.hamster;
    // No darkening while dying or respawning. Otherwise darkness grows as the breath falls below
    // maxBreath.
    float darkness = hamster.dying || hamster.respawnTimer > 0
        ? 0
        : 1 - hamster.breath / game.world.settings.maxBreath;
    if (darkness > 0) {
      com.badlogic.gdx.graphics.Color overlay = LightRenderer.LIQUID_COLOR;
      // At half breath, darkness is 0.5, which triples to 1.5. LIQUID_COLOR is then applied fully
      // and the remaining 0.5 goes to the second color. While two thirds of the breath remain,
      // only the first stage applies.
      darkness = MathUtil.clamp(3 * darkness, 0, 2);
      if (darkness > 1) {
        overlayColor.set(overlay);
        overlay = com.badlogic.gdx.graphics.Color.RED;
        darkness -= 1;
      }
      overlayColor.lerp(overlay, darkness);
    }
    setBatchColor(overlayColor);
    HamsterSprite hamsterSprite = game.world.camera;
    // The background follows the camera offset and roll, sized to its maxSize.
    drawSprite(bgTex, hamsterSprite.offset, hamsterSprite.maxSize, hamsterSprite.getRoll());
    setBatchColor(com.badlogic.gdx.graphics.Color.WHITE);
  }

  private void renderBackgroundLayer() {
    lightRenderer.lightSources.render();
    renderMazeExit();
  }

  private void renderMazeExit() {
    Board board = game.world.board;
    drawSprite(mazeExitTex, board.endNode.getPosition(), Edge.DOUBLE_THIRD, board.grid.angle);
  }

  private void renderHamster() {
    hamsterView.render();
  }

  private void renderJewels() {
    // Glows spin at -20 degrees per time unit and pulse in alpha with the absolute sine, all in
    // one blended pass; the bodies follow in a second, unblended pass so they sit above every
    // glow.
    float angle = -20 * game.world.time;
    bgTint.a = MathUtil.abs(MathUtil.sinOfTurn(game.world.time, 0.25f));
    setBatchColor(bgTint);
    GfxUtils.setBlendMode(batch, true);
    for (Blob blob : game.world.blobs) {
      com.badlogic.gdx.math.Vector2 pos = blob.getPosition();
      // A radius of exactly 0.21 selects the jewel glow; its size is 0.21 * 2 * 1.7, about 0.714.
      TiledRegion region = blob.radius == 0.21f ? jewelGlowTex : shardGlowTex;
      drawSprite(region, pos, blob.radius * 2 * 1.7f, angle);
    }
    GfxUtils.setBlendMode(batch, false);
    setBatchColor(com.badlogic.gdx.graphics.Color.WHITE);

    for (Blob blob : game.world.blobs) {
      com.badlogic.gdx.math.Vector2 pos = blob.getPosition();
      TiledRegion region = blob.radius == 0.21f ? treasureTex : jewelShardTex;
      drawSprite(region, pos, 2*blob.radius, blob.getAngle());
    }
  }


  private void renderLights() {
    lightRenderer.render(batch);
  }

  private void renderWalls() {
    wallsView.renderAll();
  }

  private void renderWallsOverlay() {
    wallsView.renderOverlay();
  }

  private void renderTeleport() {
    Hamster hamster = game.world.hamster;
    // Drawn only while dying, at a fresh random size between 1.52 and 1.76 and a random angle on
    // every frame.
    if (!hamster.dying) return;
    com.badlogic.gdx.math.Vector2 pos = hamster.getPosition();
    setBatchColor(fadedWhite);
    GfxUtils.setBlendMode(batch, true);
    float size = com.badlogic.gdx.math.MathUtils.random(1.9f, 2.2f)
        * 0.4f
        * 2;
    drawSprite(teleportTex, pos, size, com.badlogic.gdx.math.MathUtils.random(360));
    GfxUtils.setBlendMode(batch, false);
  }


  public void drawSprite(TiledRegion tex, com.badlogic.gdx.math.Vector2 pos, float size, float angle) {
    Texture t = tex.region.getTexture();
    // all sprites between resets of boundTexture must come from one texture
    if (boundTexture == null) {
      boundTexture = t;
    } else if (game.app.imageLoader.isAtlasLoaded() && t != boundTexture) {
      throw new AssertionError();
    }
    tex.draw(batch, pos, size, angle);
  }

  public void setBatchColor(com.badlogic.gdx.graphics.Color color) {
    // Compared by identity, so a color object mutated after it was last set is not sent again;
    // callers such as renderBackground set white in between so the next call differs.
    if (color == lastColor) return;
    lastColor = color;
    batch.setColor(color);
  }

  /**
   * Runs once per physics step; hamsterView.update must precede render because render draws what
   * it stores.
   */
  public void update() {
    poisonTint *= 0.95f;
    lightRenderer.update();
    wallsView.update();
    hamsterView.update();
    particles.update();
    clickRenderer.update();
  }

  /**
   * Types 1 to 4 pick a named background; any other value clears it, and render goes back to the
   * full world. Particles are disposed and the click target is chosen again for the new type.
   */
  public void setBackgroundType(int type, float lightRadius) {
    String name = null;
    if (type == 1) name = "city";
    if (type == 2) name = "lab";
    if (type == 3) name = "map";
    if (type == 4) name = "jungle";
    this.backgroundRegion = name != null ? game.app.imageLoader.getRegion("bg/" + name) : null;
    lightRenderer.setLightRadius(lightRadius);
    particles.dispose();
    clickRenderer.pickClickTarget(type);
  }

  public void addPoisonTint(float power) {
    // The cap at 1 holds across hits: at health 100, two hits of power 8 give 0.8, then 1 instead
    // of 1.6.
    float maxHealth = game.world.hamster.health;
    // A hit at or above the current health adds no tint. For example, power 5 at health 100 adds
    // 0.5.
    if (maxHealth <= power) return;
    this.poisonTint = MathUtil.min(power / maxHealth * 10 + this.poisonTint, 1);
  }

  public void dispose() {
    batch.dispose();
    lightRenderer.dispose();
  }

  /** Nothing to keep when the program is paused: every frame is drawn from the battle. */
  public void pause() {
  }

}
