/*
 * Wraps the libGDX application logger: errors pass straight through, and debug joins its arguments
 * only when they will be printed.
 */
package com.telvonix.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * Logs through the libGDX application.
 */
public class Log {
  public static void error(String tag, String msg) {
    Gdx.app.error(tag, msg);
  }

  /**
   * Builds the message only when debug output is on, since PartsManager calls this every tick while
   * the parts are full.
   */
  public static void debug(String tag, Object... values) {
    // Lower levels are less verbose, so any level below LOG_DEBUG returns before building.
    // Example: debug(tag, "full", 12) logs "full 12 " with a trailing space.
    if (Gdx.app.getLogLevel() < Application.LOG_DEBUG) return;
    StringBuilder msg = new StringBuilder();
    for (Object value : values) msg.append(value).append(' ');
    Gdx.app.debug(tag, msg.toString());
  }
}
