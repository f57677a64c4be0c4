package com.telvonix.util;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class GfxUtil {
  /**
   * Rolls the camera by deg, so the view turns with what it shows.
   */
  public static void applyOffset(OrthographicCamera camera, float deg) {
    camera.direction.set(0, 0, -1);
    camera.up.set(MathUtil.cos(deg + 90), MathUtil.sin(deg + 90), 0);
  }
}
