/*
 * Keeps the game's record of one Box2D world. Every body made through createBody gets a Body2,
 * which is listed for refreshing and mapped from its Box2D body so contact code can find it again.
 * After world.step, update refreshes all caches in creation order. Fixture changes go through
 * Fixtures so the cached mass follows them.
 */
package com.telvonix.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Creates and destroys the bodies of one Box2D world and keeps a Body2 for each. Bodies must be
 * created and destroyed here, or find does not know them.
 */
public class WorldWrapper {
  private final World world;
  /** Every body, in creation order. */
  public final Array<Body2> list = new Array<>();
  public final Fixtures fixtures = new Fixtures();
  /**
   * Lets find turn the Box2D body of a fixture or contact into its Body2; get returns null for a
   * body that is not in the map.
   */
  private final ObjectMap<Body, Body2> byBody = new ObjectMap<>();

  public WorldWrapper(World world) {
    this.world = world;
  }

  public Body2 createBody(BodyDef def) {
    Body2 body2 = new Body2(world.createBody(def));
    list.add(body2);
    byBody.put(body2.body, body2);
    return body2;
  }

  public void destroyBody(Body2 body2) {
    // Drops the wrapper's references before Box2D frees the body, so neither list nor find hands
    // out a destroyed body.
    list.removeValue(body2, true);
    byBody.remove(body2.body);
    world.destroyBody(body2.body);
  }

  public Body2 find(Body body) {
    return byBody.get(body);
  }

  /** Refreshes every Body2 from Box2D; called after world.step. */
  public void update() {
    for (int i = 0; i < list.size; i++) {
      list.get(i).refresh();
    }
  }

  /** Adds and removes fixtures, keeping the body's cached mass right. */
  public static class Fixtures {
    public Fixture create(Body2 body, FixtureDef def) {
      Fixture fixture = body.body.createFixture(def);
      // Box2D recomputes the mass when a fixture with density is added; refresh copies the new
      // value into the cache.
      body.refresh();
      return fixture;
    }

    public void destroy(Body2 body, Fixture fixture) {
      body.body.destroyFixture(fixture);
      body.refresh();
    }
  }
}
