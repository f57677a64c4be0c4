package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.hamster.game.Ball;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;

import java.util.Iterator;

/**
 * Moves strengths, wall cells and the bridge one step over an unblocked corner of their edge.
 */
public class SlideResolver {
  public final GridCutBuilder level;
  public final ObjectSet blockedCells;
  public final ObjectSet slideCells;
  public final ObjectSet stopCells;
  public final ObjectFloatMap<Edge> moveQueue;
  public final Array<Edge> visited;

  public SlideResolver(GridCutBuilder level) {
    this.level = level;
    blockedCells = new ObjectSet();
    blockedCells.addAll(level.marked.keys().toArray());
    blockedCells.addAll(level.cuts);
    slideCells = new ObjectSet();
    // The slide and stop sets copy blockedCells before boundary corners are added, so each set
    // gets its own boundary rule.
    slideCells.addAll(blockedCells);
    stopCells = new ObjectSet();
    stopCells.addAll(blockedCells);
    // With allowBridge the limit is twice Ball.DEFAULT_RADIUS; otherwise it is 0.7.
    float r = 2f * (level.allowBridge ? Ball.DEFAULT_RADIUS : 0.35f);
    Iterator iterator = level.boundary.iterator();
    while (iterator.hasNext()) {
      Corner c = (Corner) iterator.next();
      // w is the taken value times 0.023. For example, 10 gives 0.23, which blocks the corner; 15
      // gives 0.345, which stays unblocked but still counts for sliding, being below 0.42.
      float w = level.taken.get(c, 0) * 2.3f * 0.01f;
      if (w < 0.3375f) blockedCells.add(c);
      // Corners with a row other than 0 always join the slide and stop sets, whatever their width.
      if (c.angle != 0 || w < 0.42f) slideCells.add(c);
      if (c.angle != 0 || w < r) stopCells.add(c);
    }
    moveQueue = new ObjectFloatMap<Edge>();
    visited = new Array<Edge>();
  }

  public void resolveAll() {
    moveQueue.clear();
    moveQueue.putAll(level.strengths);
    // The loop walks the moveQueue copy because it rewrites level.strengths.
    for (ObjectFloatMap.Entry<Edge> entry : moveQueue.entries()) {
      Edge slide = findSlide(entry.key, blockedCells, level.strengths);
      if (slide == null) continue;
      float v = entry.value;
      // The secondary strength moves along with the main one, and both sources are set to 0.
      level.strengths.put(slide, v);
      level.strengths.remove(entry.key, 0);
      float v2 = level.secondaryStrengths.get(entry.key, 0);
      level.secondaryStrengths.put(slide, v2);
      level.secondaryStrengths.remove(entry.key, 0);
    }
    visited.clear();
    // The loop runs over a snapshot because it edits wallCells.
    visited.addAll(level.wallCells);
    for (Edge e : visited) {
      Edge slide = findSlide(e, slideCells, null);
      if (slide != null) {
        level.wallCells.removeValue(e, true);
        level.wallCells.add(slide);
      }
    }
    if (level.bridge != null) {
      Edge slide = findSlide(level.bridge, stopCells, null);
      // The bridge moves only if the target edge also passes hasEnoughOpenSides.
      if (slide != null && level.hasEnoughOpenSides(slide)) level.bridge = slide;
    }
  }

  // edges at 30 degrees always slide over their left corner, others over a random one
  public Edge findSlide(Edge start, ObjectSet blocked, ObjectFloatMap visited) {
    Edge res = null;
    if (start.baseAngle == 30) {
      Corner corner = start.getCorner(false);
      if (!blocked.contains(corner)) {
        Edge slide = start.adjacentEdge(corner);
        if (visited == null || !visited.containsKey(slide)) res = slide;
      }
    } else {
      Corner corner = start.getCorner(MathUtils.randomBoolean());
      if (!blocked.contains(corner)) {
        Edge slide = start.adjacentEdge(corner);
        // Edges not at 30 degrees never slide onto level.seed.
        if (slide != level.seed && (visited == null || !visited.containsKey(slide))) res = slide;
      }
    }
    return res;
  }
}
