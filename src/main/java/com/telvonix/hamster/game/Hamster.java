/*
 * Simulates the player's circular body on a fixed tick. Each update chooses a movement mode from
 * ground contact, water level and particle hits, then applies steering forces and tracks breath,
 * health, jet fuel and scuba air. onContact, called through ContactDispatcher, and the particle
 * callback onPartContact write the contact state that update consumes. Steering forces are scaled
 * by impulseScale, which follows density, and density is eased toward a grip value every tick.
 * Goal, death, teleport and ability events are reported through world.listener.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.telvonix.physics.Body2;
import com.telvonix.hamster.board.WheelPair;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.move.Attachment;
import com.telvonix.hamster.board.move.DustEmitter;
import com.telvonix.hamster.board.move.TimedPuff;
import com.telvonix.hamster.world.parts.Collidable;
import com.telvonix.util.MathUtil;
import com.telvonix.util.SharedVector;

/**
 * Player body. Each tick update() reads contact data gathered since the previous tick: groundAngle
 * from onContact, and airHits/waterHits/pendingPush from onPartContact. It clears the hit counters
 * at the end.
 */
public class Hamster implements Collidable, ContactHandler {

  public final TargetSelector targetSelector;
  public final PhysicsWorld world;
  public final Body2 body;
  public final Fixture fixture;

  public float density;

  public static final SharedVector vecPool = new SharedVector();

  public final float area;
  public final Vector2 moveInput = new Vector2();

  public float waterLevel;
  /**
   * Negative, so with no input in jet mode the applied force opposes velocity and brakes the
   * hamster.
   */
  public final float pullFactor = -2.5f;
  public float scubaAir;
  public boolean gripping;
  public float groundAngle, smoothedAngle;
  public float airTime;
  public boolean dying;
  public float breath;
  public float jetFuel;
  public int contactCount;
  public float bubbleCooldown;
  public float respawnTimer;
  /** Started by play when the hamster is beamed off; update takes it over into respawnTimer. */
  public float endTimer;
  public float pendingPush;
  /**
   * Kept equal to area × density by setDensity; steerTowardTarget multiplies its clamped
   * accelerations by it to get forces.
   */
  public float impulseScale;

  /**
   * Negative, so with no input on the ground the force opposes velocity.
   */
  public final float groundPushFactor = -0.4f;

  public int airHits;
  public int waterHits;

  public MoveMode moveMode = MoveMode.AIR;
  public boolean atGoal;
  public boolean teleporting;
  public float health;

  public boolean isAlive() {
    return true;
  }

  public Hamster(PhysicsWorld world, float jetFuel) {
    this.world = world;
    area = MathUtil.circleArea(0.4f);
    CircleShape shape = new CircleShape();
    shape.setRadius(0.4f);
    Vector2 startPos = new Vector2(-10, 5);
    startPos.set(world.board.startNode.getPosition());
    body = world.createBody(true, startPos, 0f, this);
    // Contact torque cannot spin the circle; only contact normals feed the ground angle.
    body.body.setFixedRotation(true);
    FixtureDef fixtureDef = new FixtureDef();
    fixture = world.attachFixtureDef(body, fixtureDef, shape, false, 100, 0, 2, 3, 0, 0.8f);
    // Needed before any steering. Until this call impulseScale is 0, and every steering force
    // would be zero.
    setDensity(100);
    this.jetFuel = jetFuel;
    breath = world.settings.maxBreath;
    health = world.settings.healthMax;
    targetSelector = new TargetSelector(this);
  }

  private void setDensity(float density) {
    // Skips the fixture rebuild when the density is unchanged. The first call goes through because
    // density starts at 0.
    if (this.density == density) return;
    this.density = density;
    // Steering multiplies by impulseScale, so changing density changes how hard input pushes.
    impulseScale = area * this.density;
    fixture.setDensity(this.density);
    body.updateFixtures();
  }

  public Vector2 getPosition() {
    return body.position;
  }

  public Vector2 getVelocity() {
    return body.velocity;
  }

  public void resetContacts() {
    // NaN means no contact has been seen. hasGroundNormal tests for it, and onContact then takes
    // the first new normal as is.
    groundAngle = smoothedAngle = Float.NaN;
    contactCount = 0;
  }

