package com.telvonix.hamster.hud;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import com.telvonix.util.MathUtil;

public class WheelWidget {
  public final Hud hud;
  public final Vector2 pos;
  public final TiledRegion ring;
  public PointerState hovered;
  public float angle;

  public WheelWidget(Hud hud) {
    this.hud = hud;
    Vector2 ss = hud.scene.app.device.unitSize;
    float w = ss.x;
    float bottom = -ss.y / 2;
    float dist = 0.4f;
    float sizeMarginY = 0.02f;
    float y = bottom + hud.bombButton.radius * 2 + sizeMarginY + dist;
    // A y above -w/2 is pulled halfway toward it. Example: w 2 and y -0.6 give middleY -1 and a
    // new y of -0.8.
    if (-w / 2 < y) {
      float middleY = -w / 2;
      y = 0.5f * y + 0.5f * middleY;
    }
    ring = hud.scene.app.imageLoader.getRegion("ui/scene/bWheel");
    float aimY = y - 0.2f;
    pos = new Vector2(0, aimY);
  }

  /**
   * Only pos.x and angle are reset. pos.y stays as set in the constructor.
   */
  public void reset() {
    pos.x = 0;
    angle = 0;
  }

  public void steerWheel(Vector2 lStart, Vector2 rStart, Vector2 rPos, boolean turning) {
    hovered = null;
    updateHover(lStart, rStart, rPos, turning);
    if (hovered == null) {
      // With no pointer on the wheel, pos.x eases back to 0 in steps of 0.0267.
      pos.x = MathUtil.approach(pos.x, 0, 0.02666667f);
    }
  }

  public void updateHover(Vector2 lStart, Vector2 rStart, Vector2 rPos, boolean turning) {
    DeviceInfo di = hud.scene.app.device;
    // Input is read only when settings are enabled and the board may be turned.
    if (!hud.scene.app.profile.wheelEnabled || !turning) return;

    int keyK = 0;
    if (di.keys.keyX.down) keyK++;
    if (di.keys.keyZ.down) keyK--;
    if (keyK != 0) {
      // Each held key turns 0.5 per call. Holding both keys cancels out.
      angle += keyK * 0.5f;
      angle = MathUtil.normalizeAngle(angle);
    }


    // The first pointer, tested against rStart, wins. The second, tested against rPos, is checked
    // only if the first misses.
    hovered = pick(di.firstPointer, rStart);
    if (hovered == null) hovered = pick(di.secondPointer, rPos);
    if (hovered != null) {
      pos.x = pos.x + hovered.motion.x;
      float max = 0.2f;
      pos.x = MathUtil.clamp(pos.x, -max, max);
      // Turn rate is proportional to the clamped offset: pos.x at 0.2 adds 0.5 per call, at -0.1
      // subtracts 0.25.
      angle += pos.x / max * 0.5f;
      angle = MathUtil.normalizeAngle(angle);
    }
  }

  private PointerState pick(PointerState p, Vector2 startPos) {
    // Hits only a pressed pointer within 0.2 of the wheel in y and within 0.4 of 0 in x.
    if (!p.pressed) return null;
    float distLimit = 0.2f;
    float yDist = MathUtil.abs(startPos.y - pos.y);
    if (distLimit < yDist) return null;
    float lim2 = 0.4f;
    float xDist = MathUtil.abs(startPos.x);
    if (lim2 < xDist) return null;
    return p;
  }

  public void setAngle(float ha) {
    angle = ha;
  }

  public void drawWheel(boolean turning) {
    if (!hud.scene.app.profile.wheelEnabled || !LevelBuilder.canRotate(hud.scene.level, hud.scene.world.time)) return;
    // While the board may not be turned the ring gets the active colour and is flushed. A hovered
    // ring is drawn a second time lit.
    if (!turning) hud.setTint(Marker.ACTIVE_COLOR);
    hud.draw(ring, pos, 0.4f, 0);
    if (!turning) hud.flush();
    if (hovered != null) {
      hud.setLit(true);
      hud.draw(ring, pos, 0.4f, 0);
      hud.setLit(false);
    }
  }
}
