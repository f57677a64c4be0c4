/*
 * Runs the game as a libGDX ApplicationListener. create makes only the device info and the splash,
 * and the splash calls startLoading once, which builds the shared parts in dependency order and
 * opens the first screen. Until then render only draws the splash. Afterwards each frame polls
 * input, updates the life timer, sound, screens and session, then draws the screens, the world if
 * one exists, and the fade on top. pause and dispose check saver to tell whether loading has
 * happened.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.ApplicationListener;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.menu.ScreenManager;
import com.telvonix.hamster.play.GameSession;
import com.telvonix.hamster.save.LifeTimer;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.hamster.save.SaveManager;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.stubs.billing.BillingStore;

/**
 * The game: shows the splash, then builds everything in startLoading and runs one step of the
 * menus or the level per frame (every part assumes 1/60 s per frame). The parts reach each other
 * through the fields below.
 */
public class Game implements ApplicationListener {
  public final float unitScale;
  private final BillingStore billingStore;
  private final States.ExitHandler exitHandler;
  public DeviceInfo device;
  public PlayerProfile profile;
  public ImageLoader imageLoader;
  public Fonts fonts;
  public Texts texts;
  public SaveManager saver;
  public LifeTimer lifeTimer;
  public SoundManager sound;
  public Billing billing;
  public ScreenManager screens;
  public GameSession play;
  public Transition transition;
  public States states;
  public SplashScreen splash;

  /**
   * @param unitScale pixels per world unit; 0 takes the screen's pixels per inch
   * @param billingStore the store jewel packs are bought from
   * @param exitHandler the platform's hook run when the map is shown
   */
  public Game(float unitScale, BillingStore billingStore, States.ExitHandler exitHandler) {
    this.unitScale = unitScale;
    this.billingStore = billingStore;
    this.exitHandler = exitHandler;
  }

  @Override
  public void create() {
    device = new DeviceInfo(unitScale);
    splash = new SplashScreen(this);
  }

  /**
   * Called once by the splash. The profile exists before SaveManager loads into it, and the
   * screens come last because they read everything else.
   */
  public void startLoading() {
    imageLoader = new ImageLoader();
    fonts = new Fonts(device);
    profile = new PlayerProfile();
    saver = new SaveManager(this);
    texts = new Texts(this);
    // Uses the code held in the profile; null there picks the machine's language.
    texts.setLanguage(profile.langCode);
    lifeTimer = new LifeTimer(this);
    sound = new SoundManager(this);
    billing = new Billing(billingStore);
    screens = new ScreenManager(this);
    play = new GameSession(this);
    transition = new Transition();
    states = new States(exitHandler);
    screens.switchTo(true);
  }

  @Override
  public void render() {
    // While a splash is set only it draws; the parts used below are created by startLoading.
    if (splash != null) {
      splash.render();
      return;
    }
    device.poll();
    lifeTimer.updateRemaining();
    sound.update();
    screens.update();
    play.update();
    screens.render();
    // world is null outside a level, so only the menus draw then.
    if (play.world != null) play.render();
    // Last, so the fade covers menus and world alike.
    transition.draw();
  }

  @Override
  public void resize(int width, int height) {
  }

  /**
   * Progress is saved whenever the program is left, and a running level pauses. libGDX calls this
   * before dispose too, so closing the program saves here.
   */
  @Override
  public void pause() {
    // saver is null until startLoading runs, for example when the program is left during the
    // splash; the other parts are null then too.
    if (saver == null) return;
    play.pauseBattle();
    saver.save();
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
    if (splash != null) splash.dispose();
    // Same guard as pause: nothing else was built if loading never ran.
    if (saver == null) return;
    play.dispose();
    sound.dispose();
    screens.dispose();
    imageLoader.dispose();
    fonts.dispose();
    transition.dispose();
  }
}