  public void update() {
    // Once endTimer is positive, respawnTimer takes it over and counts up by timeStep each tick,
    // mirrored back into endTimer. The rest of update is skipped, so no forces, breath drain or
    // damage apply. Example: endTimer 0.5 becomes 0.5 + 1/60 on the next tick.
    if (respawnTimer <= 0) respawnTimer = endTimer;
    if (respawnTimer > 0) {
      respawnTimer += PhysicsConsts.timeStep;
      endTimer = respawnTimer;
      return;
    }
    // Order matters. Input and waterLevel must be set before the mode is chosen. Breath and damage
    // must be applied before the death check.
    applyInput();
    surfaceHeight();
    updateMoveMode();
    handleInteraction();
    updateWaterSurface();
    regenBreath();
    applyImpactDamage();
    // airTime counts seconds since the last ground or water contact; moveInAir reads it to limit
    // air control.
    if (isOnGround() || isInWater()) airTime = 0;
    else airTime += PhysicsConsts.timeStep;
    // Fuel drains by one timeStep per tick whenever any is left, whether or not the jet mode was
    // chosen.
    if (hasJetFuel()) jetFuel -= PhysicsConsts.timeStep;
    if (scubaAir > 0) scubaAir -= PhysicsConsts.timeStep;
    spawnBubbles();
    if (world.settings.jet) {
      // 3600 is added on each tick the flag is set. At 1/60 per tick that lasts 3600 seconds of
      // game time.
      world.listener.onJetStart();
      jetFuel += 3600.0f;
    }
    if (world.settings.scubaAirToAdd > 0.0f) {
      world.listener.onScubaAir();
      scubaAir += world.settings.scubaAirToAdd;
    }
    // A non-positive breath or negative health from this tick's drain or impact kills on the same
    // tick.
    if (breath <= 0.0f || health < 0) die();
    // Fires once, because atGoal stays set, and never while respawning. The centre must be within
    // about 0.36 of the end node.
    if (!atGoal && respawnTimer <= 0 && getPosition().dst(world.board.endNode.getPosition()) < 0.35999998f) {
      atGoal = true;
      world.listener.onGoal();
    }
    airHits = 0;
    waterHits = 0;
  }

  public void die() {
    // Repeated calls do nothing while dying or respawning, so onExit is reported once per death.
    if (dying || respawnTimer > 0) return;
    // An inactive Box2D body takes no further contacts or forces.
    body.body.setActive(false);
    // The exit point lies half the board width plus 0.8 left of the board centre, in the board's
    // frame. Example: width 10, board angle 0 and board at the origin give (-5.8, 0).
    Vector2 pos = new Vector2(-world.board.bounds.width / 2 - 0.8f, 0);
    MathUtil.rotate(pos, world.board.getAngle());
    pos.add(world.board.body.position);
    dying = true;
    world.listener.onExit(pos, true);
  }

  /**
   * The boulder hit the hamster hard enough to crush it.
   */
  public void onBallHit() {
    die();
  }

  private void spawnBubbles() {
    // Bubbles appear only while scubaAir is positive, at most once per 1.5 s, and only when the
    // water reaches 0.2 above the centre.
    if (scubaAir <= 0) return;
    if (bubbleCooldown > 0) {
      bubbleCooldown -= PhysicsConsts.timeStep;
      if (bubbleCooldown > 0) return;
    }
    // No bubbles are spawned while the particle pool is full, and the cooldown is not reset.
    if (world.parts.isFull()) return;
    Vector2 pos = getPosition();
    float wLevel = pos.y + 0.2f;
    if (waterLevel < wLevel) return;
    float amp = 0.040000003f;
    // Every borrow must be matched by release. The early returns above all come before the borrow.
    Vector2 part = vecPool.borrow();
    Vector2 vel = world.getWaterVelocity(part);
    for (int i = 0; i < 3; i++) {
      part.set(pos.x + MathUtils.random(-amp, amp), MathUtils.random(-amp, amp) + wLevel);
      world.parts.addPart(false, part, vel, 0);
    }
    vecPool.release();
    bubbleCooldown = 1.5f;
  }

