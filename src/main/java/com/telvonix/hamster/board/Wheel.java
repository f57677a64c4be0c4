package com.telvonix.hamster.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.telvonix.hamster.board.cell.Cell;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.HexMath;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;
import com.telvonix.util.SharedVector;

/**
 * Wheel state for one edge: water is the front pool, air the back pool, and height is
 * derived from them on every update.
 */
public class Wheel {
  /**
   * Shared by all wheels; isBlocked writes these and placeFoot reads them right after, so any
   * isBlocked call overwrites another wheel's result.
   */
  public static boolean onGround;
  public static boolean hitLeft;
  public static boolean hitRight;

  private static final SharedVector vectorPool = new SharedVector();

  public static final float radius = Edge.THIRD_ROW;
  public static final float wheelScale = MathUtil.circleArea(radius);
  public static final float capacity = Edge.TRIANGLE_AREA/0.012656251f;

  /**
   * A new wheel starts with all travel in the back pool and none in the front.
   */
  public float air = capacity;
  public float water;
  /**
   * Weight of the computed height against the target in blendHeight; 1 leaves the height
   * unchanged, smaller values pull it toward the target.
   */
  public float blend = 1;
  public float height;

  public float poison;
  public boolean moved;
  public float animTime;

  public Object userData;

  public final Edge edge;
  public final Board board;

  private final Fixture wheelFixture;
  private float frontTimer, backTimer;
  public final Axle axles;
  private float lastMass;
  private Object target;

  public Wheel(Edge edge, Board board) {
    this.edge = edge;
    this.board = board;
    CircleShape shape = new CircleShape();
    shape.setPosition(edge.position);
    shape.setRadius(radius);
    // The fixture exists only on a flipped board; updateDensity does nothing while it is null.
    wheelFixture =
        board.flipped ?
        board.game.attachShape(board.body, shape, true, 0.0f, -board.index, 0, 0) :
        null;
    shape.dispose();

    axles = new Axle(this);
    // Run once here so height is valid before the first update.
    updateDensity();
    updateHeight();
  }

  public void update() {
    updateDensity();
    updateHeight();
    // Timers may call placeFoot, which shifts travel; height keeps the earlier travel until the
    // next update.
    tickTimer(true);
    tickTimer(false);
    // animTime grows only on updates after moved was set, and moved is cleared every call.
    if (moved) animTime += PhysicsConsts.timeStep;
    else animTime = 0;
    moved = false;
  }

  // picks what the wheel height leans towards, depending on which neighbouring corners hold an item
  public void updateTarget() {
    Corner front = edge.getCorner(false);
    Corner back = edge.getCorner(true);
    Corner base = edge.getBaseCorner();
    boolean frontTaken = board.itemOf(front) != null;
    boolean backTaken = board.itemOf(back) != null;
    boolean baseTaken = board.itemOf(base) != null;
    // Worked example with ROW_HEIGHT 1: eff1 0.9, eff2 0.8, eff3 0.7. More taken corners give a
    // smaller blend and a stronger pull.
    float eff1 = (Edge.ROW_HEIGHT-0.1f)/Edge.ROW_HEIGHT;
    float eff2 = (Edge.ROW_HEIGHT-0.2f)/Edge.ROW_HEIGHT;
    float eff3 = (Edge.ROW_HEIGHT-0.3f)/Edge.ROW_HEIGHT;
    if (frontTaken) {
      if (backTaken) {
        if (baseTaken) {
          target = edge;
          blend = eff3;
        } else {
          target = base;
          blend = eff2;
        }
      } else {
        if (baseTaken) {
          target = back;
          blend = eff2;
        } else {
          target = back.getAngleCell();
          blend = eff1;
        }
      }
    } else {
      if (backTaken) {
        if (baseTaken) {
          target = front;
          blend = eff2;
        } else {
          target = front.getAngleCell();
          blend = eff1;
        }
      } else {
        if (baseTaken) {
          target = edge.cell;
          blend = eff1;
        } else {
          target = null;
          blend = 1;
        }
      }
    }
  }

  public float getWaterArea() {
    float totalTravel = getTotalTravel();
    // Zero with no water or a zero total, which keeps the division defined. For example,
    // water 1 and air 3 give 0.25 * TRIANGLE_AREA.
    if (water <= 0 || totalTravel == 0) return 0;
    float slipRatio = water/totalTravel;
    return slipRatio* Edge.TRIANGLE_AREA;
  }

  private void updateHeight() {
    Vector2 pos = edge.getPosition();
    // An empty front or back pool snaps height to a cell centre; only with both pools positive is
    // the height computed and blended.
    if (water <= 0) {
      Cell trailingCell = edge.getTrailingCell();
      height = trailingCell.getCenter().y;
    } else if (air <= 0) {
      Cell leadingCell = edge.getLeadingCell();
      height = leadingCell.getCenter().y;
    } else {
      float angle = edge.getAngle();
      float f = HexMath.computeForce(getWaterArea(), angle);
      float wheelHeight = pos.y+f;
      height = blendHeight(wheelHeight);
    }
  }

