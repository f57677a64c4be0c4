/*
 * Builds a door from two sliding boxes on motorised prismatic joints. The constructor adds two
 * edge fixtures to the board body, creates two bodies, and joins each to the board at the span
 * midpoint along opposite axes. update recomputes reach and inner anchors from the body positions,
 * follows the button, counts down the toggle cooldown, and activates or deactivates the bodies.
 * Hold exposes reach as slack and the anchors, which ArmController uses as the span ends. detach
 * must run after construction.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.telvonix.physics.Body2;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.HexBoard;
import com.telvonix.hamster.board.move.Rider;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;

public class PrismaticHold implements HoldStrategy {
  /**
   * Magnitude of the motor speed; the sign picks closing or opening.
   */
  private static final float MAX_SPEED = 1.5f;
  public final Vector2 anchorA = new Vector2();
  public final Vector2 anchorB = new Vector2();
  public final Hold owner;
  public final Body2 bodyA;
  public final Body2 bodyB;
  public final PrismaticJoint jointA;
  public final PrismaticJoint jointB;
  public final Fixture fixtureA;
  public final Fixture fixtureB;
  /**
   * Gap between the sliders' inner faces. It can be negative.
   */
  private float reach;
  /**
   * Decreased by timeStep in update; toggle is refused while it is positive.
   */
  private float cooldown;
  public Rider button;
  /**
   * Mirrors whether both slider bodies are active.
   */
  private boolean attached;
  private boolean closed;

  public PrismaticHold(Hold owner, float density) {
    this.owner = owner;
    Corner corner = owner.corner;
    Board board = owner.board;
    HexBoard hex = board.grid;
    PhysicsWorld game = board.game;
    World world = game.world;
    Body2 proj = board.body;
    Vector2 pCell = new Vector2(corner.cell.offset);
    Vector2 pAngle = new Vector2(corner.getAngleCell().offset);
    Vector2 pMid = new Vector2();
    float angle = corner.angle;
    // 0.115 of the cell-to-cell span, so each edge box has half-length 2.3 × 0.115 = 0.2645.
    float w = 0.22999999f / 2;

    pMid.set(pCell).lerp(pAngle, w);
    PolygonShape shape = new PolygonShape();
    shape.setAsBox(2.3f * w, 0.1f, pMid, MathUtil.toRadians(angle));
    // Edge fixtures use the unrotated offsets. pCell and pAngle are rotated by hex.angle only after
    // both are made.
    fixtureA = game.attachShape(proj, shape, false, density, -board.index, 1, 3);
    pMid.set(pAngle).lerp(pCell, w);
    PolygonShape shape2 = new PolygonShape();
    shape2.setAsBox(2.3f * w, 0.1f, pMid, MathUtil.toRadians(angle));
    fixtureB = game.attachShape(proj, shape2, false, density, -board.index, 1, 3);
    float rotAngle = angle + hex.angle;
    MathUtil.rotateAround(pCell, hex.angle, hex.position);
    MathUtil.rotateAround(pAngle, hex.angle, hex.position);

    PolygonShape wheelShape = new PolygonShape();
    // Half-length 2.3 × 0.135 = 0.3105, the value update subtracts twice. Each body is centred
    // 0.365 of the span in from its end.
    wheelShape.setAsBox(2.3f * 0.135f, 0.1f);
    pMid.set(pCell).lerp(pAngle, 0.22999999f + 0.135f);
    bodyA = game.createBodyWithShape(true, pMid, rotAngle, this, wheelShape, false, density, -board.index, 1, 3);
    pMid.set(pAngle).lerp(pCell, 0.22999999f + 0.135f);
    bodyB = game.createBodyWithShape(true, pMid, rotAngle, this, wheelShape, false, density, -board.index, 1, 3);

    // both sliders share the anchor in the middle and move along opposite axes
    pMid.set(pCell).lerp(pAngle, 0.5f);
    Vector2 pAxis = new Vector2(1, 0);
    MathUtil.rotate(pAxis, rotAngle, true);
    PrismaticJointDef jointDef = new PrismaticJointDef();
    jointDef.enableLimit = true;
    // -0.621 is one full slider length. The upper limit keeps the PrismaticJointDef default.
    jointDef.lowerTranslation = -0.621f;
    jointDef.enableMotor = true;
    jointDef.maxMotorForce = bodyA.mass * 29.8f;
    jointDef.initialize(proj.body, bodyA.body, pMid, pAxis);
    jointA = (PrismaticJoint) world.createJoint(jointDef);
    // scl mutates pAxis in place, so jointB slides along the reversed axis.
    jointDef.initialize(proj.body, bodyB.body, pMid, pAxis.scl(-1));
    jointB = (PrismaticJoint) world.createJoint(jointDef);

    // closed starts false, so this call always applies, without notifying.
    setClosed(true, false);
  }

  private void setAttached(boolean shouldAttach) {
    if (attached == shouldAttach) return;
    bodyA.body.setActive(shouldAttach);
    bodyB.body.setActive(shouldAttach);
    // Motors are zeroed only on the change from attached to detached.
    if (attached && !shouldAttach) {
      jointA.setMotorSpeed(0);
      jointB.setMotorSpeed(0);
    }
    attached = shouldAttach;
  }

  /**
   * A tap opens or closes the door.
   */
  public void toggle() {
    if (0 < cooldown) return;
    setClosed(!closed, true);
    cooldown = 0.5f;
  }

  private void setClosed(boolean close, boolean notify) {
    if (closed == close) return;
    // Plus 1.5 when closing, minus 1.5 otherwise.
    float speed = MAX_SPEED * MathUtil.signOf(close);
    jointA.setMotorSpeed(speed);
    jointB.setMotorSpeed(speed);
    closed = close;
    if (notify) owner.board.game.listener.onFacingChanged(closed);
  }

  @Override
  public void update() {
    Vector2 posA = bodyA.position;
    Vector2 posB = bodyB.position;
    float dist = posA.dst(posB);
    // For example, a centre distance of 1.0 gives 1.0 - 0.621 - 0.01 = 0.369.
    reach = dist - 2 * 0.3105f - 0.01f;
    if (reach > 0) {
      // Lerp by 0.3105/dist moves each anchor 0.3105 inward, onto its inner face. When reach is
      // not positive, the anchors keep their last values.
      float factor = 0.3105f / dist;
      anchorA.set(posA).lerp(posB, factor);
      anchorB.set(posB).lerp(posA, factor);
    }

    if (button != null && button.touching != button.wasTouching) {
      // Closed follows the button's previous touch state whenever that state changes.
      setClosed(button.wasTouching, true);
    }

    if (0 < cooldown) cooldown -= PhysicsConsts.timeStep;

    // Attached when closed or when reach is at most 1.22958.
    boolean onRail = reach > 1.22958f;
    setAttached(closed || !onRail);
  }

  @Override
  public float getSlack() {
    // Hold.isOpen is true only while this is positive.
    return reach;
  }

  @Override
  public Vector2 getAnchorA() {
    return anchorA;
  }

  @Override
  public Vector2 getAnchorB() {
    return anchorB;
  }

  @Override
  public boolean isWeak() {
    return false;
  }

  @Override
  public void detach() {
    PhysicsWorld game = owner.board.game;
    // Joints go before their bodies. The edge fixtures are then re-added to the board body.
    game.world.destroyJoint(jointA);
    game.world.destroyJoint(jointB);
    game.removeBody(bodyA);
    game.removeBody(bodyB);
    game.destroyFixture(owner.board.body, fixtureA);
    game.destroyFixture(owner.board.body, fixtureB);
  }
}
