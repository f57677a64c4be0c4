package com.telvonix.hamster.board;

import com.badlogic.gdx.math.h;

/**
 * Built from two sides, the right one mirrored. update must run before getHeightAt so the slope is
 * current.
 */
public class Axle {
  public final AxleSide leftSide;
  public final AxleSide rightSide;
  private float slope;
  public float centerHeight;

  public Axle(Wheel wheel) {
    leftSide = new AxleSide(wheel, false);
    rightSide = new AxleSide(wheel, true);
  }
  
  public void update() {
    leftSide.step();
    rightSide.step();
    h pos1 = leftSide.getTarget();
    h pos2 = rightSide.getTarget();
    float dx = pos2.d - pos1.d;
    // A zero dx gives slope 0, so getHeightAt returns the left e. The centre is the mean: 2 and 4
    // give 3.
    slope = dx == 0 ? 0 : (pos2.e-pos1.e)/dx;
    centerHeight = pos1.e/2+pos2.e/2;
  }

  public float getHeightAt(h pos) {
    h pos1 = leftSide.getTarget();
    float dx = pos.d - pos1.d;
    return pos1.e + slope * dx;
  }

  public AxleSide getSide(boolean left) { return left ? leftSide : rightSide; }
}