  private void applyImpactDamage() {
    Vector2 pos = getPosition();
    Vector2 temp1 = vecPool.borrow(pos);
    float sum = 0.0f;
    // Samples three heights, the centre and 0.264 above and below it. fluidForceAt only changes
    // temp1.y, so x stays at the centre.
    sum += fluidForceAt(temp1, pos.y - 0.26400003f);
    sum += fluidForceAt(temp1, pos.y);
    sum += fluidForceAt(temp1, pos.y + 0.26400003f);
    vecPool.release();
    float push = sum + pendingPush;
    // Example: sum 0 and pendingPush 0.6 give 0.6 × 1/60 × 1.5 = 0.015 health lost and reported.
    push = push * PhysicsConsts.timeStep * 1.5f;
    if (push > 0) {
      health -= push;
      world.listener.onPoison(push);
    }
    // Particle poison gathered by onPartContact is applied once and then discarded.
    pendingPush = 0;
  }

  private float fluidForceAt(Vector2 temp1, float y) {
    float sum = 0;
    temp1.y = y;
    // Sample points above the water level add nothing, and the board is only consulted below it.
    if (waterLevel < temp1.y) return 0;
    Wheel wheel = world.board.pieceAt(temp1);
    // Only wheels with poison above 0.2 contribute, in proportion to the excess over 0.2.
    if (wheel != null && isPoisonous(wheel.poison)) {
      // Example: poison 0.5 adds 0.3 × 0.33 = 0.099 × area for this sample point.
      sum += (wheel.poison - 0.2f) * 0.33f * area;
    }
    return sum;
  }

  public boolean isJetting() {
    // Jetting needs fuel and a centre above the water level; a submerged hamster with fuel swims
    // instead.
    return hasJetFuel() && waterLevel < getPosition().y;
  }

  public boolean isInWater() {
    boolean under = getPosition().y - 0.4f < waterLevel;
    // True when the bottom of the circle is below the water level, or when water hits weighted at
    // 0.05625 each exceed 0.4 × area.
    return under || 0.4f * area < waterHits * 0.056250002f;
  }

  private boolean isClimbing() {
    Vector2 pos = getPosition();
    // With the top at or below the water level, this holds while weighted air hits stay under 20%
    // of area. Otherwise it needs weighted water hits above 80% of area.
    if (pos.y + 0.4f <= waterLevel) {
      return airHits * 0.012656251f < (1.0f - 0.8f) * area;
    }
    if (0.8f * area < waterHits * 0.012656251f) return true;
    return false;
  }

  private void updateWaterSurface() {
    Vector2 pos = getPosition();
    // Gripping latches. Downward input in water sets it, it clears only once the water level falls
    // below centre + 0.2, and otherwise it holds.
    if (moveInput.y < -0.01f && isInWater()) gripping = true;
    else if (waterLevel < pos.y + 0.2f) gripping = false;
    // The grip target is 100 when not gripping. Gripping underwater uses the terrain depth or
    // wheel torque at the centre, and gripping above water uses 300.
    float grip = 100;
    if (gripping) {
      if (pos.y < waterLevel) {
        Wheel w = world.board.pieceAt(pos);
        grip = w == null ? world.terrain.getDepth(pos) : w.getTorque(pos);
      }
      else {
        grip = 300;
      }
    }
    // Eases the density toward the grip value instead of jumping to it.
    setDensity(MathUtil.approach(density, grip, 10.000001f));
  }

