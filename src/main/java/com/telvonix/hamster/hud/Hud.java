/*
 * Builds and runs a level's overlay for a GameSession. The constructor lays out the buttons,
 * widgets and pause menu in HUD units, reset restores per-battle state, update reads the pointers
 * and keys each frame, and draw paints everything in one batch pass. Pointer positions are
 * unprojected through the centred camera into the same units the markers use, and consumes lets
 * input handling tell presses on the HUD from presses on the world. The pause menu's open and done
 * flags, idleTime and coinTimer are shared between update and draw.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.IconRow;
import com.telvonix.hamster.KeyBindings;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.play.GameSession;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.hamster.save.Upgrade;
import com.telvonix.util.GfxUtil;
import com.telvonix.util.MathUtil;

/**
 * The overlay of a running level: the ability buttons along the bottom, the pause button and its
 * menu, and the tutorial's narration, phone hint and steering wheel. It draws with its own batch
 * and a camera one unit per DeviceInfo unit, centred on the screen.
 */
public class Hud {
  /** After this many idle seconds the wheel's ring hint plays once more. */
  public static final float RING_IDLE = 8;

  public final GameSession scene;
  /**
   * Its position stays at the origin, so (0, 0) is the screen's centre and the view spans half the
   * unit size each way.
   */
  public final OrthographicCamera camera;
  private final SpriteBatch batch;
  public final SteeringSystem steering;
  public final Marker bombButton;
  public final Marker corkButton;
  public final Marker teleButton;
  public final Marker jetButton;
  public final Marker smallCorkButton;
  /** Opens and closes the pause menu; Escape does the same. */
  public final Marker pauseButton;
  public final PauseMenu pauseMenu;
  public final NarrationPanel narration;
  public final PhoneWidget phone;
  public final WheelWidget wheel;
  /** The wheel's angle, as the board's target when the wheel steers it. */
  public final Slider tiltSlider = new Slider();
  public final TiledRegion ringRegion;
  private final TiledRegion menuBg;
  /** The heading the phone hint shows. */
  public float phoneAngle;
  /** Seconds since the player last turned the wheel or was poisoned. */
  public float idleTime;
  /** Counts down after a jewel is picked up, while the jewel balance shows. */
  public float coinTimer;
  /**
   * Scratch vectors, reused every frame instead of allocated.
   */
  private final Vector2 touchPos = new Vector2();
  private final Vector2 touchStart = new Vector2();
  private final Vector2 secondStart = new Vector2();
  private final Vector2 tmp = new Vector2();
  private final Vector2 coinPos = new Vector2();
  private final Color fontColor = new Color();

  public Hud(GameSession scene) {
    this.scene = scene;
    DeviceInfo device = scene.app.device;
    ImageLoader images = scene.app.imageLoader;
    KeyBindings keys = device.keys;
    Vector2 ss = device.unitSize;
    camera = new OrthographicCamera(ss.x, ss.y);
    camera.update();
    batch = new SpriteBatch();
    // Set once, because the camera never moves or resizes after construction.
    batch.setProjectionMatrix(camera.combined);

    // r is the radius of each bottom button in HUD units.
    float r = 0.2f;
    // The bottom row sits 1.2 radii above the screen's lower edge.
    steering = new SteeringSystem(device, -ss.y / 2 + r * 1.2f, 0, 0);
    bombButton = addButton(images, "ui/scene/bBomb", keys.digit1, r, 0);
    corkButton = addButton(images, "ui/scene/bCork", keys.digit2, r, 1);
    teleButton = addButton(images, "ui/scene/bTele", keys.digit3, r, 2);
    jetButton = addButton(images, "ui/scene/bJet", keys.digit4, r, 3);
    smallCorkButton = addButton(images, "ui/scene/bSCork", keys.digit5, r, 4);
    TiledRegion pauseIcon = images.getRegion("ui/scene/bPause");
    // Inset by the radius plus a 0.04 margin, so the button touches neither the top edge nor the
    // right edge.
    Vector2 corner = new Vector2(ss.x / 2 - r - 0.04f, ss.y / 2 - r - 0.04f);
    pauseButton = new Marker(device, corner, null, r, pauseIcon, pauseIcon, null, false, keys.keyEscape, scene.app.sound);
    pauseMenu = new PauseMenu(images, device);
    menuBg = images.getRegion("ui/bg/dlgBg");
    ringRegion = images.getRegion("ui/scene/ring");
    // The widgets read bombButton and ringRegion, so they come last.
    narration = new NarrationPanel(this);
    phone = new PhoneWidget(this);
    wheel = new WheelWidget(this);
  }

