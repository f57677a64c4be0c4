/*
 * A strategy for picking maze passages. DEFAULT grows a FrontierSearch over the open corners from
 * the seed cell and returns its passages list.
 */
package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

/**
 * Chooses the corners of a maze that stay free of walls, so that its passages join every cell.
 */
public interface BlockedCornerProvider {
  /**
   * A random spanning tree of the cells reached from seed through the open corners: one corner for
   * every cell after the seed.
   */
  BlockedCornerProvider DEFAULT = (seed, cells, open) -> {
    FrontierSearch search = new FrontierSearch(open);
    search.expandFrom(seed);
    return search.passages;
  };

  /**
   * Returns the corners that stay open; the seed is where the search starts.
   */
  Array<Corner> choosePassages(Edge seed, Array<Edge> cells, ObjectSet<Corner> open);
}