  private float blendHeight(float wheelHeight) {
    // A null or unknown target leaves hTarget 0. Example: hTarget 2, wheelHeight 4, blend 0.8
    // gives 3.6.
    float hTarget = 0;
    if (target instanceof Edge) {
      hTarget = ((Edge)target).getPosition().y;
    } else if (target instanceof Corner) {
      hTarget = ((Corner)target).getPosition().y;
    } else if (target instanceof Cell) {
      hTarget = ((Cell)target).getCenter().y;
    }
    return hTarget+(wheelHeight-hTarget)*blend;
  }

  public float getTotalTravel() {
    return water +air;
  }

  public Board getBoard() {
    return edge.cell.grid.board;
  }

  private void updateDensity() {
    // The mass is clamped at 0 and pushed only when it has moved more than 3.7968752 from the
    // last pushed value. lastMass changes only on a push, so small changes add up until they
    // cross that limit.
    if (wheelFixture == null) return;
    float mass = water*3.7968752f;
    if (mass < 0) mass = 0;
    float diff = mass-lastMass;
    if (3.7968752f < MathUtil.abs(diff)) {
      wheelFixture.setDensity(mass/wheelScale);
      board.body.updateFixtures();
      lastMass = mass;
    }
  }

  /**
   * Front amounts fold poison into a water-weighted average clamped to [0, 1]. Example: water 2 at
   * poison 0.5 plus 2 at poison 1 gives 0.75. Negative amounts keep poison. Back amounts ignore
   * poison.
   */
  public void addTravel(boolean front, float amount, float poison) {
    if (front) {
      float prevTravel = this.water;
      float prevPoison = this.poison;
      water += amount;
      if (amount > 0) {
        float s = prevTravel*prevPoison+amount*poison;
        this.poison = water == 0 ? 0 : MathUtil.clamp(s/water, 0, 1);
      }
    } else {
      air += amount;
    }
  }

  /**
   * Every wheel takes a part that settles in it. When it has none of the kind the part displaces,
   * PartsManager takes that unit from the wheel the part came from.
   */
  public boolean canAccept(boolean water) {
    return true;
  }

  public float getLoad(Vector2 pos) {
    float waterArea = getWaterArea();
    // Three regimes by waterArea. In the last one the divisor is positive because waterArea is
    // below TRIANGLE_AREA; with waterArea 0 it is TRIANGLE_AREA.
    if (Edge.TRIANGLE_AREA <= waterArea) {
      float targetHeight = edge.getPosition().y;
      float kGrip = water /Edge.TRIANGLE_AREA;
      float dy = targetHeight -pos.y;
      return kGrip+dy*0.7901234f;
    }
    float axleHeight = getAxleOffset(pos);
    float dy = axleHeight -pos.y;
    if (0 < waterArea && 0 <= dy) {
      float kGrip = water /waterArea;
      return kGrip+dy*0.7901234f;
    }
    float slipCompensation = Edge.TRIANGLE_AREA -waterArea;
    return air /slipCompensation;
  }

  public float getTorque(Vector2 pos) {
    float load = getLoad(pos);
    return load*3.7968752f;
  }

  // also sets onGround, hitLeft and hitRight for the caller
  public boolean isBlocked(boolean front) {
    // Full footprints count as blocked. A segment hit sets onGround and blocks only when both
    // flags are set. Otherwise each probe adds to the flags, and the chain stops at the first
    // probe that has seen both sides.
    if (board.game.parts.isFull()) return true;
    Cell from = front ? edge.getTrailingCell() : edge.getLeadingCell();
    onGround = false;
    hitLeft = false;
    hitRight = false;
    if (probeSegment(front, from, true) || probeSegment(front, from, false)) {
      onGround = true;
      return hitLeft && hitRight;
    }
    if (probeRayHit(from, 0, front)
        || probeRayHit(from, 60, front)
        || probeRayHit(from, 120, front)
        || probeRayHit(from, 180, front)
        || probeRayHit(from, -60, front)
        || probeRayHit(from, -120, front)
        || probeEdgeHit(from, 30, front)
        || probeEdgeHit(from, 90, front)
        || probeEdgeHit(from, 150, front)
        || probeEdgeHit(from, -30, front)
        || probeEdgeHit(from, -90, front)
        || probeEdgeHit(from, -150, front)) {
      return true;
    }
    return false;
  }

  private boolean probeSegment(boolean front, Cell from, boolean leading) {
    Corner segment = edge.findCorner(from, leading);
    // Any near corner counts as ground, but only a free one sets both flags.
    if (!segment.isNear(1)) return false;
    if (isSegmentFree(front, segment)) {
      hitLeft = true;
      hitRight = true;
    }
    return true;
  }

