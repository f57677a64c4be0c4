/*
 * Shared color constants, built from packed RGBA8888 integers or float components. They are
 * mutable Color instances in static fields, so changing one in place changes it for every user.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.telvonix.util.SharedVector;

public class Colors {
  private static final SharedVector tmp = new SharedVector();

  public static final Color WHITE_DIM = new Color(0x131106FF);
  public static final Color CLEAR = new Color(0, 0, 0, 0);


  public static final Color COLOR_C = new Color(0x4B4B4BFF);
  public static final Color COLOR_D = new Color(0x785E2DFF);
  public static final Color COLOR_E = new Color(0xA07B00FF);
  public static final Color COLOR_F = new Color(0x7B00A0FF);

  public static final Color RED_DARK = new Color(0.6f, 0.2f, 0.2f, 1f);
  private static final Color COLOR_I = new Color(0x507B00FF);
  private static final Color COLOR_J = new Color(0x837E7CFF);
  private static final Color COLOR_K = new Color(0x00307BFF);

}
