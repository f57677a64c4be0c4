/*
 * Blob is a floating square Box2D body that either bursts or gets collected, and PhysicsWorld.step
 * removes it once dead is set. During world.step, onContact may set hitHard. The following update
 * then bursts the blob into three small blobs, or applies buoyancy through the shared
 * SurfaceSolver and checks whether the hamster has reached it. sleepTicks counts contacts that are
 * not renewed and lowers the buoyant pressure.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.telvonix.hamster.world.parts.Collidable;
import com.telvonix.physics.Body2;
import com.telvonix.util.MathUtil;

public class Blob implements Collidable, ContactHandler {
  public final Body2 body;
  private final PhysicsWorld owner;
  public final float radius;
  public final float mass;
  private final float maxImpulse;
  public boolean onGround;
  public boolean wasOnGround;
  public boolean dead;
  public int sleepTicks;
  public final float scale = 1F;
  public boolean hitHard;

  public Shape createShape() {
    PolygonShape res = new PolygonShape();
    // setAsBox takes half-extents, so the square is 2 * radius wide, while mass uses a circle's
    // area.
    res.setAsBox(radius, radius);
    return res;
  }

  public float getAngle() {
    return body.angle;
  }

  public Vector2 getPosition() {
    return body.position;
  }

  public Blob(PhysicsWorld owner, Vector2 pos, float radius) {
    this.owner = owner;
    this.radius = radius;
    mass = MathUtil.circleArea(radius);
    // The threshold grows with mass, so onContact's 4.5 ratio is relative to the blob's size.
    maxImpulse = mass * 1200F;
    Shape shape = createShape();
    float angle = com.badlogic.gdx.math.MathUtils.random(360);
    float density = 1200F;
    body = owner.createBodyWithShape(true, pos, angle, this, shape, false, density, 0, 1, 1);
  }

  public void update() {
    if (hitHard) {
      dead = true;
      spawnSpokes();
      owner.listener.onBlobBurst();
    } else {
      updateGround();
      Vector2 hamsterPos = owner.hamster.getPosition();
      // epsilonEquals checks each axis separately, so the reach test is a square. With radius 0.21
      // the hamster must be within 0.61 on both x and y.
      if (hamsterPos.epsilonEquals(getPosition(), radius + 0.4F)) {
        dead = true;
        owner.listener.onBlobReached(this);
      }
      // The reset comes after resolveContact has already used the count.
      sleepTicks = 0;
    }
  }

  // breaks the blob into three smaller blobs thrown outwards 120 degrees apart
  private void spawnSpokes() {
    for (int i = 0; i < 3; i++) {
      // The spokes start 0.105 from the centre and move at 4 outward plus the parent's velocity at
      // that point.
      float angle = i * 120F;
      Vector2 spokePos = new Vector2(0, 0.105F);
      MathUtil.rotate(spokePos, angle);
      spokePos.add(body.position);
      Vector2 endPos = new Vector2(0, 4.0F);
      MathUtil.rotate(endPos, angle);
      endPos.add(body.getVelocityAt(spokePos));
      // The added spin is at most sqrt(0.5), about 0.71.
      float spin = MathUtil.sqrt(com.badlogic.gdx.math.MathUtils.random(0.5F)) + body.angularVelocity;
      // At radius 0.13 these children can never burst, because onContact checks for 0.21.
      Blob ball = owner.addBall(spokePos, 0.13F);
      ball.body.setVelocity(endPos);
      ball.body.setAngularVelocity(spin);
    }
  }

  private void updateGround() {
    // onGround lags one tick behind wasOnGround.
    onGround = wasOnGround;
    Vector2 pos = getPosition();
    float surfaceY = owner.surface.findSurface(pos, radius, true);
    float friction = 1;
    owner.surface.resolveContact(body, surfaceY, radius, mass, sleepTicks, friction);
    wasOnGround = pos.y - radius < surfaceY;
  }

  @Override
  public void onContact(Body bodyA, Fixture fixture1, Object userData, Body bodyB, Fixture fixture2, Contact contact, ContactImpulse impulse) {
    if (radius == 0.21F) {
      float str = ContactDispatcher.sumImpulse(impulse) / maxImpulse;
      // The burst waits for the next update, which runs after world.step has returned.
      if (4.5F < str) hitHard = true;
    }
  }

  @Override
  public boolean isSolid() {
    return false;
  }

  @Override
  public float getFriction() {
    return 1;
  }

  @Override
  public void onPartContact(boolean renewedContact, int contactCount) {
    if (!renewedContact) sleepTicks++;
  }

  public Vector2 getVelocity() {
    return body.velocity;
  }
}
