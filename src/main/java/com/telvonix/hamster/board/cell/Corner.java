package com.telvonix.hamster.board.cell;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.ArmController;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.Wire;
import com.telvonix.hamster.board.move.Attachment;
import com.telvonix.util.MathUtil;

/**
 * A hex corner owned by a cell at angle 0, 60 or 120. A cell's other corners are these same
 * objects reached through a neighbour. World position and angle stay cached until the next
 * invalidate.
 */
public class Corner {
  public final Vector2 position = new Vector2();
  public final int angle;
  public final Cell cell;

  private float worldAngle;
  private Cell angleCell;

  public Hold hold;
  public ArmController joint;
  public Wire wire;
  public Attachment leftAttach;
  public Attachment rightAttach;

  private boolean valid;
  private final Vector2 positionCache = new Vector2();
  private Edge backwardEdge;
  private Edge forwardEdge;

  public Corner(Cell cell, int angle) {
    this.cell = cell;
    // Only 0, 60 and 120 are allowed here. Other directions are reached through a neighbouring
    // cell.
    if (!isCornerAngle(angle)) throw new AssertionError();
    this.angle = angle;
    position.set(cell.offset);
    switch (angle) {
      case 0:
        // 1.15 is half of the 2.3 cell width.
        position.x += 1.15f;
        break;
      case 60:
        position.x += 0.575f;
        position.y += Edge.ROW_HEIGHT/2;
        break;
      case 120:
        position.x -= 0.575f;
        position.y += Edge.ROW_HEIGHT/2;
        break;
    }
  }

  public void invalidate() {
    valid = false;
  }

  public Vector2 getPosition() {
    // valid is set by computePosition and cleared by invalidate, which HexBoard.update calls on
    // every update.
    if (!valid) computePosition();
    return positionCache;
  }

  public float getAngle() {
    if (!valid) computePosition();
    return worldAngle;
  }

  public static boolean isCornerAngle(int angle) {
    return angle == 0 || angle == 60 || angle == 120;
  }

  public static int toSignedAngle(int angle) {
    return angle + MathUtil.signOf(angle < 0)*180;
  }

  public Cell getAngleCell() {
    // The neighbour at the corner's own angle, cached after the first call.
    return (angleCell != null) ? angleCell : (angleCell = cell.getNeighbour(angle));
  }

  public Edge getEdge(boolean forward) {
    Edge ret = forward ? forwardEdge : backwardEdge;
    if (ret == null) {
      int edgeAng = angle + MathUtil.signOf(forward) * 30;
      ret = cell.getEdge(edgeAng);
      if (forward) forwardEdge = ret;
      else backwardEdge = ret;
    }
    return ret;
  }

  public Cell getUpperCell() {
    // An angle of exactly zero is not positive, so the angle cell counts as upper.
    return getAngle() > 0 ? cell : getAngleCell();
  }

  public Cell getLowerCell() {
    return getAngle() > 0 ? getAngleCell() : cell;
  }

  public boolean isNear(float a) {
    float abs = MathUtil.abs(getAngle());
    // True within a degrees of 0 or of 180 either way. With a = 10, angles 5 and -175 qualify but
    // 90 does not.
    return abs < a || 180 - a < abs;
  }

  private void computePosition() {
    HexBoard hb = cell.grid;
    MathUtil.rotateAround(position, hb.angle, hb.position, positionCache);
    worldAngle = MathUtil.normalizeAngle(hb.angle + angle);
    valid = true;
  }

  @Override
  public String toString() {
    return cell + "." + angle;
  }
}
