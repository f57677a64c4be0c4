/*
 * Tracks HUD markers and the two pivots they are placed on. Each update first recomputes the tilt
 * and both pivots, then eases queued markers vertically, places each marker's two points on the
 * pivots at the given angle, and passes touches to the marker. setMarkerHidden queues a marker for
 * that easing only when its hidden state changes.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.util.MathUtil;

/**
 * Keeps the HUD markers and two pivots. The pivots tilt with the angle and the sign of rowY.
 * Markers in movingMarkers are eased toward their place (below the screen while hidden) each
 * update.
 */
public class SteeringSystem {
  public final Array markers = new Array();
  public final ObjectSet movingMarkers = new ObjectSet();
  public final ObjectSet hiddenMarkers = new ObjectSet();
  public final Vector2 leftPivot = new Vector2();
  public final Vector2 rightPivot = new Vector2();
  private final DeviceInfo device;
  public final float inertia;
  private final float baseTilt;
  public float currentTilt;
  private final float rowY;


  public SteeringSystem(DeviceInfo deviceInfo, float rowY, float drag, float inertia) {
    device = deviceInfo;
    this.rowY = rowY;
    baseTilt = 0f * drag;
    this.inertia = inertia;
  }

  public Marker createMarker(DeviceInfo di, float markerRadius, float height, TiledRegion tiledRegion, TiledRegion tiledRegionHover, TiledRegion tiledRegionHold, boolean small, KeyState holdKeyState, float shrink, float carWidth, SoundManager soundManager) {
    float size = 0.5f + height;
    float pullK = 2;
    // For example, height 0.5, shrink 1 and carWidth 0.1 give size 1 and carK 2.1, so offset is
    // (2.1, 0) and maxOffset is (-2.1, 0).
    float carK = size * shrink * pullK + carWidth;
    Vector2 offset = new Vector2(carK, 0);
    Vector2 maxOffset = new Vector2(-carK, 0);
    Marker res = new Marker(di, offset, maxOffset, markerRadius, tiledRegion, tiledRegionHover, tiledRegionHold, small, holdKeyState, soundManager);
    markers.add(res);
    // A marker with no normal region is still listed but made non-interactive.
    if (tiledRegion == null) res.interactive = false;
    return res;
  }

  public void setMarkerHidden(Marker marker, boolean hidden) {
    boolean wasHidden = hiddenMarkers.contains(marker);
    // A call with the current state returns early, so the marker is not queued again.
    if (hidden == wasHidden) return;
    movingMarkers.add(marker);
    if (hidden) {
      hiddenMarkers.add(marker);
    } else {
      hiddenMarkers.remove(marker);
    }
  }

  public void update(boolean narrating, float angle, Vector2 touchStartLeft, Vector2 touchStartRight, boolean oneTouch) {
    updateTilt(narrating, angle);
    for (Marker m : (Iterable<Marker>) markers) {
      if (movingMarkers.contains(m)) {
        boolean hidden = this.hiddenMarkers.contains(m);
        float wheelMoveDist = device.unitSize.y / 2;
        float offsetX = wheelMoveDist + m.radius * 1.5f;
        // For example, unitSize.y 4, radius 0.2 and rowY 1 give offsetX 2.3 and shift 1.3. Origin
        // eases toward 1.3 and target toward -1.3 by at most 0.2 per update.
        float shift = offsetX * MathUtil.signOf(rowY > 0) - rowY;
        // Markers not hidden ease back to 0. A marker stays in movingMarkers until origin.y
        // equals shift exactly.
        if (!hidden) shift = 0;
        m.origin.y = MathUtil.approach(m.origin.y, shift, 0.2f);
        m.target.y = MathUtil.approach(m.target.y, -shift, 0.2f);
        if (m.origin.y == shift) movingMarkers.remove(m);
      }
      // The pivots used here were just set by updateTilt at the top of update.
      m.placePoint(false, leftPivot, angle);
      m.placePoint(true, rightPivot, angle);
      m.update(touchStartLeft, touchStartRight, oneTouch);
    }
  }

  public void updateTilt(boolean narrating, float angle) {
    float unitAngle = device.unitSize.x;
    // The tilt side flips when angle and rowY have opposite signs.
    boolean rightDir = (angle > 0) == (rowY > 0);
    float tilt;
    if (narrating) {
      // While narrating, the target tilt is half the unit width (plus baseTilt) on the chosen
      // side.
      float basicTilt = (baseTilt + unitAngle) / 2;
      tilt = MathUtil.signOf(rightDir) * basicTilt;
    } else {
      // Angles under 90 degrees in magnitude ease the tilt back to zero.
      if (MathUtil.abs(angle) < 90) {
        tilt = 0;
      } else {
        tilt = MathUtil.signOf(rightDir) * unitAngle;
        // When the target side flips, currentTilt jumps straight to it instead of easing through
        // zero.
        if (currentTilt != 0 && (currentTilt > 0) != (tilt > 0)) {
          currentTilt = tilt;
        }
      }
    }
    currentTilt = MathUtil.approach(currentTilt, tilt, 0.2f);
    leftPivot.set(currentTilt, rowY);
    MathUtil.rotate(leftPivot, angle);

    float rightTilt = MathUtil.signOf(currentTilt > 0) * unitAngle;
    // The right pivot takes the rest of a full-width tilt on the same side: unitAngle 2 and
    // currentTilt 0.5 give rightPivot x 1.5.
    float tiltDiff = rightTilt - currentTilt;
    rightPivot.set(tiltDiff, -rowY);
    MathUtil.rotate(rightPivot, angle);
  }
}
