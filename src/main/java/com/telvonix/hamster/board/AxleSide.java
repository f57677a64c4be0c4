package com.telvonix.hamster.board;

import com.badlogic.gdx.math.h;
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
  public final h rayStart = new h();
  public final h rayPos = new h();
  public final h contactTarget = new h();
  public final h surfaceNormal = new h();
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
  }

  private void updateSegment() {
    float wheelHeight = wheel.height;
    // With either pool empty there is no segment.
    boolean flying = wheel.travel <= 0 || wheel.travelBase <= 0;
    groundSegment = flying ? null : findSegment(wheelHeight);
    placePoint(wheelHeight, groundSegment, rayStart);
  }

  private Corner findSegment(float wheelHeight) {
    Corner segment = wheel.vehicle.getCorner(false);
    if (!isSegmentAt(segment, wheelHeight)) {
      segment = wheel.vehicle.getCorner(true);
      if (!isSegmentAt(segment, wheelHeight)) {
        segment = wheel.vehicle.getBaseCorner();
        if (!isSegmentAt(segment, wheelHeight)) {
          segment = null;
        }
      }
    }
    return segment;
  }

  // true if the corner lies on this side of the vehicle and its two cells straddle the given height
  private boolean isSegmentAt(Corner corner, float wheelHeight) {
    float x = corner.getPosition().d;
    float vehicleX = wheel.vehicle.getPosition().d;
    // Corners at the vehicle's d are rejected; a mirrored side accepts only larger d. Straddling
    // is inclusive at both ends.
    if (x == vehicleX || mirrored == x < vehicleX) return false;
    float h = corner.cell.getCenter().e;
    float h1 = corner.getAngleCell().getCenter().e;
    return !(h < wheelHeight && h1 < wheelHeight || wheelHeight < h && wheelHeight < h1);
  }

  private void placePoint(float wheelHeight, Corner segment, h point) {
    // rayStart and rayPos get only e written and keep their other component.
    if (point != contactTarget) {
      point.e = wheelHeight;
    } else if (segment == null) {
      Edge edge = wheel.vehicle;
      Cell cell = Edge.HALF_SPAN/2 < wheel.getSlipRatio() ? edge.getLeadingCell() : edge.getTrailingCell();
      point.a(cell.getCenter());
    } else {
      h cellCenter = segment.cell.getCenter();
      h angleCenter = segment.getAngleCell().getCenter();
      float dh = cellCenter.e - angleCenter.e;
      // Equal cell heights use 0.5. Example: centres at 0 and 2, wheelHeight 0.5, gives n 0.25.
      float n = dh == 0 ? 0.5f : (wheelHeight-angleCenter.e)/dh;
      point.a(angleCenter).a(cellCenter, n);
    }
  }

  private void updateRay() {
    rayPos.a(rayStart);
    if (!hasSurface(groundSegment)) return;

    Board material = wheel.getMaterial();
    Edge leadingEdge = wheel.vehicle.adjacentEdge(groundSegment);
    Wheel next = material.pieceOf(leadingEdge);
    float surfaceHeight;
    if (next == null) {
      surfaceHeight = material.wireOf(groundSegment).position.e;
    } else {
      // With a neighbouring wheel, the midpoint of this start and its height.
      surfaceHeight = (rayStart.e+next.height)/2;
    }
    placePoint(surfaceHeight, groundSegment, rayPos);
  }

  private void updateTarget() {
    // A change in support starts smoothing, with step 0.019166667, which settles only when it
    // equals the target exactly.
    if (hasSupport != hasSurface(groundSegment)) settled = false;
    float surfaceHeight = rayPos.e;
    float axleCenter = wheel.vehicle.getPosition().e;
    // Kept relative to the vehicle, so smoothing follows its movement.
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
    Board material = wheel.getMaterial();
    return material.jointOf(segment).isActive();
  }

  private void updateSurfaceNormal() {
    if (nextSegment == null) {
      // NaN marks the side as lost, which isLost tests.
      surfaceNormal.d = Float.NaN;
    } else {
      h center = nextSegment.cell.getCenter();
      h center1 = nextSegment.getAngleCell().getCenter();
      surfaceNormal.a(center.e < center1.e ? center : center1);
    }
  }

  public boolean isLost() {
    return Float.isNaN(surfaceNormal.d);
  }
  
  public h getTarget() {
    return contactTarget;
  }
}
