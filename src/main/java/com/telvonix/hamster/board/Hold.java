package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

/**
 * door always picks PrismaticHold, whatever size is. Otherwise size 0 picks FixedHold and any
 * other size picks WheelPair.
 */
public class Hold {
  /**
   * TRIANGLE_AREA times 300 / 3 / 0.23, about 995.9.
   */
  public static final float density = Edge.TRIANGLE_AREA * 300.0f / 3.0f / 0.23f;
  public final Corner corner;
  public final Board board;
  public HoldStrategy strategy;
  public Object userData;

  public Hold(Corner corner, Board board, boolean door, int size, boolean weak) {
    this.corner = corner;
    this.board = board;
    if (door) {
      strategy = new PrismaticHold(this, density);
    } else if (size == 0) {
      strategy = new FixedHold(this, density, weak);
    } else {
      strategy = new WheelPair(this, density, size);
    }
  }

  public void update() {
    strategy.update();
  }

  /**
   * Only positive slack counts, so a FixedHold, with slack always 0, is never open.
   */
  public boolean isOpen() {
    return 0 < getSlack();
  }

  public float getSlack() {
    return strategy.getSlack();
  }

  public Vector2 getAnchorA() {
    return strategy.getAnchorA();
  }

  public Vector2 getAnchorB() {
    return strategy.getAnchorB();
  }

  public boolean isPrismatic() {
    return strategy instanceof PrismaticHold;
  }

  public PrismaticHold asPrismatic() {
    // Null for any other strategy.
    return strategy instanceof PrismaticHold ? (PrismaticHold) strategy : null;
  }

  public void detach() {
    strategy.detach();
  }

  public boolean isWeak() {
    return strategy.isWeak();
  }
}
