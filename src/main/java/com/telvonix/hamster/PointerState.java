/*
 * Tracks one touch pointer per frame. poll shifts isDown into wasDown, reads the position in
 * screen pixels and records startPos on the press. It then sets motion to this frame's drag, with
 * y flipped so that up is positive, scaled by scale. motion is zero unless the pointer was down on
 * both polls.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

/**
 * pointerIndex is the touch-pointer index passed to Gdx.input.
 */
public class PointerState {
  public boolean wasDown;
  public boolean isDown;
  public final Vector2 lastPos;
  public final Vector2 pos;
  public final Vector2 startPos;
  public final Vector2 motion;
  /** Still true on the poll the touch ends. */
  public boolean pressed;
  private final int pointerIndex;
  private final float scale;

  public PointerState(int pointerIndex, float scale) {
    lastPos = new Vector2();
    pos = new Vector2();
    startPos = new Vector2();
    motion = new Vector2();
    this.pointerIndex = pointerIndex;
    this.scale = scale;
  }

  public void poll() {
    wasDown = isDown;
    isDown = Gdx.input.isTouched(pointerIndex);
    lastPos.set(pos);
    pos.set(Gdx.input.getX(pointerIndex), Gdx.input.getY(pointerIndex));
    if (justPressed()) startPos.set(pos);
    motion.setZero();
    if (wasDown && isDown) {
      motion.set(pos).sub(lastPos);
      motion.y *= -1;
      motion.scl(scale);
    }
    pressed = wasDown || isDown;
  }

  public boolean justPressed() {
    return !wasDown && isDown;
  }

  public boolean justReleased() {
    return wasDown && !isDown;
  }
}
