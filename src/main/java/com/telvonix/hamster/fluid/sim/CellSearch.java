/*
 * Breadth-first search over board edges, stepping from an edge to a neighbour across each of its
 * three corners unless that corner is in the blocked set. The public entry points call search,
 * read the result, then call clearState. search leaves seenCells and the pooled nodes filled, so a
 * second search without clearState would skip every edge already seen. Each node links back
 * through parent to the start, which is how paths are rebuilt.
 */
package com.telvonix.hamster.fluid.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

public class CellSearch {
  public static final ObjectSet seenCells = new ObjectSet();
  public static final Array<SearchNode> frontier = new Array<SearchNode>();
  public static final Array<SearchNode> nextFrontier = new Array<SearchNode>();
  private static final NodePool nodes = new NodePool();

  /**
   * Walks from a random node of the deepest layer back to the start, which is left out, then
   * reverses both lists so they run outward from start; the parent chain is read before clearState
   * returns its nodes to the pool.
   */
  public static void collectPath(Edge start, ObjectSet blocked, Array<Edge> path, Array<Corner> cornerPath) {
    SearchNode node = search(start, blocked, null);
    while (node.parent != null) {
      path.add(node.edge);
      cornerPath.add(node.corner);
      node = node.parent;
    }
    path.reverse();
    cornerPath.reverse();
    clearState();
  }

  public static ObjectSet findReachable(Edge start, ObjectSet blocked) {
    search(start, blocked, null);
    ObjectSet res = new ObjectSet();
    res.addAll(seenCells);
    clearState();
    return res;
  }

  /**
   * Searches from target toward start, so the corner returned is the one crossed last, into start;
   * null when start equals target or start cannot be reached.
   */
  public static Corner nearestCorner(Edge start, Edge target, ObjectSet blocked) {
    Corner res = null;
    if (start != target) {
      SearchNode end = search(target, blocked, start);
      if (end != null) res = end.corner;
      clearState();
    }
    return res;
  }

  public static SearchNode search(Edge start, ObjectSet blocked, Edge findEdge) {
    seenCells.add(start);
    SearchNode p = nodes.obtain(start, null, null);
    frontier.add(p);
    SearchNode res = expand(blocked, findEdge);
    frontier.clear();
    return res;
  }

  public static final void clearState() {
    seenCells.clear();
    nodes.freeAll();
  }

  // breadth-first: without a target the last node of the final layer is returned
  private static SearchNode expand(ObjectSet blocked, Edge findEdge) {
    nextFrontier.clear();
    for (SearchNode node : frontier) {
      tryAdd(node, node.edge.getCorner(false), blocked);
      tryAdd(node, node.edge.getCorner(true), blocked);
      tryAdd(node, node.edge.getBaseCorner(), blocked);
    }
    if (findEdge != null) {
      if (nextFrontier.size == 0) return null;
      for (SearchNode fNode : nextFrontier) {
        // Only the new layer is checked, so the first match lies the fewest corners from the
        // search start.
        if (fNode.edge == findEdge) return fNode;
      }
      frontier.clear();
      frontier.addAll(nextFrontier);
      return expand(blocked, findEdge);
    }
    if (nextFrontier.size == 0) return frontier.random();
    frontier.clear();
    frontier.addAll(nextFrontier);
    return expand(blocked, null);
  }

  private static void tryAdd(SearchNode from, Corner corner, ObjectSet blocked) {
    if (blocked.contains(corner)) return;
    Edge edge = from.edge.adjacentEdge(corner);
    // An edge is queued only when seenCells.add(edge) returns true, the same call that marked the
    // start edge.
    if (seenCells.add(edge)) nextFrontier.add(nodes.obtain(edge, from, corner));
  }
}
