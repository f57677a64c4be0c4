package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.board.BoardSetup;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.HexBoard;
import com.telvonix.hamster.fluid.sim.CellSearch;

import java.util.Iterator;

/**
 * Builds one BoardSetup from a BoardSize. generate() runs the steps in a fixed order, because each
 * step reads the sets that earlier steps filled.
 */
public class GridCutBuilder {
  public final BoardSize spec;
  public final BlockedCornerProvider provider;
  public final int maxRemovals;
  public final int removeCount;
  public final float fraction;
  public final int fillCount;
  public final int denseCount;
  public final float densityA;
  public final float density;
  public final float ratio;
  public final int extraCount;
  public final int padding;
  public final boolean flag;
  public final boolean smooth;
  public final boolean useHalf;
  public final boolean allowBridge;
  public final boolean chained;
  public HexBoard grid;
  public final ObjectIntMap cells;
  public final ObjectSet edges;
  public final ObjectSet blocked;
  public final ObjectMap marked;
  public final ObjectSet boundary;
  public final ObjectIntMap taken;
  public Edge seed;
  public Edge tail;
  public final Array chain;
  public final Array nodes;
  public final Array cuts;
  public final ObjectFloatMap weights;
  public final ObjectSet extras;
  public final ObjectFloatMap strengths;
  public final ObjectFloatMap secondaryStrengths;
  public final Array wallCells;
  public Corner joint;
  public Edge bridge;
  public Corner gap;
  public Edge anchor;
  public boolean leftLower;
  public int peak;
  public boolean gapMatchesSeed;

  public GridCutBuilder(
      BoardSize spec,
      BlockedCornerProvider provider,
      int maxRemovals,
      int removeCount,
      int denseCount,
      float densityA,
      float ratio,
      float fraction,
      float density,
      int fillCount,
      boolean allowBridge,
      boolean chained,
      int padding,
      boolean smooth,
      boolean useHalf) {
    this.cells = new ObjectIntMap();
    this.edges = new ObjectSet();
    this.blocked = new ObjectSet();
    this.marked = new ObjectMap();
    this.boundary = new ObjectSet();
    this.taken = new ObjectIntMap();
    this.chain = new Array();
    this.nodes = new Array();
    this.cuts = new Array();
    this.weights = new ObjectFloatMap();
    this.extras = new ObjectSet();
    this.strengths = new ObjectFloatMap();
    this.secondaryStrengths = new ObjectFloatMap();
    this.wallCells = new Array();
    this.spec = spec;
    this.provider = provider;
    this.maxRemovals = maxRemovals;
    this.denseCount = denseCount;
    this.densityA = densityA;
    this.ratio = ratio;
    this.density = density;
    this.extraCount = 0;
    this.removeCount = removeCount;
    this.padding = padding;
    this.fraction = fraction;
    this.flag = false;
    this.fillCount = fillCount;
    this.smooth = smooth;
    this.useHalf = useHalf;
    this.allowBridge = allowBridge;
    this.chained = chained;
    // A chained build picks its bridge in placeGap, and findBridge only searches when no bridge
    // exists, so the two options cannot be combined. This is an explicit throw, so the check runs
    // even with assertions disabled.
    if (allowBridge && chained) {
      throw new AssertionError();
    }
  }

  public BoardSetup generate() {
    com.badlogic.gdx.math.Vector2 offset = new com.badlogic.gdx.math.Vector2(this.spec.spacing).scl(-1.0F);
    this.grid = new HexBoard(null, offset);
    this.markBorders();
    this.computeDistances();
    this.collectEdges();
    this.seed = this.grid.getEdgeAt(this.spec.slots - this.spec.step - 1, this.spec.slots - 1, 30);
    this.reserveCuts();
    ObjectSet border = this.borderCells();
    CellSearch.collectPath(this.seed, border, this.chain, this.nodes);
    this.leftLower = ((Edge) this.chain.get(0)).cell.column < this.seed.cell.column;
    this.tail = (Edge) this.chain.get(this.chain.size - 1);
    this.placeGap();
    this.removeCells();
    this.markDense();
    Array frontier = this.copyFrontier();
    this.placeAnchor(frontier);
    this.reserveBlocked();
    this.findBridge(frontier);
    this.addWalls(frontier);
    this.addExtras();
    this.addNoise();
    SlideResolver resolver = new SlideResolver(this);

    // The resolver always runs exactly 20 passes, whether or not a pass changes anything.
    for (int pass = 0; pass < 20; pass++) {
      resolver.resolveAll();
    }

    return this.toResult();
  }

