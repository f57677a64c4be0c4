// A stand-in for the platform's hook run when the world map is shown (a store's rating prompt or an
// ad on a phone). The desktop program has neither, so it does nothing.
package com.telvonix.stubs.platform;

import com.telvonix.hamster.Game;
import com.telvonix.hamster.States;

public class NoExitHandler implements States.ExitHandler {
  @Override
  public void onExit(Game game) {
  }
}
