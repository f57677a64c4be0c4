package com.telvonix.hamster.board.move;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;

/**
 * Calls explode at its corner once its timer runs out.
 */
public class TimedPuff implements Attachment {
  public final Vector2 position = new Vector2();
  public final Corner node;
  private final boolean forward;
  public final boolean oneShot;

  public float timer;
  public boolean ticking;

  public TimedPuff(Corner node, boolean forward, boolean oneShot) {
    this.node = node;
    this.forward = forward;
    this.oneShot = oneShot;

    ticking = !oneShot;
    // A one-shot puff waits at 1 without ticking until ticking is set. Others tick down from 3 and
    // reach zero after 180 updates.
    timer = oneShot ? 1 : 3;
  }

  @Override
  public void update() {
    updatePosition();
    if (ticking) {
      timer -= PhysicsConsts.timeStep;
    }
    // explode runs on every update while timer is at or below zero. isDone turns true at the same
    // point.
    if (timer <= 0) {
      node.cell.grid.board.game.explode(null, position, false);
    }
  }

  private void updatePosition() {
    float dif = 0.3f;
    position.set(dif, 0);
    float angle = node.getAngle() + MathUtil.signOf(forward) * 90;
    MathUtil.rotate(position, angle);
    position.add(node.getPosition());
  }

  @Override
  public boolean isDone() {
    return timer <= 0;
  }

  @Override
  public Corner getNode() {
    return node;
  }

  @Override
  public boolean isForward() {
    return forward;
  }
}
