/*
 * Loads every sound effect from a config at construction and triggers them from game state and
 * from event calls. update ticks every effect's cooldown, then, while a level is running, polls
 * the hamster, water, boulder, bombs and jewels, comparing against previous-call values kept in
 * fields to catch changes such as landing or diving. Each update call is treated as one physics
 * time step. Gameplay code calls the public play methods for one-off events, and countSplash feeds
 * counts that updateSplashes consumes. Every effect plays through the profile's sound setting
 * check; music is one looping stream rebuilt by reloadMusic.
 */
package com.telvonix.hamster.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvonix.physics.Body2;
import com.telvonix.physics.particle.group.ParticleGroup;
import com.telvonix.util.MathUtil;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.IconRow;
import com.telvonix.hamster.play.PointFollower;
import com.telvonix.hamster.game.Ball;
import com.telvonix.hamster.game.Blob;
import com.telvonix.hamster.game.Bomb;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.MoveMode;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import com.telvonix.hamster.menu.WorldMap;
import com.telvonix.hamster.render.HamsterWaterView;
import com.telvonix.hamster.save.TextConfig;

public class SoundManager {
  /**
   * Every effect made by loadSound is added here, so update can tick all cooldowns.
   */
  public final Array<SoundEffect> sounds = new Array<SoundEffect>();
  /**
   * One Sound per file handle, so effects naming the same file or folder share it and dispose
   * frees each once.
   */
  public final ObjectMap<FileHandle, Sound> soundCache = new ObjectMap<FileHandle, Sound>();
  /**
   * Hamster velocity from the previous updateHamster call, used to detect sudden velocity changes
   * as bumps.
   */
  public final Vector2 prevVelocity = new Vector2();
  public final Game game;


  // gameplay
  public final SoundEffect hamsterStepSound;
  public final SoundEffect hamsterJumpSound;
  public final SoundEffect hamsterLandSound;
  public final SoundEffect hamsterBumpSound;
  public final SoundEffect hamsterWaterLandSound;
  public final SoundEffect hamsterWaterSurfSwimSound;
  public final SoundEffect hamsterWaterSurfFloatSound;
  public final SoundEffect hamsterWaterJumpSound;
  public final SoundEffect hamsterFloatUpSound;
  public final SoundEffect hamsterDiveSound;
  public final SoundEffect hamsterUnderWaterSwimSound;
  public final SoundEffect hamsterPoisonTouchSound;
  public final SoundEffect hamsterUsingLungsSound;
  public final SoundEffect hamsterBreatheInSound;
  public final SoundEffect hamsterEscapeSound;
  public final SoundEffect teleUsedSound;
  public final SoundEffect telePrepSound;
  public final SoundEffect teleWorkingSound;
  public final SoundEffect teleFinishedSound;
  public final SoundEffect sceneStartedSound;
  public final SoundEffect exitReachedSound;
  public final SoundEffect exitReachedTutSound;
  public final SoundEffect jewelWaterLandSound;
  public final SoundEffect jewelPickUpSound;
  public final SoundEffect jewelBreakSound;
  public final SoundEffect jewelBreakCommSound;
  public final SoundEffect corkUsedSound;
  public final SoundEffect bombUsedSound;
  public final SoundEffect bombBumpSound;
  public final SoundEffect sBombUsedSound;
  public final SoundEffect bombWaterLandSound;
  public final SoundEffect bombExplodeSound;
  public final SoundEffect bombExplodeInWaterSound;
  public final SoundEffect jetUseSound;
  public final SoundEffect jetWorkingSound;
  public final SoundEffect boulderRollingSound;
  public final SoundEffect boulderBumpSound;
  public final SoundEffect boulderWaterLandSound;
  public final SoundEffect doorCloseSound;
  public final SoundEffect doorOpenSound;
  public final SoundEffect scubaUsedSound;
  public final SoundEffect scubaWorkingSound;
  public final SoundEffect scubaBubbleSound;
  public final SoundEffect scubaWarningSound;
  public final SoundEffect scubaFinishedSound;


