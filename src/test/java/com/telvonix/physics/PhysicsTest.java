/*
 * Checks the particle group and the Body2 cache built over a libGDX Box2D World. Bodies and
 * fixtures are made through WorldWrapper, and the ParticleGroup shares that world and wrapper, so
 * particles meet those bodies, and a ParticleBodyListener decides per body whether particles
 * collide and hears each contact. The tests cover resting on solids, passing declined bodies and
 * sensors, removal of disabled particles at the next step, spreading of a heap, and the cache
 * following Box2D after bodies.update. Each test gets new fields and so a new world.
 */
package com.telvonix.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.physics.particle.ParticleBodyListener;
import com.telvonix.physics.particle.group.ParticleDef;
import com.telvonix.physics.particle.group.ParticleGroup;
import org.junit.Test;

public class PhysicsTest {
  static {
    // The static block runs before the field initialisers, so the native Box2D library is loaded
    // before the first World is built.
    Box2D.init();
  }

  /**
   * Gravity 10 m/s² downward; false turns off sleeping.
   */
  private final World world = new World(new Vector2(0, -10), false);
  private final WorldWrapper bodies = new WorldWrapper(world);
  private final ParticleGroup group = new ParticleGroup(world, bodies);

  private void add(float x, float y, Object data) {
    ParticleDef def = new ParticleDef();
    def.position.set(x, y);
    int index = group.createParticle(def);
    // The user data sits in parts() at the index createParticle returned.
    group.parts()[index] = data;
  }

  private void addBody(float x, Shape shape, boolean sensor, String name) {
    BodyDef def = new BodyDef();
    def.position.set(x, 0);
    // The BodyDef type is left at its default, so these are static bodies at (x, 0).
    Body2 body = bodies.createBody(def);
    body.userData = name;
    FixtureDef fixtureDef = new FixtureDef();
    fixtureDef.shape = shape;
    fixtureDef.isSensor = sensor;
    // Made through the wrapper's fixtures, not directly on the Box2D body.
    bodies.fixtures.create(body, fixtureDef);
  }

  @Test
  public void particlesStopOnSolidsPassDeclinedBodiesAndIgnoreSensors() {
    PolygonShape box = new PolygonShape();
    // Half-extents 1 by 0.5, so the box top is at y = 0.5.
    box.setAsBox(1, 0.5f);
    CircleShape ball = new CircleShape();
    ball.setRadius(0.5f);
    addBody(0, box, false, "solid");
    addBody(3, ball, false, "ghost");
    addBody(-3, box, true, "sensor");
    ObjectIntMap<Object> reports = new ObjectIntMap<>();
    group.setContactListener(new ParticleBodyListener() {
      public boolean shouldCollide(Body2 body, Fixture fixture, ParticleGroup particles) {
        // != compares references; it matches because the name stored is the same interned "ghost"
        // literal.
        return body.userData != "ghost";
      }

      public void onContact(Body2 body, Fixture fixture, ParticleGroup particles, int index, Vector2 point, Vector2 velocity) {
        // The point passed is the particle's own position vector, not a copy.
        assertSame(group.positions()[index], point);
        reports.getAndIncrement(body.userData, 0, 1);
      }
    });
    group.setRadius(0.075f);
    add(0.5f, 1, null);
    add(3, 1, null);
    add(-3, 1, null);
    for (int i = 0; i < 120; i++) group.step(1 / 60f);

    // At rest the particle's centre sits one radius above the box top: 0.5 + 0.075 = 0.575.
    assertEquals(0.575f, group.positions()[0].y, 1e-4f);
    assertEquals(0, group.velocities()[0].y, 1e-4f);
    // A resting particle reports a contact on most of the 120 steps.
    assertTrue(reports.get("solid", 0) > 60);
    // A declined body lets particles fall through, but its contacts are still reported.
    assertTrue(group.positions()[1].y < -1);
    assertTrue(reports.get("ghost", 0) > 0);
    // A sensor neither stops particles nor reports them.
    assertTrue(group.positions()[2].y < -1);
    assertEquals(0, reports.get("sensor", 0));
  }

  @Test
  public void disabledParticlesStayUntilTheNextStepThenUserDataAndForcesFollowTheirParticle() {
    group.setDensity(300);
    group.setRadius(0.075f);
    // Scale -1 turns the world's -10 gravity into +10, so one step gives a y velocity of 10/60.
    group.setGravityScale(-1);
    add(0, 0, "a");
    add(1, 0, "b");
    add(2, 0, "c");
    // Disabled, but kept until the next step: size stays 3 and "c" stays at index 2.
    group.setEnabled(1, false);
    assertEquals(3, group.size());
    assertEquals("c", group.parts()[2]);
    assertEquals(2, group.positions()[2].x, 0);
    // Mass is 300·0.1125² = 3.797; two such forces give 2 m/s².
    group.applyForce(2, new Vector2(3.7968752f, 0));
    group.applyForce(2, new Vector2(3.7968752f, 0));

    // The step removes "b" and moves "c" and its pending forces down to index 1.
    group.step(1 / 60f);
    assertEquals(2, group.size());
    assertEquals("a", group.parts()[0]);
    assertEquals("c", group.parts()[1]);
    assertEquals(null, group.parts()[2]);
    // The velocity is updated first and the position then moves with it: 2/60 m/s for 1/60 s adds
    // 2/3600 to x.
    assertEquals(2 / 60f, group.velocities()[1].x, 1e-5f);
    assertEquals(10 / 60f, group.velocities()[1].y, 1e-5f);
    assertEquals(2 + 2 / 3600f, group.positions()[1].x, 1e-5f);
  }

  @Test
  public void aHeapOfParticlesSpreadsToADiameterApart() {
    world.setGravity(Vector2.Zero);
    group.setRadius(0.075f);
    // Four particles 0.001 apart start almost on top of each other.
    for (int i = 0; i < 4; i++) add(0.001f * i, 0, null);
    for (int i = 0; i < 60; i++) group.step(1 / 60f);
    for (int i = 0; i < 4; i++) {
      // Each pair must end more than 0.14 apart, close to the 0.15 diameter.
      for (int j = i + 1; j < 4; j++) assertTrue(group.positions()[i].dst(group.positions()[j]) > 0.14f);
    }
  }

  @Test
  public void bodyCacheFollowsBox2dInPlaceInDegrees() {
    world.setGravity(Vector2.Zero);
    BodyDef def = new BodyDef();
    def.type = BodyDef.BodyType.DynamicBody;
    Body2 body = bodies.createBody(def);
    PolygonShape box = new PolygonShape();
    box.setAsBox(1, 1);
    FixtureDef fixtureDef = new FixtureDef();
    fixtureDef.shape = box;
    fixtureDef.density = 1;
    bodies.fixtures.create(body, fixtureDef);
    // A 2 by 2 box at density 1 weighs 4.
    assertEquals(4, body.mass, 1e-4f);
    // Held as a reference to check that the cache updates this same vector in place.
    Vector2 kept = body.position;
    body.setVelocity(new Vector2(1, 0));
    // Degrees per second: 60 steps of 1/60 s is one second, so the angle reaches 90 and x reaches
    // 1.
    body.setAngularVelocity(90);
    for (int i = 0; i < 60; i++) {
      world.step(1 / 60f, 6, 2);
      // Syncs the cache after every Box2D step; without it the cached fields would not follow the
      // body.
      bodies.update();
    }
    assertEquals(1, kept.x, 1e-3f);
    assertEquals(90, body.angle, 0.1f);
    assertSame(body, bodies.find(body.body));
  }
}
