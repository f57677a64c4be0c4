/*
 * Holds a round on-screen button with up to two touch points: pointA is placed from origin and
 * pointB from target. Either the first pointer or a bound key can trigger it. update runs each
 * frame and recomputes pressing, fired and triggered from DeviceInfo and the key, playing the
 * press sound through listener when the button triggers. draw picks a sprite from the override,
 * selected and alternate flags and adds a glow pass. isPressed and isReleasedNow combine triggered
 * with selected, which callers set.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.sound.SoundManager;
import com.telvonix.util.MathUtil;

public class Marker {
  public static final Color ACTIVE_COLOR = new Color(0.64f, 0.7f, 1, 1);
  private static final Color WHITE = new Color(1, 1, 1, 1);

  public final Vector2 origin;
  public final Vector2 target;
  public final Vector2 pointB;
  public final float radius;
  public final TiledRegion defaultSprite;
  public final TiledRegion hoverSprite;
  public final TiledRegion overrideSprite;
  public final DeviceInfo input;
  public final KeyState key;
  public boolean pressing;
  public boolean fired;
  public boolean firedPrev;
  public boolean triggered;
  public boolean selected;
  public boolean alternate;
  public TiledRegion pressedSprite;
  public float pulseTimer;
  public final Vector2 pointA;
  public String label;
  public boolean enabled;
  /** False hides and disables the marker for good (the map's hidden toggle). */
  public boolean highlighted = true;
  public boolean invalid;
  public final SoundManager listener;
  public boolean interactive;

  public Marker(DeviceInfo input, Vector2 origin, Vector2 target, float radius, TiledRegion defaultSprite, TiledRegion hoverSprite, TiledRegion overrideSprite, boolean invalid, KeyState key, SoundManager listener) {
    pointA = new Vector2();
    pointB = new Vector2();
    enabled = true;
    interactive = true;
    this.origin = origin;
    this.target = target;
    this.input = input;
    this.radius = radius;
    this.defaultSprite = defaultSprite;
    this.hoverSprite = hoverSprite;
    this.overrideSprite = overrideSprite;
    this.invalid = invalid;
    this.key = key;
    this.listener = listener;
    label = "";
    // A null anchor disables its point with NaN; otherwise the point starts on the anchor with
    // zero offset and no angle.
    placePoint(false, origin == null ? null : Vector2.Zero, 0);
    placePoint(true, target == null ? null : Vector2.Zero, 0);
  }

  public void update(Vector2 mousePos, Vector2 selectDir, boolean pointerMode) {
    updateState(mousePos, selectDir, pointerMode);
    if (pulseTimer > 0) pulseTimer += 0.016666668f;
  }

  private void updateState(Vector2 mousePos, Vector2 selectDir, boolean pointerMode) {
    firedPrev = fired;
    fired = false;
    triggered = false;
    // This is reapplied on every update, so setting enabled to true again does not hold while
    // highlighted is false.
    if (!highlighted) enabled = false;
    boolean focused = pointerMode && enabled && interactive;
    // A fresh key press arms the marker only if it is focused. A fresh pointer press arms it only
    // if it is focused and within radius of a point. Any fresh press that fails these tests
    // disarms it.
    if (key != null && key.isJustPressed()) {
      pressing = focused;
    }

    if (input.firstPointer.justPressed()) {
      pressing = focused && touches(mousePos);
    }

    // While armed, an active key takes precedence: fired follows the key, and the marker triggers
    // on the key's release. Otherwise the pointer must be over a point. It triggers only if it was
    // fired on the previous update and is released now, so a pointer dragged off and released does
    // not count.
    if (pressing) {
      if (key != null && key.isActive()) {
        fired = key.down;
        if (key.isJustReleased()) {
          triggered = true;
          listener.playBtnPressed();
        }
      } else {
        boolean mousePressed = input.firstPointer.wasDown || input.firstPointer.isDown;
        if (mousePressed && touches(mousePos)) {
          fired = input.firstPointer.isDown;
          if (firedPrev && input.firstPointer.justReleased()) {
            triggered = true;
            listener.playBtnPressed();
          }
        }
      }
    }
  }

  private boolean touches(Vector2 mousePos) {
    return touchesPoint(pointA, mousePos) || touchesPoint(pointB, mousePos);
  }

  private boolean touchesPoint(Vector2 p, Vector2 mousePos) {
    // The check is strict, so a touch exactly radius away misses. A NaN point is rejected before
    // any distance is taken.
    return isValid(p) && mousePos.dst(p) < radius;
  }

  /**
   * toMax selects pointB from target, otherwise pointA from origin. A null offset disables
   * the point.
   */
  public void placePoint(boolean toMax, Vector2 offset, float angle) {
    Vector2 point = toMax ? pointB : pointA;
    if (offset == null) point.x = Float.NaN; else {
      Vector2 src = toMax ? target : origin;
      // The anchor itself is rotated about (0, 0) by angle degrees and then offset is added, so
      // with angle 0 the point is simply the anchor plus offset.
      MathUtil.rotateAround(src, angle, offset, point);
    }
  }

  public boolean isPressed() {
    return triggered && selected;
  }

  public boolean isReleasedNow() {
    return triggered && !selected;
  }

  private boolean isValid(Vector2 p) {
    return !Float.isNaN(p.x);
  }

  public void draw(SpriteBatch batch, boolean matchesDevice) {
    if (!enabled) return;
    TiledRegion current;
    if (overrideSprite != null) current = overrideSprite;
    else {
      if (selected) {
        current = alternate ? pressedSprite : hoverSprite;
      } else {
        current = defaultSprite;
      }
    }

    boolean active = matchesDevice && interactive;
    // Off-device or non-interactive markers without an override are tinted ACTIVE_COLOR and get no
    // glow pass, because the glow condition below is the exact opposite of tinted.
    boolean tinted = !active && overrideSprite == null;
    if (tinted) batch.setColor(ACTIVE_COLOR);
    drawSprite(batch, current);
    if (tinted) batch.setColor(Color.WHITE);

    if (active || overrideSprite != null) {
      if (pulseTimer > 0 || fired) {
        // The glow pass redraws the sprite with GfxUtils' blend mode on. It uses alpha 0.6 while
        // the marker is held and fadeFor while pulsing, and it writes into the shared static
        // WHITE.
        WHITE.a = fired ? 0.6f : fadeFor(pulseTimer);
        batch.setColor(WHITE);
        GfxUtils.setBlendMode(batch, true);
        drawSprite(batch, current);
        batch.setColor(Color.WHITE);
        GfxUtils.setBlendMode(batch, false);
      }
    }
  }

  public static float fadeFor(float pulseTimer) {
    // The pulse has alpha 0.4 at time 0. It falls to 0 when the sine peaks near 0.76 s and is back
    // to 0.4 near 1.52 s; update advances pulseTimer by 1/60 s per tick once it is above 0.
    return (1 - MathUtil.abs(MathUtil.sinOfTurn(pulseTimer, 0.33f))) * 0.4f;
  }

  public void drawSprite(SpriteBatch batch, TiledRegion sprite) {
    float defScale = getSize();
    if (isValid(pointA)) sprite.draw(batch, pointA, defScale, 0);
    if (isValid(pointB)) sprite.draw(batch, pointB, defScale, 0);
  }

  public float getSize() {
    // The sprite is drawn slightly under the diameter, so radius 1 gives 1.96.
    return 2 * radius - 0.04f;
  }

  public void drawLabel(SpriteBatch batch, BitmapFont font) {
    if (!enabled) return;

    float diff = getSize() / 2;
    float labelScale = 0.65f;
    // signOf(false) is -1, so the label sits below the point: with radius 1, diff is -0.98 × 0.65
    // ≈ -0.64.
    diff *= labelScale * MathUtil.signOf(invalid);
    if (invalid) throw new AssertionError();

    if (isValid(pointA)) GfxUtils.drawText(batch, font, label, pointA.x, pointA.y + diff, radius * 2, 1, null);
    if (isValid(pointB)) GfxUtils.drawText(batch, font, label, pointB.x, pointB.y + diff, radius * 2, 1, null);
  }

}
