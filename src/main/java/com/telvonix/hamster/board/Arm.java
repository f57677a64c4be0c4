/*
 * Models one of the two paired sides at a corner. It reads either its wheel or the controller's
 * wire to decide whether it wants to move forward or backward, then lays particle steps and pushes
 * them. ArmController drives each frame in this order: updateState, pullStep and clampBetween in
 * update; tryAttachGrip through tryGrab; then stepAlongPath or shiftGrip in adjustArms. Arms share
 * state through their partner and through the controller's posA and posB, which clampBetween may
 * overwrite.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.telvonix.physics.particle.group.ParticleGroup;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.Projection;
import com.telvonix.hamster.world.parts.PartsManager;
import com.telvonix.util.Log;
import com.telvonix.util.MathUtil;

/**
 * One side of the corner. State is rebuilt every frame by reset, then updateState, then
 * pullStep.
 */
public class Arm {
  /**
   * Set by pullStep once the arm commits to a direction, and cleared by reset. It gates
   * tryAttachGrip, clampBetween and the step counts in ArmController.
   */
  public boolean holding;
  /**
   * Counts every grip tryAttachGrip accepted this frame, including ones not added to gripSteps.
   * ArmController subtracts it from its wanted step total.
   */
  public int holdCount;
  public float reachX;
  public boolean stuck;
  /**
   * The committed direction: true backward, false forward. It selects the water or bubbles buffer
   * and which wheel quantity limits the steps.
   */
  public boolean leftSide;
  public Arm partner;
  public Wheel wheel;
  /**
   * Particle indices pushed by applyForces. They come from early grips in tryAttachGrip and from
   * parts laid in moveAlongSteps.
   */
  public final IntArray gripSteps = new IntArray();
  public final boolean isLeft;
  public final ArmController owner;
  /**
   * Computed in reset from the terrain distance and used only when there is no wheel.
   */
  private float fallbackStretch;
  private boolean isGripBottom;
  private boolean isGripTop;
  /**
   * Wheel height or wire solution y. adjustArms compares the two arms' values.
   */
  float gripOffset;

  public Arm(ArmController owner, boolean isLeft) {
    this.owner = owner;
    this.isLeft = isLeft;
  }

  public void reset() {
    holding = false;
    stuck = false;
    holdCount = 0;
    gripSteps.clear();
    wheel = owner.board.pieceOf(owner.corner.getEdge(isLeft));
    fallbackStretch = wheel == null ? owner.board.game.terrain.getDistance(owner.corner.getPosition()) * Edge.TRIANGLE_AREA : 0;
  }

  /**
   * Wheel load at the corner times TRIANGLE_AREA, or the value reset computed when there is no
   * wheel.
   */
  private float currentReach() {
    if (wheel == null) return fallbackStretch;
    float load = wheel.getLoad(owner.corner.getPosition());
    return load * Edge.TRIANGLE_AREA;
  }

  public void updateState() {
    // Without a wheel, owner.wire must already be set for this frame, which update does before
    // calling.
    if (wheel == null) {
      gripOffset = owner.wire.solution.y;
      reachX = gripOffset;
      isGripBottom = owner.wire.progress <= 0;
      isGripTop = 1 <= owner.wire.progress;
      return;
    }
    gripOffset = wheel.height;
    // Relational operators bind before ==, so this is (angle < 0) == isLeft. For example, isLeft
    // at angle -60 gives true.
    boolean flip = owner.corner.getAngle() < 0 == isLeft;
    reachX = wheel.axles.getSide(flip).getTarget().y;
    isGripBottom = wheel.water <= 0;
    // Top requires not being at the bottom, so the two flags are never both true.
    isGripTop = !isGripBottom && wheel.air <= 0;
  }

  /**
   * Positive when this arm reaches further than its partner.
   */
  public float reachDelta() {
    return currentReach() - partner.currentReach();
  }

