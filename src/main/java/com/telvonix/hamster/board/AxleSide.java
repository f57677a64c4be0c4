package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.cell.Cell;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.util.MathUtil;

/**
 * One side of an axle, tracking which corner its wheel rests on and a smoothed contact point.
 */
public class AxleSide {
  private final Wheel wheel;
  private final boolean mirrored;
  public final Vector2 rayStart = new Vector2();
  public final Vector2 rayPos = new Vector2();
  public final Vector2 contactTarget = new Vector2();
  public final Vector2 surfaceNormal = new Vector2();
  private boolean settled = true;
  private boolean hasSupport;
  private float smoothedHeight;
  private Corner groundSegment;
  private Corner nextSegment;

  public AxleSide(Wheel wheel, boolean mirrored) {
    this.wheel = wheel;
    this.mirrored = mirrored;
  }

  /**
   * Order matters: the ray starts from the segment just found, the target from the ray, and the
   * normal from the target's segment. hasSupport is stored last so the next updateTarget compares
   * against it.
   */
  final void step() {
    updateSegment();
    updateRay();
    updateTarget();
    updateSurfaceNormal();
    hasSupport = hasSurface(groundSegment);
    // Only y of rayPos matters within a step, and updateRay sets it afresh, so between steps
    // rayPos carries the lower corner of the crossed side: render fills the liquid down to it.
    rayPos.set(surfaceNormal);
  }

  private void updateSegment() {
    float wheelHeight = wheel.height;
    // With either pool empty there is no segment.
    boolean flying = wheel.water <= 0 || wheel.air <= 0;
    groundSegment = flying ? null : findSegment(wheelHeight);
    placePoint(wheelHeight, groundSegment, rayStart);
  }

  private Corner findSegment(float wheelHeight) {
    Corner segment = wheel.edge.getCorner(false);
    if (!isSegmentAt(segment, wheelHeight)) {
      segment = wheel.edge.getCorner(true);
      if (!isSegmentAt(segment, wheelHeight)) {
        segment = wheel.edge.getBaseCorner();
        if (!isSegmentAt(segment, wheelHeight)) {
          segment = null;
        }
      }
    }
    return segment;
  }

  // true if the corner lies on this side of the edge and its two cells straddle the given height
  private boolean isSegmentAt(Corner corner, float wheelHeight) {
    float x = corner.getPosition().x;
    float edgeX = wheel.edge.getPosition().x;
    // Corners at the edge's x are rejected; a mirrored side accepts only larger x. Straddling
    // is inclusive at both ends.
    if (x == edgeX || mirrored == x < edgeX) return false;
    float h = corner.cell.getCenter().y;
    float h1 = corner.getAngleCell().getCenter().y;
    return !(h < wheelHeight && h1 < wheelHeight || wheelHeight < h && wheelHeight < h1);
  }

  private void placePoint(float wheelHeight, Corner segment, Vector2 point) {
    // rayStart and rayPos get only y written and keep their other component.
    if (point != contactTarget) {
      point.y = wheelHeight;
    } else if (segment == null) {
      Edge edge = wheel.edge;
      Cell cell = Edge.TRIANGLE_AREA/2 < wheel.getWaterArea() ? edge.getLeadingCell() : edge.getTrailingCell();
      point.set(cell.getCenter());
    } else {
      Vector2 cellCenter = segment.cell.getCenter();
      Vector2 angleCenter = segment.getAngleCell().getCenter();
      float dh = cellCenter.y - angleCenter.y;
      // Equal cell heights use 0.5. Example: centres at 0 and 2, wheelHeight 0.5, gives n 0.25.
      float n = dh == 0 ? 0.5f : (wheelHeight-angleCenter.y)/dh;
      point.set(angleCenter).lerp(cellCenter, n);
    }
  }

  private void updateRay() {
    rayPos.set(rayStart);
    if (!hasSurface(groundSegment)) return;

    Board board = wheel.getBoard();
    Edge leadingEdge = wheel.edge.adjacentEdge(groundSegment);
    Wheel next = board.pieceOf(leadingEdge);
    float surfaceHeight;
    if (next == null) {
      surfaceHeight = board.wireOf(groundSegment).solution.y;
    } else {
      // With a neighbouring wheel, the midpoint of this start and its height.
      surfaceHeight = (rayStart.y+next.height)/2;
    }
    placePoint(surfaceHeight, groundSegment, rayPos);
  }

  private void updateTarget() {
    // A change in support starts smoothing, with step 0.019166667, which settles only when it
    // equals the target exactly.
    if (hasSupport != hasSurface(groundSegment)) settled = false;
    float surfaceHeight = rayPos.y;
    float axleCenter = wheel.edge.getPosition().y;
    // Kept relative to the edge, so smoothing follows its movement.
    float target = surfaceHeight - axleCenter;
    if (settled) {
      smoothedHeight = target;
    } else {
      smoothedHeight = MathUtil.approach(smoothedHeight, target, 0.019166667f);
      settled = smoothedHeight == target;
    }
    float targetWheelHeight = smoothedHeight+axleCenter;
    nextSegment = findSegment(targetWheelHeight);
    placePoint(targetWheelHeight, nextSegment, contactTarget);
  }

  private boolean hasSurface(Corner segment) {
    if (segment == null) return false;
    Board board = wheel.getBoard();
    return board.jointOf(segment).isBothGripped();
  }

  private void updateSurfaceNormal() {
    if (nextSegment == null) {
      // NaN marks the side as lost, which isLost tests.
      surfaceNormal.x = Float.NaN;
    } else {
      Vector2 center = nextSegment.cell.getCenter();
      Vector2 center1 = nextSegment.getAngleCell().getCenter();
      surfaceNormal.set(center.y < center1.y ? center : center1);
    }
  }

  public boolean isLost() {
    return Float.isNaN(surfaceNormal.x);
  }
  
  public Vector2 getTarget() {
    return contactTarget;
  }
}
