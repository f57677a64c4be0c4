package com.telvonix.hamster.world.parts;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.board.ArmController;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.Projection;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.physics.particle.group.ParticleDef;
import com.telvonix.physics.particle.group.ParticleGroup;
import com.telvonix.util.Log;
import com.telvonix.util.SharedVector;

/**
 * Owns the water and bubble part groups and moves parts from them into wheels. Only water parts own
 * a pooled Part, kept in water.parts() at the particle's index, which holds their poison.
 */
public class PartsManager {
  private static final Projection scratch = new Projection();
  private static final SharedVector vectorPool = new SharedVector();
  private final PartContactListener listener;
  public final ParticleGroup water;
  public final ParticleGroup bubbles;
  public final ParticleDef queryParams;
  private final PartPool pool;
  private int rightCount;
  private int leftCount;
  private final PhysicsWorld host;

  public PartsManager(PhysicsWorld physicsWorld) {
    host = physicsWorld;
    listener = new PartContactListener(physicsWorld);
    water = new ParticleGroup(physicsWorld.world, physicsWorld.bodies);
    water.setContactListener(listener);
    water.setDensity(300f);
    water.setRadius(0.075f);
    bubbles = new ParticleGroup(physicsWorld.world, physicsWorld.bodies);
    bubbles.setContactListener(listener);
    bubbles.setDensity(0.36600003f);
    bubbles.setRadius(0.075f);
    // The negative gravity scale makes bubble parts rise instead of fall.
    bubbles.setGravityScale(-1);
    queryParams = new ParticleDef();
    pool = new PartPool();
  }

  public void step() {
    water.step(PhysicsConsts.timeStep);
    bubbles.step(PhysicsConsts.timeStep);
  }

  /**
   * True only once the combined size exceeds maxParts. Reaching exactly maxParts is not full.
   */
  public boolean isFull() {
    return host.settings.maxParts < water.size() + bubbles.size();
  }

  public void update() {
    updateParts(water);
    updateParts(bubbles);
    if (isFull()) {
      Log.debug("parts full", water.size(), bubbles.size());
    }
  }

  private void updateParts(ParticleGroup particleGroup) {
    boolean left = particleGroup == water;
    // Arrays are fetched once per group. Every part that updatePart rejects is released at its own
    // index.
    Vector2[] ps = particleGroup.positions();
    Vector2[] vs = particleGroup.velocities();
    for (int i = 0; i < particleGroup.size(); i++) {
      Vector2 pp = ps[i];
      Vector2 vv = vs[i];
      boolean keep = updatePart(i, pp, vv, particleGroup);
      if (!keep) releasePart(particleGroup, i);
    }
  }

  /**
   * Returning false makes the caller release the part. A settled part has already been removed
   * inside tryAttach, so it returns true to avoid a second release.
   */
  private boolean updatePart(int i, Vector2 pp, Vector2 vv, ParticleGroup particleGroup) {
    if (!host.board.isInside(pp)) return false; // outside the board
    // scratch is one static Projection shared by every call. Its contents hold only until the next
    // projectPoint call.
    Projection pr = scratch;
    Edge edge = host.board.grid.projectPoint(pp, pr);
    Wheel wheel = host.board.pieceOf(edge);
    if (tryAttach(i, pp, vv, particleGroup, wheel)) return true;
    notifyJoint(i, particleGroup, edge.getCorner(false), pr);
    notifyJoint(i, particleGroup, edge.getCorner(true), pr);
    notifyJoint(i, particleGroup, edge.getBaseCorner(), pr);
    if (wheel != null) {
      applyPull(particleGroup, i, vv, wheel, pp);
      return true;
    }
    return false;
  }

  private void applyPull(ParticleGroup particleGroup, int i, Vector2 vv, Wheel wheel, Vector2 pp) {
    // Only bubble parts are pulled.
    if (particleGroup != bubbles) return;
    Vector2 tp;
    if (wheel == null) {
      tp = host.terrain.getVelocity(pp);
    } else {
      tp = wheel.board.toScreen(pp);
    }
    Vector2 diff = vectorPool.borrow(vv).sub(tp);
    float len = diff.len();
    if (len <= 0) {
      vectorPool.release();
      return;
    }
    if (len < 2) {
      vectorPool.release();
      return;
    }
    diff.scl(2 / len);
    vv.set(tp).add(diff);
    vectorPool.release();
  }

  private void notifyJoint(int i, ParticleGroup particleGroup, Corner corner, Projection pr) {
    ArmController c = host.board.jointOf(corner);
    if (c == null) return;
    c.tryGrab(particleGroup == water, i, pr);
  }

