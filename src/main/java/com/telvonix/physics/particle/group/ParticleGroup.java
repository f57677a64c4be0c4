/*
 * Simulates a pool of point particles outside Box2D's solver, while reading the Box2D world for
 * gravity and fixtures. Each step compacts away the particles disabled since the last step and
 * integrates gravity and forces. It then pushes overlapping neighbours apart through a spatial
 * hash and projects each particle out of the fixtures it overlaps, asking the ParticleBodyListener
 * whether to collide and telling it of every contact. Per-particle state lives in parallel arrays
 * with the same indices, grown together by grow and compacted together by removeDisabled. touches,
 * nearestOnSegment and nearEnough pass their results to collide through scratch fields, so they
 * run in that order for each fixture.
 */
package com.telvonix.physics.particle.group;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.telvonix.physics.Body2;
import com.telvonix.physics.WorldWrapper;
import com.telvonix.physics.particle.ParticleBodyListener;

import java.util.Arrays;

/**
 * One set of particles (water or air bubbles), moved by gravity and applied forces, kept apart from
 * each other like a liquid and pushed out of the Box2D fixtures they touch. Indices stay stable
 * between two steps: a disabled particle is removed at the start of the next step, which compacts
 * every array, user data included.
 */
public class ParticleGroup {
  private final World world;
  private final WorldWrapper bodies;
  private ParticleBodyListener listener;
  private float density = 1;
  private float radius = 1;
  private float gravityScale = 1;
  /**
   * Number of live slots; slots past count hold spare vectors made by grow, ready for reuse.
   */
  private int count;
  private Vector2[] positions = new Vector2[0];
  private Vector2[] velocities = new Vector2[0];
  private Vector2[] forces = new Vector2[0];
  private Object[] parts = new Object[0];
  /**
   * Set by setEnabled; removalPending lets a step skip the compaction scan when nothing was
   * disabled.
   */
  private boolean[] disabled = new boolean[0];
  private boolean removalPending;

  /** A hash grid of the particles, in cells one diameter wide, rebuilt each step. */
  private static final int BUCKETS = 4096;
  /**
   * An overlap is closed over about this many steps: an overlap d gives a parting speed of d /
   * (8·dt).
   */
  private static final float STEPS_TO_PART = 8;
  /**
   * Head particle index for each bucket, -1 when empty; nextInBucket chains the other particles of
   * the same bucket, and cellX/cellY keep each particle's cell so hash collisions can be filtered
   * out.
   */
  private final int[] bucketHeads = new int[BUCKETS];
  private int[] nextInBucket = new int[0], cellX = new int[0], cellY = new int[0];

  /** Non-sensor fixtures near the particle being collided, each once (a chain reports per child). */
  private final Array<Fixture> nearFixtures = new Array<>();
  private final QueryCallback nearCallback = fixture -> {
    if (!fixture.isSensor() && !nearFixtures.contains(fixture, true)) nearFixtures.add(fixture);
    return true;
  };
  /** Set by touches: the nearest point of the fixture's surface and the outward normal there. */
  private final Vector2 surfacePoint = new Vector2();
  private final Vector2 normal = new Vector2();
  /**
   * Scratch endpoints of the current segment, in the body's frame, reused so touches allocates
   * nothing per particle.
   */
  private final Vector2 vertexA = new Vector2();
  private final Vector2 vertexB = new Vector2();
  /** Set by nearestOnSegment, in the body's frame. */
  private float nearestDistance2, nearestX, nearestY, nearestNormalX, nearestNormalY;
  /**
   * Outward normal of the last segment given to nearestOnSegment, read by the polygon case to
   * choose the nearest face.
   */
  private float segmentNormalX, segmentNormalY;

  public ParticleGroup(World world, WorldWrapper bodies) {
    this.world = world;
    this.bodies = bodies;
  }

  public void setContactListener(ParticleBodyListener listener) {
    this.listener = listener;
  }

  public void setDensity(float density) {
    this.density = density;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }

  public void setGravityScale(float gravityScale) {
    this.gravityScale = gravityScale;
  }

  public int size() {
    return count;
  }

  /** Live vectors, changed in place by callers; the array may be longer than size(). */
  public Vector2[] positions() {
    // grow replaces the arrays, so an array fetched before createParticle can miss new particles;
    // fetch it again after creating.
    return positions;
  }

