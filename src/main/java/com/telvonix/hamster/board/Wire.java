/*
 * Finds how far the underwater region reaches along the line between the centres of a corner's two
 * cells. solve sets upright from the corner angle and the piece test, chooses which centre is the
 * end, and stores the boundary point and progress, reporting a partial reach to terrain.onHit.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.util.SharedVector;

public class Wire {
  private static final SharedVector startPool = new SharedVector();
  private static final SharedVector endPool = new SharedVector();
  private static final SharedVector midPool = new SharedVector();
  private static final SharedVector spare = new SharedVector();

  public final Corner corner;
  public final Board board;
  public boolean upright;
  public Vector2 solution = new Vector2();
  public float progress;

  public Wire(Corner corner, Board board) {
    this.corner = corner;
    this.board = board;
  }

  public void solve() {
    float angle = corner.getAngle();
    this.upright = false;
    // At exactly ±90 upright stays false; otherwise it is true when the piece test and the angle
    // side agree, for example angle 30 with a piece on the left edge.
    if (angle != -90.0f && angle != 90.0f) {
      boolean sideA = this.board.hasPiece(this.corner.getEdge(false));
      boolean sideB = -90.0f < angle && angle < 90.0f;
      this.upright = sideA == sideB;
    }
    Vector2 start = this.corner.cell.getCenter();
    Vector2 end = this.corner.getAngleCell().getCenter();
    if (!(angle < 0.0f)) {
      Vector2 tmp = start;
      start = end;
      end = tmp;
    }
    if (!this.isFree(end)) {
      this.solution.set(end);
      this.progress = 0.0f;
    } else if (this.isFree(start)) {
      this.solution.set(start);
      this.progress = 1.0f;
    } else {
      // bisect between the free end and the blocked start
      Vector2 solStart = startPool.borrow(end);
      Vector2 solEnd = endPool.borrow(start);
      Vector2 mid = midPool.borrow();
      // Five halvings narrow the interval to 1/32 of the centre distance.
      for (int i = 0; i < 5; ++i) {
        mid.set(solStart).lerp(solEnd, 0.5f);
        if (this.isFree(mid)) {
          solStart.set(mid);
          continue;
        }
        solEnd.set(mid);
      }
      solStart.lerp(solEnd, 0.5f);
      this.solution.set(solStart);
      // Example: a solution 1.15 from end gives a progress of 0.5.
      this.progress = this.solution.dst(end) / 2.3f;
      this.board.game.terrain.onHit(solStart, solEnd);
      startPool.release();
      endPool.release();
      midPool.release();
    }
  }

  private boolean isFree(Vector2 v) {
    return this.board.game.terrain.isUnderWater(v);
  }
}