  public ObjectSet borderCells() {
    ObjectSet border = new ObjectSet();
    border.addAll(this.boundary);
    border.addAll(this.marked.keys().toArray());
    return border;
  }

  private void markBorders() {
    boolean upper;
    int column;
    // This only runs when minDiagonal is negative; with minDiagonal 0 or more, no corners are
    // marked here.
    for (int i = 0; i < -this.spec.offset; i++) {
      this.marked.put(this.grid.getCornerAt(i, 0, 0), true);
    }

    for (int i = this.spec.slots - this.spec.step; i < this.spec.lanes; i++) {
      this.marked.put(this.grid.getCornerAt(i, this.spec.slots, 0), false);
    }

    for (int row = 0; row < this.spec.slots; row++) {
      // Rows at or above maxDiagonal take their side corner at column width; lower rows take it at
      // column 0.
      upper = this.spec.step <= row;
      column = upper ? this.spec.lanes : 0;
      this.marked.put(this.grid.getCornerAt(column, row, 120), upper);
    }

    for (int row = 0; row < this.spec.slots; row++) {
      boolean lower = row < this.spec.step;
      // For example, with minDiagonal -2 and maxDiagonal 3, row 1 maps to column 3 and row 4 maps
      // to column 1.
      int diagonalColumn = lower ? row - this.spec.offset : row - this.spec.step;
      this.marked.put(this.grid.getCornerAt(diagonalColumn, row, 60), lower);
    }
  }

  // Stores for every edge cell its distance to the nearest board side.
  private void computeDistances() {
    // The start of -100 lets the first stored distance, which is never negative, replace it. If no
    // edge is stored, peak stays at -100.
    this.peak = -100;

    for (int column = 0; column < this.spec.lanes; column++) {
      int columnDistance = this.boundDistance(column, 0, this.spec.lanes);

      for (int row = 0; row < this.spec.slots; row++) {
        int rowDistance = this.boundDistance(row, 0, this.spec.slots);
        int diagonal = row - column;
        // The angle-30 edge is measured one diagonal lower than the angle-90 edge in the same
        // column and row.
        int lowerDiagonalDistance = this.boundDistance(diagonal - 1, this.spec.offset, this.spec.step);
        int diagonalDistance = this.boundDistance(diagonal, this.spec.offset, this.spec.step);
        this.addSeed(column, row, 30, columnDistance, rowDistance, lowerDiagonalDistance);
        this.addSeed(column, row, 90, columnDistance, rowDistance, diagonalDistance);
      }
    }
  }

  /**
   * Returns the distance to the nearer end of the half-open range [min, max), negative when value
   * lies outside it. With min 0 and max 5, value 2 gives 2, value 4 gives 0 and value -1 gives -1.
   */
  private int boundDistance(int value, int min, int max) {
    int fromMin = value - min;
    int toMax = max - 1 - value;
    return fromMin < toMax ? fromMin : toMax;
  }

  private void addSeed(int column, int row, int angle, int distance, int rowDistance, int diagonalDistance) {
    if (rowDistance < distance) {
      distance = rowDistance;
    }

    if (diagonalDistance < distance) {
      distance = diagonalDistance;
    }

    // An edge outside any of the three ranges has a negative distance, so it is never stored in
    // cells.
    if (distance >= 0) {
      Edge edge = this.grid.getEdgeAt(column, row, angle);
      this.cells.put(edge, distance);
      if (this.peak < distance) {
        this.peak = distance;
      }
    }
  }

  private void collectEdges() {
    Iterator iterator = this.cells.keys().iterator();

    while (iterator.hasNext()) {
      Edge edge = (Edge) iterator.next();
      this.edges.add(edge.getCorner(false));
      this.edges.add(edge.getCorner(true));
      this.edges.add(edge.getBaseCorner());
    }
  }