  /** Live vectors, changed in place by callers; the array may be longer than size(). */
  public Vector2[] velocities() {
    return velocities;
  }

  /** Per-particle user data, written by the caller at a particle's index. */
  public Object[] parts() {
    // Compacted along with the particles, so an object stays with its particle when indices shift.
    return parts;
  }

  /** Copies the position and the velocity and returns the new index. */
  public int createParticle(ParticleDef def) {
    // Capacity is positions.length; grow extends every parallel array, so all of them share
    // indices.
    if (count == positions.length) grow();
    positions[count].set(def.position);
    velocities[count].set(def.velocity);
    forces[count].setZero();
    // Returns the old count, so indices follow creation order until a compaction shifts them down.
    return count++;
  }

  /** false removes the particle at the next step; until then every index stays as it is. */
  public void setEnabled(int i, boolean enabled) {
    // Re-enabling before the next step keeps the particle; removalPending stays set, so that step
    // runs a compaction that keeps everything.
    disabled[i] = !enabled;
    if (!enabled) removalPending = true;
  }

  /** Adds to the force applied during the next step. */
  public void applyForce(int i, Vector2 force) {
    // Forces add up across calls and step clears them after use, so a force applied once acts for
    // one step only.
    forces[i].add(force);
  }

  /**
   * Removes the disabled particles, moves the others by gravity times the gravity scale plus their
   * forces over the mass density·(0.75·2·radius)², clears the forces, then collides each particle
   * with the fixtures it touches.
   */
  public void step(float dt) {
    // Compacting first keeps every index handed out or reported in the previous step valid up to
    // this point.
    if (removalPending) removeDisabled();
    Vector2 gravity = world.getGravity();
    float gravityX = gravity.x * gravityScale, gravityY = gravity.y * gravityScale;
    // Mass is density times the square of 0.75 diameters: radius 0.1 and density 1 give stride
    // 0.15, mass 0.0225 and an inverse mass of about 44.4. A zero density or radius makes the
    // inverse mass infinite.
    float stride = 0.75f * 2 * radius;
    float inverseMass = 1 / (density * stride * stride);
    for (int i = 0; i < count; i++) {
      Vector2 velocity = velocities[i], force = forces[i];
      // Semi-implicit Euler: the velocity is updated first, and the new velocity moves the
      // position.
      velocity.x += (gravityX + force.x * inverseMass) * dt;
      velocity.y += (gravityY + force.y * inverseMass) * dt;
      positions[i].mulAdd(velocity, dt);
      force.setZero();
    }
    // Separation only changes velocities, which the next step's integration turns into movement;
    // collide then removes any velocity into fixtures.
    separate(dt);
    for (int i = 0; i < count; i++) {
      // A listener may disable particles during onContact; those particles are skipped for the
      // rest of this step.
      if (!disabled[i]) collide(i);
    }
  }

  /**
   * Gives overlapping particles speed apart, enough to part them over a few steps, and removes
   * their approaching speed, so a heap of them spreads out like a liquid. Only velocities change,
   * so a particle's last step is still its position less its velocity times dt.
   */
  private void separate(float dt) {
    float diameter = 2 * radius;
    // The chains are rebuilt from scratch each step, so no link from the previous positions
    // survives.
    Arrays.fill(bucketHeads, -1);
    for (int i = 0; i < count; i++) {
      if (disabled[i]) continue;
      // floor rather than a cast, so negative positions land in the right cell: x = -0.4 with
      // diameter 1 gives cell -1, where a cast would give 0 and share a cell with x = 0.4.
      cellX[i] = (int) Math.floor(positions[i].x / diameter);
      cellY[i] = (int) Math.floor(positions[i].y / diameter);
      int bucket = bucket(cellX[i], cellY[i]);
      // Puts i at the front of its bucket's chain.
      nextInBucket[i] = bucketHeads[bucket];
      bucketHeads[bucket] = i;
    }
    for (int i = 0; i < count; i++) {
      if (disabled[i]) continue;
      // Cells are one diameter wide, so any particle closer than a diameter lies in one of the 3×3
      // cells around i.
      for (int dx = -1; dx <= 1; dx++) {
        for (int dy = -1; dy <= 1; dy++) {
          int x = cellX[i] + dx, y = cellY[i] + dy;
          for (int j = bucketHeads[bucket(x, y)]; j >= 0; j = nextInBucket[j]) {
            // j > i handles each pair once. The cell check drops particles that share only the
            // bucket through a hash collision, and since the nine neighbour cells differ, j
            // matches at most one of them.
            if (j > i && cellX[j] == x && cellY[j] == y) push(i, j, diameter, dt);
          }
        }
      }
    }
  }

