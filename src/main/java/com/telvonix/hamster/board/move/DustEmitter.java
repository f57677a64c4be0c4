/*
 * Spawns particles 0.3 units out from its corner, at right angles to the corner's world angle, on
 * the side that forward selects. update moves the point before emitting, so particles follow the
 * current board pose. The rate is proportional to life, and a fractional accumulator keeps
 * fractions across steps, so rates below one particle per step still emit. Nothing is emitted
 * while life is zero or less or while the point is under water, and isDone stays false.
 */
package com.telvonix.hamster.board.move;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.MathUtils;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;

public class DustEmitter implements Attachment {
  public final Vector2 position = new Vector2();
  public final Corner node;
  public final boolean forward;
  public float angle;

  public float life;
  public final float poison;
  // fractional part of particles not yet spawned
  public float spawnAccum;

  public DustEmitter(Corner node, boolean forward, float life, float poison) {
    this.node = node;
    this.forward = forward;
    this.life = life;
    this.poison = poison;
  }

  @Override
  public void update() {
    updateDirection();
    emitParticles();
  }

  public void emitParticles() {
    if (life <= 0) return;
    PhysicsWorld w = node.cell.grid.board.game;
    if (w.isUnderWater(position)) return;
    float k = life / 0.012656251f * PhysicsConsts.timeStep;
    spawnAccum += k;
    // With k at 0.4 per step, the accumulator goes 0.4, 0.8 and then 1.2, so one particle is
    // spawned on the third step and 0.2 carries over.
    int count = (int) spawnAccum;
    if (count <= 0) return;
    spawnAccum -= count;
    final float dif = 0.056250002f;
    for (int i = 0; i < count; i++) {
      Vector2 p = new Vector2(position);
      // MathUtils.random(int, int) returns -1, 0 or 1, so each axis shifts by -dif, 0 or +dif,
      // which gives nine possible spots.
      p.x += MathUtils.random(-1, 1) * dif;
      p.y += MathUtils.random(-1, 1) * dif;
      w.parts.addPart(true, p, Vector2.Zero, poison);
    }
  }

  private void updateDirection() {
    float dif = 0.3f;
    position.set(dif, 0);
    angle = node.getAngle() + MathUtil.signOf(forward) * 90;
    MathUtil.rotate(position, angle);
    position.add(node.getPosition());
  }

  @Override
  public boolean isDone() {
    return false;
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