  // ui
  public final SoundEffect narrPrintSound;
  public final SoundEffect btnPressedSound;
  public final SoundEffect shopBonusBuySound;
  public final SoundEffect shopSkillUpgSound;


  // ambient and hud rows
  public final SoundEffect dropSplashHiSound;
  public final SoundEffect dropSplashMedSound;
  public final SoundEffect dropSplashLoSound;
  public final SoundEffect bubbleSplashHiSound;
  public final SoundEffect bubbleSplashMedSound;
  public final SoundEffect bubbleSplashLoSound;
  public final SoundEffect waterFlowHiSound;
  public final SoundEffect waterFlowMedSound;
  public final SoundEffect waterFlowLoSound;
  public final SoundEffect lifeRowRemSound;
  public final SoundEffect starRowAdd1Sound;
  public final SoundEffect starRowAdd2Sound;
  public final SoundEffect starRowAdd3Sound;
  public final SoundEffect starRowRemSound;

  /**
   * Current looping track; null until a track is loaded or while music is disabled.
   */
  public Music music;
  /**
   * reloadMusic builds the file path from this, so one of the start methods sets it before the
   * first reload.
   */
  private String musicName;


  /**
   * Parses a space-separated entry: a file or folder name, then optional cooldown, volume, pitch
   * and pitch range, defaulting to 0, 1, 1 and 0. For example "dir/ 0.1 0.8" loads every .ogg in
   * sounds/dir/ with a 0.1 second cooldown and volume 0.8. "NULL", a missing file or a folder
   * without .ogg files gives an effect with no instances, which play ignores. A field that is not
   * a number makes Float.parseFloat throw.
   */
  private SoundEffect loadSound(TextConfig config, String name) {
    String fullString = config.get(name, "temp");
    String[] parts = fullString.split(" ");

    String fileName = parts[0];
    float cooldown = parts.length > 1 ? Float.parseFloat(parts[1]) : 0;
    float vol = parts.length > 2 ? Float.parseFloat(parts[2]) : 1f;
    float pitch = parts.length > 3 ? Float.parseFloat(parts[3]) : 1f;
    float pitchRange = parts.length > 4 ? Float.parseFloat(parts[4]) : 0f;
    Array<Sound> insts = new Array<Sound>();
    if (!fileName.equals("NULL")) {
      if (fileName.endsWith("/")) {
        FileHandle d = Gdx.files.internal("sounds/" + fileName);
        FileHandle[] fs = d.list(".ogg");
        for (FileHandle f : fs) {
          Sound s = getCachedSound(f);
          insts.add(s);
        }
        if (insts.size == 0) {
          // an empty folder leaves the effect silent
        }
      } else {
        FileHandle f = Gdx.files.internal("sounds/" + fileName + ".ogg");
        if (f.exists()) {
          Sound s = getCachedSound(f);
          insts.add(s);
        }
      }
    }
    SoundEffect sound = new SoundEffect(name, insts, vol, pitch, cooldown, pitchRange);
    this.sounds.add(sound);
    return sound;
  }

  /**
   * Creates a Sound only on the first request for a handle; later requests return the cached
   * instance.
   */
  private Sound getCachedSound(FileHandle f) {
    Sound s = this.soundCache.get(f);
    if (s == null) {
      s = Gdx.audio.newSound(f);
      this.soundCache.put(f, s);
    }
    return s;
  }

  /**
   * The sound setting is read on every play, so changing it takes effect at once without reloading
   * anything.
   */
  private void playSound(SoundEffect effect) {
    playSoundWithVolume(effect, 1, 0);
  }

  /**
   * vol scales the effect's own volume and pitch is added to its base pitch.
   */
  private void playSoundWithVolume(SoundEffect effect, float vol, float pitch) {
    if (!game.profile.soundEnabled) return;
    effect.play(vol, pitch);
  }