  private static int bucket(int x, int y) {
    // The multipliers mix x and y. Masking with BUCKETS - 1 works as a modulo only because BUCKETS
    // is a power of two, and it keeps a negative product within 0 to 4095.
    return (x * 73856093 ^ y * 19349663) & (BUCKETS - 1);
  }

  private void push(int i, int j, float diameter, float dt) {
    Vector2 a = positions[i], b = positions[j];
    float offsetX = b.x - a.x, offsetY = b.y - a.y;
    float distance2 = offsetX * offsetX + offsetY * offsetY;
    if (distance2 >= diameter * diameter) return;
    float distance = (float) Math.sqrt(distance2);
    // Coincident particles have no direction between them, so they are parted along +x.
    float normalX = distance > 0 ? offsetX / distance : 1, normalY = distance > 0 ? offsetY / distance : 0;
    Vector2 va = velocities[i], vb = velocities[j];
    // Only approaching speed is cancelled; particles already moving apart keep their separating
    // speed.
    float approach = Math.min(0, (vb.x - va.x) * normalX + (vb.y - va.y) * normalY);
    // Example: diameter 1, distance 0.6, dt 1/60. The overlap of 0.4 over 8/60 s gives 3; with an
    // approach of -1 the speed is 4, so each particle gets 2 along the normal, i backward and j
    // forward.
    float speed = (diameter - distance) / (STEPS_TO_PART * dt) - approach;
    va.sub(normalX * speed / 2, normalY * speed / 2);
    vb.add(normalX * speed / 2, normalY * speed / 2);
  }

  private void removeDisabled() {
    int kept = 0;
    for (int i = 0; i < count; i++) {
      if (disabled[i]) continue;
      // kept never exceeds i, so copying forward never overwrites a particle not yet visited, and
      // the survivors keep their order.
      if (kept != i) {
        // Copies values, not references, so each slot keeps its own Vector2 and no two slots share
        // one.
        positions[kept].set(positions[i]);
        velocities[kept].set(velocities[i]);
        forces[kept].set(forces[i]);
        parts[kept] = parts[i];
      }
      kept++;
    }
    Arrays.fill(disabled, 0, count, false);
    // Clears the vacated user data so the group no longer holds those objects.
    Arrays.fill(parts, kept, count, null);
    count = kept;
    removalPending = false;
  }

  /**
   * For each fixture the particle touches: if the listener agrees, pushes the particle out to a
   * distance of radius and removes its velocity into the surface, relative to the body there; then
   * reports the contact either way.
   */
  private void collide(int index) {
    Vector2 position = positions[index], velocity = velocities[index];
    nearFixtures.clear();
    // Fixtures whose boxes overlap this square are only candidates; touches tests each one
    // exactly.
    world.QueryAABB(nearCallback, position.x - radius, position.y - radius, position.x + radius, position.y + radius);
    for (int k = 0; k < nearFixtures.size; k++) {
      Fixture fixture = nearFixtures.get(k);
      // touches leaves surfacePoint and normal for this fixture; they are read below, before the
      // next touches call overwrites them.
      if (!touches(fixture, position)) continue;
      // find returns null for a body not made through the WorldWrapper, and that null goes on to
      // the listener.
      Body2 body = bodies.find(fixture.getBody());
      // The listener is called with no null check, so setContactListener must come before any
      // particle reaches a fixture.
      if (listener.shouldCollide(body, fixture, this)) {
        // Places the particle exactly radius out along the normal; later fixtures in this loop
        // test the moved position.
        position.set(surfacePoint).mulAdd(normal, radius);
        Vector2 bodyVelocity = fixture.getBody().getLinearVelocityFromWorldPoint(surfacePoint);
        float inward = (velocity.x - bodyVelocity.x) * normal.x + (velocity.y - bodyVelocity.y) * normal.y;
        // Example: normal (0, 1), particle velocity (2, -3), body at rest. inward is -3, so the
        // velocity becomes (2, 0) and the slide along the surface survives; velocity away from the
        // surface is never changed.
        if (inward < 0) velocity.mulAdd(normal, -inward);
      }
      // Runs whether or not the listener chose to collide, with the position and velocity after
      // any correction.
      listener.onContact(body, fixture, this, index, position, velocity);
    }
  }

