/*
 * Turns device, HUD and profile state into the HamsterSettings that the PhysicsWorld consumes.
 * createInput builds the settings once per battle from profile upgrades. tick runs once after the
 * world is built. updateInput runs each frame before world.update and rewrites the angle, pointer,
 * movement, ability and speed fields. Rotation is switched off whenever LevelBuilder.canRotate
 * rejects the level at the current world time, and the angle target is then zero.
 */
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
    PlayerProfile profile = owner.app.profile;
    // The profile upgrades are read once per battle. Later profile changes do not reach this
    // HamsterSettings.
    i.maxBreath = profile.smallLung.value;
    i.healthMax = profile.smallPill.value;
    i.teleportTriangles = profile.smallTele.value;
    i.remoteBomb = profile.hasBombMax();
    // The cork strength is the profile value scaled by the physics time step, plus a base of 0.1.
    i.corkStrength = profile.smallCork.value * PhysicsConsts.timeStep + 0.1f;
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
    if (!LevelBuilder.canRotate(owner.level, owner.world.time)) {
        owner.world.settings.rotationOffset = 0;
        return;
    }
    float targetAngle = owner.headingControl.angle;
    if (interp) {
        // On the first tick, the heading is snapped to a 30-degree grid with a step of 360.
        targetAngle = owner.headingControl.snapToGrid(targetAngle, 30, 360);
    }
    // The offset is the heading minus the board's current angle. targetAngle below is kept
    // relative to it and converted back to absolute for snapping.
    owner.world.settings.rotationOffset = targetAngle - owner.world.board.body.angle;
  }

  public void updateInput() {
    DeviceInfo device = owner.app.device;
    HamsterSettings input = owner.world.settings;
    PlayerProfile profile = owner.app.profile;

    boolean canRotate = LevelBuilder.canRotate(owner.level, owner.world.time);
    input.rollWithBoard = !profile.wheelEnabled && canRotate;

    if (canRotate) {
      if (profile.wheelEnabled) input.targetAngle = owner.hud.tiltSlider.value;
      else {
        float curR = input.targetAngle + input.rotationOffset;
        // Snapping uses a 1-degree grid with at most half a degree of change per frame, which
        // makes the tilt smooth.
        input.targetAngle = owner.headingControl.snapToGrid(curR, 1, 0.5f) - input.rotationOffset;
      }
    } else input.targetAngle = 0;
    // the first pointer not taken by the on-screen controls drives the hamster
    PointerState pointer = null;
    if (!owner.hud.consumes(device.firstPointer)) pointer = device.firstPointer;
    else if (!owner.hud.consumes(device.secondPointer)) pointer = device.secondPointer;
    input.pressed = pointer != null && pointer.isDown;
    input.wasPressed = pointer != null && pointer.wasDown;

    input.pointerPos.setZero();
    input.pointerStart.setZero();
    if (pointer != null) {
      // Both the current and start positions are turned from screen to world coordinates through
      // the world camera.
      GfxUtil.unproject(owner.world.camera.cam, pointer.pos, input.pointerPos);
      GfxUtil.unproject(owner.world.camera.cam, pointer.startPos, input.pointerStart);
    }
    aim.aim(input.pressed, input.pointerPos);

    input.moveInput.setZero();
    if (aim.enabled) {
      // An enabled aim helper replaces pointer and d-pad steering entirely.
      input.moveInput.set(aim.aimSteer);
    } else {
      if (pointer != null) setSteer(pointer.motion, input.moveInput);
      // Each held d-pad key adds 0.04 on its axis, so opposite keys cancel.
      if (device.keys.dpadLeft.down) input.moveInput.x -= 0.04f;
      if (device.keys.dpadRight.down) input.moveInput.x += 0.04f;
      if (device.keys.dpadDown.down) input.moveInput.y -= 0.04f;
      if (device.keys.dpadUp.down) input.moveInput.y += 0.04f;
    }

    input.ability = owner.world.hamster.targetSelector.currentMode;
    // Holding any ability button suppresses the targetSelector's ability. A release then selects
    // one. Cork is checked last, so it wins if several are released in the same frame.
    if (owner.hud.bombButton.fired || owner.hud.corkButton.fired || owner.hud.teleButton.fired) input.ability = null;
    // With the second bomb upgrade the super bomb is chosen; otherwise the plain bomb. Every
    // ability needs its big upgrade level above zero.
    if (owner.hud.bombButton.triggered && profile.bigBomb.level > 0) input.ability = profile.hasBombTwo() ? AiMode.S_BOMB : AiMode.BOMB;
    if (owner.hud.teleButton.triggered && profile.bigTele.level > 0) input.ability = AiMode.TELE;
    input.jet = owner.hud.jetButton.triggered && profile.bigJet.level > 0;
    input.scubaAirToAdd = 0;

    if (owner.hud.smallCorkButton.triggered && profile.bigScuba.level > 0) input.scubaAirToAdd = profile.smallScuba.value;
    if (owner.hud.corkButton.triggered && profile.bigCork.level > 0) input.ability = AiMode.CORK;

    // Fast mode doubles both the speed cap and the multiplier.
    input.maxSpeed = profile.fastMode ? 300 : 150;
    input.speedMult = profile.fastMode ? 2f : 1f;
  }

  private void setSteer(Vector2 tgtP, Vector2 res) {
    res.set(tgtP);
    // The pointer motion is clamped to the camera's steer limit.
    MathUtil.clampVector(res, owner.world.camera.getSteerLimit());
  }

}
