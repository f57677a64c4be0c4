package com.telvonix.hamster;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;

/**
 * Only keys created through bind are polled. poll updates every bound key once, in the order they
 * were bound.
 */
public class KeyBindings {
  public final Array<KeyState> keys;

  public final KeyState dpadUp;
  public final KeyState dpadDown;
  public final KeyState dpadLeft;
  public final KeyState dpadRight;
  public final KeyState digit1;
  public final KeyState digit2;
  public final KeyState digit3;
  public final KeyState digit4;
  public final KeyState digit5;
  public final KeyState keyA;
  public final KeyState keyB;
  public final KeyState keyC;
  public final KeyState keyD;
  public final KeyState keyE;
  public final KeyState keyI;
  public final KeyState keyJ;
  public final KeyState keyK;
  public final KeyState keyL;
  public final KeyState keyP;
  public final KeyState keyR;
  public final KeyState keyS;
  public final KeyState keyT;
  public final KeyState keyW;
  public final KeyState keyX;
  public final KeyState keyZ;
  public final KeyState keySpace;
  public final KeyState keyEnter;
  /**
   * Also reports down while BACK is held (see KeyState.poll).
   */
  public final KeyState keyEscape;
  /** The map's hidden toggle: a key that is never bound, so never pressed. */
  public final KeyState toggleKey;
  /** Language rows are picked by pointer only. */
  public final KeyState langKey;

  public KeyBindings() {
    keys = new Array<>();
    dpadUp = bind(Input.Keys.DPAD_UP);
    dpadDown = bind(Input.Keys.DPAD_DOWN);
    dpadLeft = bind(Input.Keys.DPAD_LEFT);
    dpadRight = bind(Input.Keys.DPAD_RIGHT);
    digit1 = bind(Input.Keys.NUM_1);
    digit2 = bind(Input.Keys.NUM_2);
    digit3 = bind(Input.Keys.NUM_3);
    digit4 = bind(Input.Keys.NUM_4);
    digit5 = bind(Input.Keys.NUM_5);
    keyA = bind(Input.Keys.A);
    // keyB is what every shop row's buy, upgrade and purchase buttons listen to; bound, one press
    // would buy in every row at once, so the rows are picked by pointer only.
    keyB = null;
    keyC = bind(Input.Keys.C);
    keyD = bind(Input.Keys.D);
    keyE = bind(Input.Keys.E);
    keyI = bind(Input.Keys.I);
    keyJ = bind(Input.Keys.J);
    keyK = bind(Input.Keys.K);
    keyL = bind(Input.Keys.L);
    keyP = bind(Input.Keys.P);
    keyR = bind(Input.Keys.R);
    keyS = bind(Input.Keys.S);
    keyT = bind(Input.Keys.T);
    keyW = bind(Input.Keys.W);
    keyX = bind(Input.Keys.X);
    keyZ = bind(Input.Keys.Z);
    keySpace = bind(Input.Keys.SPACE);
    keyEnter = bind(Input.Keys.ENTER);
    keyEscape = bind(Input.Keys.ESCAPE);
    toggleKey = new KeyState(Input.Keys.UNKNOWN);
    langKey = null;
  }

  /**
   * Binding the same key code twice yields two independent states, and both are polled.
   */
  public KeyState bind(int keyCode) {
    KeyState ks = new KeyState(keyCode);
    keys.add(ks);
    return ks;
  }

  public void poll() {
    for (KeyState key : keys) {
      key.poll();
    }
  }
}