  /**
   * True when the point lies inside the fixture's shape or closer than radius to it; then sets
   * surfacePoint and normal in world space.
   */
  private boolean touches(Fixture fixture, Vector2 point) {
    Shape shape = fixture.getShape();
    float[] transform = fixture.getBody().getTransform().vals;
    float cos = transform[Transform.COS], sin = transform[Transform.SIN];
    float dx = point.x - transform[Transform.POS_X], dy = point.y - transform[Transform.POS_Y];
    // Inverse rotation: moves the point into the body's frame, where the shape's vertices are
    // stored.
    float x = cos * dx + sin * dy, y = -sin * dx + cos * dy;
    float surfaceX, surfaceY, normalX, normalY;
    // Reset so that this fixture's nearest-segment search starts fresh.
    nearestDistance2 = Float.POSITIVE_INFINITY;
    switch (shape.getType()) {
      case Circle: {
        Vector2 center = ((CircleShape) shape).getPosition();
        float outer = shape.getRadius();
        float offsetX = x - center.x, offsetY = y - center.y;
        float distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        // They touch when the centres are closer than the two radii added together.
        if (distance >= outer + radius) return false;
        // A particle exactly at the centre has no direction, so it is sent out along +y in the
        // body's frame.
        normalX = distance > 0 ? offsetX / distance : 0;
        normalY = distance > 0 ? offsetY / distance : 1;
        surfaceX = center.x + normalX * outer;
        surfaceY = center.y + normalY * outer;
        break;
      }
      case Polygon: {
        PolygonShape polygon = (PolygonShape) shape;
        int vertexCount = polygon.getVertexCount();
        float maxSeparation = Float.NEGATIVE_INFINITY, faceNormalX = 0, faceNormalY = 0;
        // Starting from the last vertex makes the first segment the closing edge from the last
        // vertex to the first.
        polygon.getVertex(vertexCount - 1, vertexA);
        for (int i = 0; i < vertexCount; i++) {
          polygon.getVertex(i, vertexB);
          // Also tracks the nearest outline point, which is used when the particle is outside.
          float separation = nearestOnSegment(x, y);
          if (separation > maxSeparation) {
            maxSeparation = separation;
            faceNormalX = segmentNormalX;
            faceNormalY = segmentNormalY;
          }
          vertexA.set(vertexB);
        }
        // A point inside lies on the inner side of every face, so the largest separation is at
        // most 0 and belongs to the nearest face.
        if (maxSeparation <= 0) {
          // Inside: out through the nearest face.
          normalX = faceNormalX;
          normalY = faceNormalY;
          // Subtracting a non-positive separation moves the point outward onto the face:
          // separation -0.2 with normal (0, -1) moves it 0.2 down.
          surfaceX = x - normalX * maxSeparation;
          surfaceY = y - normalY * maxSeparation;
          break;
        }
        // Outside, the nearest outline point decides, so a particle near a corner gets a diagonal
        // normal.
        if (!nearEnough(x, y)) return false;
        normalX = nearestNormalX;
        normalY = nearestNormalY;
        surfaceX = nearestX;
        surfaceY = nearestY;
        break;
      }
      case Edge: {
        // An edge has no inside; the direction nearEnough takes from the nearest point serves
        // either side.
        EdgeShape edge = (EdgeShape) shape;
        edge.getVertex1(vertexA);
        edge.getVertex2(vertexB);
        nearestOnSegment(x, y);
        if (!nearEnough(x, y)) return false;
        normalX = nearestNormalX;
        normalY = nearestNormalY;
        surfaceX = nearestX;
        surfaceY = nearestY;
        break;
      }
      case Chain: {
        // A loop repeats its first vertex at the end, so the segments are always i to i + 1.
        ChainShape chain = (ChainShape) shape;
        int vertexCount = chain.getVertexCount();
        chain.getVertex(0, vertexA);
        for (int i = 1; i < vertexCount; i++) {
          chain.getVertex(i, vertexB);
          nearestOnSegment(x, y);
          vertexA.set(vertexB);
        }
        // Only the nearest segment of the whole chain is kept, so one chain gives at most one
        // contact per particle per step.
        if (!nearEnough(x, y)) return false;
        normalX = nearestNormalX;
        normalY = nearestNormalY;
        surfaceX = nearestX;
        surfaceY = nearestY;
        break;
      }
      default:
        // Other shape types never touch particles.
        return false;
    }
    // Rotates the local normal and surface point back into world space and adds the body's
    // position to the point.
    normal.set(cos * normalX - sin * normalY, sin * normalX + cos * normalY);
    surfacePoint.set(transform[Transform.POS_X] + cos * surfaceX - sin * surfaceY,
        transform[Transform.POS_Y] + sin * surfaceX + cos * surfaceY);
    return true;
  }