  public SoundManager(Game game) {
    this.game = game;

    TextConfig config = new TextConfig("sounds/sounds.cfg", true);

    // Each key is the field name without its Sound suffix; the load order here is also the order
    // in sounds.
    this.hamsterStepSound = loadSound(config, "hamsterStep");
    this.hamsterJumpSound = loadSound(config, "hamsterJump");
    this.hamsterLandSound = loadSound(config, "hamsterLand");
    this.hamsterBumpSound = loadSound(config, "hamsterBump");
    this.hamsterWaterLandSound = loadSound(config, "hamsterWaterLand");
    this.hamsterWaterSurfSwimSound = loadSound(config, "hamsterWaterSurfSwim");
    this.hamsterWaterSurfFloatSound = loadSound(config, "hamsterWaterSurfFloat");
    this.hamsterWaterJumpSound = loadSound(config, "hamsterWaterJump");
    this.hamsterFloatUpSound = loadSound(config, "hamsterFloatUp");
    this.hamsterDiveSound = loadSound(config, "hamsterDive");
    this.hamsterUnderWaterSwimSound = loadSound(config, "hamsterUnderWaterSwim");
    this.hamsterPoisonTouchSound = loadSound(config, "hamsterPoisonTouch");
    this.hamsterUsingLungsSound = loadSound(config, "hamsterUsingLungs");
    this.hamsterBreatheInSound = loadSound(config, "hamsterBreatheIn");
    this.hamsterEscapeSound = loadSound(config, "hamsterEscape");
    this.teleUsedSound = loadSound(config, "teleUsed");
    this.telePrepSound = loadSound(config, "telePrep");
    this.teleWorkingSound = loadSound(config, "teleWorking");
    this.teleFinishedSound = loadSound(config, "teleFinished");
    this.sceneStartedSound = loadSound(config, "sceneStarted");
    this.exitReachedSound = loadSound(config, "exitReached");
    this.exitReachedTutSound = loadSound(config, "exitReachedTut");
    this.jewelWaterLandSound = loadSound(config, "jewelWaterLand");
    this.jewelPickUpSound = loadSound(config, "jewelPickUp");
    this.jewelBreakSound = loadSound(config, "jewelBreak");
    this.jewelBreakCommSound = loadSound(config, "jewelBreakComm");
    this.corkUsedSound = loadSound(config, "corkUsed");
    this.bombUsedSound = loadSound(config, "bombUsed");
    this.bombBumpSound = loadSound(config, "bombBump");
    this.sBombUsedSound = loadSound(config, "sBombUsed");
    this.bombWaterLandSound = loadSound(config, "bombWaterLand");
    this.bombExplodeSound = loadSound(config, "bombExplode");
    this.bombExplodeInWaterSound = loadSound(config, "bombExplodeInWater");
    this.jetUseSound = loadSound(config, "jetUse");
    this.jetWorkingSound = loadSound(config, "jetWorking");
    this.boulderRollingSound = loadSound(config, "boulderRolling");
    this.boulderBumpSound = loadSound(config, "boulderBump");
    this.boulderWaterLandSound = loadSound(config, "boulderWaterLand");
    this.doorCloseSound = loadSound(config, "doorClose");
    this.doorOpenSound = loadSound(config, "doorOpen");
    this.scubaUsedSound = loadSound(config, "scubaUsed");
    this.scubaWorkingSound = loadSound(config, "scubaWorking");
    this.scubaBubbleSound = loadSound(config, "scubaBubble");
    this.scubaWarningSound = loadSound(config, "scubaWarning");
    this.scubaFinishedSound = loadSound(config, "scubaFinished");
    this.narrPrintSound = loadSound(config, "narrPrint");
    this.btnPressedSound = loadSound(config, "btnPressed");
    this.shopBonusBuySound = loadSound(config, "shopBonusBuy");
    this.shopSkillUpgSound = loadSound(config, "shopSkillUpg");
    this.dropSplashHiSound = loadSound(config, "dropSplashHi");
    this.dropSplashMedSound = loadSound(config, "dropSplashMed");
    this.dropSplashLoSound = loadSound(config, "dropSplashLo");
    this.bubbleSplashHiSound = loadSound(config, "bubbleSplashHi");
    this.bubbleSplashMedSound = loadSound(config, "bubbleSplashMed");
    this.bubbleSplashLoSound = loadSound(config, "bubbleSplashLo");
    this.waterFlowHiSound = loadSound(config, "waterFlowHi");
    this.waterFlowMedSound = loadSound(config, "waterFlowMed");
    this.waterFlowLoSound = loadSound(config, "waterFlowLo");
    this.lifeRowRemSound = loadSound(config, "lifeRowRem");
    this.starRowAdd1Sound = loadSound(config, "starRowAdd1");
    this.starRowAdd2Sound = loadSound(config, "starRowAdd2");
    this.starRowAdd3Sound = loadSound(config, "starRowAdd3");
    this.starRowRemSound = loadSound(config, "starRowRem");
  }