  // Balances this tick's air supply and the scuba air reserve against the per-tick breath drain
  private void regenBreath() {
    float breathGain;
    // Near the surface the gain starts at 0.025 and shrinks with water hits, reaching 0 at a
    // weighted total of 2 × area. Deeper down it grows with air hits up to 0.025.
    if (waterLevel < getPosition().y + 0.3f) {
      breathGain = 0.025000002f;
      float part = 0.5f * waterHits * 0.012656251f / area;
      breathGain *= 1.0f - MathUtil.min(part, 1.0f);
    } else {
      float part = 1.5f * airHits * 0.012656251f / area;
      breathGain = MathUtil.min(part, 1.0f) * 0.025000002f;
    }
    // Positive scuba air lends up to 0.025 per tick, first to cover the drain and then to top the
    // breath up.
    float scubaAirToLend = scubaAir > 0 ? 0.025000002f : 0;
    // Scuba air first covers what the gain lacks against the drain. Example: gain 0.005 takes
    // min(1/60 - 0.005, 0.025), about 0.0117.
    if (breathGain < PhysicsConsts.timeStep && scubaAirToLend > 0) {
      float transfer = MathUtil.min(PhysicsConsts.timeStep - breathGain, scubaAirToLend);
      scubaAirToLend -= transfer;
      breathGain += transfer;
    }
    // Any shortfall below the per-tick drain of 1/60 comes off the breath. Fully submerged with no
    // help, that is 1 per second.
    if (breathGain < PhysicsConsts.timeStep) {
      breath -= PhysicsConsts.timeStep - breathGain;
      breathGain = PhysicsConsts.timeStep;
    }
    // Leftover scuba air raises the gain toward 0.025, but only while breath is below max, and by
    // no more than the breath still missing.
    if (breath < world.settings.maxBreath && breathGain < 0.025000002f && scubaAirToLend > 0) {
      float transfer1 = world.settings.maxBreath - breath;
      float transfer2 = 0.025000002f - breathGain;
      float transfer = MathUtil.min(transfer1, MathUtil.min(transfer2, scubaAirToLend));
      breathGain += transfer;
      scubaAirToLend -= transfer;
    }
    breathGain -= PhysicsConsts.timeStep;
    float deficit = world.settings.maxBreath - breath;
    // The net gain never lifts the breath above maxBreath.
    breath += MathUtil.min(breathGain, deficit);
  }

  private void updateMoveMode() {
    // The order of checks sets the priority: climbing, then ground, then jet, then water surface,
    // then air.
    if (isClimbing()) {
      moveMode = MoveMode.WATER;
    }
    else if (isOnGround()) {
      moveMode = MoveMode.GROUND;
    }
    else if (isJetting()) {
      moveMode = MoveMode.JET;
    }
    else if (isInWater()) {
      moveMode = MoveMode.WATER_SURF;
    }
    else {
      moveMode = MoveMode.AIR;
    }
    switch (moveMode) {
      case AIR: 
        moveInAir(); 
        break;
      case JET: 
        moveJetting(); 
        break;
      // Both water modes share moveSwimming, which tells them apart by moveMode.
      case WATER_SURF:
      case WATER: 
        moveSwimming(); 
        break;
      case GROUND: 
        moveOnGround();
        break;
    }
  }

  private void moveOnGround() {
    // With no input, the ground brakes with -0.4 × impulseScale × velocity.
    if (moveInput.isZero()) {
      Vector2 moveDelta = vecPool.borrow(body.velocity).scl(groundPushFactor * impulseScale);
      body.body.applyForceToCenter(moveDelta, true);
      vecPool.release();
    }
    else {
      Vector2 moveDelta = vecPool.borrow(moveInput);
      if (isClimbingMode()) applyWaterMove(moveDelta, true);
      else {
        // Rotates the input into the ground's frame, zeroes its normal part and rotates it back.
        // Only the component along the slope is left.
        MathUtil.rotate(moveDelta, -groundAngle);
        moveDelta.y = 0;
        MathUtil.rotate(moveDelta, groundAngle);
        float moveStartVel = 1000.0f;
        float moveDecel = 3.0f;
        steerTowardTarget(moveDelta, moveStartVel, moveDecel);
      }
      body.body.applyForceToCenter(moveDelta, true);
      vecPool.release();
    }
  }

  public boolean isClimbingMode() {
    if (!world.settings.canClimb) return false;
    // Climbing needs canClimb and an upward input of at least 0.01 that points between 45 and 135
    // degrees.
    if (moveInput.y < 0.01f) return false;
    float angle = MathUtil.angleOf(moveInput);
    return 45 < angle && angle < 135;
  }

  private void moveInAir() {
    // Air control only lasts the first second aloft, and climbing lift only the first 0.15 s.
    if (airTime > 1.0f) return;
    if (moveInput.isZero()) return;
    Vector2 moveDelta = vecPool.borrow(moveInput);
    boolean climbing = world.settings.canClimb && airTime < 0.15f;
    applyWaterMove(moveDelta, climbing);
    body.body.applyForceToCenter(moveDelta, true);
    vecPool.release();
  }