  public void reserveCuts() {
    ObjectSet open = new ObjectSet();
    Iterator iterator = this.edges.iterator();

    while (iterator.hasNext()) {
      Corner corner = (Corner) iterator.next();
      if (!this.marked.containsKey(corner)) {
        open.add(corner);
      }
    }

    // The provider's choice goes to blocked. Every other unmarked corner becomes boundary.
    Array chosen = this.provider.chooseBlocked(this.seed, this.cells.keys().toArray(), open);
    this.blocked.addAll(chosen);
    Iterator openIterator = open.iterator();

    while (openIterator.hasNext()) {
      Corner corner = (Corner) openIterator.next();
      if (!this.blocked.contains(corner)) {
        this.boundary.add(corner);
      }
    }
  }

  private void addNoise() {
    if (this.fraction != 0.0F || this.fillCount != 0) {
      Array candidates = this.cells.keys().toArray();
      candidates.removeValue(this.seed, true);
      if (this.anchor != null) {
        candidates.removeValue(this.anchor, true);
      }

      // The count is truncated. With fraction 0.3 and 25 candidates, 7 edges are picked. The seed
      // and anchor are already excluded from the candidates.
      int count = (int) (this.fraction * candidates.size);

      for (int i = 0; i < count; i++) {
        Edge edge = (Edge) candidates.random();
        candidates.removeValue(edge, true);
        this.strengths.put(edge, 1.0F);
        if (this.density > 0.0F) {
          this.secondaryStrengths.put(edge, this.density);
        }
      }

      for (int i = 0; i < this.fillCount && candidates.size != 0; i++) {
        Edge edge = (Edge) candidates.random();
        candidates.removeValue(edge, true);
        this.strengths.put(edge, 1.0F);
        this.secondaryStrengths.put(edge, 1.0F);
      }
    }
  }

  private void placeGap() {
    if (this.chained) {
      // With a chain of 10, split is 6 and last is 9. A chain of 1 gives split 0 and skips the
      // gap.
      int split = (int) (0.66F * this.chain.size);
      int last = this.chain.size - 1;
      // A chain of 2 or 3 gives split 1, which leaves nothing before the gap to search: no gap.
      if (split < 2) split = 0;
      if (split >= 1 && last >= split) {
        Array pending = new Array();
        // With split 6, this copies the 4 entries at indices 1 to 4, so the chain's first entry is
        // never searched.
        pending.addAll(this.chain, 1, split - 1 - 1);

        while (pending.size > 0) {
          Edge edge = (Edge) pending.random();
          pending.removeValue(edge, true);
          Array corners = new Array();
          corners.add(edge.getCorner(false));
          corners.add(edge.getCorner(true));
          corners.add(edge.getBaseCorner());
          corners.shuffle();
          Iterator iterator = corners.iterator();

          while (iterator.hasNext()) {
            Corner corner = (Corner) iterator.next();
            if (this.marked.containsKey(corner)) {
              this.gap = corner;
              // This flag is returned as BoardSetup.reverse.
              this.gapMatchesSeed = corner.getEdge(true).equals(edge);
              pending.clear();
              break;
            }
          }
        }

        if (this.gap != null) {
          int jointIndex = com.badlogic.gdx.math.MathUtils.random(split, last);
          this.joint = (Corner) this.nodes.get(jointIndex);
          this.cuts.add(this.joint);
          this.blocked.remove(this.joint);
          int bridgeIndex = com.badlogic.gdx.math.MathUtils.random(1, split);
          this.bridge = (Edge) this.chain.get(bridgeIndex);
        }
      }
    }
  }

  private void removeCells() {
    if (this.removeCount != 0) {
      Array candidates = new Array();
      boolean dense = this.hasDensity();
      Corner seedCorner = this.seed.getCorner(false);
      Corner seedBase = this.seed.getBaseCorner();
      Iterator iterator = this.boundary.iterator();

      while (iterator.hasNext()) {
        Corner corner = (Corner) iterator.next();
        // The gap is never removed. With density, the seed's first and base corners are kept too,
        // which matches reserveBlocked moving those corners into cuts.
        if ((!dense || !corner.equals(seedCorner) && !corner.equals(seedBase)) && !corner.equals(this.gap)) {
          candidates.add(corner);
        }
      }

      // The loop stops early when candidates run out, so fewer than removeCount corners may be
      // taken.
      for (int i = 0; i < this.removeCount && candidates.size != 0; i++) {
        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        int lane = Hamster.chooseLane(true);
        this.taken.put(corner, lane);
      }
    }
  }

