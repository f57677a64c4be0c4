/*
 * Coordinates the two partnered Arms at one corner. update reads the wire and the Hold, builds the
 * posA–posB span from hold anchors or cell centres, runs each arm's pull and clamp, then derives
 * the reach offsets. tryGrab routes projections to one arm. adjustArms lays or shifts steps, and
 * constrainArms moves wheel travel by the arms' reach difference. The static SharedVector pools
 * are shared with Arm, and every borrow is paired with a release.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;
import com.telvonix.hamster.board.cell.Cell;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.Projection;
import com.telvonix.hamster.world.parts.PartsManager;
import com.telvonix.util.MathUtil;
import com.telvonix.util.SharedVector;

public class ArmController {
  /**
   * About 0.1949, the row height divided by sin 60.
   */
  public static final float unitScale = 0.16875f / MathUtil.SIN_60;

  /**
   * Zero or negative stretch gives no force. 0.084375 is half of 0.16875, so a stretch of
   * 0.0421875 gives 5 times the part mass.
   */
  public static float computeForce(float stretch, boolean isLeftArm) {
    if (stretch <= 0) return 0;
    return PartsManager.getPartMass(isLeftArm) * (10 * stretch) / 0.084375f;
  }

  public static int toSteps(float dist) {
    // About 20 steps per unit of distance, truncated toward zero.
    return dist <= 0 ? 0 : (int) (118.51851f * dist * 0.16875f);
  }

  public final Corner corner;
  public final Board board;
  public final Arm leftArm;
  public final Arm rightArm;
  /**
   * Span ends. clampBetween assumes posA.y is not above posB.y once update has ordered them.
   */
  public final Vector2 posA = new Vector2();
  public final Vector2 posB = new Vector2();
  /**
   * Distances of the span ends from the cell centre, tested in Arm.isInReach.
   */
  public float offsetA;
  public float offsetB;
  Wire wire;

  public ArmController(Corner corner, Board board) {
    this.corner = corner;
    this.board = board;
    leftArm = new Arm(this, false);
    rightArm = new Arm(this, true);
    leftArm.partner = rightArm;
    rightArm.partner = leftArm;
  }

  /**
   * Both arms must be reset and wire read before updateState, because updateState reads wire when
   * an arm has no wheel.
   */
  public void update() {
    leftArm.reset();
    rightArm.reset();
    wire = board.wireOf(corner);
    leftArm.updateState();
    rightArm.updateState();

    Hold hold = board.itemOf(corner);
    Vector2 originPos = corner.cell.getCenter();
    if (hold != null) {
      // A closed hold returns before pullStep, leaving both arms in their reset state and posA and
      // posB unchanged from earlier.
      if (!hold.isOpen()) return;
      posA.set(hold.getAnchorA());
      posB.set(hold.getAnchorB());
    } else {
      Vector2 otherCenter = corner.getAngleCell().getCenter();
      // About 0.0502. Each end is pulled in by this fraction when a neighbouring corner holds an
      // item.
      float side = 0.1f / MathUtil.SIN_60 / 2.3f;
      posA.set(originPos);
      if (hasReachableGrip(true)) posA.lerp(otherCenter, side);
      posB.set(otherCenter);
      if (hasReachableGrip(false)) posB.lerp(originPos, side);
    }

    // Recorded before ordering so the offsets can be swapped back to the unordered ends.
    boolean flip = posB.y < posA.y;
    MathUtil.orderByY(posA, posB);
    leftArm.pullStep(hold != null);
    rightArm.pullStep(hold != null);
    leftArm.clampBetween();
    rightArm.clampBetween();
    offsetA = posA.dst(originPos);
    offsetB = posB.dst(originPos);
    if (flip) {
      float temp = offsetA;
      offsetA = offsetB;
      offsetB = temp;
    }
    if (corner.angle != 0) {
      // Angled corners measure offsets across the row, hence the sin 60 factor.
      offsetA *= MathUtil.SIN_60;
      offsetB *= MathUtil.SIN_60;
    }
  }

  private boolean hasReachableGrip(boolean leftSide) {
    Cell from = leftSide ? corner.cell : corner.getAngleCell();
    int angleA, angleB;
    if (leftSide) {
      // For example, at angle 0 the left side checks corners 60 and -60. The other side checks 120
      // and -120, or -120 and 0 at angle 120.
      angleA = corner.angle + 60;
      angleB = corner.angle - 60;
    } else {
      angleA = corner.angle == 120 ? -120 : corner.angle + 120;
      angleB = corner.angle - 120;
    }
    boolean wireA = board.hasItem(from.getCorner(angleA));
    boolean wireB = board.hasItem(from.getCorner(angleB));
    return wireA || wireB;
  }

  /**
   * No grab unless an arm is holding. The side is chosen by whether the normal lies on the
   * corner's edge for false.
   */
  public boolean tryGrab(boolean gripping, int animIdx, Projection normal) {
    if (!leftArm.holding && !rightArm.holding) return false;
    boolean leftSide = normal.edge == corner.getEdge(false);
    Arm arm = leftSide ? leftArm : rightArm;
    return arm.tryAttachGrip(gripping, animIdx, normal);
  }

  public void adjustArms() {
    if (isBothGripped()) {
      // Shifts both wheels to even out gripOffset, clamped to ±half THIRD_ROW. The 0.05 /
      // 0.012656251 factor is about 3.95.
      float maxDiff = 0.5f * Edge.THIRD_ROW;
      float targetTravel = MathUtil.clamp(leftArm.gripOffset - rightArm.gripOffset, -maxDiff, maxDiff);
      float adjustOffset = targetTravel * 0.05f / 0.012656251f;
      leftArm.shiftGrip(-adjustOffset);
      rightArm.shiftGrip(adjustOffset);
      return;
    }
    if (!leftArm.holding && !rightArm.holding) return;

    Vector2 leftEnd, leftStart, rightEnd, rightStart;
    int leftSteps, rightSteps;
    int steps = computeSteps();
    if (leftArm.holding && rightArm.holding) {
      int totalDeficit = steps - leftArm.holdCount - rightArm.holdCount;
      // Integer division, so a deficit of 5 gives each arm 2.
      int delta = totalDeficit / 2;
      leftSteps = clampSteps(leftArm, delta + stepCount(leftArm));
      rightSteps = clampSteps(rightArm, delta + stepCount(rightArm));
      int balance = leftArm.leftSide ? leftArm.holdCount : rightArm.holdCount;
      // Fraction along posA→posB where the arms meet. For example, balance 3, delta 2 and 10 steps
      // give 0.5.
      float shift = steps != 0 ? 1f * (balance + delta) / steps : 0.5f;
      // point between both ends where the two arms meet
      Vector2 mid = sharedPoolC.borrow(posA);
      mid.lerp(posB, shift);
      if (leftArm.leftSide) {
        leftEnd = posA;
        leftStart = mid;
        rightEnd = mid;
        rightStart = posB;
      } else {
        leftEnd = mid;
        leftStart = posB;
        rightEnd = posA;
        rightStart = mid;
      }
    } else {
      // The arm that is not holding is cut to 0 by clampSteps.
      leftSteps = clampSteps(leftArm, steps - leftArm.holdCount + stepCount(leftArm));
      rightSteps = clampSteps(rightArm, steps - rightArm.holdCount + stepCount(rightArm));
      leftEnd = rightEnd = posA;
      leftStart = rightStart = posB;
    }

    leftArm.stepAlongPath(leftSteps, leftEnd, leftStart);
    rightArm.stepAlongPath(rightSteps, rightEnd, rightStart);

    // Releases the borrow made only in the both-holding branch.
    if (leftArm.holding && rightArm.holding) sharedPoolC.release();
  }

  private int stepCount(Arm arm) {
    int steps = 0;
    if (arm.holding) {
      float reach = arm.partner.reachDelta();
      // at most three extra steps
      if (!(reach <= 0)) steps = 3 < reach ? 3 : (int) reach;
    }
    return steps;
  }

  /**
   * True while both sides' surfaces lie in the opening, so they join.
   */
  public boolean isBothGripped() {
    return leftArm.stuck && rightArm.stuck;
  }

  private int clampSteps(Arm arm, int steps) {
    // Arms that are not holding, and requests of zero or less, get no steps. Without a partner
    // wheel the request passes unchanged.
    if (!arm.holding || steps <= 0) return 0;
    Wheel gripWheel = arm.partner.wheel;
    if (gripWheel == null) return steps;
    // Steps are capped by the partner wheel's water or air, floored. For example, 5 steps with 3.7
    // remaining gives 3.
    float remaining = arm.leftSide ? gripWheel.water : gripWheel.air;
    if (remaining <= 0) return 0;
    int limit = MathUtils.floor(remaining);
    return steps < limit ? steps : limit;
  }

  private int computeSteps() {
    boolean flip = leftArm.holding ? leftArm.leftSide : !rightArm.leftSide;
    float angle = corner.getAngle();
    boolean isCeiling = -90 < angle && angle < 90;
    // Angles strictly between -90 and 90 count as ceiling.
    int dist = toSteps((flip == isCeiling) ? posB.dst(posA) : posB.y - posA.y);
    if (3 < dist) --dist;
    // For example, 5 becomes 3, 4 becomes 2, 3 becomes 2, and 2 or less is kept.
    if (2 < dist) --dist;
    return dist;
  }

  public void constrainArms() {
    Hold item = board.itemOf(corner);
    // No item gives 2.3. Zero slack, as from FixedHold, skips constraining.
    float maxReach = item == null ? 2.3f : item.getSlack();
    if (maxReach <= 0) return;
    float diff = rightArm.reachDelta();
    if (MathUtil.abs(diff) < 0.1f) return;
    if (leftArm.wheel != null && rightArm.wheel != null) diff *= 0.9f;
    maxReach *= 0.9f;
    maxReach /= 2.3f;
    if (diff < -maxReach) diff = -maxReach;
    // With no item the cap is 0.9. For example, a difference of 1.5 with both wheels becomes 1.35,
    // then 0.9.
    if (maxReach < diff) diff = maxReach;
    boolean isNeutral = !leftArm.wantsBackward() && !rightArm.wantsBackward();
    boolean wantForward = leftArm.wantsForward();
    boolean wantBackward = rightArm.wantsForward();
    if (!isNeutral && (wantForward || wantBackward)) {
      boolean isBackward = 0 < diff == wantBackward;
      Arm activeArm = 0 < diff ? leftArm : rightArm;
      // When a direction is wanted, travel only moves once the arm on the larger side is past its
      // grip.
      if (!activeArm.isPastGrip(isBackward)) return;
      isNeutral = wantBackward == 0 < diff;
    }
    rightArm.forwardToGrip(isNeutral, -diff, leftArm.wheelPoison());
    // Equal and opposite travel, each tagged with the other wheel's poison.
    leftArm.forwardToGrip(isNeutral, diff, rightArm.wheelPoison());
  }

  final static SharedVector sharedPoolA = new SharedVector();
  final static SharedVector sharedPoolB = new SharedVector();
  private final static SharedVector sharedPoolC = new SharedVector();
}
