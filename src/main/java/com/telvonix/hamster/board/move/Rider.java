/*
 * Places a trapezoid body 0.1525 units off its corner, facing the way forward selects. A prismatic
 * joint along the rotated up axis ties that body to the board body. The joint allows up to 0.14
 * units of downward travel and has a motor that pushes back toward zero. update keeps the previous
 * contact flag and then sets touching when the body is within 0.1 of the corner's world position.
 * getPosition and getAngle read the body directly, and isDone stays false.
 */
package com.telvonix.hamster.board.move;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.physics.Body2;
import com.telvonix.util.MathUtil;

/**
 * A suspended body placed above its corner and joined to the board body by a prismatic
 * joint. It tracks whether it is near its corner.
 */
public class Rider implements Attachment {
  public final PrismaticJoint suspension;
  public final Body2 body;
  public final Corner owner;
  public final boolean forward;

  public boolean touching;
  public boolean wasTouching;

  public Rider(Corner owner, boolean forward) {
    this.owner = owner;
    this.forward = forward;
    Board board = owner.cell.grid.board;
    PhysicsWorld world = board.game;

    Vector2 pos = new Vector2(0, 0.1525f);
    float angle = owner.getAngle();
    // A backward rider is turned 180 degrees, so the offset places it on the opposite side of the
    // corner.
    if (!forward) angle -= 180;
    MathUtil.rotate(pos, angle);
    pos.add(owner.getPosition());
    PolygonShape shape = new PolygonShape();
    // The base is 0.98 wide at y -0.07, the top is 0.70 wide at y 0.07, and the body is 0.14
    // thick.
    shape.set(new float[] {-0.49f, -0.07f, -0.35000002f, 0.07f, 0.35000002f, 0.07f, 0.49f, -0.07f});
    body = world.createBodyWithShape(true, pos, angle, this, shape, false, 810.00006f, -board.index, 1, 3);

    Vector2 up = new Vector2(0, 1);
    MathUtil.rotate(up, angle, true);
    PrismaticJointDef jointDef = new PrismaticJointDef();
    jointDef.enableLimit = true;
    // Travel is held between -0.14 and 0, and the positive motor speed drives toward the upper
    // limit.
    jointDef.upperTranslation = 0;
    jointDef.lowerTranslation = -0.14f;
    jointDef.enableMotor = true;
    jointDef.motorSpeed = 1;
    // The force covers the body's weight plus 27 mass units. A body of mass 3 gives (3 + 27) * 9.8
    // = 294.
    float eq = body.mass + 27;
    jointDef.maxMotorForce = eq * 9.8f;
    jointDef.initialize(board.body.body, body.body, pos, up);
    suspension = (PrismaticJoint) world.world.createJoint(jointDef);
  }

  @Override
  public void update() {
    // The old value is copied before touching is recomputed, so callers can compare the two to
    // detect a change this step.
    wasTouching = touching;
    Vector2 oPos = getPosition();
    Vector2 cPos = owner.getPosition();
    float yShouldBe = oPos.dst(cPos) + 0.07f;
    float dif = yShouldBe - 0.1f;
    // Adding 0.07 and subtracting 0.1 leaves touching true only when oPos.dst(cPos) is below 0.1.
    touching = dif < 0.07f;
  }

  public Vector2 getPosition() {
    return body.position;
  }

  public float getAngle() {
    return body.angle;
  }

  @Override
  public boolean isDone() {
    return false;
  }

  @Override
  public Corner getNode() {
    return owner;
  }

  @Override
  public boolean isForward() {
    return forward;
  }
}
