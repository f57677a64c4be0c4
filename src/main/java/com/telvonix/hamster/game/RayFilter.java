package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.telvonix.physics.Body2;

/**
 * Ray callback. It returns -1 to skip the ignored body's fixtures.
 * Otherwise it returns fraction, which clips the ray so a nearer fixture blocks the target.
 */
public class RayFilter implements RayCastCallback {
  public final Vector2 from = new Vector2();
  public final Vector2 to = new Vector2();
  public Body2 target;
  public boolean hit;
  public final Body2 ignored;

  public RayFilter(PhysicsWorld world, Body2 ignored, Vector2 from) {
    this.ignored = ignored;
    this.from.set(from);
  }

  @Override
  public float reportRayFixture(Fixture fixture, Vector2 pos, Vector2 norm, float fraction) {
    float result;
    Body body = fixture.getBody();
    // ignored may be null, but target must be set before any ray is cast.
    if (ignored != null && ignored.body == body) result = -1;
    else {
      hit = body == target.body;
      result = fraction;
    }
    return result;
  }
}
