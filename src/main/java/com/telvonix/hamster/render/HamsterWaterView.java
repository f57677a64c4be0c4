package com.telvonix.hamster.render;

import com.telvonix.util.MathUtil;
import com.telvonix.util.SharedVector;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.MoveMode;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.hamster.gfx.TiledRegion;

/**
 * Per-frame hamster view state. update() must run before render(), which reads the standing,
 * walkTime, tilt, facingRight and offsetWorld values that update() sets.
 */
public class HamsterWaterView {
  private static final SharedVector scratch = new SharedVector();

  private final WorldRenderer renderer;

  public final TiledRegion bodyTex;
  private final TiledRegion wetTex;
  private final TiledRegion airTex;
  private final TiledRegion jetTex;
  private final TiledRegion swimTex;

  private final TiledRegion finTex;
  private final TiledRegion hurtFinTex;
  private final TiledRegion alarmTex;
  private final TiledRegion drownTex;

  private final com.badlogic.gdx.utils.IntArray diagonalAngles;

  private boolean facingRight;

  public float tilt;

  public float walkTime;

  public float swimTime;

  public boolean standing;

  public float lastShield;
  public boolean tookDamage;

  public final com.badlogic.gdx.math.Vector2 position = new com.badlogic.gdx.math.Vector2();
  private final com.badlogic.gdx.math.Vector2 offset = new com.badlogic.gdx.math.Vector2();
  private final com.badlogic.gdx.math.Vector2 offsetWorld = new com.badlogic.gdx.math.Vector2();

  private final com.badlogic.gdx.math.Vector2 sway = new com.badlogic.gdx.math.Vector2();
  private final com.badlogic.gdx.math.Vector2 swayTarget = new com.badlogic.gdx.math.Vector2();

  public HamsterWaterView(WorldRenderer renderer) {
    this.renderer = renderer;

    this.bodyTex = loadTexture("h");
    this.wetTex = loadTexture("hw");
    this.airTex = loadTexture("hf");
    this.jetTex = loadTexture("hj");
    this.swimTex = loadTexture("hs");

    this.finTex = loadTexture("f");
    this.hurtFinTex = loadTexture("fa");
    this.alarmTex = loadTexture("fExc");
    this.drownTex = loadTexture("fDrown");

    this.diagonalAngles = new com.badlogic.gdx.utils.IntArray(new int[] { 45, 135, -135, -45 });

    this.facingRight = true;
  }

  private TiledRegion loadTexture(final String name) {
    return renderer.game.app.imageLoader.getRegion("preWater/hamster/" + name);
  }

  public void update() {
    Hamster hamster = renderer.game.world.hamster;
    boolean onGround = hamster.moveMode == MoveMode.GROUND;
    float xSpeed = hamster.getVelocity().x;
    boolean isMoving = MathUtil.abs(xSpeed) > 1.2f;
    float bobAmount = getBobAmount();
    boolean moving = onGround && (isMoving || !hamster.moveInput.isZero());
    standing = onGround && bobAmount == 0;
    if (bobAmount > 0 || moving) {
      // Fixed step of 1/60 per call, so these timers assume 60 updates per second whatever the
      // real frame time.
      walkTime += PhysicsConsts.timeStep;
    } else {
      walkTime = 0;
    }
    // swimTime restarts whenever walkTime is running or the mode is not swimming, so it only
    // counts while neither holds.
    if (walkTime != 0 || !hamster.moveMode.swimming || !isMoving && hamster.moveInput.isZero()) {
      swimTime = 0;
    } else {
      swimTime += PhysicsConsts.timeStep;
    }
    // Sway is refreshed first so that position picks up this update's value.
    updateSway();
    position.set(hamster.getPosition());
    position.y += bobAmount;
    position.add(sway);
    float targetTilt = onGround
        ? !Float.isNaN(hamster.groundAngle) ? hamster.groundAngle : 0f
        : hamster.moveMode == MoveMode.WATER ? 0f : 0f;
    float tiltChangeSpeed = 3f * 60f;
    // 3 * 60 * (1/60) gives a step of 3 per update toward targetTilt.
    tilt = MathUtil.approachAngle(tilt, targetTilt, tiltChangeSpeed * PhysicsConsts.timeStep);
    // Facing changes only above the speed threshold, so a slowing hamster keeps its last
    // direction.
    if (isMoving) {
      facingRight = xSpeed > 0;
    }
    // Must run before lastShield is overwritten. It is true only on updates where the breath
    // dropped.
    tookDamage = hamster.breath<lastShield;
    lastShield = hamster.breath;

    // The fin anchor sits 0.12 up and 0.12 toward the facing side, then turns with the body tilt
    // around position.
    offset.set(0.120000005f*MathUtil.signOf(facingRight), 0.120000005f);
    MathUtil.rotateAround(offset, tilt, position, offsetWorld);
  }

