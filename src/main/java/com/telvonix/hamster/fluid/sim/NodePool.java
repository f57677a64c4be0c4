/*
 * Pools search nodes and records each one handed out in active, so freeAll can return every node
 * of a search at once; a node must not be used after freeAll.
 */
package com.telvonix.hamster.fluid.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

public class NodePool extends Pool<SearchNode> {
  public final Array<SearchNode> active = new Array<SearchNode>();

  @Override
  protected SearchNode newObject() {
    return new SearchNode();
  }

  public SearchNode obtain(Edge edge, SearchNode parent, Corner corner) {
    SearchNode res = obtain();
    res.edge = edge;
    res.parent = parent;
    res.corner = corner;
    active.add(res);
    return res;
  }

  public void freeAll() {
    freeAll(active);
    active.clear();
  }
}