  /**
   * Slot 0 to 4 of the bottom row, 2.2 radii apart around the middle. With height 0 the marker is
   * placed shrink units from its pivot, so shrink carries the x offset.
   */
  private Marker addButton(ImageLoader images, String icon, KeyState key, float r, int slot) {
    TiledRegion region = images.getRegion(icon);
    // With r 0.2 the offsets are 0.44 apart: slot 0 at -0.88, slot 2 at 0, slot 4 at 0.88.
    float x = (slot - 2) * r * 2.2f;
    return steering.createMarker(scene.app.device, r, 0, region, region, null, false, key, x, 0, scene.app.sound);
  }

  /**
   * Called by GameSession for every new battle: a level start or a restart.
   */
  public void reset() {
    pauseMenu.open = false;
    pauseMenu.done = false;
    // setIndex jumps the rows straight to their values, whereas updateRows only moves them a step.
    pauseMenu.starRow.setIndex(0);
    pauseMenu.lifeRow.setIndex(scene.app.profile.lifeCounter.level);
    idleTime = 0;
    coinTimer = 0;
    // The lines are rebuilt each time, so a language picked since the last level shows.
    narration.initLines();
    narration.pickLine();
    phone.refreshRing();
    phone.ringTimer = 0;
    wheel.reset();
    // Synced with the heading so the phone hint does not swing in from the last battle's angle.
    phoneAngle = scene.headingControl.angle;
  }

  /**
   * Runs once per frame while a battle exists, after the world step, so the buttons' states are
   * read by InputController in the next frame.
   */
  public void update() {
    DeviceInfo device = scene.app.device;
    // Positions are turned into HUD units before any button compares them with its centre.
    GfxUtil.unproject(camera, device.firstPointer.pos, touchPos);
    GfxUtil.unproject(camera, device.firstPointer.startPos, touchStart);
    GfxUtil.unproject(camera, device.secondPointer.startPos, secondStart);
    // Recomputed every frame, so done follows the hamster's state rather than latching.
    pauseMenu.done = isOver();
    pauseButton.update(touchPos, touchStart, !pauseMenu.done);
    pauseMenu.resumeButton.update(touchPos, touchStart, pauseMenu.open && !pauseMenu.done);
    // With else if, the resume button is ignored in a frame where the pause button fires, so one
    // press cannot both open and close the menu.
    if (pauseButton.triggered) pauseMenu.open = !pauseMenu.open;
    else if (pauseMenu.resumeButton.triggered) pauseMenu.open = false;
    // Includes done, so a finished level counts as paused for everything below.
    boolean open = pauseMenu.isOpen();
    PlayerProfile profile = scene.app.profile;
    // As the level dialog's Play, Again on a map level needs a life in hand after what leaving
    // this play costs; otherwise it is dimmed and ignores presses. Tutorials cost nothing.
    int lives = profile.lifeCounter.level - (pauseMenu.shouldCount() ? 1 : 0);
    pauseMenu.restartButton.interactive = scene.level.isTutorial() || lives >= 1;
    pauseMenu.quitButton.update(touchPos, touchStart, open);
    pauseMenu.restartButton.update(touchPos, touchStart, open);
    // The rows animate only while the menu shows.
    if (open) pauseMenu.updateRows();

    // Each button shows the charge count of its own upgrade and is hidden while the menu is open.
    refreshButton(bombButton, profile.bigBomb, open);
    refreshButton(corkButton, profile.bigCork, open);
    refreshButton(teleButton, profile.bigTele, open);
    refreshButton(jetButton, profile.bigJet, open);
    refreshButton(smallCorkButton, profile.bigScuba, open);
    // On a phone the buttons turn with the heading, so they stay at the bottom as the player holds
    // it; a desktop screen does not turn.
    float hudAngle = device.hasAccelerometer ? scene.headingControl.angle : 0;
    steering.update(false, hudAngle, touchPos, touchStart, !open);

    boolean turning = isTurning();
    wheel.steerWheel(touchStart, touchStart, secondStart, turning);
    tiltSlider.value = wheel.angle;
    // While wheel.hovered is set, or Z or X is held, idleTime restarts at 0.
    if (wheel.hovered != null || device.keys.keyZ.down || device.keys.keyX.down) idleTime = 0;
    narration.typeText();
    phone.tickRing(phone.ringing);
    phoneAngle = scene.headingControl.angle;
    // Idle time grows by one step per frame, and only while the menu is closed. After RING_IDLE (8
    // s, about 480 frames) with turning allowed and the wheel on, phone.ringTimer is set to 4 and
    // the count restarts, so the ring repeats after every further 8 idle seconds.
    if (!open) idleTime += PhysicsConsts.timeStep;
    if (turning && scene.app.profile.wheelEnabled && idleTime > RING_IDLE) {
      phone.ringTimer = 4;
      idleTime = 0;
    }
    // The 1.5 set by onCoin lasts 90 frames.
    if (coinTimer > 0) coinTimer -= PhysicsConsts.timeStep;
  }

