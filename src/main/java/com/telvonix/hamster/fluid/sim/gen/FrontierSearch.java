package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

/**
 * Searches edges across corners contained in open, recording in passages one corner per edge
 * reached after the first.
 */
public class FrontierSearch {
  public final ObjectSet visited;
  public final Array<Edge> pending;
  public final Array<Corner> passages;
  public final Array<Corner> tmp;
  private final ObjectSet open;

  public FrontierSearch(ObjectSet open) {
    this.open = open;
    visited = new ObjectSet();
    pending = new Array<Edge>();
    passages = new Array<Corner>();
    tmp = new Array<Corner>();
  }

  /**
   * The first edge is expanded directly and adds nothing to passages.
   */
  public void expandFrom(Edge e) {
    addNeighbors(e);
    while (0 < pending.size) {
      e = pending.random();
      tmp.clear();
      addNeighbors(e);
      // Each processed edge records a corner that leads back to an already visited edge.
      passages.add(tmp.random());
    }
  }

  private void addNeighbors(Edge e) {
    pending.removeValue(e, true);
    visited.add(e);
    considerNeighbor(e, e.getCorner(false));
    considerNeighbor(e, e.getCorner(true));
    considerNeighbor(e, e.getBaseCorner());
  }

  // only open corners are followed
  private void considerNeighbor(Edge from, Corner c) {
    if (!open.contains(c)) return;
    Edge n = from.adjacentEdge(c);
    // Unvisited neighbours are queued only if they are not already pending.
    if (visited.contains(n)) tmp.add(c);
    else if (!pending.contains(n, true)) pending.add(n);
  }
}
