package com.telvonix.hamster.play;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.util.GfxUtil;
import com.telvonix.util.MathUtil;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.hamster.game.AiMode;
import com.telvonix.hamster.game.HamsterSettings;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;

public class InputController {
  public final GameSession owner;
  public final AimHelper aim;

  public InputController(GameSession owner) {
    this.owner = owner;
    aim = new AimHelper(this);
  }

  public HamsterSettings createInput() {
    HamsterSettings i = new HamsterSettings();
    PlayerProfile key = owner.app.profile;
    // The profile upgrades are read once per battle. Later profile changes do not reach this
    // Input.
    i.maxBreath = key.smallLung.value * 1.0f;
    i.healthMax = key.smallPill.value;
    i.teleportTriangles = key.smallTele.value;
    i.remoteBomb = key.hasBombMax();
    i.corkStrength = key.smallCork.value * PhysicsConsts.timeStep + 0.1f;
    i.canClimb = LevelBuilder.canClimb(owner.level);
    // The Hamster reads the upgrade values while the battle is built, before the first step.
    i.updateTeleportRange();
    return i;
  }

  public void tick() {
    aim.refreshTargets();
    updateRotation(true);
  }

  public void updateRotation(boolean interp) {
    // Where rotation is not allowed, any pending offset is dropped.
    if (!LevelBuilder.canRotate(owner.level, owner.battle.time)) {
        owner.battle.settings.rotationOffset = 0;
        return;
    }
    float targetAngle = owner.headingControl.angle;
    if (interp) {
        // The tick-time heading is snapped to a 30-degree grid.
        targetAngle = owner.headingControl.snapToGrid(targetAngle, 30, 360);
    }
    // Offset is the remaining turn from the grid's current rotation to the wanted heading.
    owner.battle.settings.rotationOffset = targetAngle - owner.battle.board.body.angle;
  }

  public void updateInput() {
    DeviceInfo m = owner.app.device;
    HamsterSettings grI = owner.battle.settings;
    PlayerProfile key = owner.app.profile;

    boolean onGround = LevelBuilder.canRotate(owner.level, owner.battle.time);
    // Spin is driven by the heading only when tilt control is off.
    grI.rollWithBoard = !key.wheelEnabled && onGround;

    if (onGround) {
      if (key.wheelEnabled) grI.targetAngle = owner.progress.tiltSlider.value;
      else {
        // Snapping works on the absolute angle (spin plus offset) in 1-degree steps. The offset is
        // then removed again.
        float curR = grI.targetAngle + grI.rotationOffset;
        grI.targetAngle = owner.headingControl.snapToGrid(curR, 1, 0.5f) - grI.rotationOffset;
      }
    } else grI.targetAngle = 0;
    // the first pointer not taken by the on-screen controls drives the hamster
    PointerState sc = null;
    if (!owner.progress.consumes(m.firstPointer)) sc = m.firstPointer;
    else if (!owner.progress.consumes(m.secondPointer)) sc = m.secondPointer;
    grI.pressed = sc != null && sc.isDown;
    grI.wasPressed = sc != null && sc.wasDown;

    // Cleared every frame, so with no free pointer both positions stay zeroed.
    grI.pointerPos.setZero();
    grI.pointerStart.setZero();
    if (sc != null) {
      GfxUtil.unproject(owner.battle.camera.cam, sc.pos, grI.pointerPos);
      GfxUtil.unproject(owner.battle.camera.cam, sc.startPos, grI.pointerStart);
    }
    // Must follow the unprojection, since aiming reads pointerPos in world space.
    aim.aim(grI.pressed, grI.pointerPos);

    grI.moveInput.setZero();
    // While aim help is on, drag and the move keys are ignored.
    if (aim.enabled) {
      grI.moveInput.set(aim.aimSteer);
    } else {
      if (sc != null) setSteer(sc.motion, grI.moveInput);
      // Keys add on top of the clamped drag, so the combined steer can exceed the camera's steer
      // limit.
      if (m.keys.dpadLeft.down) grI.moveInput.x -= 0.04f;
      if (m.keys.dpadRight.down) grI.moveInput.x += 0.04f;
      if (m.keys.dpadDown.down) grI.moveInput.y -= 0.04f;
      if (m.keys.dpadUp.down) grI.moveInput.y += 0.04f;
    }

    grI.ability = owner.battle.hamster.targetSelector.currentMode;
    // Holding any ability button suppresses the targetSelector's ability. A release then selects
    // one. Cork is checked last, so it wins if several are released in the same frame.
    if (owner.progress.bombButton.fired || owner.progress.corkButton.fired || owner.progress.teleButton.fired) grI.ability = null;
    if (owner.progress.bombButton.triggered && key.bigBomb.level > 0) grI.ability = key.hasBombTwo() ? AiMode.S_BOMB : AiMode.BOMB;
    if (owner.progress.teleButton.triggered && key.bigTele.level > 0) grI.ability = AiMode.TELE;
    grI.jet = owner.progress.jetButton.triggered && key.bigJet.level > 0;
    grI.scubaAirToAdd = 0;

    if (owner.progress.smallCorkButton.triggered && key.bigScuba.level > 0) grI.scubaAirToAdd = key.smallScuba.value;
    if (owner.progress.corkButton.triggered && key.bigCork.level > 0) grI.ability = AiMode.CORK;

    grI.maxSpeed = key.fastMode ? 300 : 150;
    grI.speedMult = key.fastMode ? 2f : 1f;
  }

  private void setSteer(Vector2 tgtP, Vector2 res) {
    res.set(tgtP);
    MathUtil.clampVector(res, owner.battle.camera.getSteerLimit());
  }

}
