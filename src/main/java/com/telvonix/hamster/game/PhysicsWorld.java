package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.BoardSetup;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.fluid.sim.FlowUpdater;
import com.telvonix.hamster.world.parts.PartsManager;
import com.telvonix.physics.Body2;
import com.telvonix.physics.WorldWrapper;
import com.telvonix.util.MathUtil;

import java.util.Iterator;

/**
 * Owns the Box2D world and every game object in it, and advances them in fixed steps of 1/60 s.
 */
public class PhysicsWorld {
  public int ticks;
  public float time;
  public final HamsterSettings settings;
  public final World world;
  public final WorldWrapper bodies;
  public final PartsManager parts;
  public final SurfaceSolver surface;
  public final HamsterEvents listener;
  public final WorldView terrain;
  public final Board board;
  public final Hamster hamster;
  public final Array<Blob> blobs;
  public final Array<Bomb> bombs;
  public final Ball ball;
  public final FlowUpdater flowUpdater;
  public final HamsterSprite camera;

  public PhysicsWorld(BoardSetup setup, float boardScale, HamsterEvents listener, HamsterSettings settings, float screenRatio) {
    this.settings = settings;
    // Gravity points down the y axis, and the false flag turns off Box2D body sleeping.
    world = new World(new Vector2(0F, -9.8F), false);
    world.setContactListener(new ContactDispatcher(this));
    bodies = new WorldWrapper(world);
    parts = new PartsManager(this);
    surface = new SurfaceSolver(this);
    this.listener = listener;
    terrain = new NullWorldView(this);
    board = new Board(this, 1, setup, boardScale);
    hamster = new Hamster(this, 0F);
    // The blobs list must exist before the loop below, because addBall appends to it.
    blobs = new Array<>();
    bombs = new Array<>();
    for (Edge item : (Iterable<Edge>) setup.jewels) {
      Edge border = setup.findPiece(board, item);
      // Every edge found for the setup must have a piece, or construction fails.
      if (border.piece == null) throw new AssertionError(border);
      Vector2 pos = border.getPosition();
      Vector2 ballPos = new Vector2(pos);
      ballPos.sub(0, Edge.THIRD_ROW - 0.21F);
      // Radius 0.21 marks a full-size ball; Blob.onContact and explode only let balls of exactly
      // this radius be hit hard.
      addBall(ballPos, 0.21F);
    }
    // This may be null; step checks for that before using it.
    ball = Ball.createFrom(this, setup);
    flowUpdater = new FlowUpdater(this);
    camera = new HamsterSprite(this, setup.radius, screenRatio);
  }

  public Blob addBall(Vector2 pos, float radius) {
    Blob blob = new Blob(this, pos, radius);
    blobs.add(blob);
    return blob;
  }

  public void addBomb(Vector2 pos, Vector2 vel) {
    Bomb bomb = new Bomb(this, pos, vel);
    bombs.add(bomb);
  }

  /**
   * One step as play runs it: refreshes the teleport range, steps, and records how far the hamster
   * has got.
   */
  public void update() {
    settings.updateTeleportRange();
    step();
    stats.travel.distance = hamster.getPosition().dst2(board.startNode.getPosition());
  }

  /** How far the hamster has got from its start, squared; the tutorial's narration fades by it. */
  public final Stats stats = new Stats();

  public static class Stats {
    public final Travel travel = new Travel();
  }

  public static class Travel {
    public float distance;
  }

  public void step() {
    ticks++;
    // Time comes from the tick count rather than being summed, e.g. tick 120 gives exactly 2.0 s.
    time = ticks * PhysicsConsts.timeStep;
    flowUpdater.update();
    // Contacts are cleared before world.step so the handlers that fire during the step record only
    // this tick's contacts.
    hamster.resetContacts();
    if (ball != null) ball.clearContact();
    // Six velocity and two position iterations; the fixed step matches the 1/60 used by perTick.
    world.step(PhysicsConsts.timeStep, 6, 2);
    bodies.update();
    parts.step();
    board.refresh();
    parts.update();
    board.tick();
    terrain.update();
    hamster.update();
    // Dead blobs are removed through the iterator and their bodies destroyed here, after
    // world.step has returned.
    for (Iterator<Blob> it = blobs.iterator(); it.hasNext(); ) {
      Blob blob = it.next();
      blob.update();
      if (blob.dead) {
        it.remove();
        removeBody(blob.body);
      }
    }
    for (Iterator<Bomb> it = bombs.iterator(); it.hasNext(); ) {
      Bomb bomb = it.next();
      bomb.update();
      // A bomb is removed once fuseTimer reaches zero or less.
      if (bomb.fuseTimer <= 0) {
        it.remove();
        removeBody(bomb.body);
      }
    }
    if (ball != null) ball.update();
    camera.tick();
  }

