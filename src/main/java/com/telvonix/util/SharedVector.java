/*
 * Lends out a single reusable Vector2 to one borrower at a time. Each borrow sets locked and
 * throws AssertionError if the vector is already out. release must follow: it clears the lock and
 * resets the vector to NaN, so a value read after release is NaN.
 */
package com.telvonix.util;

import com.badlogic.gdx.math.Vector2;

public class SharedVector {
  private final Vector2 vector;
  private boolean locked;

  public SharedVector() {
    vector = new Vector2(Float.NaN, Float.NaN);
  }

  public Vector2 borrow() {
    if (locked) throw new AssertionError();
    locked = true;
    return vector;
  }


  public Vector2 borrow(float x, float y) {
    if (locked) throw new AssertionError();
    locked = true;
    vector.set(x, y);
    return vector;
  }

  public Vector2 borrow(Vector2 other) {
    if (locked) throw new AssertionError();
    locked = true;
    vector.set(other);
    return vector;
  }

  public Vector2 release() {
    if (!locked) throw new AssertionError();
    locked = false;
    vector.set(Float.NaN, Float.NaN);
    return null;
  }
}