  /**
   * Forward is tested first, so an arm that wants forward never falls back to backward. A refused
   * move returns without setting stuck. stuck is only set when neither direction is wanted.
   */
  public void pullStep(boolean hasGrip) {
    if (wantsForward()) {
      if (isPastGrip(false)) return;
      if (partner.wantsForward()) return;
      if (owner.board.game.parts.isFull()) return;
      holding = true;
      leftSide = false;
      return;
    }
    if (wantsBackward()) {
      if (isPastGrip(true)) return;
      if (partner.wantsBackward()) return;
      if (owner.board.game.parts.isFull()) return;
      holding = true;
      leftSide = true;
      return;
    }
    stuck = true;
  }

  boolean isPastGrip(boolean reverse) {
    if (wheel == null) return false;
    // Only checked when the corner is near (10).
    if (!owner.corner.isNear(10)) return false;
    Vector2 cornerPos = owner.corner.getPosition();
    // True when reverse equals whether the corner lies below the wheel edge.
    return cornerPos.y < wheel.edge.getPosition().y == reverse;
  }

  final boolean wantsBackward() {
    // && binds before ||. With neither grip flag set, a reach below posA.y means backward.
    return isGripBottom || !isGripTop && reachX < owner.posA.y;
  }

  final boolean wantsForward() {
    return isGripTop || !isGripBottom && owner.posB.y < reachX;
  }

  /**
   * Runs only for a non-holding arm whose partner holds. It finds x on the posA–posB segment at y
   * = reachX. For example, posA (0,0), posB (4,2) and reachX 1 give distStart 1, distTotal 2,
   * dDiff 4, dResult 2. The partner's far end becomes (2,1).
   */
  public void clampBetween() {
    if (holding || !partner.holding) return;
    float startY = owner.posA.y;
    float endY = owner.posB.y;
    if (reachX <= startY || endY <= reachX) return;
    float distStart = reachX - startY;
    float distTotal = endY - startY;
    if (distTotal == 0) return;
    // update orders posA and posB before this runs, which keeps distTotal at zero or above.
    if (distTotal < 0) throw new AssertionError();
    float startD = owner.posA.x;
    float endD = owner.posB.x;
    float dDiff = endD - startD;
    float dOffset = distStart * dDiff / distTotal;
    float dResult = startD + dOffset;
    if (dResult < -50f) {
      String msg = startD + " " + startY + " " + dDiff + " " + distTotal + " " + reachX + " " + partner.reachX;
      Log.error("bad xchg state", msg);
      throw new AssertionError();
    }
    Vector2 targetVec = partner.leftSide ? owner.posB : owner.posA;
    targetVec.x = dResult;
    targetVec.y = reachX;
  }

  public boolean tryAttachGrip(boolean gripping, int animIdx, Projection normal) {
    // gripping must match the committed direction.
    if (!holding || leftSide != gripping) return false;
    float progress = gripProgress(normal);
    if (1 < progress) return false;
    if (!isInReach(normal)) return false;
    holdCount++;
    // Only grips less than halfway in are pushed. Those from halfway to 1 still count in
    // holdCount.
    if (progress < .5f) gripSteps.add(animIdx);
    return true;
  }

  private boolean isInReach(Projection normal) {
    float dist = owner.corner.angle == 0 ? normal.offsetX : normal.offsetY;
    return owner.offsetA < dist && dist < owner.offsetB;
  }

  private float gripProgress(Projection normal) {
    int angle = owner.corner.angle;
    if (angle == 0) {
      float distY = isLeft ? normal.offsetY : Edge.ROW_HEIGHT - normal.offsetY;
      // For example, offsetY 0.084375 on the left arm gives 0.5.
      return distY / 0.16875f;
    }
    if (angle == 60) {
      float distZ = isLeft ? -normal.residual : normal.residual;
      return distZ / ArmController.unitScale;
    }
    float distX = isLeft ? 2.3f - normal.offsetX : normal.offsetX;
    return distX / ArmController.unitScale;
  }

