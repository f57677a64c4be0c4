/*
 * Builds a board from a BoardSetup and keeps what it derives from it consistent. rebuild fits six
 * AxisRange directions around the corners that hold items, drops pieces whose edge leaves any
 * range, adds pieces on free fitting edges at angles 30 and 90, and decides for each corner
 * whether a wire and a joint exist. refresh recomputes the bounds from piece positions and then
 * updates holds, wires, pieces, joints and axles in that order, while tick steps joints,
 * attachments and the pusher. The lookup methods at the end only read the back-references stored
 * on Edge and Corner.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.board.cell.Cell;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.HexBoard;
import com.telvonix.hamster.board.move.Attachment;
import com.telvonix.hamster.board.move.DustEmitter;
import com.telvonix.hamster.board.move.Rider;
import com.telvonix.physics.Body2;

import java.util.Iterator;

/**
 * Holds one board's pieces, items, wires and joints on its hex grid. Each Edge or
 * Corner points back to what sits on it (piece, hold, wire, joint, left/rightAttach), so every
 * add and remove here must update both the list and that back-reference.
 */
public class Board {
  public static final Vector2 smallSize = new Vector2(85.0f, 5.0f);
  public static final Vector2 mediumSize = new Vector2(85.3f, 6.2f);
  public static final Vector2 bodyPosition = new Vector2(85.0f, 50.0f);
  public final int index;
  public final Array<Hold> holds = new Array<>();
  public final Array<Wire> wireViews = new Array<>();
  public final Array<ArmController> joints = new Array<>();
  public final Array<Attachment> attachments = new Array<>();
  public final Array<Wheel> pieces = new Array<>();
  public final Body2 body;
  public final HexBoard grid;
  public final boolean flipped;
  /**
   * With steps (1,0) and (0,1) these project to plain column and row, which rebuild uses as its
   * loop bounds.
   */
  private final AxisRange xRange = new AxisRange(1, 0, false);
  private final AxisRange yRange = new AxisRange(0, 1, false);
  private final ObjectSet visited = new ObjectSet();
  private final Vector2 minBounds = new Vector2();
  private final Vector2 maxBounds = new Vector2();
  private final Array<Wheel> removals = new Array<>();
  public final Array<Hold> borderWalls = new Array<>();
  public final PhysicsWorld game;
  /**
   * Six directions; a piece may exist only where its edge and both neighbour cells fit all of
   * them. The last three are widened by one at each end by pad.
   */
  private final Array<AxisRange> directions;
  public final Pusher pusher;
  public Edge startNode;
  public Edge endNode;
  public final Rectangle bounds = new Rectangle();

  public Board(PhysicsWorld game, int index, BoardSetup setup, float angle) {
    this.index = index;
    this.game = game;
    directions = new Array<>();
    directions.add(xRange);
    directions.add(yRange);
    directions.add(new AxisRange(1, -1, false));
    directions.add(new AxisRange(1, 1, true));
    directions.add(new AxisRange(1, -2, true));
    directions.add(new AxisRange(-2, 1, true));
    Vector2 origin = new Vector2();
    origin.set(setup.position);
    this.grid = new HexBoard(this, origin);
    this.body = game.createBody(false, bodyPosition, angle, this);
    flipped = false;
    // Pieces is still empty here, so refresh leaves minBounds and maxBounds at their extreme
    // values, and isInside is false for every point until refresh runs again with pieces present.
    refresh();
    loadSetup(setup);
    // The node edges are resolved on this board's grid only after loadSetup, so they refer to
    // this board's grid rather than the setup's.
    this.startNode = setup.findPiece(this, setup.startNode);
    this.endNode = setup.findPiece(this, setup.endNode);
    // Null when the setup has no startNode; tick checks for that before updating it.
    this.pusher = Pusher.create(this, setup);

    for (Wheel wheel : pieces) {
      wheel.updateTarget();
    }
  }