  /**
   * The label is the remaining count, drawn by drawLabel in draw.
   */
  private void refreshButton(Marker button, Upgrade charges, boolean hidden) {
    // With no charges left the button is drawn dimmed and ignores presses; InputController also
    // refuses the ability then.
    button.interactive = charges.level > 0;
    button.label = String.valueOf(charges.level);
    steering.setMarkerHidden(button, hidden);
  }

  /**
   * The level is over for the player, so the menu stays open: the exit was reached, or the hamster
   * was carried off. A tutorial goes on by itself (GameSession.update), except after the last win.
   */
  private boolean isOver() {
    Hamster h = scene.world.hamster;
    if (scene.level.isTutorial()) return h.atGoal && LevelBuilder.isLastTutorial(scene.level.tutorialNumber());
    // On a map level a death ends the level only once respawnTimer passes 1.5; before that the
    // pause menu still works normally.
    return h.atGoal || h.respawnTimer > 1.5f;
  }

  /** Whether the board may be turned now; the wheel then takes input. */
  private boolean isTurning() {
    return !pauseMenu.isOpen() && LevelBuilder.canRotate(scene.level, scene.world.time);
  }

  private boolean wheelShown() {
    return scene.app.profile.wheelEnabled && LevelBuilder.canRotate(scene.level, scene.world.time);
  }

  /**
   * Whether the pointer's touch began on one of the HUD's controls, so it must not also steer or
   * aim in the world.
   */
  public boolean consumes(PointerState pointer) {
    // Only the start position is tested, so a drag that began on a button stays with the HUD
    // wherever it moves.
    if (!pointer.pressed) return false;
    GfxUtil.unproject(camera, pointer.startPos, tmp);
    if (hits(pauseButton, tmp)) return true;
    for (Marker m : (Iterable<Marker>) steering.markers) {
      if (hits(m, tmp)) return true;
    }
    // The same area WheelWidget picks its pointer from.
    return wheelShown() && MathUtil.abs(tmp.y - wheel.pos.y) <= 0.2f && MathUtil.abs(tmp.x) <= 0.4f;
  }

  private static boolean hits(Marker m, Vector2 p) {
    // A disabled marker never takes a touch. A point whose x is NaN is skipped, and a touch closer
    // than the radius to either remaining point is a hit.
    if (!m.enabled) return false;
    return (!Float.isNaN(m.pointA.x) && p.dst(m.pointA) < m.radius) || (!Float.isNaN(m.pointB.x) && p.dst(m.pointB) < m.radius);
  }

  /** A jewel was picked up: the balance shows for a moment. */
  public void onCoin() {
    // The balance stays fully opaque for 0.5 s, then fades over its last second in draw.
    coinTimer = 1.5f;
  }

  /** The program lost focus: the menu opens, so the world waits. */
  public void pause() {
    pauseMenu.open = true;
  }

