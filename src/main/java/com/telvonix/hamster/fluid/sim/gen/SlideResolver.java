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
    blockedCells.a(level.marked.e().b());
    blockedCells.a(level.cuts);
    slideCells = new ObjectSet();
    // The slide and stop sets copy blockedCells before boundary corners are added, so each set
    // gets its own boundary rule.
    slideCells.a(blockedCells);
    stopCells = new ObjectSet();
    stopCells.a(blockedCells);
    // With allowBridge the limit is twice Ball.DEFAULT_RADIUS; otherwise it is 0.7.
    float r = 2f * (level.allowBridge ? Ball.DEFAULT_RADIUS : 0.35f);
    Iterator iterator = level.boundary.b();
    while (iterator.hasNext()) {
      Corner c = (Corner) iterator.next();
      // w is the taken value times 0.023. For example, 10 gives 0.23, which blocks the corner; 15
      // gives 0.345, which stays unblocked but still counts for sliding, being below 0.42.
      float w = level.taken.b(c, 0) * 2.3f * 0.01f;
      if (w < 0.3375f) blockedCells.a(c);
      // Corners with a row other than 0 always join the slide and stop sets, whatever their width.
      if (c.row != 0 || w < 0.42f) slideCells.a(c);
      if (c.row != 0 || w < r) stopCells.a(c);
    }
    moveQueue = new ObjectFloatMap<Edge>();
    visited = new Array<Edge>();
  }

  public void resolveAll() {
    moveQueue.a();
    moveQueue.a(level.strengths);
    // The loop walks the moveQueue copy because it rewrites level.strengths.
    for (ObjectFloatMap.Entry<Edge> entry : moveQueue.b()) {
      Edge slide = findSlide(entry.a, blockedCells, level.strengths);
      if (slide == null) continue;
      float v = entry.b;
      // The secondary strength moves along with the main one, and both sources are set to 0.
      level.strengths.a(slide, v);
      level.strengths.c(entry.a, 0);
      float v2 = level.secondaryStrengths.b(entry.a, 0);
      level.secondaryStrengths.a(slide, v2);
      level.secondaryStrengths.c(entry.a, 0);
    }
    visited.d();
    // The loop runs over a snapshot because it edits wallCells.
    visited.a(level.wallCells);
    for (Edge e : visited) {
      Edge slide = findSlide(e, slideCells, null);
      if (slide != null) {
        level.wallCells.b(e, true);
        level.wallCells.a(slide);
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
      if (!blocked.d(corner)) {
        Edge slide = start.adjacentEdge(corner);
        if (visited == null || !visited.a(slide)) res = slide;
      }
    } else {
      Corner corner = start.getCorner(MathUtils.a());
      if (!blocked.d(corner)) {
        Edge slide = start.adjacentEdge(corner);
        // Edges not at 30 degrees never slide onto level.seed.
        if (slide != level.seed && (visited == null || !visited.a(slide))) res = slide;
      }
    }
    return res;
  }
}