  /**
   * Every hold (borders, walls, doors) must be placed before rebuild, because rebuild derives
   * the ranges and pieces from holds. Liquid comes after rebuild, since applyParams only changes
   * pieces that already exist.
   */
  private void loadSetup(BoardSetup setup) {
    PrismaticHold buttonDoor = null;
    // Border corners map to a Boolean that the converter loop below reads as its back flag.
    Iterator graphIter = setup.borders.keys().iterator();
    while (graphIter.hasNext()) {
      Corner corner = (Corner) graphIter.next();
      // Only border walls go into borderWalls; walls and doors are tracked only in holds.
      Hold hold = addItemAt(corner.cell.column, corner.cell.row, corner.angle, false, 0, false);
      borderWalls.add(hold);
    }
    Iterator eventIter = setup.walls.entries();
    while (eventIter.hasNext()) {
      ObjectIntMap.Entry entry = (ObjectIntMap.Entry) eventIter.next();
      Corner corner = (Corner) entry.key;
      // entry.value becomes the hold size, and weakWalls marks which of these walls are weak.
      addItemAt(corner.cell.column, corner.cell.row, corner.angle, false, entry.value, setup.weakWalls.contains(entry.key));
    }
    for (Corner corner : setup.doors) {
      Hold hold = addItemAt(corner.cell.column, corner.cell.row, corner.angle, true, 0, false);
      // The button door can come only from setup.doors.
      if (corner == setup.buttonDoor) buttonDoor = hold.asPrismatic();
    }

    this.rebuild();

    Iterator outIter = setup.liquid.entries();
    while (outIter.hasNext()) {
      ObjectFloatMap.Entry entry = (ObjectFloatMap.Entry) outIter.next();
      Edge edge = (Edge) entry.key;
      applyParams(edge.cell.column, edge.cell.row, edge.baseAngle, entry.value, setup.poison.get(entry.key, 0.0f));
    }

    Iterator railIter = setup.converters.entries();
    while (railIter.hasNext()) {
      ObjectFloatMap.Entry entry = (ObjectFloatMap.Entry) railIter.next();
      Corner pos = setup.findItem(this, (Corner) entry.key);
      // Each converter corner must also be a key of borders, or get returns null and unboxing it
      // throws a NullPointerException.
      boolean back = (Boolean) setup.borders.get(entry.key);
      DustEmitter move = new DustEmitter(pos, back, setup.flowSpeed, entry.value);
      addAttachment(move);
    }
    // A Rider is attached only when both a button door and a button are set.
    if (buttonDoor != null && setup.button != null) {
      Corner start = setup.findItem(this, setup.button);
      Rider move = new Rider(start, setup.buttonForward);
      buttonDoor.button = move;
      addAttachment(move);
    }
  }

  /**
   * Sets the node's back-reference for the move's direction. A second move in the same direction
   * replaces that reference, but both stay in attachments.
   */
  public void addAttachment(Attachment move) {
    attachments.add(move);
    if (move.isForward()) {
      move.getNode().rightAttach = move;
    } else {
      move.getNode().leftAttach = move;
    }
  }

  /**
   * Places six door holds at fixed corners around column 0, row 0 and rebuilds from them; it
   * throws AssertionError if any of those corners already holds an item.
   */
  private void initEdges() {
    addItemAt(1, 0, 120, true, 0, false);
    addItemAt(0, 1, 0, true, 0, false);
    addItemAt(-1, 0, 60, true, 0, false);
    addItemAt(-1, -1, 120, true, 0, false);
    addItemAt(-1, -1, 0, true, 0, false);
    addItemAt(0, -1, 60, true, 0, false);
    rebuild();
  }

  /**
   * Does nothing when no piece sits on that edge. Example with fill 0.25: water = 0.25 *
   * capacity and air = 0.75 * capacity.
   */
  private void applyParams(int x, int y, int baseAngle, float fill, float poison) {
    Wheel wheel = this.pieceOf(this.grid.getEdgeAt(x, y, baseAngle));
    if (wheel != null) {
      wheel.water = Wheel.capacity * fill;
      wheel.air = Wheel.capacity - wheel.water;
      wheel.poison = poison;
    }
  }

  public void refresh() {
    // Runs before the bounds pass, which reads each piece's edge position.
    this.grid.update();
    this.minBounds.set(Float.MAX_VALUE, Float.MAX_VALUE);
    this.maxBounds.set(-Float.MAX_VALUE, -Float.MAX_VALUE);
    // With no pieces the bounds rectangle keeps its previous value, and minBounds and maxBounds
    // stay at their extremes.
    if (this.pieces.size > 0) {
      for (Wheel wheel : this.pieces) {
        Vector2 pos = wheel.edge.getPosition();
        if (pos.x < this.minBounds.x) {
          this.minBounds.x = pos.x;
        }
        if (pos.y < this.minBounds.y) {
          this.minBounds.y = pos.y;
        }
        if (this.maxBounds.x < pos.x) {
          this.maxBounds.x = pos.x;
        }
        if (this.maxBounds.y < pos.y) {
          this.maxBounds.y = pos.y;
        }
      }
      // Pads the box on every side; for example, a lone piece at (2,3) gives x bounds from 2 -
      // margin to 2 + margin and a width of 2 * margin.
      float margin = Edge.PADDING + 0.16875f;
      this.minBounds.sub(margin, margin);
      this.maxBounds.add(margin, margin);
      bounds.set(minBounds.x, minBounds.y, maxBounds.x - minBounds.x, maxBounds.y - minBounds.y);
    }
    for (Hold item : this.holds) {
      item.update();
    }
    for (Wire wire : this.wireViews) {
      wire.solve();
    }
    for (Wheel wheel : this.pieces) {
      wheel.update();
    }
    for (ArmController joint : this.joints) {
      joint.update();
    }

    // Axles are updated in a separate pass after every piece and joint has been updated.
    for (Wheel wheel : this.pieces) {
      wheel.axles.update();
    }
  }

