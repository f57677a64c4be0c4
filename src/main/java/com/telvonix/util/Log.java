package com.telvonix.util;

import com.badlogic.gdx.Gdx;

/**
 * Logs through the libGDX application.
 */
public class Log {
  public static void error(String tag, String msg) {
    Gdx.app.error(tag, msg);
  }

  public static void debug(String tag, Object... values) {
    StringBuilder msg = new StringBuilder();
    for (Object value : values) msg.append(value).append(' ');
    Gdx.app.debug(tag, msg.toString());
  }
}
