/*
 * Refills lives over time: tick adds one life per periodMs while lifeCounter is below 9, and
 * updateRemaining runs tick, then stores the whole seconds left until the next life.
 */
package com.telvonix.hamster.save;

import com.badlogic.gdx.utils.TimeUtils;
import com.telvonix.hamster.Game;

public class LifeTimer {
  public int remaining;
  private final Game game;
  public int periodMs;

  public LifeTimer(Game game) {
    this.game = game;
    periodMs = 45 * 1000;
  }

  public void updateRemaining() {
    long ms = TimeUtils.millis();
    tick(ms);
    PlayerProfile p = game.profile;
    long start = p.lifeReplStart;
    remaining = 0;
    if (start > 0) remaining = (int) ((start + periodMs - ms) / 1000);
  }

  public void tick(long ms) {
    PlayerProfile p = game.profile;
    if (p.lifeCounter.level < 9) {
      if (p.lifeReplStart <= 0) p.lifeReplStart = ms;
      else if (p.lifeReplStart + periodMs < ms) {
        p.lifeCounter.level++;
        // Start moves by one period, not to ms, so time past the period counts toward the next
        // life.
        p.lifeReplStart += periodMs;
        game.screens.mapScreen.refresh();
      }
    } else {
      // At 9 lives the timer is cleared, so the next lost life starts a fresh period.
      if (p.lifeReplStart > 0) p.lifeReplStart = 0;
    }
  }
}