  public void tick() {
    // adjustArms runs once, then three passes of constrainArms over all joints, so each pass sees
    // the arms as the previous pass left them.
    for (ArmController joint : this.joints) {
      joint.adjustArms();
    }
    for (int i = 0; i < 3; ++i) {
      for (ArmController joint : this.joints) {
        joint.constrainArms();
      }
    }
    this.game.surface.assertNotLocked(this);
    // Finished attachments are removed through the iterator, and the node's back-reference for
    // their direction is cleared, mirroring what addAttachment set.
    Iterator<Attachment> iter = this.attachments.iterator();
    while (iter.hasNext()) {
      Attachment attachment = iter.next();
      attachment.update();
      if (!attachment.isDone()) continue;
      iter.remove();
      Corner node = attachment.getNode();
      if (attachment.isForward()) {
        node.rightAttach = null;
        continue;
      }
      node.leftAttach = null;
    }
    if (this.pusher != null) {
      this.pusher.update();
    }
  }

  private Hold addItemAt(int x, int y, int angle, boolean door, int size, boolean weak) {
    Cell cell = this.grid.getCell(x, y);
    return addItemOn(cell, angle, door, size, weak);
  }

  private Hold addItemOn(Cell start, int angle, boolean door, int size, boolean weak) {
    Corner corner = this.grid.getCorner(start, angle);
    return addItem(corner, door, size, weak);
  }

  private Hold addItem(Corner corner, boolean door, int size, boolean weak) {
    // Each corner holds at most one item; placing a second one raises AssertionError.
    if (this.hasItem(corner)) {
      throw new AssertionError();
    }
    Hold item = new Hold(corner, this, door, size, weak);
    corner.hold = item;
    this.holds.add(item);
    return item;
  }

  /**
   * The hold is re-added with door and weak set to false, whatever its earlier values.
   */
  public void reinsertHold(Hold hold, int size) {
    removeHold(hold);
    addItem(hold.corner, false, size, false);
  }

  /**
   * Throws AssertionError for an untracked hold. updateWireAndJoint then re-evaluates the corner's
   * wire and joint without the item.
   */
  private void removeHold(Hold hold) {
    if (!this.holds.contains(hold, true)) {
      throw new AssertionError();
    }
    hold.detach();
    hold.corner.hold = null;
    this.holds.removeValue(hold, true);
    // Only this one corner is re-evaluated; ranges and pieces are not rebuilt here.
    this.updateWireAndJoint(hold.corner.cell, hold.corner.angle);
  }

  private Wire addWire(Corner corner) {
    Wire wire;
    // Returns null and keeps the existing wire when the corner already has one; updateWireAndJoint
    // ignores the result.
    if (this.wireOf(corner) != null) {
      wire = null;
    } else {
      wire = new Wire(corner, this);
      corner.wire = wire;
      this.wireViews.add(wire);
    }
    return wire;
  }

  private void addJoint(Corner corner) {
    if (this.jointOf(corner) != null) {
      return;
    }
    ArmController joint = new ArmController(corner, this);
    corner.joint = joint;
    this.joints.add(joint);
  }

  private void updateWireAndJoint(Cell start, int angle) {
    Corner corner = start.getCorner(angle);
    boolean left = this.hasPiece(corner.getEdge(false));
    boolean right = this.hasPiece(corner.getEdge(true));
    // A wire is kept where the corner has an item or exactly one side has a piece. For example, a
    // hold with no pieces around it keeps a wire, while pieces on both sides without a hold drop
    // it.
    if (this.hasItem(corner) || right != left) {
      this.addWire(corner);
    } else {
      Wire wire = this.wireOf(corner);
      this.wireViews.removeValue(wire, true);
      corner.wire = null;
    }
    // A joint exists whenever at least one side of the corner has a piece.
    if (right || left) {
      this.addJoint(corner);
    } else {
      ArmController joint = this.jointOf(corner);
      this.joints.removeValue(joint, true);
      corner.joint = null;
    }
  }

