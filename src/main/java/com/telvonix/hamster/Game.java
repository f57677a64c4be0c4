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
 * through the fields below; several names of one thing point at the same object.
 */
public class Game implements ApplicationListener {
  public final float unitScale;
  private final BillingStore billingStore;
  private final States.ExitHandler exitHandler;
  public DeviceInfo device;
  public DeviceInfo deviceInfo;
  public DeviceInfo ui;
  public DeviceInfo view;
  public PlayerProfile profile;
  public PlayerProfile settings;
  public ImageLoader imageLoader;
  public ImageLoader atlas;
  public ImageLoader assets;
  public Fonts fonts;
  public Fonts renderer;
  public Localization lang;
  public Texts texts;
  public SaveManager saver;
  public LifeTimer lifeTimer;
  public SoundManager sound;
  public SoundManager sounds;
  public SoundManager hud;
  public Billing billing;
  public ScreenManager levels;
  public ScreenManager screens;
  public GameSession play;
  public GameSession level;
  public Transition transition;
  public States states;
  public SplashScreen splash;
  // aliases added by helpers
  /** The sounds under the name IconRow reports its steps to (menu helper). */
  public SoundManager rowEvents;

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
    device = deviceInfo = ui = view = new DeviceInfo(unitScale);
    splash = new SplashScreen(this);
  }

  /**
   * Called once by the splash. The profile and its settings exist before SaveManager loads into
   * them, and the screens come last because they read everything else.
   */
  public void startLoading() {
    imageLoader = atlas = assets = new ImageLoader();
    fonts = renderer = new Fonts(device);
    profile = settings = new PlayerProfile();
    saver = new SaveManager(this);
    texts = lang = new Localization(this);
    lang.setLanguage(settings.langCode);
    lifeTimer = new LifeTimer(this);
    sound = sounds = hud = rowEvents = new SoundManager(this);
    billing = new Billing(billingStore);
    levels = screens = new ScreenManager(this);
    play = level = new GameSession(this);
    transition = new Transition();
    states = new States(exitHandler);
    screens.switchTo(true);
  }

  @Override
  public void render() {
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
    if (play.battle != null) play.render();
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
    if (saver == null) return;
    play.dispose();
    sound.dispose();
    screens.flush();
    imageLoader.dispose();
    fonts.dispose();
    transition.dispose();
  }
}
