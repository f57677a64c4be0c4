/*
 * A round physics body, created with itself as the body's user data, that the hamster can push
 * around. Each update first reports a hit the hamster made since the last update. It then resolves
 * the ball against the surface using the contacts counted by onPartContact, clears that count, and
 * reports any marked change in velocity to the listener. onContact records touches and hard hits
 * from the physics engine, and update or clearContact consumes those flags later.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.hamster.board.BoardSetup;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.world.parts.Collidable;
import com.telvonix.physics.Body2;
import com.telvonix.util.MathUtil;

public class Ball implements Collidable, ContactHandler {
  /**
   * Radius of a long ball. update tells one kind from the other by comparing the radius with
   * exactly this value.
   */
  public static final float DEFAULT_RADIUS = .5f * Edge.ROW_HEIGHT - .25f;
  public final float radius, area;
  public boolean onGround;
  public int contactCount;
  private final PhysicsWorld world;
  public final Body2 body;
  public final Vector2 lastVelocity = new Vector2();
  public final float bounciness = 1.3f;
  public boolean prevOnGround;
  public boolean touched, hitByPlayer;

  public Ball(PhysicsWorld world, Vector2 pos, boolean isLong) {
    this.world = world;
    CircleShape sh = new CircleShape();
    // A long ball gets DEFAULT_RADIUS and any other ball gets .35.
    radius = isLong ? DEFAULT_RADIUS : .35f;
    sh.setRadius(radius);
    area = MathUtil.circleArea(radius);
    body = world.createBodyWithShape(true, pos, 0, this, sh, false, 810.00006f, 0, 1, 3);
  }

  public void clearContact() {
    touched = false;
  }

  public void update() {
    if (hitByPlayer) {
      world.hamster.onBallHit();
      hitByPlayer = false;
    }
    updateGround();
    // resolveContact has already used the count from onPartContact. It restarts at zero for the
    // next step.
    contactCount = 0;
    Vector2 velocity = body.velocity;
    // epsilonEquals checks each component against a tolerance of .5. A change from (0,0) to
    // (.4,.4) reports nothing, while (0,0) to (.6,0) calls onRoll with a distance of .6.
    if (!velocity.epsilonEquals(lastVelocity, .5f)) {
      world.listener.onRoll(velocity.dst(lastVelocity), radius == DEFAULT_RADIUS);
    }
    lastVelocity.set(velocity);
  }

  private void updateGround() {
    prevOnGround = onGround;
    Vector2 curPos = getPosition();
    float ceiling = world.surface.findSurface(curPos, radius, true);
    world.surface.resolveContact(body, ceiling, radius, area, contactCount, bounciness);
    // The ball counts as grounded when its lowest point lies below the surface value. For y=2,
    // radius .5 and ceiling 1.6, the check is 1.5 < 1.6, which is true.
    onGround = curPos.y - radius < ceiling;
  }

  public Vector2 getPosition() {
    return body.position;
  }

  @Override
  public boolean isSolid() {
    return false;
  }

  @Override
  public float getFriction() {
    // Other parts use the bounciness of 1.3 as this ball's friction.
    return bounciness;
  }

  @Override
  public void onPartContact(boolean byA, int settleCnt) {
    // A contact is counted only when the ball is not the A side.
    if (!byA) {
      contactCount++;
    }
  }

  public static Ball createFrom(PhysicsWorld world, BoardSetup setup) {
    // Returns null when the setup places no boulder, so callers must allow for a game without a
    // ball.
    if (setup.boulder == null) {
      return null;
    }
    Vector2 startingPos = setup.findPiece(world.board, setup.boulder).getPosition();
    return new Ball(world, startingPos, setup.bigBoulder);
  }

  public float getAngle() {
    return body.angle;
  }

  @Override
  public void onContact(Body bodyA, Fixture fixtureA, Object userDataA, Body bodyB, Fixture fixtureB, Contact contact, ContactImpulse impulse) {
    touched = true;
    float speed = ContactDispatcher.sumImpulse(impulse);
    // Only impulses above 600 from the hamster's own physics body count as a hit.
    if (speed > 600 && bodyB == world.hamster.body.body) {
      hitByPlayer = true;
    }
  }
}