  /**
   * null gives a kinematic body, true a dynamic one, and false leaves the BodyDef default, which
   * is a static body. The angle is in degrees.
   */
  public Body2 createBody(Boolean dynamic, Vector2 pos, float angleDeg, Object userData) {
    BodyDef def = new BodyDef();
    if (dynamic == null) {
      def.type = BodyDef.BodyType.KinematicBody;
      def.angularVelocity = 0.1F;
    } else if (dynamic) {
      def.type = BodyDef.BodyType.DynamicBody;
    }
    def.position.set(pos);
    def.angle = MathUtil.toRadians(angleDeg);
    Body2 body2 = bodies.createBody(def);
    body2.userData = userData;
    return body2;
  }

  public Body2 createBodyWithShape(Boolean dyn, Vector2 pos, float angleDeg, Object userData, Shape shape, boolean isSensor, float density, int group, int collFlags, int collMask) {
    Body2 body = createBody(dyn, pos, angleDeg, userData);
    attachShape(body, shape, isSensor, density, group, collFlags, collMask);
    return body;
  }

  public Fixture attachShape(Body2 body2, Shape shape, boolean isSensor, float density, int group, int collFlags, int collMask) {
    FixtureDef def = new FixtureDef();
    // A fresh FixtureDef with restitution 0 and friction 0.4.
    return attachFixtureDef(body2, def, shape, isSensor, density, group, collFlags, collMask, 0, 0.4F);
  }

  public Fixture attachFixtureDef(Body2 body, FixtureDef fixDef, Shape shape, boolean isSensor, float density, int group, int collFlags, int collMask, float restitution, float friction) {
    fixDef.density = density;
    fixDef.restitution = restitution;
    fixDef.friction = friction;
    fixDef.shape = shape;
    fixDef.isSensor = isSensor;
    // Group, category and mask are cast to short, so any bits above 16 are dropped.
    fixDef.filter.groupIndex = (short) group;
    fixDef.filter.categoryBits = (short) collFlags;
    fixDef.filter.maskBits = (short) collMask;
    return bodies.fixtures.create(body, fixDef);
  }

  public void destroyFixture(Body2 body2, Fixture fixture) {
    bodies.fixtures.destroy(body2, fixture);
  }

  public void removeBody(Body2 body2) {
    bodies.destroyBody(body2);
  }

  public boolean isUnderWater(Vector2 pos) {
    Wheel wheel = board.pieceAt(pos);
    return wheel == null ?
      terrain.isUnderWater(pos) : wheel.isBelowAxle(pos);
  }

  public Vector2 getWaterVelocity(Vector2 pos) {
    return board.pieceAt(pos) == null ? terrain.getVelocity(pos) : board.toScreen(pos);
  }

  public void explode(Body2 body, Vector2 pos, boolean alignToEdge) {
    RayFilter callback = new RayFilter(this, body, pos);
    // The hamster counts as hit within 0.4 of the blast point.
    if (sweepHit(callback, hamster.getPosition(), hamster.body, 0.4F)) hamster.die();
    for (Blob item : blobs) {
      if (item.radius == 0.21F && sweepHit(callback, item.getPosition(), item.body, item.radius))
        item.hitHard = true;
    }

    // Holds are gathered first and released in a second loop, so board.holds is left unchanged
    // while it is being iterated.
    Array nearHolds = new Array();
    for (Hold item : board.holds) {
      if (!item.isWeak()) continue;
      if (alignToEdge && board.attachmentAt(item.corner) != null) continue;
      float dist = pos.dst(item.corner.getPosition());
      // Only holds strictly closer than 1.15 are kept; a NaN distance is skipped as well.
      if (!(dist < 1.15F)) continue;
      nearHolds.add(item);
    }
    for (Hold item : (Iterable<Hold>) nearHolds) {
      board.reinsertHold(item, Hamster.chooseLane(false));
    }
    listener.onExplosion(pos, isUnderWater(pos));
  }

  // true when the target is within radius, or when a ray cast from the blast point reaches it
  public boolean sweepHit(RayFilter callback, Vector2 center, Body2 body2, float radius) {
    boolean result = false;
    // A distance under radius is a hit and one over 1.7 is a miss, both without a ray; in between,
    // the ray cast decides. To, target and hit are reset each call, so one RayFilter can serve
    // several targets.
    float dist = callback.from.dst(center);
    if (dist < radius) result = true;
    else if (1.7F < dist) { }
    else {
      callback.to.set(center);
      callback.target = body2;
      callback.hit = false;
      world.rayCast(callback, callback.from, callback.to);
      result = callback.hit;
    }
    return result;
  }

  /**
   * Frees the Box2D world and every body in it.
   */
  public void dispose() {
    world.dispose();
  }

  public void clearForces() {
    world.clearForces();
  }

  public static float perTick(float speed, float expected) {
    // Spreads an amount over a duration in ticks, e.g. speed 3 over 0.5 s is 30 ticks, giving 0.1
    // per tick.
    return speed / (expected / PhysicsConsts.timeStep);
  }

}
