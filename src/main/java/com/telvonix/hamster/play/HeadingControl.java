/*
 * Tracks the player's heading angle in degrees, updated once per frame. The accelerometer drives
 * it when the device has one, and keys drive it otherwise. InputController reads angle and calls
 * snapToGrid to turn the board.
 */
package com.telvonix.hamster.play;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.util.MathUtil;

public class HeadingControl {
  public float angle;
  public float targetAngle;
  public final Vector2 direction = new Vector2();
  private static final Vector2 tmp = new Vector2();
  public final DeviceInfo device;

  public HeadingControl(DeviceInfo device) {
    this.device = device;
  }

  public void update() {
    float na = angle;
    if (device.hasAccelerometer) {
      // When the z component of gravity is 8.5 or larger, na stays at the previous angle and the
      // heading does not change.
      if (MathUtil.abs(device.gravityZ) < 8.5f) {
        // smooth the sensed gravity, then turn it into a heading angle
        direction.lerp(device.gravity, 0.2f);
        tmp.set(direction.x, -direction.y);
        na = MathUtil.angleOf(tmp, true) + 90;
      }
    } else {
      readKeys();
      na = targetAngle;
    }
    angle = MathUtil.normalizeAngle(na);
  }

  public void readKeys() {
    boolean right = device.keys.keyX.down;
    // X alone adds one degree per frame and Z alone subtracts one. Both or neither held cancel
    // out. The direction keys that follow set an absolute heading, and the last one held wins.
    if (right != device.keys.keyZ.down) targetAngle += MathUtil.signOf(right);
    if (device.keys.keyK.down) targetAngle = 180;
    if (device.keys.keyI.down) targetAngle = 0;
    if (device.keys.keyL.down) targetAngle = 90;
    if (device.keys.keyJ.down) targetAngle = -90;
  }

  public float snapToGrid(float rawAngle, int gp, float snapTouch) {
    float halfGp = gp * 0.5f;
    // Truncation rounds toward zero, so negatives need the correction below. For gp = 30, raw 44
    // gives (int) 59 / 30 * 30 = 30, and raw -20 gives 0, corrected to -30 because -20 < -15.
    int closestGridAngle = (((int) (rawAngle + halfGp)) / gp) * gp;
    if (rawAngle < -halfGp) closestGridAngle -= gp;
    float currAng = angle;
    float snapDist = gp * 0.7f;
    // When the current angle is within 0.7 × gp of that grid angle, the result approaches the grid
    // angle instead of the current one.
    if (MathUtil.abs(MathUtil.normalizeAngle(angle - closestGridAngle)) < snapDist) {
      if (rawAngle == closestGridAngle) return rawAngle;
      currAng = closestGridAngle;
    }
    return MathUtil.normalizeAngle(MathUtil.approachAngle(rawAngle, currAng, snapTouch));
  }

  public void reset() {
    angle = 0;
    targetAngle = 0;
  }
}