  private void applyWaterMove(Vector2 moveDelta, boolean climbing) {
    // Horizontal input is cut to 30%. Climbing adds lift of density × area × 9.8; otherwise
    // vertical input is dropped.
    moveDelta.x *= 0.3f;
    float moveStartVel = 1000.0f;
    float moveDecel = 6.0f;
    steerTowardTarget(moveDelta, moveStartVel, moveDecel);
    if (climbing) moveDelta.y += density * area * 9.8f;
    else moveDelta.y = 0;
  }

  private void moveSwimming() {
    if (moveInput.isZero()) return;
    Vector2 moveDelta = vecPool.borrow(moveInput);
    if (moveMode == MoveMode.WATER_SURF && isClimbingMode()) applyWaterMove(moveDelta, true);
    else {
      float moveStartVel = 500.0f;
      float moveDecel = 2.5f;
      steerTowardTarget(moveDelta, moveStartVel, moveDecel);
    }
    body.body.applyForceToCenter(moveDelta, true);
    vecPool.release();
  }

  private void moveJetting() {
    // In jet mode this upward force of density × area × 9.8 is applied every tick, whatever the
    // input.
    body.body.applyForceToCenter(0, density * area * 9.8f, true);
    if (moveInput.isZero()) {
      Vector2 moveDelta = vecPool.borrow(body.velocity).scl(pullFactor * impulseScale);
      body.body.applyForceToCenter(moveDelta, true);
      vecPool.release();
    }
    else {
      Vector2 moveDelta = vecPool.borrow(moveInput);
      float moveStartVel = 450.0f;
      float moveDecel = 4.5f;
      steerTowardTarget(moveDelta, moveStartVel, moveDecel);
      body.body.applyForceToCenter(moveDelta, true);
      vecPool.release();
    }

  }

  public boolean hasJetFuel() {
    return jetFuel > 0;
  }

  private void steerTowardTarget(Vector2 ac, float startVel, float decel) {
    // Input is scaled by startVel and clamped per axis by clampVelocity. It is then multiplied by
    // impulseScale to become a force.
    ac.scl(startVel);
    Vector2 tempVel = body.velocity;
    float acX = clampVelocity(ac.x, tempVel.x, decel);
    float acY = clampVelocity(ac.y, tempVel.y, decel);
    ac.x = acX;
    ac.y = acY;
    ac.scl(impulseScale);
  }

  // Limits the change so that after one tick the velocity component stays within [-decel, decel]
  private float clampVelocity(float delta, float aspectVel, float decel) {
    // Example: decel 3, velocity 2, timeStep 1/60 give the range -300 to 60, so a delta of 1000
    // becomes 60.
    float acMin = (-decel - aspectVel) / PhysicsConsts.timeStep;
    float acMax = (decel - aspectVel) / PhysicsConsts.timeStep;
    // Keeps 0 inside the range. Example: at velocity 5, acMax 60 × (3 - 5) = -120 is raised to 0,
    // so a positive delta gives 0 and never brakes.
    if (0 < acMin) acMin = 0;
    if (acMax < 0) acMax = 0;
    delta = MathUtil.clamp(delta, acMin, acMax);
    return delta;
  }
  
  public boolean isOnGround() {
    // Only a contact normal within 45 degrees of upright counts as ground.
    return hasGroundNormal() && MathUtil.abs(groundAngle) < 45;
  }

  public boolean hasGroundNormal() {
    return !Float.isNaN(groundAngle);
  }

  private void applyInput() {
    moveInput.set(world.settings.moveInput);
  }