  /**
   * Draws the overlay over the world; call after the world is drawn.
   */
  public void draw() {
    // Order matters: widgets first, then the buttons with their count labels, the pause button and
    // the balance, and the menu last so it covers everything beneath it.
    batch.begin();
    narration.drawPanel();
    phone.draw();
    wheel.drawWheel(isTurning());
    BitmapFont font = scene.app.fonts.lifeFont;
    for (Marker m : (Iterable<Marker>) steering.markers) {
      m.draw(batch, true);
      m.drawLabel(batch, font);
    }
    pauseButton.draw(batch, !pauseMenu.done);
    if (coinTimer > 0) {
      // The balance fades out over its last second, in the font's own colour.
      BitmapFont coinFont = scene.app.fonts.valueFont;
      fontColor.set(coinFont.getColor());
      // Alpha is min(coinTimer, 1): from 1.5 down to 1 the text stays opaque, and 0.5 gives half.
      coinFont.setColor(fontColor.r, fontColor.g, fontColor.b, MathUtil.min(coinTimer, 1));
      coinPos.set(0, pauseButton.pointA.y);
      drawText(coinFont, scene.app.profile.moneyC + "#", coinPos.x, coinPos.y, 1, 1, null);
      // The font is shared through Fonts, so its colour must be restored for other users.
      coinFont.setColor(fontColor);
    }
    if (pauseMenu.isOpen()) {
      // The menu background, 2.3 units, centred on the screen.
      draw(menuBg, Vector2.Zero, 2.3f, 0);
      pauseMenu.quitButton.draw(batch, true);
      pauseMenu.restartButton.draw(batch, true);
      // A finished level can only be quit or restarted.
      if (!pauseMenu.done) pauseMenu.resumeButton.draw(batch, true);
      pauseMenu.starRow.draw(batch);
      pauseMenu.lifeRow.draw(batch);
    }
    batch.end();
  }

  // Drawing helpers for the widgets; valid between begin and end in draw().
  public void setTint(Color color) {
    batch.setColor(color);
  }

  public void draw(TiledRegion region, Vector2 pos, float size, float rot) {
    region.draw(batch, pos, size, rot);
  }

  public void drawText(BitmapFont font, CharSequence text, float x, float y, float width, int lines, Boolean align) {
    GfxUtils.drawText(batch, font, text, x, y, width, lines, align);
  }

  /** Lit drawing adds the colours onto what is below. */
  public void setLit(boolean lit) {
    GfxUtils.setBlendMode(batch, lit);
  }

  /** Ends a tinted drawing: the tint goes back to white. */
  public void flush() {
    batch.setColor(Color.WHITE);
  }

  public void dispose() {
    batch.dispose();
  }

  /**
   * The menu of a paused or finished level. It is open while paused, and for good once the level
   * is over (done).
   */
  public class PauseMenu {
    public final Marker quitButton;
    public final Marker restartButton;
    /** Closes the menu while the level can go on; Escape does the same. */
    public final Marker resumeButton;
    /** The stars the level gives so far. */
    public final IconRow starRow;
    /** The lives; a death's life goes from it while the menu shows. */
    public final IconRow lifeRow;
    public boolean open;
    public boolean done;

    PauseMenu(ImageLoader images, DeviceInfo device) {
      // Three buttons of radius 0.3 in a row below the centre: quit on Enter, restart on R, and
      // resume with no key of its own.
      float r = 0.3f;
      TiledRegion quit = images.getRegion("ui/scene/bQuit");
      TiledRegion restart = images.getRegion("ui/scene/bRestart");
      TiledRegion resume = images.getRegion("ui/scene/bResume");
      quitButton = new Marker(device, new Vector2(-0.7f, -0.2f), null, r, quit, quit, null, false, device.keys.keyEnter, scene.app.sound);
      restartButton = new Marker(device, new Vector2(0, -0.2f), null, r, restart, restart, null, false, device.keys.keyR, scene.app.sound);
      resumeButton = new Marker(device, new Vector2(0.7f, -0.2f), null, r, resume, resume, null, false, null, scene.app.sound);
      starRow = new IconRow(scene.app, "ui/scene/star", new Vector2(0, 0.5f), 0.15f, false, false, 3, -10);
      lifeRow = new IconRow(scene.app, "ui/scene/life", new Vector2(0, 0.15f), 0.08f, false, false, 0, 0);
    }

    /**
     * Moves the rows a step toward what they show: the rank (none after a death), and the lives
     * left.
     */
    void updateRows() {
      Hamster h = scene.world.hamster;
      starRow.moveTo(h.respawnTimer > 0 ? 0 : scene.scoreTracker.rank);
      lifeRow.moveTo(scene.app.profile.lifeCounter.level);
    }

    public boolean isOpen() {
      // done keeps the menu open even after resume or the pause button clears open.
      return open || done;
    }

    public boolean isDone() {
      return done;
    }

    /**
     * Whether leaving now costs a play. A death has already counted one, and reaching the exit
     * costs none.
     */
    public boolean shouldCount() {
      Hamster h = scene.world.hamster;
      // Read each frame by update to dim Again when leaving would spend the last life.
      return !h.atGoal && h.respawnTimer <= 0;
    }
  }

  /**
   * A mutable holder, so the final tiltSlider field can carry a changing angle.
   */
  public static class Slider {
    public float value;
  }
}