  private void addExtras() {
    if (this.ratio != 0.0F) {
      Array candidates = new Array();
      Iterator iterator = this.boundary.iterator();

      while (iterator.hasNext()) {
        Corner corner = (Corner) iterator.next();
        if (!this.taken.containsKey(corner)) {
          candidates.add(corner);
        }
      }

      // For example, 20 scaled by a ratio of 0.25 gives 5, and subtracting a removeCount of 3
      // leaves 2. When removeCount is larger, the count is negative and nothing is added.
      int count = (int) (this.boundary.size * this.ratio) - this.removeCount;

      for (int i = 0; i < count && candidates.size != 0; i++) {
        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        this.extras.add(corner);
      }
    }
  }

  private void markDense() {
    if (this.denseCount != 0 || this.extraCount != 0) {
      Array candidates = this.marked.keys().toArray();
      if (this.hasDensity()) {
        candidates.removeValue(this.seed.getCorner(true), true);
      }

      if (this.gap != null) {
        candidates.removeValue(this.gap, true);
      }

      for (int i = 0; i < this.denseCount; i++) {
        // Returning here also skips the extraCount loop below.
        if (candidates.size == 0) {
          return;
        }

        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        this.weights.put(corner, this.densityA);
      }

      for (int i = 0; i < this.extraCount && candidates.size != 0; i++) {
        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        this.weights.put(corner, 1.0F);
      }
    }
  }

  /**
   * The seed, the tail and any bridge are excluded, so walls and the anchor never land on them.
   */
  private Array copyFrontier() {
    Array frontier = this.cells.keys().toArray();
    frontier.removeValue(this.seed, true);
    frontier.removeValue(this.tail, true);
    if (this.bridge != null) {
      frontier.removeValue(this.bridge, true);
    }

    return frontier;
  }

  private void placeAnchor(Array frontier) {
    if (this.smooth) {
      Array candidates = new Array();
      Iterator iterator = frontier.iterator();

      while (iterator.hasNext()) {
        Edge edge = (Edge) iterator.next();
        // Chain edges are never used as the anchor.
        if (!this.chain.contains(edge, true)) {
          candidates.add(edge);
        }
      }

      while (candidates.size > 0) {
        Edge edge = (Edge) candidates.random();
        candidates.removeValue(edge, true);
        Corner first = edge.getCorner(false);
        // The anchor needs all three corners free of both cuts and taken.
        if (!this.cuts.contains(first, true) && !this.taken.containsKey(first)) {
          Corner second = edge.getCorner(true);
          if (!this.cuts.contains(second, true) && !this.taken.containsKey(second)) {
            Corner base = edge.getBaseCorner();
            if (!this.cuts.contains(base, true) && !this.taken.containsKey(base)) {
              frontier.removeValue(edge, true);
              this.anchor = edge;
              this.releaseIfBlocked(first);
              this.releaseIfBlocked(second);
              this.releaseIfBlocked(base);
              this.strengths.put(edge, 1.0F);
              // With useHalf set, the anchor gets full secondary strength and appears twice in
              // wallCells. Otherwise it gets 0.6 and appears once.
              this.secondaryStrengths.put(edge, this.useHalf ? 1.0F : 0.6F);
              this.wallCells.add(edge);
              if (this.useHalf) {
                this.wallCells.add(edge);
              }

              return;
            }
          }
        }
      }
    }
  }

  private void releaseIfBlocked(Corner corner) {
    if (this.blocked.remove(corner)) {
      this.cuts.add(corner);
    }

  }

