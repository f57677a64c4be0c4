/*
 * Builds shared string tables once at class load, numbers "0" to "99" and times "0:00" to "2:59",
 * so callers reuse strings instead of building them.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.utils.Array;

public class TimeStrings {
  public static Array<String> numbers = new Array<String>();
  public static Array<String> times = new Array<String>();

  static {
    for (int i = 0; i < 100; i++) {
      numbers.add(String.valueOf(i));
    }
    int min = 0;
    int sec = 0;
    for (int i = 0; i < 60 * 3; i++) {
      String secStr = String.valueOf(sec);
      if (sec < 10) secStr = "0" + secStr;
      times.add(min + ":" + secStr);
      sec++;
      if (sec == 60) {
        min++;
        sec = 0;
      }
    }
  }

  public static String numberText(int val) {
    // Out-of-range values clamp: -5 gives "0", 150 gives "99".
    if (val <= 0) return numbers.get(0);
    if (99 <= val) return numbers.get(99);
    return numbers.get(val);
  }
}
