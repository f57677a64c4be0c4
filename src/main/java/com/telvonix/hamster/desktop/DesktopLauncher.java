/*
 * Starts the desktop build. newGame wires a Game with the world scale, a fresh BillingStore and a
 * NoExitHandler, and main opens it in a fixed 480 by 800 Lwjgl3 window.
 */
package com.telvonix.hamster.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.telvonix.hamster.Game;
import com.telvonix.stubs.billing.BillingStore;
import com.telvonix.stubs.platform.NoExitHandler;

/**
 * Opens the game in a portrait window, 60 frames a second because the game steps 1/60 s per
 * frame.
 */
public class DesktopLauncher {
  /** Pixels per world unit: the 480 pixel wide window is about 2.7 units, a phone's width. */
  public static final float UNIT_SCALE = 175;

  public static Game newGame() {
    return new Game(UNIT_SCALE, new BillingStore(), new NoExitHandler());
  }

  public static void main(String[] args) {
    Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
    config.setTitle("Hamster");
    config.setWindowedMode(480, 800);
    // Game.resize ignores size changes, so the window stays at the size the scale was chosen for.
    config.setResizable(false);
    config.setForegroundFPS(60);
    new Lwjgl3Application(newGame(), config);
  }
}