  private void findBridge(Array frontier) {
    if (this.allowBridge && this.bridge == null) {
      // The obstacle set is the borderCells set plus cuts and the seed's first and base corners.
      // This is why findBridge must run after reserveBlocked.
      ObjectSet obstacles = new ObjectSet();
      obstacles.addAll(this.boundary);
      obstacles.addAll(this.marked.keys().toArray());
      obstacles.addAll(this.cuts);
      obstacles.add(this.seed.getCorner(false));
      obstacles.add(this.seed.getBaseCorner());
      ObjectSet reachable = new ObjectSet();
      Array path = new Array(this.chain);
      // the trailing null closes the last run of the path
      path.add(null);
      Edge candidate = null;
      int runLength = 0;
      int bestLength = 0;

      for (Object item : path) {
        Edge edge = (Edge) item;
        // A run is a stretch of consecutive chain edges within the region found from the run's
        // first edge. When an edge falls outside that region, a new region is found from that
        // edge.
        if (edge == null || !reachable.contains(edge)) {
          int outside = reachable.size - runLength;
          // A run qualifies only if it is longer than the best so far, has more than one edge, has
          // a candidate, and its region holds cells beyond the run itself.
          if (bestLength < runLength && candidate != null && runLength > 1 && outside > 0) {
            this.bridge = candidate;
            bestLength = runLength;
          }

          if (edge == null) {
            break;
          }

          reachable = CellSearch.findReachable(edge, obstacles);
          candidate = null;
          runLength = 0;
        }

        ++runLength;
        // The candidate is the last edge in the run that is still in the frontier and has at least
        // two open corners. Otherwise the earlier candidate is kept.
        if (!frontier.contains(edge, true) || !this.hasEnoughOpenSides(edge)) {
          edge = candidate;
        }

        candidate = edge;
      }

      // If no run qualified, bridge is still null at this point.
      frontier.removeValue(this.bridge, true);
    }

  }

  public boolean hasEnoughOpenSides(Edge edge) {
    int open = 0;
    if (this.isOpen(edge.getCorner(false))) {
      ++open;
    }

    if (this.isOpen(edge.getCorner(true))) {
      ++open;
    }

    if (this.isOpen(edge.getBaseCorner())) {
      ++open;
    }

    // At least two of the three corners must be free of cuts and taken.
    return open >= 2;
  }

  private boolean isOpen(Corner corner) {
    return !this.cuts.contains(corner, true) && !this.taken.containsKey(corner);
  }

  private void addWalls(Array frontier) {
    for (int i = 0; i < this.padding && frontier.size != 0; i++) {
      Edge edge = (Edge) frontier.random();
      frontier.removeValue(edge, true);
      this.wallCells.add(edge);
    }

  }

  public void reserveBlocked() {
    Array pending = new Array();
    Iterator iterator = this.blocked.iterator();

    while (iterator.hasNext()) {
      pending.add(iterator.next());
    }

    // At most maxRemovals blocked corners are moved into cuts. The seed corners moved below do not
    // count toward this cap, so cuts can end up larger.
    for (int i = 0; i < this.maxRemovals && pending.size != 0; i++) {
      Corner corner = (Corner) pending.random();
      pending.removeValue(corner, true);
      this.blocked.remove(corner);
      this.cuts.add(corner);
    }

    if (this.hasDensity()) {
      Corner seedCorner = this.seed.getCorner(false);
      if (this.blocked.contains(seedCorner)) {
        this.blocked.remove(seedCorner);
        this.cuts.add(seedCorner);
      }

      Corner seedBase = this.seed.getBaseCorner();
      if (this.blocked.contains(seedBase)) {
        this.blocked.remove(seedBase);
        this.cuts.add(seedBase);
      }
    }

  }

  public boolean hasDensity() {
    // The fraction must be strictly above 0.5. A fraction of exactly 0.5 does not count.
    return this.fraction > 0.5F || this.fillCount > 0 || Hamster.isPoisonous(this.densityA) || Hamster.isPoisonous(this.density) || this.extraCount > 0;
  }

  private BoardSetup toResult() {
    BoardSetup result = new BoardSetup();
    result.borders.putAll(this.marked);
    Iterator iterator = this.boundary.iterator();

    while (iterator.hasNext()) {
      Corner corner = (Corner) iterator.next();
      result.walls.put(corner, this.taken.get(corner, 0));
    }

    result.doors.addAll(this.cuts);
    result.converters.putAll(this.weights);
    result.jewels.addAll(this.wallCells);
    result.weakWalls.addAll(this.extras);
    result.liquid.putAll(this.strengths);
    result.poison.putAll(this.secondaryStrengths);
    result.position.set(this.grid.origin);
    result.radius = this.spec.radius;
    result.startNode = this.seed;
    result.endNode = this.tail;
    result.button = this.gap;
    result.buttonForward = this.gapMatchesSeed;
    result.buttonDoor = this.joint;
    result.boulder = this.bridge;
    result.bigBoulder = this.allowBridge;
    // The hamster starts at the seed and leaves at the tail.
    result.startNode = this.seed;
    result.endNode = this.tail;
    return result;
  }
}
