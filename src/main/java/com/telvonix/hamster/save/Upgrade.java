package com.telvonix.hamster.save;

/**
 * A level counter with an optional track; lifeCounter passes null.
 */
public class Upgrade {
  public int level;
  public final TierTrack track;
  public int max;

  public Upgrade(TierTrack track, int max) {
    this.track = track;
    this.max = max;
  }
}