  /**
   * A part on its own side settles when the wheel accepts that side. A part from the other side
   * must also pass checkHold. Returns true only when the part was settled and removed.
   */
  private boolean tryAttach(int partIndex, Vector2 pp, Vector2 vv, ParticleGroup particleGroup, Wheel wheel) {
    if (wheel == null) return false;
    boolean left = particleGroup == water;
    if (wheel.isBelowAxle(pp) == left) {
      boolean accepted = wheel.canAccept(left);
      if (accepted) settlePart(particleGroup, partIndex, wheel);
      return accepted;
    }
    if (!checkHold(pp, vv, wheel, left)) return false;
    settlePart(particleGroup, partIndex, wheel);
    return true;
  }

  /**
   * Before disabling the part, lowers the opposite side's count on the wheel that queryPart finds
   * for it, if any.
   */
  private void releasePart(ParticleGroup particleGroup, int i) {
    Wheel w = queryPart(particleGroup, i, host.board);
    if (w != null) {
      setPartState(w, particleGroup != water, -1, 0);
    }

    removePart(particleGroup, i);
  }

  /**
   * Lowers the opposite side's count on w, or on the wheel queryPart finds in w.board while this
   * side's load is below 1. Then raises this side's count with the part's poison and disables the
   * particle.
   */
  private void settlePart(ParticleGroup particleGroup, int i, Wheel w) {
    boolean left = particleGroup == water;
    boolean packed;
    if (left) {
      packed = w.air < 1;
    } else {
      packed = w.water < 1;
    }
    Wheel other = w;
    if (packed) {
      Wheel q = queryPart(particleGroup, i, w.board);
      if (q == null) q = w;
      other = q;
    }
    if (other != null) {
      setPartState(other, !left, -1, 0);
    }
    setPartState(w, left, 1, i);
    removePart(particleGroup, i);
  }

  private void removePart(ParticleGroup particleGroup, int i) {
    boolean left = particleGroup == water;
    if (left) {
      // The Part goes back to the pool before the particle is disabled. Bubble parts have none to
      // return.
      Part part = (Part) water.parts()[i];
      pool.free(part);
    }
    Vector2[] vs = particleGroup.velocities();
    float speed = vs[i].len();
    particleGroup.setEnabled(i, false);
    host.listener.onPartReleased(left, speed);
  }

  private void setPartState(Wheel wheel, boolean left, int delta, int partIndex) {
    // Poison is read only when adding a water part. That is the only case with a Part at partIndex.
    wheel.addTravel(left, delta, left && delta > 0 ? getPoison(partIndex) : 0);
  }

  /**
   * Valid only for a water-group index filled by addPart.
   */
  public float getPoison(int index) {
    Part part = (Part) water.parts()[index];
    return part.poison;
  }

  private Wheel queryPart(ParticleGroup particleGroup, int i, Board board) {
    Vector2 v = particleGroup.velocities()[i];
    Vector2 pp = vectorPool.borrow(v);
    pp.scl(-PhysicsConsts.timeStep);
    pp.add(particleGroup.positions()[i]);
    Wheel res = board.pieceAt(pp);
    // Each borrow is matched by exactly one release, including the early returns in applyPull.
    vectorPool.release();
    return res;
  }

  private boolean checkHold(Vector2 pp, Vector2 vv, Wheel wheel, boolean left) {
    // Threshold is 0.4 squared, 0.16. It is measured against the wheel's front for water parts and
    // its rear for bubble parts.
    if (0.4f * 0.4f < pp.dst2((left ? wheel.edge.getTrailingCell() : wheel.edge.getLeadingCell()).getCenter())) return false;
    if (left) {
      // Set even when the hold is then refused.
      wheel.moved = true;
      // Water parts wait for animTime to reach minHoldTime unless the groups are full. Once full,
      // they may attach at once.
      if (wheel.animTime < host.settings.minHoldTime && !isFull()) return false;
    }
    return wheel.canAccept(left);
  }

  /**
   * queryParams is shared and overwritten on every call. A null velocity starts the part with
   * direction (0, 0). Only water parts store poison, in a pooled Part at the returned index.
   */
  public int addPart(boolean left, Vector2 pos, Vector2 velocity, float poison) {
    if (left) {
      leftCount++;
    } else {
      rightCount++;
    }
    ParticleGroup particleGroup = left ? water : bubbles;
    queryParams.position.set(pos);
    if (velocity != null) {
      queryParams.velocity.set(velocity);
    } else {
      queryParams.velocity.set(0, 0);
    }
    int index = particleGroup.createParticle(queryParams);
    if (left) {
      water.parts()[index] = ((Part) pool.obtain()).setPoison(poison);
    }
    return index;
  }

  public static float getPartMass(boolean left) {
    return left ? 3.7968752f : 0.004632188f;
  }
}