  private boolean isSegmentFree(boolean front, Corner segment) {
    Hold hold = board.itemOf(segment);
    // An item that is not open frees the segment. With no neighbouring wheel, the terrain test
    // must match the direction; with one, front checks its air and back checks its water.
    if (hold != null && !hold.isOpen()) {
      return true;
    }
    Edge adjacentEdge = edge.adjacentEdge(segment);
    Wheel wheel = board.pieceOf(adjacentEdge);
    if (wheel == null) {
      Vector2 anchor = segment.getPosition();
      return board.game.terrain.isUnderWater(anchor) == front;
    }
    return front ? wheel.air <= 0 : wheel.water <= 0;
  }

  private boolean probeRayHit(Cell from, int angle, boolean front) {
    Corner obstacle = from.getCorner(angle);
    if (board.itemOf(obstacle) == null) return false;
    Vector2 obstaclePos = obstacle.getPosition();
    Vector2 fromPos = from.getCenter();
    // Level or backward obstacles are skipped; front accepts only a larger y than the origin's. A
    // tie in x counts as left.
    if (fromPos.y == obstaclePos.y || front == obstaclePos.y < fromPos.y) return false;
    if (edge.getPosition().x < obstaclePos.x) hitRight = true;
    else hitLeft = true;
    return hitRight && hitLeft;
  }

  private boolean probeEdgeHit(Cell from, int angle, boolean front) {
    Edge other = from.getEdge(angle);
    if (edge.equals(other)) return false;
    Vector2 fromPos = from.getCenter();
    Cell edgeCell = front ? other.getLeadingCell() : other.getTrailingCell();
    Vector2 edgePos = edgeCell.getCenter();
    if (fromPos.y == edgePos.y || front == edgePos.y < fromPos.y) return false;
    Wheel wheel = board.pieceOf(other);
    boolean edgeFront;
    if (wheel == null) {
      edgeFront = board.game.terrain.isUnderWater(fromPos);
    } else if (wheel.water <= 0) edgeFront = false;
    else if (wheel.air <= 0) edgeFront = true;
    else edgeFront = fromPos.y == wheel.height ? front : fromPos.y < wheel.height;
    if (front != edgeFront) return false;
    if (edge.getPosition().x < other.getPosition().x) hitRight = true;
    else hitLeft = true;
    return hitRight && hitLeft;
  }

  /**
   * Each timer drops by 0.016666668 per call and fires at zero or below. It then adds 0.1 instead
   * of resetting, so leftover time carries over: about one foot every six calls.
   */
  private void tickTimer(boolean leading) {
    if (leading) {
      frontTimer -= PhysicsConsts.timeStep;
      if (0 < frontTimer) return;
      frontTimer += 0.1f;
    } else {
      backTimer -= PhysicsConsts.timeStep;
      if (0 < backTimer) return;
      backTimer += 0.1f;
    }
    placeFoot(leading);
  }

  private void placeFoot(boolean leading) {
    float travel1 = leading ? this.water : this.air;
    // isBlocked also sets the flags read below, so it must run right before them.
    if (travel1 <= 0) return;
    if (isBlocked(leading)) return;
    // Borrowed after the early returns so each borrow is matched by the release at the end.
    Vector2 footPos = vectorPool.borrow();
    float rad = 0.1f+0.056250002f*MathUtils.random(1, 2);
    if (onGround) {
      int side = MathUtil.signOf(leading);
      footPos.set(edge.getPosition());
      footPos.y -= side*(radius-rad);
    } else {
      Cell origin = leading ? edge.getTrailingCell() : edge.getLeadingCell();
      Vector2 originPos = origin.getCenter();
      float angle = MathUtil.angleBetween(originPos, edge.getPosition());
      // When only one side was hit, the angle turns 60 degrees, with the way chosen by that side
      // and the direction.
      if (hitRight != hitLeft) {
        int side = MathUtil.signOf(hitRight == leading);
        angle += 60*side;
      }
      footPos.set(rad, 0);
      MathUtil.rotate(footPos, angle);
      footPos.add(originPos);
    }
    Vector2 screenPos = board.toScreen(footPos);
    int side = MathUtil.signOf(leading);
    // Moves one signed unit between the pools, so water + air stays unchanged.
    addTravel(false, side, 0);
    addTravel(true, -side, poison);
    board.game.parts.addPart(leading, footPos, screenPos, poison);
    vectorPool.release();
  }

  public float getAxleOffset(Vector2 pos) {
    return axles.getHeightAt(pos);
  }

  public boolean isBelowAxle(Vector2 pos) {
    float axleOffset = getAxleOffset(pos);
    return pos.y <= axleOffset;
  }
}