  public void shiftGrip(float delta) {
    if (wheel == null) return;
    // Moves the wheel's false side by -delta and its true side by +delta.
    wheel.addTravel(false, -delta, 0);
    wheel.addTravel(true, delta, partner.wheelPoison());
  }

  void forwardToGrip(boolean reverse, float delta, float poison) {
    if (wheel == null) return;
    wheel.addTravel(reverse, delta, poison);
  }

  final float wheelPoison() {
    return wheel == null ? 0 : wheel.poison;
  }

  public void stepAlongPath(int count, Vector2 apex, Vector2 distalTip) {
    float cornerAngle = owner.corner.getAngle();
    Vector2 pathDir = ArmController.sharedPoolA.borrow();
    // Unit path direction (0, ±1) rotated by the corner angle.
    pathDir.set(0, MathUtil.signOf(isLeft));
    MathUtil.rotate(pathDir, cornerAngle);

    moveAlongSteps(pathDir, count, apex, distalTip);
    // moveAlongSteps scales the direction to 0.0421875, so it is renormalised before it is used
    // for forces.
    pathDir.nor();

    applyForces(pathDir, cornerAngle, apex, distalTip);
    // Each borrow of a shared pool is matched by a release in the same method.
    ArmController.sharedPoolA.release();
  }

  private void moveAlongSteps(Vector2 dir, int count, Vector2 apex, Vector2 tip) {
    // Only half the count is laid. For example, count 5 gives 2 parts, with spacing 0.5 from tip
    // toward apex, starting at a random offset within ±0.5.
    int midCount = count / 2;
    if (midCount <= 0) return;
    dir.scl(0.0421875f);
    Vector2 pos = ArmController.sharedPoolB.borrow();
    float progress = 1f / midCount;
    float r = MathUtils.randomTriangular(progress);
    for (int i = 0; i < midCount; i++) {
      pos.set(tip);
      pos.lerp(apex, r);
      r += progress;
      pos.add(dir);

      // Each laid step moves 1 unit from the partner's wheel to this arm's wheel.
      partner.forwardToGrip(leftSide, -1, 0);
      forwardToGrip(!leftSide, 1, wheelPoison());

      Vector2 screenPos = owner.board.toScreen(pos);
      int idx = owner.board.game.parts.addPart(leftSide, pos, screenPos, partner.wheelPoison());
      gripSteps.add(idx);
    }
    ArmController.sharedPoolB.release();
  }

  private void applyForces(Vector2 dir, float angle, Vector2 apex, Vector2 tip) {
    PartsManager parts = owner.board.game.parts;
    // Backward uses the water buffer and forward uses bubbles.
    ParticleGroup buffer = leftSide ? parts.water : parts.bubbles;
    Vector2[] data = buffer.positions();
    Vector2 pushVec = ArmController.sharedPoolB.borrow();
    float force = PartsManager.getPartMass(leftSide);
    // Gravity 9.8 scaled by the absolute cosine of the angle and by the part mass.
    float standing = 9.8f * MathUtil.abs(MathUtil.cos(angle)) * force;

    for (int j = 0; j < gripSteps.size; j++) {
      int idx = gripSteps.get(j);
      Vector2 pt = data[idx];
      // Remaining distance to the far end. computeForce turns a non-positive value into 0.
      float pull = leftSide ? tip.y - pt.y : pt.y - apex.y;
      pull = ArmController.computeForce(pull, leftSide);

      // Extra force is 0.33 of the part mass per unit of the partner's reach difference.
      float grip = 0.33f * force * MathUtil.abs(partner.reachDelta());
      float netForce = pull + grip;

      pushVec.set(dir);
      pushVec.scl(netForce);
      pushVec.y += standing;
      // Net force along the path, plus the standing lift added to y.
      buffer.applyForce(idx, pushVec);
    }
    ArmController.sharedPoolB.release();
  }
}
