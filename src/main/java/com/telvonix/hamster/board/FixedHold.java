package com.telvonix.hamster.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.telvonix.physics.Body2;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.util.MathUtil;

/**
 * A single box on the board body with no slack. Hold.isOpen is then false, so ArmController
 * returns before reading the null anchors.
 */
public class FixedHold implements HoldStrategy {
  public final Fixture fixture;
  private final Hold owner;
  private final boolean weak;

  public FixedHold(Hold owner, float density, boolean weak) {
    this.owner = owner;
    this.weak = weak;
    Corner corner = owner.corner;
    Board board = owner.board;
    Body2 body = board.body;
    Vector2 pos = corner.position;
    float rotation = corner.angle;

    PolygonShape box = new PolygonShape();
    // Half extents 1.15 by 0.1 give a 2.3 by 0.2 box at the corner, turned by its angle.
    box.setAsBox(1.15f, 0.1f, pos, MathUtil.toRadians(rotation));
    fixture = board.game.attachShape(body, box, false, density, -board.index, 1, 3);
  }

  @Override
  public void update() {
  }

  @Override
  public float getSlack() {
    return 0;
  }

  @Override
  public Vector2 getAnchorA() {
    return null;
  }

  @Override
  public Vector2 getAnchorB() {
    return null;
  }

  @Override
  public boolean isWeak() {
    // Reports the weak flag Hold passed in, not whether the box moves.
    return weak;
  }

  @Override
  public void detach() {
    owner.board.game.destroyFixture(owner.board.body, fixture);
  }
}
