package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;

/**
 * No-op world view. getVelocity returns the shared Vector2.Zero, which callers must not modify.
 */
public class NullWorldView implements WorldView {
  public NullWorldView(PhysicsWorld world) {

  }


  @Override
  public boolean isUnderWater(Vector2 point) {
    return false;
  }

  @Override
  public void onHit(Vector2 point, Vector2 normal) {

  }

  @Override
  public float getDepth(Vector2 point) {
    return 0;
  }

  @Override
  public Vector2 getVelocity(Vector2 point) {
    return Vector2.Zero;
  }

  @Override
  public void update() {

  }

  @Override
  public float getDistance(Vector2 cp) {
    return 0;
  }
}