  public void update() {
    // Cooldowns tick before the early return, so they keep running down when there is no world or
    // the pause-menu check stops the rest.
    for (SoundEffect sound : this.sounds) sound.tick();
    if (game.play.world == null || game.play.hud.pauseMenu.isDone()) return;


    // While a follower exists only the teleport sounds play and all polling below is skipped, so
    // the hamster's previous-call fields keep their values from before it. These sounds are
    // requested every frame; the effect cooldown from the config is what limits how often they
    // sound.
    PointFollower follower = game.play.follower;
    if (follower != null) {
      if (follower.delay > 0) {
        playSound(telePrepSound);
      } else {
        playSound(teleWorkingSound);
      }
    } else {
      updateHamster();
      updateWater();
      updateBoulder();
      updateBombs();
      updateJewels();
    }
  }

  private void updateJewels() {
    Iterable<Blob> bs = game.play.world.blobs;
    for (Blob b : bs) {
      if (!b.onGround && b.wasOnGround) {
        // fallVolume turns the blob's vertical velocity into a volume between 0.2 and 1.
        playSoundWithVolume(jewelWaterLandSound, fallVolume(b.getVelocity()), 0);
      }
    }
  }

  private void updateBombs() {
    Iterable<Bomb> bs = game.play.world.bombs;
    for (Bomb b : bs) {
      // Fires once, on the call where a bomb goes from not on ground to on ground.
      if (!b.wasOnGround && b.onGround) {
        playSoundWithVolume(bombWaterLandSound, fallVolume(b.getVelocity()), 0);
      }
    }
  }

  private void updateBoulder() {
    Ball b = game.play.world.ball;
    if (b == null) return;
    playBoulderRolling(b.body);
    // Ball keeps both ground flags itself, so landing is detected without state here.
    if (!b.prevOnGround && b.onGround) {
      playSoundWithVolume(boulderWaterLandSound, fallVolume(b.body.velocity), 0);
    }
  }

  private void playBoulderRolling(Body2 b) {
    // The touched flag is read from the world's ball, not from the body passed in.
    if (game.play.world.ball.touched) return;
    float speed = MathUtil.abs(b.angularVelocity);
    // Volume ramps linearly with angular speed: 0.3 gives 0.06 and 5 or more gives full volume.
    if (speed < .3f) return;
    float vol = MathUtil.min(speed / 5, 1);
    playSoundWithVolume(boulderRollingSound, vol, 0);
  }

  private void updateWater() {
    updateSplashes();
    updateWaterFlow();
  }

  /**
   * Smoothed splash levels, updated by updateSplashes from the counts below.
   */
  public float dropIntensity;
  public float bubbleIntensity;
  /**
   * Seconds until the next water-flow sample; sampling every 0.2 seconds keeps the per-particle
   * sum off most frames.
   */
  public float waterFlowTimer;
  /**
   * Hit counts gathered by countSplash since the previous updateSplashes call.
   */
  public int dropCount;
  public int bubbleCount;