  private Wheel createPiece(Edge edge) {
    // Each edge carries at most one piece; a duplicate raises AssertionError.
    if (this.hasPiece(edge)) {
      throw new AssertionError();
    }
    Wheel p = new Wheel(edge, this);
    edge.piece = p;
    this.pieces.add(p);
    return p;
  }

  /**
   * Clears the edge back-reference before dropping the piece; wires and joints are left for
   * rebuild to re-evaluate after its removals.
   */
  private void removePiece(Wheel p) {
    p.edge.piece = null;
    this.pieces.removeValue(p, true);
  }

  private Wheel addPieceAt(Cell cell, int baseAngle) {
    Edge e = cell.getEdge(baseAngle);
    // Unlike createPiece, this returns null rather than throwing for an occupied edge or for one
    // outside any range.
    if (this.hasPiece(e) || !this.fitsAllGroups(e)) {
      return null;
    }
    return createPiece(e);
  }

  public boolean isInside(Vector2 position) {
    // The comparisons are strict, so a point lying exactly on the bounds counts as outside.
    return this.minBounds.x < position.x && position.x < this.maxBounds.x && this.minBounds.y < position.y && position.y < this.maxBounds.y;
  }

  private boolean fitsAllGroups(Edge edge) {
    for (AxisRange axis : directions) {
      if (axis.fits(edge)) continue;
      return false;
    }
    return true;
  }

  private void rebuild() {
    // Each range spans both cells of every hold's corner. With no holds every range stays empty
    // (min above max), so all pieces are removed and the loops below do not run.
    for (AxisRange direction : directions) {
      direction.reset();
      for (Hold hold : holds) {
        Corner corner = hold.corner;
        direction.extend(corner.cell);
        direction.extend(corner.getAngleCell());
      }
      direction.pad();
    }

    // Pieces are collected first and removed afterwards, because removing from pieces while
    // iterating over it would disturb the iteration.
    for (Wheel wheel : pieces) {
      if (fitsAllGroups(wheel.edge)) continue;
      removals.add(wheel);
    }
    for (Wheel wheel : removals) {
      removePiece(wheel);
    }
    removals.clear();

    // Example: holds spanning columns 0 to 3 give x from 0 to 3; pieces are tried at x 0 to 2,
    // while wires and joints are evaluated for all four columns.
    for (int x = xRange.min; x <= xRange.max; ++x) {
      for (int y = yRange.min; y <= yRange.max; ++y) {
        Cell cell = grid.getCell(x, y);
        if (x < xRange.max && y < yRange.max) {
          addPieceAt(cell, 30);
          addPieceAt(cell, 90);
        }
        updateWireAndJoint(cell, 0);
        updateWireAndJoint(cell, 60);
        updateWireAndJoint(cell, 120);
      }
    }
  }

  public Vector2 toScreen(Vector2 v) {
    // Returns the body's velocity at v when flipped; otherwise it returns the static Vector2.Zero,
    // which callers must not modify.
    return flipped ? body.getVelocityAt(v) : Vector2.Zero;
  }

  public float getAngle() {
    return body.angle;
  }

  /**
   * The distance from the board's centre to the farthest corner of its bounds.
   */
  public float getRadius() {
    Vector2 c = body.position;
    // Example: centre (85,50) with bounds x 80..95 and y 45..52 gives max(5,10)=10 and max(5,2)=5,
    // so the radius is sqrt(125), about 11.18.
    return Vector2.len(Math.max(c.x - minBounds.x, maxBounds.x - c.x), Math.max(c.y - minBounds.y, maxBounds.y - c.y));
  }

  public Wheel pieceAt(Vector2 p) {
    // Points outside the bounds return null without projecting onto the grid.
    if (!isInside(p)) return null;
    Edge edge = grid.projectPoint(p, null);
    return pieceOf(edge);
  }

  public Wheel pieceOf(Edge edge) {
    return edge.piece;
  }

  public boolean hasPiece(Edge edge) {
    return pieceOf(edge) != null;
  }

  public Hold itemOf(Corner corner) {
    return corner.hold;
  }

  public boolean hasItem(Corner corner) {
    return itemOf(corner) != null;
  }

  public ArmController jointOf(Corner corner) {
    return corner.joint;
  }

  public Wire wireOf(Corner corner) {
    return corner.wire;
  }

  public Attachment attachmentOf(Corner node, boolean right) {
    return right ? node.rightAttach : node.leftAttach;
  }

  public Attachment attachmentAt(Corner node) {
    Attachment left = attachmentOf(node, false);
    // Prefers the left attachment when both sides have one.
    return left == null ? attachmentOf(node, true) : left;
  }

}