  /**
   * Keeps the point of segment vertexA-vertexB nearest to (x, y) when it is the nearest so far.
   * Returns the signed distance of (x, y) from the segment's line, positive on the right of
   * vertexA to vertexB (outside a counter-clockwise polygon), and sets segmentNormal.
   */
  private float nearestOnSegment(float x, float y) {
    // along is the point's projection onto the segment as a fraction, clamped to [0, 1] so the
    // nearest point stays between the endpoints. Example: A (0, 0), B (2, 0), point (3, 1). along
    // is 6/4 = 1.5, which clamps to 1, giving (2, 0) at distance² 2. The normal is (0, -1), so the
    // return is -1, the inner side.
    float edgeX = vertexB.x - vertexA.x, edgeY = vertexB.y - vertexA.y;
    float length2 = edgeX * edgeX + edgeY * edgeY;
    float length = (float) Math.sqrt(length2);
    segmentNormalX = edgeY / length;
    segmentNormalY = -edgeX / length;
    float offsetX = x - vertexA.x, offsetY = y - vertexA.y;
    float along = Math.max(0, Math.min(1, (offsetX * edgeX + offsetY * edgeY) / length2));
    float closestX = vertexA.x + edgeX * along, closestY = vertexA.y + edgeY * along;
    float distance2 = (x - closestX) * (x - closestX) + (y - closestY) * (y - closestY);
    // Strict less-than keeps the first of two equally near segments, such as two that share the
    // nearest vertex.
    if (distance2 < nearestDistance2) {
      nearestDistance2 = distance2;
      nearestX = closestX;
      nearestY = closestY;
      nearestNormalX = segmentNormalX;
      nearestNormalY = segmentNormalY;
    }
    // Measured to the segment's infinite line, not to the clamped point, which is the distance the
    // polygon face test compares.
    return offsetX * segmentNormalX + offsetY * segmentNormalY;
  }

  /**
   * True when the nearest segment point lies closer than radius; then turns nearestNormal into the
   * direction from it to (x, y), keeping the segment's normal when the point is on the segment.
   */
  private boolean nearEnough(float x, float y) {
    if (nearestDistance2 >= radius * radius) return false;
    // Example: nearest (2, 0), point (3, 1). The distance √2 gives the normal (0.707, 0.707),
    // pointing from the corner to the particle.
    float distance = (float) Math.sqrt(nearestDistance2);
    if (distance > 0) {
      nearestNormalX = (x - nearestX) / distance;
      nearestNormalY = (y - nearestY) / distance;
    }
    return true;
  }

  private void grow() {
    // Capacity goes 64, 128, 256 and so on; it grows only when createParticle finds every slot
    // used.
    int capacity = Math.max(64, positions.length * 2);
    positions = grown(positions, capacity);
    velocities = grown(velocities, capacity);
    forces = grown(forces, capacity);
    parts = Arrays.copyOf(parts, capacity);
    disabled = Arrays.copyOf(disabled, capacity);
    // Made fresh with no copy, because separate rebuilds the hash data every step.
    nextInBucket = new int[capacity];
    cellX = new int[capacity];
    cellY = new int[capacity];
  }

  private static Vector2[] grown(Vector2[] vectors, int capacity) {
    Vector2[] result = Arrays.copyOf(vectors, capacity);
    // Fills the new slots with their own vectors, so createParticle and removeDisabled can set
    // values in place.
    for (int i = vectors.length; i < capacity; i++) result[i] = new Vector2();
    return result;
  }
}
