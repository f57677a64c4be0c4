/*
 * Builds two thin box fixtures on the board body, lying between a corner's cell and the cell at
 * the corner's angle, and keeps two anchor points between the world centres of those two cells.
 * The size value sets radius as 2.3 * size / 100, and radius in turn sets box length, fixture
 * spacing, anchor spacing, slack and weakness. update must run before the anchors are read,
 * because they stay at (0,0) until then. detach removes both fixtures through the game world.
 */
package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.IntArray;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.physics.Body2;
import com.telvonix.util.MathUtil;

/**
 * Holds two box fixtures on the board body for one corner, plus two anchors taken from
 * that corner's two cells. Only sizes listed in SIZES are accepted.
 */
public class WheelPair implements HoldStrategy {
  /**
   * These sizes give radii of 0.345, 0.575 and 1.15, so 15 and 25 report isWeak and 50 does not.
   */
  public final static int[] SIZES = {15, 25, 50};

  public final Fixture fixtureA;
  public final Fixture fixtureB;
  public final int size;
  public final float radius;
  public final Hold owner;
  public final float offset;
  public final Vector2 anchorA = new Vector2();
  public final Vector2 anchorB = new Vector2();

  public WheelPair(Hold owner, float density, int size) {
    this.owner = owner;
    // An unlisted size throws here, before size, radius or any fixture is set.
    checkSize(size);
    this.size = size;
    radius = 2.3f * size / 100;

    Corner corner = owner.corner;
    Board board = owner.board;
    Body2 body = board.body;
    float wheelHalfD = radius / 2;
    // positions are taken in board-local coordinates
    Vector2 cellPos = new Vector2(corner.cell.offset);
    Vector2 nei = new Vector2(corner.getAngleCell().offset);
    Vector2 wPos = new Vector2();
    float cornerAngle = corner.angle;
    // For size 25, radius 0.575 gives wheelHalfD 0.2875 and halfLen (1.15 - 0.2875) / 2 = 0.43125.
    float halfLen = (1.15f - wheelHalfD) / 2;
    // For size 25, a is (0.5 - 0.125) / 2 = 0.1875, so box A sits 0.1875 of the way from the cell
    // offset to the neighbour offset and box B sits at 0.8125.
    float a = (0.5f - wheelHalfD / 2.3f) / 2;
    wPos.set(cellPos).lerp(nei, a);
    final float h = 0.1f;
    PolygonShape plainShapeL = new PolygonShape();
    plainShapeL.setAsBox(halfLen, h, wPos, MathUtil.toRadians(cornerAngle));
    fixtureA = board.game.attachShape(body, plainShapeL, false, density, -board.index, 1, 3);
    wPos.set(cellPos).lerp(nei, 1 - a);
    PolygonShape plainShapeR = new PolygonShape();
    plainShapeR.setAsBox(halfLen, h, wPos, MathUtil.toRadians(cornerAngle));
    fixtureB = board.game.attachShape(body, plainShapeR, false, density, -board.index, 1, 3);
    // This is twice a, 0.375 for size 25, so the anchors sit nearer the middle than the boxes do.
    offset = 0.5f - wheelHalfD / 2.3f;
  }

  private void checkSize(int size) {
    for (int i : SIZES) {
      if (i == size) return;
    }
    throw new AssertionError();
  }

  @Override
  public void update() {
    Vector2 l = owner.corner.cell.getCenter();
    Vector2 r = owner.corner.getAngleCell().getCenter();
    // Each anchor is measured from its own end, so anchorA lies offset from the corner's cell and
    // anchorB the same distance from the angle cell.
    anchorA.set(l).lerp(r, offset);
    anchorB.set(r).lerp(l, offset);
  }

  @Override
  public float getSlack() {
    return radius;
  }

  @Override
  public Vector2 getAnchorA() {
    return anchorA;
  }

  @Override
  public Vector2 getAnchorB() {
    return anchorB;
  }

  @Override
  public boolean isWeak() {
    return radius < 0.8f;
  }

  @Override
  public void detach() {
    Board board = owner.board;
    board.game.destroyFixture(board.body, fixtureA);
    board.game.destroyFixture(board.body, fixtureB);
  }

  public static int pickSizes(float min, float max) {
    IntArray res = new IntArray(SIZES.length);
    for (int size : SIZES) {
      float radius = 2.3f * size / 100;
      if (min <= radius && radius <= max) res.add(size);
    }
    // The choice is random among the sizes whose radius lies in [min, max]; for min 0.5 and max
    // 1.2 it is 25 or 50.
    return res.random();
  }
}
