/*
 * Keeps the ExitHandler given to Game, so other parts can reach it through game.states.
 */
package com.telvonix.hamster;

/**
 * Hooks the platform hands in. exitHandler runs when the map is shown.
 */
public class States {
  public interface ExitHandler {
    void onExit(Game game);
  }

  public ExitHandler exitHandler;

  public States(ExitHandler exitHandler) {
    this.exitHandler = exitHandler;
  }
}