  private void updateWaterFlow() {
    float sum = 0;
    if (waterFlowTimer > 0) {
      // Between samples sum stays 0 and nothing plays.
      waterFlowTimer -= PhysicsConsts.timeStep;
    } else {
      waterFlowTimer = 0.2f;
      ParticleGroup bodyList = game.play.world.parts.water;
      int c = bodyList.size();
      Vector2[] poss = bodyList.velocities();
      // Sums the speeds of the first size() particles. E.g. 100 particles at 0.6 each
      // give 60, which selects the medium sound.
      for (int i = 0; i < c; i++) {
        Vector2 pos = poss[i];
        float len = pos.len();
        sum += len;
      }
      // Thresholds: above 200 high, above 50 medium, above 10 low, otherwise silent.
      if (sum > 200) {
        playSound(waterFlowHiSound);
      } else if (sum > 50) {
        playSound(waterFlowMedSound);
      } else if (sum > 10) {
        playSound(waterFlowLoSound);
      }
    }
  }

  private void updateSplashes() {
    // Moving average with factor 0.1: each call keeps 90 percent of the old level and adds 10
    // percent of this call's count. From zero, 10 drops in one call give exactly 1.0, which plays
    // the medium sound because high needs more than 1. With no further hits it decays to 0.9, 0.81
    // and so on, falling below 0.5 after seven more calls.
    float pc = .1f;
    float ri = 1 - pc;
    dropIntensity = dropIntensity * ri + dropCount * pc;
    bubbleIntensity = bubbleIntensity * ri + bubbleCount * pc;
    if (dropIntensity > 1) {
      playSound(dropSplashHiSound);
    } else if (dropIntensity > .5f) {
      playSound(dropSplashMedSound);
    } else if (dropIntensity > .1f) {
      playSound(dropSplashLoSound);
    }

    if (bubbleIntensity > 1) {
      playSound(bubbleSplashHiSound);
    } else if (bubbleIntensity > .5f) {
      playSound(bubbleSplashMedSound);
    } else if (bubbleIntensity > .1f) {
      playSound(bubbleSplashLoSound);
    }
    // Counts from countSplash are reset after use, so each call only sees hits since the
    // previous call.
    dropCount = 0;
    bubbleCount = 0;
  }

  /**
   * Mode seen on the previous call; it starts null, so a hamster already in WATER on the first
   * call plays the dive sound.
   */
  private MoveMode prevMoveState;
  /**
   * Lets a step play only on the call where the view switches to standing while walking.
   */
  public boolean wasStanding;
  public float prevShield;

