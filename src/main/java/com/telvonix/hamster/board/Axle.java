package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;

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
    Vector2 pos1 = leftSide.getTarget();
    Vector2 pos2 = rightSide.getTarget();
    float dx = pos2.x - pos1.x;
    // A zero dx gives slope 0, so getHeightAt returns the left y. The centre is the mean: 2 and 4
    // give 3.
    slope = dx == 0 ? 0 : (pos2.y-pos1.y)/dx;
    centerHeight = pos1.y/2+pos2.y/2;
  }

  public float getHeightAt(Vector2 pos) {
    Vector2 pos1 = leftSide.getTarget();
    float dx = pos.x - pos1.x;
    return pos1.y + slope * dx;
  }

  public AxleSide getSide(boolean left) { return left ? leftSide : rightSide; }
}
