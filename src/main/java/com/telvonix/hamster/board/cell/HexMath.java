package com.telvonix.hamster.board.cell;

import com.telvonix.util.MathUtil;

/**
 * All calls share the one static pointFactory, so concurrent calls would write to the same point.
 */
public class HexMath {
  private final static HexPoint pointFactory = new HexPoint();

  /**
   * @param trackPos position along the edge
   * @param trackAngle angle in degrees
   */
  public static float computeForce(float trackPos, float trackAngle) {
    float a = wrapAngle(180 + trackAngle);
    // Folds a toward -30..30 by mirroring about ±30: 45 becomes 15 and -45 becomes -15.
    if (a > 30) a = 60 - a; else if (a < -29) a = -60 - a;
    // Outside 0..TRIANGLE_AREA the result is held at the end values.
    if (trackPos <= 0) return Edge.DOUBLE_THIRD * MathUtil.sin(a - 120);
    if (Edge.TRIANGLE_AREA <= trackPos) return Edge.DOUBLE_THIRD * MathUtil.sin(a + 120);
    float loMid = Edge.ROW_HEIGHT / MathUtil.cos(a);
    float midVal = Edge.DOUBLE_THIRD * MathUtil.sin(a);
    float loVal = Edge.DOUBLE_THIRD *  MathUtil.sin(a - 120);
    float midWidth = (midVal - loVal) * loMid/2;
    // Below midWidth the value rises from loVal toward midVal with the square root of the
    // fraction. A quarter of midWidth gives halfway.
    if (trackPos < midWidth) {
      return loVal + (midVal - loVal) * MathUtil.sqrt(trackPos / midWidth);
    }
    float hiVal = Edge.DOUBLE_THIRD *  MathUtil.sin(a + 120);
    float hiWidth = Edge.TRIANGLE_AREA - midWidth;
    // Above midWidth the curve mirrors the first part, reaching hiVal as trackPos nears
    // TRIANGLE_AREA.
    return hiVal - (hiVal -  midVal)*MathUtil.sqrt((Edge.TRIANGLE_AREA -trackPos) /hiWidth);

  }

  // wraps the angle into the range -59 .. 60 with a period of 120
  private static float wrapAngle(float a) {
    // Java's remainder keeps the sign of a. 200 becomes 80 and then -40, while -100 stays -100 and
    // then becomes 20.
    float toGo = a;
    toGo %= 120;
    if (toGo > 60) {
      toGo -= 120;
    } else if (toGo < -59) {
      toGo += 120;
    }
    return toGo;
  }

  public static HexPoint toHexPoint(float trackPos, float trackAngle) {
    float a = wrapAngle(180 + trackAngle);
    float d = trackPos;
    // Negative angles are mirrored by negating both angle and distance.
    if (a < 0) {
      a = -a;
      d = -d;
    }
    boolean flip = a > 30;
    if (flip) a = 60 - a;
    float hexHeight = Edge.DOUBLE_THIRD * MathUtil.sin(a);
    boolean upper = hexHeight < d;
    int sign = MathUtil.signOf(upper);
    float hexAngle = a + 120 * sign;
    float residual = d - Edge.DOUBLE_THIRD * MathUtil.sin(hexAngle);
    // The shared point is set to zero when sign * residual is zero or above.
    if (0 <= sign * residual) return pointFactory.set(0, 0);
    float aa = a - 90*sign;
    float bb = a - 30*sign;
    float start = Edge.DOUBLE_THIRD * MathUtil.cos(hexAngle);
    float x = start + residual * MathUtil.cos(aa)/MathUtil.sin(aa);
    float y = start + residual * MathUtil.cos(bb)/MathUtil.sin(bb);
    // A folded angle swaps the two results and negates both.
    return pointFactory.set(flip ? -y : x, flip ? -x : y);
  }

}