  private void updateHamster() {
    PhysicsWorld world = game.play.world;
    Hamster h = world.hamster;

    // This return comes before the previous-call fields are saved, so during respawn they keep
    // their values from before it.
    if (h.respawnTimer > 0) return;
    HamsterWaterView gv = game.play.renderer.hamsterView;

    // Breath as a fraction of the maximum, clamped to 0..1 for the thresholds below.
    float prc = h.breath / world.settings.maxBreath;
    float hl = MathUtil.clamp(prc, 0, 1);
    Vector2 vel = h.getVelocity();

    if (h.moveMode == MoveMode.GROUND) {
      boolean walking = gv.walkTime > 0;
      if (walking && !wasStanding && gv.standing) {
        playSound(hamsterStepSound);
      }
      // Checked on every call in this mode, so only the effect's cooldown limits repeats while it
      // stays true.
      if (h.isClimbingMode()) {
        playSound(hamsterJumpSound);
      }
      // Landing: the previous call saw AIR and this one sees GROUND.
      if (prevMoveState == MoveMode.AIR) {
        playSound(hamsterLandSound);
      }
    }
    if (h.moveMode == MoveMode.WATER_SURF) {
      if (gv.swimTime > 0) {
        playSound(hamsterWaterSurfSwimSound);
      } else {
        playSound(hamsterWaterSurfFloatSound);
      }
      if (h.isClimbingMode()) {
        playSound(hamsterWaterJumpSound);
      }
      if (prevMoveState == MoveMode.AIR) {
        // Volume grows with downward speed through fallVolume.
        playSoundWithVolume(hamsterWaterLandSound, fallVolume(vel), 0);
      }
    }
    if (h.moveMode == MoveMode.WATER) {
      if (gv.swimTime > 0) {
        playSound(hamsterUnderWaterSwimSound);
      }
      // Entering WATER from any other mode plays a dive; leaving it for any mode plays the
      // float-up sound.
      if (prevMoveState != MoveMode.WATER) {
        playSound(hamsterDiveSound);
      }
    } else {
      if (prevMoveState == MoveMode.WATER) {
        playSound(hamsterFloatUpSound);
      }
    }
    if (h.moveMode == MoveMode.JET) {
      playSound(jetWorkingSound);
    }

    if (gv.tookDamage) {
      if (hl < .75f) {
        // The pitch offset grows as the breath drops: a fraction of 0.25 adds 0.3 and 0.75 or more
        // plays nothing.
        float v = .4f * (1 - hl);
        playSoundWithVolume(hamsterUsingLungsSound, 1, v);
      }
    }

    // prevShield holds last call's breath, so this fires on any frame the breath rises while it is
    // below half.
    if (prevShield < h.breath) {
      if (hl < .5f) {
        playSound(hamsterBreatheInSound);
      }
    }

    // Exact equality, so this plays only on a call where bubbleCooldown is exactly 1.5, not while
    // it counts down from it.
    if (h.bubbleCooldown == 1.5f) {
      playSound(scubaBubbleSound);
    }
    if (h.scubaAir > 0) {
      playSound(scubaWorkingSound);
    }
    // The warning plays alongside the working sound while air is between 0 and 2.
    if (0 < h.scubaAir && h.scubaAir < 2) {
      playSound(scubaWarningSound);
    }
    if (endsThisFrame(h.scubaAir)) {
      playSound(scubaFinishedSound);
    }

    // Triggers when either velocity component changes by more than 0.5; the distance between the
    // two velocities sets the volume through toVolume.
    if (!vel.epsilonEquals(prevVelocity, .5f)) {
      playHamsterBump(vel.dst(prevVelocity));
    }
    // Saved last, so every check above compares against the previous call's values.
    prevShield = h.breath;
    wasStanding = gv.standing;
    prevMoveState = h.moveMode;
    prevVelocity.set(vel);
  }

  /**
   * Downward speed over 6, clamped: falling at 3 gives 0.5, at 6 or faster gives 1, slower than
   * 1.2 gives the floor of 0.2, and rising also gives 0.2.
   */
  private float fallVolume(Vector2 vel) {
    return MathUtil.clamp(-vel.y / 6, .2f, 1f);
  }

  /**
   * True only when the remaining time is positive but at most one time step, the last step before
   * it reaches zero.
   */
  private boolean endsThisFrame(float cooldown) {
    return 0f < cooldown && cooldown <= PhysicsConsts.timeStep;
  }

  public void playHamsterBump(float value) {
    // No bump sound while the hamster is on the ground, whatever the velocity change.
    if (game.play.world.hamster.isOnGround()) return;
    float vol = toVolume(value);
    playSoundWithVolume(hamsterBumpSound, vol, 0f);
  }

  public void playBoulderBump(float value) {
    float vol = toVolume(value);
    playSoundWithVolume(boulderBumpSound, vol, 0f);
  }

  public void playPoisonTouch(float value) {
    playSound(hamsterPoisonTouchSound);
  }

  public void playEscape() {
    playSound(hamsterEscapeSound);
  }

  public void playTeleUsed() {
    playSound(teleUsedSound);
  }

  public void playTeleFinished() {
    playSound(teleFinishedSound);
  }

  public void playExitReached() {
    Cell cell = game.play.level;
    // Tutorial levels other than the last use the tutorial exit sound; all other levels, including
    // the last tutorial, use the normal one.
    if (cell.isTutorial() && !LevelBuilder.isLastTutorial(cell.tutorialNumber())) playSound(exitReachedTutSound);
    else playSound(exitReachedSound);
  }

  public void playJewelPickUp() {
    playSound(jewelPickUpSound);
  }

  public void playJewelBreak() {
    // Two effects play together, each limited by its own cooldown.
    playSound(jewelBreakSound);
    playSound(jewelBreakCommSound);
  }

