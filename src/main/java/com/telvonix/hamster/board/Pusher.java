/*
 * Moves travel between the pieces on two edges, taken from the setup's startNode and endNode, once
 * per Board.tick. update places a contact point on each edge facing the other, orders them by y,
 * and weighs their load difference against a gravity term that grows with the height gap. Whole
 * units move from the mover's piece to the other's, with fractions kept in travel. When no unit is
 * due but the upper point is not below its axle and the lower one is, carry builds up and pairs of
 * parts are emitted instead.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;
import com.telvonix.util.SharedVector;

/**
 * Shifts travel between the pieces on edgeA and edgeB according to their load difference and emits
 * contacts. Both edges need a piece, because update dereferences piece.
 */
public class Pusher {
  public final Edge edgeA;
  public final Edge edgeB;
  public final Vector2 pointA = new Vector2();
  public final Vector2 pointB = new Vector2();
  public final Board board;
  private float travel;
  private float carry;
  private static final SharedVector vectorPool = new SharedVector();

  public Pusher(Board board, Edge edgeA, Edge edgeB) {
    this.board = board;
    this.edgeA = edgeA;
    this.edgeB = edgeB;
  }

  public static Pusher create(Board board, BoardSetup setup) {
    if (setup.startNode == null) return null;
    Edge edgeA = setup.findPiece(board, setup.startNode);
    Edge edgeB = setup.findPiece(board, setup.endNode);
    return new Pusher(board, edgeA, edgeB);
  }

  public void update() {
    computeOffset(this.pointA, this.edgeA, this.edgeB);
    computeOffset(this.pointB, this.edgeB, this.edgeA);
    // The edge whose point has the smaller y is treated as top; equal y picks edgeB.
    Edge top = this.pointA.y < this.pointB.y ? this.edgeA : this.edgeB;
    Edge bottom = top == this.edgeB ? this.edgeA : this.edgeB;
    Vector2 topPoint = top == this.edgeA ? this.pointA : this.pointB;
    Vector2 bottomPoint = bottom == this.edgeA ? this.pointA : this.pointB;
    float topLoad = top.piece.getLoad(topPoint);
    float bottomLoad = bottom.piece.getLoad(bottomPoint);
    boolean topBelowPivot = top.piece.isBelowAxle(topPoint);
    boolean bottomBelowPivot = bottom.piece.isBelowAxle(bottomPoint);

    float height = bottomPoint.y - topPoint.y;
    boolean forward = !topBelowPivot && bottomBelowPivot;
    float extraForce = topLoad - bottomLoad;
    float maxGravity = 0.7901234f * height;
    // Example: a height of 2 gives maxGravity of about 1.58. With loads 3 and 1 the extra force is
    // 2, and if bottom is below its axle the net force is about 0.42, so top moves.
    float gravityForce = bottomBelowPivot ? maxGravity : (topBelowPivot ? MathUtil.clamp(extraForce, 0.0f, maxGravity) : 0.0f);
    float netForce = extraForce - gravityForce;
    // A zero or negative net force makes the bottom edge the mover.
    Edge mover = netForce > 0.0f ? top : bottom;
    Edge other = mover == this.edgeB ? this.edgeA : this.edgeB;
    Vector2 otherPoint = other == this.edgeA ? this.pointA : this.pointB;
    boolean moverBelowPivot = mover == top ? topBelowPivot : bottomBelowPivot;
    boolean otherBelowPivot = other == top ? topBelowPivot : bottomBelowPivot;
    float distance = MathUtil.abs(Edge.TRIANGLE_AREA * netForce / 2.0f);
    float a = 0.7f / 0.012656251f * PhysicsConsts.timeStep;
    // a caps how much travel can accrue per tick, and distances under 1 move nothing.
    if (1.0f <= distance) {
      this.travel += a < distance ? a : distance;
      // Only the whole part of travel moves; the fraction stays for later ticks.
      int delta = (int) this.travel;
      if (1 <= delta) {
        this.travel -= delta;
        mover.piece.addTravel(moverBelowPivot, -delta, 0.0f);
        other.piece.addTravel(otherBelowPivot, delta, mover.piece.poison);
        // Parts are emitted, one per unit, only when the two points lie on opposite sides of their
        // axles.
        if (moverBelowPivot != otherBelowPivot) {
          for (int i = 0; i < delta; ++i) {
            this.push(moverBelowPivot, otherPoint, mover.piece.poison);
          }
        }
      }
    } else if (forward) {
      this.carry += a;
      int count = (int) this.carry;
      // Example: carry 3.4 gives a count of 3, carry drops to 0.4 and one pair is emitted, so the
      // odd unit is dropped.
      if (2 <= count) {
        this.carry -= count;
        for (int i = 0; i < count / 2; ++i) {
          this.push(true, topPoint, bottom.piece.poison);
          this.push(false, bottomPoint, 0.0f);
        }
      }
    }
  }

  private void push(boolean forward, Vector2 pos, float poison) {
    Vector2 partPos = vectorPool.borrow(pos);
    // The borrowed vector gets random jitter of up to 0.15 on each axis and is released after
    // addPart.
    partPos.x += MathUtils.random(-0.15f, 0.15f);
    partPos.y += MathUtils.random(-0.15f, 0.15f);
    board.game.parts.addPart(forward, partPos, Vector2.Zero, poison);
    vectorPool.release();
  }

  private void computeOffset(Vector2 out, Edge base, Edge target) {
    Vector2 mainPos = base.getPosition();
    out.set(target.getPosition());
    out.sub(mainPos);
    // The point sits THIRD_ROW - 0.25 from the base edge's position, along the line toward the
    // target edge.
    out.setLength(Edge.THIRD_ROW - 0.25f);
    out.add(mainPos);
  }
}