  private void handleInteraction() {
    targetSelector.selectTarget();
    Target target = targetSelector.bestTarget;
    if (target == null) return;
    Vector2 pos = getPosition();
    // Each branch returns, so at most one action happens per tick.
    if (target.mode == AiMode.DOOR) {
      world.board.itemOf(target.tile).asPrismatic().toggle();
      return;
    }
    if (target.mode == AiMode.CORK) {
      Attachment ato = world.board.attachmentAt(target.tile);
      if (ato instanceof DustEmitter) {
        DustEmitter de = (DustEmitter) ato;
        de.life = MathUtil.max(0, de.life - world.settings.corkStrength);
        world.listener.onCork();
      }
      return;
    }
    if (target.mode == AiMode.S_BOMB) {
      // toMax is true when the tile's true edge is nearer to the hamster than its false edge.
      boolean toMax = target.tile.getEdge(true).getPosition().dst(pos) < target.tile.getEdge(false).getPosition().dst(pos);
      TimedPuff tp = new TimedPuff(target.tile, toMax, world.settings.remoteBomb);
      world.board.addAttachment(tp);
      world.listener.onBomb();
      return;
    }
    if (target.mode == AiMode.TELE) {
      // Setting dying here makes die a no-op until the exit is handled.
      dying = true;
      teleporting = true;
      world.listener.onExit(target.position, false);
      return;
    }
    if (target.mode == AiMode.BOMB) {
      world.listener.onBomb();
      // The bomb leaves at speed 6 along target.angle, plus the hamster's own velocity.
      Vector2 startVel = new Vector2(6, 0);
      MathUtil.rotate(startVel, target.angle);
      startVel.add(body.velocity);
      world.addBomb(pos, startVel);
      return;
    }
    if (target.mode == AiMode.REMOTE) {
      Attachment ato = world.board.attachmentAt(target.tile);
      // A REMOTE target must point at a tile holding a TimedPuff, or this cast throws
      // ClassCastException.
      TimedPuff tp = (TimedPuff) ato;
      tp.ticking = true;
    }
  }

  private void surfaceHeight() {
    Vector2 pos = body.position;
    // waterLevel is refreshed here, before updateMoveMode reads it. resolveContact gets the air
    // hits counted since the last tick.
    waterLevel = world.surface.findSurface(pos, 0.4f, true);
    world.surface.resolveContact(body, waterLevel, 0.4f, area, airHits, getFriction());
  }

  // Keeps the contact normal angle closest to upright as the ground angle
  @Override
  public void onContact(Body hamsterBody, Fixture hamsterFixture, Object otherData, Body otherBody, Fixture otherFixture, Contact contact, ContactImpulse impulse) {
    // Converts the contact normal to a deviation from upright. It falls back to 90 on NaN, and
    // flips by 180 when the hamster is not the fixture from contact.getFixtureB().
    float ac = MathUtil.angleOf(contact.getWorldManifold().getNormal());
    ac -= 90;
    if (Float.isNaN(ac)) ac = 90;
    if (contact.getFixtureB() != hamsterFixture) ac += 180;
    ac = MathUtil.normalizeAngle(ac);
    // The candidate nearest upright wins. Example: groundAngle 20 and a new normal at -10 give
    // -10.
    if (!hasGroundNormal() || MathUtil.abs(ac) < MathUtil.abs(groundAngle)) groundAngle = ac;
    if (contactCount == 0) smoothedAngle = ac; 
    else smoothedAngle = MathUtil.normalizeAngle(MathUtil.averageAngle(ac, smoothedAngle, contactCount));
    contactCount++;
    if (!hasGroundNormal() || MathUtil.abs(smoothedAngle) < MathUtil.abs(groundAngle)) groundAngle = smoothedAngle;
  }

  public static boolean isPoisonous(float poison) {
    // The 0.2 threshold is also the offset subtracted in fluidForceAt and onPartContact.
    return 0.2f < poison;
  }

  @Override
  public float getFriction() {
    return 0.3f;
  }

  @Override
  public boolean isSolid() {
    return false;
  }

  @Override
  public void onPartContact(boolean water, int index) {
    if (water) {
      waterHits++;
      float poison = world.parts.getPoison(index);
      // Poison above 0.2 adds its excess times a per-hit weight to pendingPush, which
      // applyImpactDamage applies on the next update.
      if (isPoisonous(poison)) pendingPush += (poison - 0.2f) * 0.012656251f;
    }
    else airHits++;
  }

  public static int chooseLane(boolean forClimb) {
    // A climb uses a narrow, height-capped half-size. Otherwise the width is wider and the height
    // is unbounded through Float.MAX_VALUE.
    float halfWidth = forClimb ? 0.22500001f : 0.88000005f;
    float halfHeight = forClimb ? 0.71999997f : Float.MAX_VALUE;
    return WheelPair.pickSizes(halfWidth, halfHeight);
  }

  public int getHealthPercent() {
    // The cast truncates toward zero. Example: health 37.9 of 50 gives 75.
    return (int) (100 * health / world.settings.healthMax);
  }
}