  public void playCorkUsed() {
    playSound(corkUsedSound);
  }

  public void playBombUsed() {
    // The profile's hasBombTwo selects the alternate used-bomb sound.
    if (game.profile.hasBombTwo()) playSound(sBombUsedSound);
    else playSound(bombUsedSound);
  }

  public void playBombExplode(boolean water) {
    if (water) playSound(bombExplodeInWaterSound);
    else playSound(bombExplodeSound);
  }

  public void playJetUse() {
    playSound(jetUseSound);
  }

  public void playDoor(boolean close) {
    if (close) playSound(doorCloseSound);
    else playSound(doorOpenSound);
  }

  public void playScubaUsed() {
    playSound(scubaUsedSound);
  }

  public void startLevelMusic(Cell cell) {
    playSound(sceneStartedSound);
    // Index 0 or less picks the tutorial track; otherwise every five indices share a track and the
    // number caps at 4. For example, index 4 gives music1, 5 gives music2, 14 gives music3, and 15
    // or more gives music4.
    int index = WorldMap.tileToIndex(cell);
    String name;
    if (index <= 0) {
      name = "tut";
    } else {
      name = "music" + Math.min(4, index / 5 + 1);
    }
    musicName = name;
    reloadMusic();
  }

  public void startLobbyMusic() {
    musicName = "lobby";
    reloadMusic();
  }

  public void reloadMusic() {
    // The old stream is stopped and disposed first, so at most one Music exists; with music
    // disabled this only stops it. Calling this again restarts the current track from its start.
    if (music != null) {
      music.stop();
      music.dispose();
      music = null;
    }
    if (game.profile.musicEnabled) {
      FileHandle file = Gdx.files.internal("music/" + musicName + ".ogg");
      music = Gdx.audio.newMusic(file);
      music.setLooping(true);
      music.play();
    }
  }

  public void playBombBump(float value) {
    float vol = toVolume(value);
    playSoundWithVolume(bombBumpSound, vol, 0f);
  }

  public float toVolume(float value) {
    // Linear up to 6: a value of 3 gives 0.5 and 6 or more gives 1. Zero or negative input gives a
    // volume that SoundEffect.play ignores.
    return MathUtil.min(value / 6, 1);
  }

  public void dispose() {
    if (music != null) {
      music.stop();
      music.dispose();
    }
    // Sounds are disposed through the cache because effects share instances; disposing per effect
    // could free one Sound twice.
    for (Sound s : soundCache.values()) s.dispose();
  }

  public void playNarrPrint() {
    playSound(narrPrintSound);
  }

  public void playBtnPressed() {
    playSound(btnPressedSound);
  }

  public void countSplash(boolean water, float speed) {
    // Only counters change here; the sound choice happens in updateSplashes on the next update.
    if (water) {
      // Water hits count as drops above speed 0.7. Other hits count as bubbles above 0.4.
      if (speed > .7f) dropCount++;
    } else {
      if (speed > .4f) bubbleCount++;
    }
  }

  public void playShopBonusBuy() {
    playSound(shopBonusBuySound);
  }

  public void playShopSkillUpgrade() {
    playSound(shopSkillUpgSound);
  }

  public void playStarRow(IconRow row) {
    // The pause menu's life row is compared by reference; every other row is treated as a star
    // row.
    boolean isLifeRow = row == game.play.hud.pauseMenu.lifeRow;
    if (isLifeRow) {
      if (!row.forward) {
        // Pitch rises as the index falls: index 0 adds 0.4, index 9 adds 0.
        float pitch = .4f * (9 - row.index) / 9;
        playSoundWithVolume(lifeRowRemSound, 1, pitch);
      }
    } else {
      if (row.forward) {
        // Adding plays one of three sounds for indices 0 to 2; higher indices play nothing.
        if (row.index == 0) playSound(starRowAdd1Sound);
        if (row.index == 1) playSound(starRowAdd2Sound);
        if (row.index == 2) playSound(starRowAdd3Sound);
      } else {
        playSound(starRowRemSound);
      }
    }
  }
}
