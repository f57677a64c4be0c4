/*
 * Stores an upgrade ladder: index 0 holds the base value at cost 0, and each addLevel appends a
 * value with the cost of reaching it. setLevel keeps value and nextCost in step with level, and
 * canUpgrade stops at the last index.
 */
package com.telvonix.hamster.save;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

public class TierTrack {
  public final FloatArray values = new FloatArray();
  public final IntArray costs = new IntArray();
  public float value;
  public int level;
  public int nextCost;

  public TierTrack(float value) {
    this.value = value;
    addLevel(value, 0);
  }

  public TierTrack addLevel(float value, int cost) {
    values.add(value);
    costs.add(cost);
    // The second entry is the first purchasable step, so its cost is nextCost at level 0.
    if (costs.size == 2) this.nextCost = cost;
    return this;
  }

  public boolean hasLevel() {
    return level > 0;
  }

  public boolean canUpgrade() {
    return level < values.size - 1;
  }

  public void upgrade() {
    setLevel(level+1);
  }

  /**
   * level must lie within 0 and values.size - 1; loadTier stays inside that range by checking
   * canUpgrade.
   */
  public void setLevel(int level) {
    this.level = level;
    value = values.get(this.level);
    // e.g. smallBomb setLevel(1) gives value 1 and nextCost 75; at the top level nextCost is 0.
    nextCost = canUpgrade() ? costs.get(this.level + 1) : 0;
  }
}
