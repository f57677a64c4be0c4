/*
 * A link in a search path: following parent from any node walks back toward the start, one edge
 * and corner per step.
 */
package com.telvonix.hamster.fluid.sim;

import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

/**
 * One step of a CellSearch: the edge reached, the node it was reached from, and the corner
 * crossed to get there.
 */
public class SearchNode {
  public Edge edge;
  public SearchNode parent;
  public Corner corner;
}
