/*
 * Checks MathUtil's angle folding, shortest-way angle stepping, rotation with its inverse, and
 * minute:second time text against fixed values, comparing floats within 1e-4.
 */
package com.telvonix.util;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import org.junit.Test;

public class MathUtilTest {
  @Test
  public void normalizeAngleFoldsIntoOneTurn() {
    assertEquals(10, MathUtil.normalizeAngle(370), 1e-4);
    // 270 folds to -90 and -270 to 90, while 180 is kept as 180 rather than turned into -180.
    assertEquals(-90, MathUtil.normalizeAngle(270), 1e-4);
    assertEquals(90, MathUtil.normalizeAngle(-270), 1e-4);
    assertEquals(180, MathUtil.normalizeAngle(180), 1e-4);
  }

  @Test
  public void approachAngleTakesTheShorterWay() {
    // From 170 toward -170 the short way crosses 180: a step of 5 lands on 175, and a step of 30
    // would overshoot, so it stops at -170.
    assertEquals(175, MathUtil.approachAngle(170, -170, 5), 1e-4);
    assertEquals(-170, MathUtil.approachAngle(170, -170, 30), 1e-4);
  }

  @Test
  public void rotateAroundAndInverseRoundTrip() {
    // The offset (1,0) turned 90 degrees is (0,1), and adding (5,5) gives (5,6); rotateInverse
    // then undoes both steps.
    Vector2 p = MathUtil.rotateAround(new Vector2(1, 0), 90, new Vector2(5, 5));
    assertEquals(5, p.x, 1e-4);
    assertEquals(6, p.y, 1e-4);
    Vector2 back = MathUtil.rotateInverse(p, 90, new Vector2(5, 5), new Vector2());
    assertEquals(1, back.x, 1e-4);
    assertEquals(0, back.y, 1e-4);
  }

  @Test
  public void formatTimePadsSecondsAndResetsTheBuilder() {
    // 125 seconds is 2 minutes and 5, padded to two digits; three calls in a row show no text
    // carries over between calls.
    assertEquals("2:05", MathUtil.formatTime(125));
    assertEquals("0:59", MathUtil.formatTime(59));
    assertEquals("10:00", MathUtil.formatTime(600));
  }
}
