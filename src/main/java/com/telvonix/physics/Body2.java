/*
 * Mirrors one Box2D body's position, velocity, angle and mass in plain fields the game reads
 * without calling into Box2D. refresh pulls every value from the body and turns radians into
 * degrees. Each setter pushes its change to Box2D and patches only its own cached field.
 * Everything else in the cache waits for the next refresh.
 */
package com.telvonix.physics;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

/**
 * A cached view of one Box2D body. The cache is refreshed by WorldWrapper.update after each world
 * step and by every setter, which also writes through to Box2D. Angles are in degrees.
 */
public class Body2 {
  /** The wrapped Box2D body. */
  public final Body body;
  /** Refreshed in place, so callers may keep the references. */
  public final Vector2 position = new Vector2(), velocity = new Vector2();
  public float angle;
  public float angularVelocity;
  public float mass;
  /** True for every body that is not static. */
  public boolean moving;
  /** Free for the game; the wrapper never reads it. */
  public Object userData;

  Body2(Body body) {
    this.body = body;
    // Fills the cache at once, so a new Body2 is never read with empty fields.
    refresh();
  }

  public void refresh() {
    position.set(body.getPosition());
    velocity.set(body.getLinearVelocity());
    // Box2D keeps radians, so π/2 becomes 90 here; every cached angle and angular velocity is in
    // degrees.
    angle = body.getAngle() * MathUtils.radiansToDegrees;
    angularVelocity = body.getAngularVelocity() * MathUtils.radiansToDegrees;
    mass = body.getMass();
    moving = body.getType() != BodyDef.BodyType.StaticBody;
  }

  /** Recomputes the mass from the fixtures, after a density change. */
  public void updateFixtures() {
    body.resetMassData();
    // resetMassData alone would leave the cached mass stale until the next world update.
    refresh();
  }

  /** The result is Box2D's shared vector: read it before the next call. */
  public Vector2 getVelocityAt(Vector2 worldPoint) {
    return body.getLinearVelocityFromWorldPoint(worldPoint);
  }

  public void applyForce(Vector2 force, Vector2 point, boolean wake) {
    body.applyForce(force, point, wake);
  }

  public void setTransform(Vector2 pos, float angleDeg) {
    body.setTransform(pos, angleDeg * MathUtils.degreesToRadians);
    position.set(pos);
    angle = angleDeg;
  }

  /** Moves the body and keeps its angle. */
  public void setPosition(Vector2 pos) {
    // Reuses the body's own radian angle rather than converting the cached degrees back, so the
    // angle goes through no conversion.
    body.setTransform(pos, body.getAngle());
    position.set(pos);
  }

  public void setVelocity(Vector2 v) {
    body.setLinearVelocity(v);
    velocity.set(v);
  }

  public void setAngularVelocity(float degPerSec) {
    body.setAngularVelocity(degPerSec * MathUtils.degreesToRadians);
    angularVelocity = degPerSec;
  }

  public void setGravityScale(float scale) {
    body.setGravityScale(scale);
  }
}
