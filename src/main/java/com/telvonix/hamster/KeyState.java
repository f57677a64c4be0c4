/*
 * Tracks one key's state across frames. poll shifts down into wasDown and reads the key afresh,
 * and the query methods compare the two values, so poll must run once per frame for press and
 * release edges to register.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class KeyState {
  public boolean down;
  public boolean wasDown;
  public final int keyCode;

  public KeyState(int keyCode) {
    this.keyCode = keyCode;
  }

  public void poll() {
    wasDown = down;
    down = Gdx.input.isKeyPressed(keyCode);
    // the back key also counts as escape
    if (keyCode == Input.Keys.ESCAPE && Gdx.input.isKeyPressed(Input.Keys.BACK)) down = true;
  }

  public boolean isJustPressed() {
    return !wasDown && down;
  }

  public boolean isJustReleased() {
    return wasDown && !down;
  }

  public boolean isActive() {
    return wasDown || down;
  }

}
