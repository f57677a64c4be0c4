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
 * Moves liquid, jewels and the boulder one step over an unblocked corner of their edge.
 */
public class SlideResolver {
  public final GridCutBuilder builder;
  public final ObjectSet liquidBlockers;
  public final ObjectSet jewelBlockers;
  public final ObjectSet boulderBlockers;
  public final ObjectFloatMap<Edge> liquidCopy;
  public final Array<Edge> jewelsCopy;

  public SlideResolver(GridCutBuilder builder) {
    this.builder = builder;
    liquidBlockers = new ObjectSet();
    liquidBlockers.addAll(builder.borders.keys().toArray());
    liquidBlockers.addAll(builder.doors);
    jewelBlockers = new ObjectSet();
    // The jewel and boulder sets copy liquidBlockers before wall corners are added, so each set
    // gets its own wall rule.
    jewelBlockers.addAll(liquidBlockers);
    boulderBlockers = new ObjectSet();
    boulderBlockers.addAll(liquidBlockers);
    // With bigBoulder the limit is twice Ball.DEFAULT_RADIUS; otherwise it is 0.7.
    float r = 2f * (builder.bigBoulder ? Ball.DEFAULT_RADIUS : 0.35f);
    Iterator iterator = builder.walls.iterator();
    while (iterator.hasNext()) {
      Corner c = (Corner) iterator.next();
      // w is the hole size times 0.023. For example, 10 gives 0.23, which blocks the corner; 15
      // gives 0.345, which stays unblocked but still counts for sliding, being below 0.42.
      float w = builder.holes.get(c, 0) * 2.3f * 0.01f;
      if (w < 0.3375f) liquidBlockers.add(c);
      // Corners at an angle other than 0 always join the jewel and boulder sets,
      // whatever their hole.
      if (c.angle != 0 || w < 0.42f) jewelBlockers.add(c);
      if (c.angle != 0 || w < r) boulderBlockers.add(c);
    }
    liquidCopy = new ObjectFloatMap<Edge>();
    jewelsCopy = new Array<Edge>();
  }

  public void resolveAll() {
    liquidCopy.clear();
    liquidCopy.putAll(builder.liquid);
    // The loop walks liquidCopy because it rewrites builder.liquid.
    for (ObjectFloatMap.Entry<Edge> entry : liquidCopy.entries()) {
      Edge slide = findSlide(entry.key, liquidBlockers, builder.liquid);
      if (slide == null) continue;
      // The poison moves along with the liquid, and both sources are set to 0.
      builder.liquid.put(slide, entry.value);
      builder.liquid.remove(entry.key, 0);
      builder.poison.put(slide, builder.poison.get(entry.key, 0));
      builder.poison.remove(entry.key, 0);
    }
    jewelsCopy.clear();
    // The loop runs over a snapshot because it edits jewels.
    jewelsCopy.addAll(builder.jewels);
    for (Edge e : jewelsCopy) {
      Edge slide = findSlide(e, jewelBlockers, null);
      if (slide != null) {
        builder.jewels.removeValue(e, true);
        builder.jewels.add(slide);
      }
    }
    if (builder.boulder != null) {
      Edge slide = findSlide(builder.boulder, boulderBlockers, null);
      // The boulder moves only if the target edge also passes hasEnoughOpenSides.
      if (slide != null && builder.hasEnoughOpenSides(slide)) builder.boulder = slide;
    }
  }

  // edges at 30 degrees always slide over their left corner, others over a random one
  public Edge findSlide(Edge start, ObjectSet blocked, ObjectFloatMap occupied) {
    Edge res = null;
    if (start.baseAngle == 30) {
      Corner corner = start.getCorner(false);
      if (!blocked.contains(corner)) {
        Edge slide = start.adjacentEdge(corner);
        if (occupied == null || !occupied.containsKey(slide)) res = slide;
      }
    } else {
      Corner corner = start.getCorner(MathUtils.randomBoolean());
      if (!blocked.contains(corner)) {
        Edge slide = start.adjacentEdge(corner);
        // Edges not at 30 degrees never slide onto builder.seed.
        if (slide != builder.seed && (occupied == null || !occupied.containsKey(slide))) res = slide;
      }
    }
    return res;
  }
}
