/*
 * Holds a purchasable level and price, optionally linked to a TierTrack; lifeCounter has none.
 */
package com.telvonix.hamster.save;

public class Upgrade {
  public int level;
  public final TierTrack track;
  public int price;

  public Upgrade(TierTrack track, int price) {
    this.track = track;
    this.price = price;
  }
}
