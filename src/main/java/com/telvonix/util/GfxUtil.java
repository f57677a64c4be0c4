/*
 * Converts screen pixels into an orthographic camera's world and rolls that camera about its view
 * axis.
 */
package com.telvonix.util;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class GfxUtil {
  private static final Vector3 tmp = new Vector3();

  /**
   * Turns a screen position in pixels (y down) into the camera's world position; out may be
   * screenPx itself.
   */
  public static void unproject(OrthographicCamera camera, Vector2 screenPx, Vector2 out) {
    // screenPx is copied into tmp before out is written, so passing one vector as both works.
    tmp.set(screenPx.x, screenPx.y, 0);
    camera.unproject(tmp);
    out.set(tmp.x, tmp.y);
  }

  /**
   * Rolls the camera by deg, so the view turns with what it shows.
   */
  public static void setRoll(OrthographicCamera camera, float deg) {
    camera.direction.set(0, 0, -1);
    // Up points at deg + 90: deg 0 gives (0, 1), the unrolled view. camera.update must still run
    // before the roll shows.
    camera.up.set(MathUtil.cos(deg + 90), MathUtil.sin(deg + 90), 0);
  }
}
