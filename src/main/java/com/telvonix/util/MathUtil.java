/*
 * Provides float math helpers in degrees for the game's vectors and angles, most of them thin
 * wrappers over libGDX MathUtils. angleBetween borrows the single static SharedVector and releases
 * it before returning, so no other borrower may hold it during the call. formatTime builds its
 * text in one static StringBuilder and empties it afterwards, so both share static scratch state
 * between calls.
 */
package com.telvonix.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.StringBuilder;

public class MathUtil {
  private static final SharedVector vectorPool = new SharedVector();

  public static final float SQRT_2 = sqrt(2);
  public static final float SIN_60 = sin(60);

  private static final StringBuilder stringBuilder = new StringBuilder();

  public static float sqrt(float f) {
    return (float) Math.sqrt(f);
  }

  public static int signOf(boolean b) {
    return b ? 1 : -1;
  }

  public static float abs(float f) {
    return f < 0 ? -f : f;
  }

  /**
   * Because % keeps the sign of val, 190 gives -170, -200 gives 160, and 540 gives 180.
   */
  public static float normalizeAngle(float val) {
    val %= 360;
    if (180 < val) val -= 360; else if (val < -179) val += 360;
    return val;
  }

  public static float cos(float deg) {
    return MathUtils.cosDeg(deg);
  }

  public static float sin(float deg) {
    return MathUtils.sinDeg(deg);
  }

  /**
   * turnDur is in turns per unit of time: time 0.5 with turnDur 1 is sin(180), which is 0.
   */
  public static float sinOfTurn(float time, float turnDur) {
    return sin(360 * time * turnDur);
  }

  public static void rotate(Vector2 v, float deg, boolean normalized) {
    if (normalized) {
      v.rotate(deg);
    } else {
      final float cos = cos(deg), sin = sin(deg);
      final float x = v.x * cos - v.y * sin;
      final float y = v.x * sin + v.y * cos;
      v.x = x;
      v.y = y;
    }
  }

  public static void rotate(Vector2 v, float deg) {
    rotate(v, deg, false);
  }

  public static float angleBetween(Vector2 from, Vector2 to) {
    return angleBetween(from, to, false);
  }

  public static float angleBetween(Vector2 from, Vector2 to, boolean normalized) {
    final Vector2 rel = vectorPool.borrow(to);
    rel.sub(from);
    final float v = angleOf(rel, normalized);
    vectorPool.release();
    return v;
  }

  public static float angleOf(Vector2 v, boolean normalized) {
    // The atan2 branch returns degrees in (-180, 180], while libGDX Vector2.angle returns degrees
    // in [0, 360).
    return normalized ? v.angle() : MathUtils.atan2(v.y, v.x) * MathUtils.radDeg;
  }

  public static float angleOf(Vector2 v) {
    return angleOf(v, false);
  }

  public static Vector2 rotateAround(Vector2 p, float angle, Vector2 origin) {
    return rotateAround(p, angle, origin, p);
  }

  /**
   * p is rotated about (0, 0) and then translated by origin, so origin acts as an offset rather
   * than a pivot. The three-argument form writes the result back into p.
   */
  public static Vector2 rotateAround(Vector2 p, float angle, Vector2 origin, Vector2 res) {
    res.set(p);
    rotate(res, angle, false);
    res.add(origin);
    return res;
  }

  /**
   * This reverses rotateAround's steps in the opposite order: it subtracts origin first and then
   * rotates back by -angle.
   */
  public static Vector2 rotateInverse(Vector2 p, float angle, Vector2 origin, Vector2 res) {
    res.set(p);
    res.sub(origin);
    rotate(res, -angle);
    return res;
  }

  public static float toRadians(float angdeg) {
    return MathUtils.degRad * angdeg;
  }

  public static float max(float a, float b) {
    return a < b ? b : a;
  }

  public static int maxInt(int a, int b) {
    return a >= b ? a : b;
  }

  public static float min(float a, float b) {
    return a < b ? a : b;
  }

  public static float circleArea(float r) {
    return r * r * MathUtils.PI;
  }

  public static float clamp(float x, float lo, float hi) {
    if (x < lo) x = lo; else
    if (hi < x) x = hi;
    return x;
  }

  public static int clampInt(int x, int lo, int hi) {
    if (x < lo) x = lo; else
    if (hi < x) x = hi;
    return x;
  }

  public static void clampVector(Vector2 pos, Vector2 min, Vector2 max) {
    pos.x = clamp(pos.x, min.x, max.x);
    pos.y = clamp(pos.y, min.y, max.y);
  }

  /**
   * Clamps each component to [-limit, limit], like the steering keys, which push each axis
   * separately.
   */
  public static void clampVector(Vector2 pos, float limit) {
    pos.x = clamp(pos.x, -limit, limit);
    pos.y = clamp(pos.y, -limit, limit);
  }

  public static void orderByY(Vector2 p1, Vector2 p2) {
    if (p1.y <= p2.y) return;
    final float x1 = p1.x, y1 = p1.y;
    p1.set(p2);
    p2.set(x1, y1);
  }

  /**
   * Moving from (0, 0) toward (3, 4) with dist 2 gives (1.2, 1.6). When the remaining gap is under
   * dist, the position lands exactly on orientation.
   */
  public static void moveTowards(Vector2 pos, Vector2 orientation, float dist) {
    final float dx = orientation.x - pos.x, dy = orientation.y - pos.y;
    final float mag = sqrt(dx * dx + dy * dy);
    if (mag < dist) pos.set(orientation); else {
      final float mult = dist / mag;
      pos.x += dx * mult;
      pos.y += dy * mult;
    }
  }

  public static float approach(float val, float target, float delta) {
    final float left = target - val;
    // approach(0, 1, 0.3) gives 0.3. From 0.9 the gap of 0.1 is under delta, so it snaps to 1.
    return abs(left) < delta ? target : val + signOf(left > 0) * delta;
  }

  // in deg
  public static float approachAngle(float val, float target, float delta) {
    // The wrapped difference makes it turn the short way: 170 toward -170 steps upward past 180.
    // The result itself is not wrapped.
    final float left = normalizeAngle(target - val);
    return abs(left) < delta ? target : val + signOf(left > 0) * delta;
  }

  public static float averageAngle(float a1, float a2, int weight2) {
    // The average is taken on the unit circle, so averageAngle(350, 10, 1) gives 0 rather than
    // 180.
    float y = sin(a1) + weight2 * sin(a2);
    float x = cos(a1) + weight2 * cos(a2);
    return MathUtils.atan2(y, x) * MathUtils.radDeg;
  }

  public static String formatTime(int seconds) {
    // formatTime(125) gives "2:05"; the seconds are zero-padded but the minutes are not.
    int mins = seconds / 60;
    seconds -= mins * 60;
    stringBuilder.append(mins).append(":");
    if (seconds < 10) stringBuilder.append("0");
    stringBuilder.append(seconds);
    final String res = stringBuilder.toString();
    stringBuilder.setLength(0);
    return res;
  }
}