  private void updateSway() {
    Hamster hamster = renderer.game.world.hamster;
    if (hamster.moveMode != MoveMode.JET) {
      sway.set(0, 0);
      return;
    }
    boolean justReached = sway.equals(swayTarget);
    if (justReached) {
      // pick a new random sway target once the current one is reached
      swayTarget.set(0.060000002f, 0);
      MathUtil.rotate(swayTarget, com.badlogic.gdx.math.MathUtils.random(360));
    }
    float velocity = 0.04f;
    // At 0.04 * 1/60 per update, crossing the 0.06 target radius from the centre takes 90 updates.
    MathUtil.moveTowards(sway, swayTarget, velocity * PhysicsConsts.timeStep);
  }

  public void render() {
    Hamster hamster = renderer.game.world.hamster;
    // Hidden while respawning, except during the dying sequence.
    if (hamster.respawnTimer > 0 && !hamster.dying) return;
    renderer.setBatchColor(com.badlogic.gdx.graphics.Color.WHITE);
    TiledRegion hamsterTex = wetTex;
    if (standing) {
      hamsterTex = bodyTex;
    } else if (walkTime == 0) {
      if (hamster.moveMode == MoveMode.AIR) {
        hamsterTex = airTex;
      } else if (hamster.moveMode.swimming && isRecentlyWet()) {
        hamsterTex = swimTex;
      } else if (hamster.moveMode == MoveMode.JET) {
        hamsterTex = jetTex;
      }
    }

    // The flip is stored on the region object, so it is set before every draw.
    hamsterTex.setFlip(!facingRight, false);
    renderer.drawSprite(hamsterTex, position, 0.8f, tilt);
    TiledRegion finTex = this.finTex;
    // Fin priority is scubaAir first, then AIR, then a breath drop on this update.
    if (hamster.scubaAir > 0) {
      finTex = hurtFinTex;
    } else if (hamster.moveMode == MoveMode.AIR) {
      finTex = alarmTex;
    }else if (tookDamage) {
      finTex = drownTex;
    }
    finTex.setFlip(!facingRight, false);
    renderer.drawSprite(finTex, offsetWorld, 0.47f * 0.8f, tilt);
  }

  private boolean isRecentlyWet() {
    // True for the part of each 4.16 cycle where sinOfTurn is negative, so the swim texture
    // alternates as swimTime grows.
    float sin = MathUtil.sinOfTurn(swimTime, 4.16f);
    return sin < 0.0f;
  }

  // vertical bob offset, non-zero only near the peaks of the walk cycle
  private float getBobAmount() {
    float amount = MathUtil.abs(MathUtil.sinOfTurn(walkTime, 2.77f));
    float extremumHeight = 0.4f;
    if (amount < extremumHeight) return 0;
    // Maps amounts from 0.4 to 1 onto 0 to 1. For example, 0.7 gives 0.5 and a bob of 0.04. The
    // peak bob is 0.08.
    float progress = (amount - extremumHeight) * (1 / (1 - extremumHeight));
    return progress * 0.2f * 0.4f;
  }
}
