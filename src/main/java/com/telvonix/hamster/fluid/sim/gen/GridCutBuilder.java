/*
 * Builds one random hex-board puzzle layout and returns it as a BoardSetup. generate runs the
 * passes in a fixed order, and each pass reads the shared public collections that earlier passes
 * filled. First the border corners are marked, and edge cells are ranked by their distance to the
 * board sides. A provider then splits the inner corners into passages and walls, and CellSearch
 * traces a path from the seed edge. Next come the button, holes, converters, anchor, doors,
 * boulder, jewels, weak walls and liquid. A SlideResolver built on this builder then runs for a
 * fixed number of passes, and the collections are copied into the result.
 */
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

public class GridCutBuilder {
  public final BoardSize spec;
  public final BlockedCornerProvider provider;
  public final int doorCount;
  public final int holeCount;
  public final float liquidShare;
  public final int poisonCellCount;
  public final int converterCount;
  public final float converterPoison;
  public final float poisonShare;
  public final float weakShare;
  public final int extraCount;
  public final int jewelCount;
  public final boolean flag;
  public final boolean useAnchor;
  public final boolean doubleAnchor;
  public final boolean bigBoulder;
  public final boolean smallBoulder;
  public HexBoard grid;
  /**
   * Maps each edge cell whose smallest side distance is zero or more to that distance. Cells with
   * a negative distance lie off the board and are never stored.
   */
  public final ObjectIntMap cells;
  /**
   * Holds every corner of every cell in cells. Corners shared by neighbouring cells are stored
   * once.
   */
  public final ObjectSet allCorners;
  /**
   * Holds the corners the provider chose. placeButton, placeAnchor and placeDoors remove corners
   * from this set as they turn them into doors.
   */
  public final ObjectSet passages;
  /**
   * Keys are the boundary corners added in markBorders. Each value is the Boolean flag chosen
   * there for that side.
   */
  public final ObjectMap borders;
  /**
   * Holds the inner corners the provider did not choose. The walls of the result are built from
   * this set.
   */
  public final ObjectSet walls;
  /**
   * Maps a wall corner to the lane from Hamster.chooseLane. toResult stores that lane on the wall,
   * and stores 0 for walls without a hole.
   */
  public final ObjectIntMap holes;
  public Edge seed;
  public Edge tail;
  /**
   * chain and nodes are both filled by CellSearch.collectPath from the seed. placeButton reads
   * nodes at indices up to chain.size - 1, so nodes must hold at least that many entries.
   */
  public final Array chain;
  public final Array nodes;
  public final Array doors;
  /**
   * Maps a border corner to its poison level: converterPoison for the first loop of
   * placeConverters and 1.0 for extras.
   */
  public final ObjectFloatMap converters;
  public final ObjectSet weakWalls;
  public final ObjectFloatMap liquid;
  public final ObjectFloatMap poison;
  /**
   * May hold the anchor edge twice. Otherwise the entries come from the frontier and are distinct.
   */
  public final Array jewels;
  public Corner buttonDoor;
  public Edge boulder;
  public Corner button;
  public Edge anchor;
  public boolean leftLower;
  /**
   * Largest distance stored in cells. It starts at -100, so the first stored distance, which is
   * never negative, always replaces it.
   */
  public int peak;
  public boolean buttonForward;

  /**
   * extraCount and flag are not parameters; this constructor fixes them at 0 and false.
   */
  public GridCutBuilder(
      BoardSize spec,
      BlockedCornerProvider provider,
      int doorCount,
      int holeCount,
      int converterCount,
      float converterPoison,
      float weakShare,
      float liquidShare,
      float poisonShare,
      int poisonCellCount,
      boolean bigBoulder,
      boolean smallBoulder,
      int jewelCount,
      boolean useAnchor,
      boolean doubleAnchor) {
    this.cells = new ObjectIntMap();
    this.allCorners = new ObjectSet();
    this.passages = new ObjectSet();
    this.borders = new ObjectMap();
    this.walls = new ObjectSet();
    this.holes = new ObjectIntMap();
    this.chain = new Array();
    this.nodes = new Array();
    this.doors = new Array();
    this.converters = new ObjectFloatMap();
    this.weakWalls = new ObjectSet();
    this.liquid = new ObjectFloatMap();
    this.poison = new ObjectFloatMap();
    this.jewels = new Array();
    this.spec = spec;
    this.provider = provider;
    this.doorCount = doorCount;
    this.converterCount = converterCount;
    this.converterPoison = converterPoison;
    this.weakShare = weakShare;
    this.poisonShare = poisonShare;
    this.extraCount = 0;
    this.holeCount = holeCount;
    this.jewelCount = jewelCount;
    this.liquidShare = liquidShare;
    this.flag = false;
    this.poisonCellCount = poisonCellCount;
    this.useAnchor = useAnchor;
    this.doubleAnchor = doubleAnchor;
    this.bigBoulder = bigBoulder;
    this.smallBoulder = smallBoulder;
    // A smallBoulder build picks its boulder in placeButton, and placeBoulder only searches when no
    // boulder exists, so the two options cannot be combined. This is an explicit throw, so the
    // check runs even with assertions disabled.
    if (bigBoulder && smallBoulder) {
      throw new AssertionError();
    }
  }

  public BoardSetup generate() {
    // The grid origin is the spacing vector negated. toResult later copies it into the result's
    // position.
    com.badlogic.gdx.math.Vector2 offset = new com.badlogic.gdx.math.Vector2(this.spec.spacing).scl(-1.0F);
    this.grid = new HexBoard(null, offset);
    this.markBorders();
    this.computeDistances();
    this.collectCorners();
    // The seed is the angle-30 edge at column height - maxDiagonal - 1 in the top row. carveMaze,
    // the path search and most placements use it.
    this.seed = this.grid.getEdgeAt(this.spec.height - this.spec.maxDiagonal - 1, this.spec.height - 1, 30);
    this.carveMaze();
    CellSearch.collectPath(this.seed, this.allWalls(), this.chain, this.nodes);
    // True when the path's first edge lies in a column left of the seed's column.
    this.leftLower = ((Edge) this.chain.get(0)).cell.column < this.seed.cell.column;
    this.tail = (Edge) this.chain.get(this.chain.size - 1);
    // placeButton must run before the holes, converters and frontier are built. Those steps skip
    // the button, and the frontier drops the boulder chosen here.
    this.placeButton();
    this.placeHoles();
    this.placeConverters();
    Array frontier = this.copyFrontier();
    // The anchor is placed before placeDoors. Its corners become doors first, so they do not count
    // toward the doorCount cap.
    this.placeAnchor(frontier);
    this.placeDoors();
    this.placeBoulder(frontier);
    this.placeJewels(frontier);
    this.placeWeakWalls();
    this.fillLiquid();
    SlideResolver resolver = new SlideResolver(this);

    // resolveAll runs exactly 20 times, whether or not a pass changes anything.
    for (int pass = 0; pass < 20; pass++) {
      resolver.resolveAll();
    }

    return this.toResult();
  }

  /**
   * Returns a new set, so a caller can change it without touching walls or borders.
   */
  public ObjectSet allWalls() {
    ObjectSet border = new ObjectSet();
    border.addAll(this.walls);
    border.addAll(this.borders.keys().toArray());
    return border;
  }

  /**
   * Four loops add the bottom and top rows (angle 0) and the two side columns (angle 120). The
   * last loop adds the diagonal sides (angle 60). The first loop runs only when minDiagonal is
   * negative.
   */
  private void markBorders() {
    boolean upper;
    int column;
    for (int i = 0; i < -this.spec.minDiagonal; i++) {
      this.borders.put(this.grid.getCornerAt(i, 0, 0), true);
    }

    for (int i = this.spec.height - this.spec.maxDiagonal; i < this.spec.width; i++) {
      this.borders.put(this.grid.getCornerAt(i, this.spec.height, 0), false);
    }

    for (int row = 0; row < this.spec.height; row++) {
      // Rows from maxDiagonal up use the right side at column width. Lower rows use column 0.
      upper = this.spec.maxDiagonal <= row;
      column = upper ? this.spec.width : 0;
      this.borders.put(this.grid.getCornerAt(column, row, 120), upper);
    }

    for (int row = 0; row < this.spec.height; row++) {
      boolean lower = row < this.spec.maxDiagonal;
      // With minDiagonal -2 and maxDiagonal 3, row 1 is lower and maps to column 3. Row 4 maps to
      // column 1.
      int diagonalColumn = lower ? row - this.spec.minDiagonal : row - this.spec.maxDiagonal;
      this.borders.put(this.grid.getCornerAt(diagonalColumn, row, 60), lower);
    }
  }

  // Stores for every edge cell its distance to the nearest board side.
  private void computeDistances() {
    this.peak = -100;

    for (int column = 0; column < this.spec.width; column++) {
      int columnDistance = this.boundDistance(column, 0, this.spec.width);

      for (int row = 0; row < this.spec.height; row++) {
        int rowDistance = this.boundDistance(row, 0, this.spec.height);
        int diagonal = row - column;
        // The angle-30 cell measures its diagonal one step lower than the angle-90 cell in the
        // same column and row.
        int lowerDiagonalDistance = this.boundDistance(diagonal - 1, this.spec.minDiagonal, this.spec.maxDiagonal);
        int diagonalDistance = this.boundDistance(diagonal, this.spec.minDiagonal, this.spec.maxDiagonal);
        this.addCell(column, row, 30, columnDistance, rowDistance, lowerDiagonalDistance);
        this.addCell(column, row, 90, columnDistance, rowDistance, diagonalDistance);
      }
    }
  }

  /**
   * Returns the distance to the nearer end of the half-open range [min, max), and a negative value
   * when value lies outside it. For value 2 in [0, 5), fromMin is 2 and toMax is 2, so the result
   * is 2. For value -1 the result is -1.
   */
  private int boundDistance(int value, int min, int max) {
    int fromMin = value - min;
    int toMax = max - 1 - value;
    return fromMin < toMax ? fromMin : toMax;
  }

  /**
   * Keeps the smallest of the three distances. For a column distance of 3, a row distance of 1 and
   * a diagonal distance of 2, the edge is stored with 1.
   */
  private void addCell(int column, int row, int angle, int distance, int rowDistance, int diagonalDistance) {
    if (rowDistance < distance) {
      distance = rowDistance;
    }

    if (diagonalDistance < distance) {
      distance = diagonalDistance;
    }

    if (distance >= 0) {
      Edge edge = this.grid.getEdgeAt(column, row, angle);
      this.cells.put(edge, distance);
      if (this.peak < distance) {
        this.peak = distance;
      }
    }
  }

  private void collectCorners() {
    Iterator iterator = this.cells.keys().iterator();

    while (iterator.hasNext()) {
      Edge edge = (Edge) iterator.next();
      this.allCorners.add(edge.getCorner(false));
      this.allCorners.add(edge.getCorner(true));
      this.allCorners.add(edge.getBaseCorner());
    }
  }

  /**
   * Only corners that are not borders are handed to the provider. Every open corner ends up in
   * exactly one of passages or walls.
   */
  public void carveMaze() {
    ObjectSet open = new ObjectSet();
    Iterator iterator = this.allCorners.iterator();

    while (iterator.hasNext()) {
      Corner corner = (Corner) iterator.next();
      if (!this.borders.containsKey(corner)) {
        open.add(corner);
      }
    }

    // The provider's choice goes to passages. Every other unmarked corner becomes a wall.
    this.passages.addAll(this.provider.choosePassages(this.seed, this.cells.keys().toArray(), open));
    Iterator openIterator = open.iterator();

    while (openIterator.hasNext()) {
      Corner corner = (Corner) openIterator.next();
      if (!this.passages.contains(corner)) {
        this.walls.add(corner);
      }
    }
  }

  /**
   * Liquid edges come first; each gets full liquid and, when poisonShare is positive, that share
   * of poison. Then poisonCellCount further distinct edges get full liquid and full poison. With a
   * poisonShare of 0.4, every edge from the first loop carries 0.4 poison.
   */
  private void fillLiquid() {
    if (this.liquidShare != 0.0F || this.poisonCellCount != 0) {
      // Candidates are every cell, so jewel and boulder edges can also get liquid.
      Array candidates = this.cells.keys().toArray();
      candidates.removeValue(this.seed, true);
      if (this.anchor != null) {
        candidates.removeValue(this.anchor, true);
      }

      // The count is truncated. With liquidShare 0.3 and 25 candidates, 7 edges are picked.
      // The seed and anchor are already excluded from the candidates.
      int count = (int) (this.liquidShare * candidates.size);

      for (int i = 0; i < count; i++) {
        Edge edge = (Edge) candidates.random();
        candidates.removeValue(edge, true);
        this.liquid.put(edge, 1.0F);
        if (this.poisonShare > 0.0F) {
          this.poison.put(edge, this.poisonShare);
        }
      }

      for (int i = 0; i < this.poisonCellCount && candidates.size != 0; i++) {
        Edge edge = (Edge) candidates.random();
        candidates.removeValue(edge, true);
        this.liquid.put(edge, 1.0F);
        this.poison.put(edge, 1.0F);
      }
    }
  }

  /**
   * Runs only for smallBoulder builds. It picks a border corner next to an early edge of the path
   * as the button. It also turns a later path node into the button's door and picks an early path
   * edge as the boulder.
   */
  private void placeButton() {
    if (this.smallBoulder) {
      // With a chain of 10, split is 6 and last is 9. A chain of 1 gives split 0 and skips the
      // button.
      int split = (int) (0.66F * this.chain.size);
      int last = this.chain.size - 1;
      // A chain of 2 or 3 gives split 1, which leaves nothing before the button to search:
      // no button.
      if (split < 2) split = 0;
      if (split >= 1 && last >= split) {
        Array pending = new Array();
        // Copies split - 2 edges starting at index 1. With split 6 these are chain indices 1 to 4.
        // With split 2 nothing is copied, so no button is found.
        pending.addAll(this.chain, 1, split - 1 - 1);

        // Edges are tried in random order and their corners are shuffled. The first border corner
        // found becomes the button. If no tried edge touches a border, button stays null, and
        // neither the door nor the boulder is set.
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
            if (this.borders.containsKey(corner)) {
              this.button = corner;
              // This flag is returned as BoardSetup.buttonForward.
              this.buttonForward = corner.getEdge(true).equals(edge);
              pending.clear();
              break;
            }
          }
        }

        if (this.button != null) {
          // MathUtils.random includes both bounds, so with split 6 and last 9 any node from 6 to 9
          // can become the door.
          int jointIndex = com.badlogic.gdx.math.MathUtils.random(split, last);
          this.buttonDoor = (Corner) this.nodes.get(jointIndex);
          this.doors.add(this.buttonDoor);
          // The node is added to doors even when it was not a passage. remove only clears it from
          // passages if it was there.
          this.passages.remove(this.buttonDoor);
          // The boulder index lies between 1 and split, both inclusive, so it never sits on the
          // path's first edge.
          int bridgeIndex = com.badlogic.gdx.math.MathUtils.random(1, split);
          this.boulder = (Edge) this.chain.get(bridgeIndex);
        }
      }
    }
  }

  /**
   * Holes go only on wall corners, at most holeCount of them, chosen at random without repeats.
   */
  private void placeHoles() {
    if (this.holeCount != 0) {
      Array candidates = new Array();
      boolean dense = this.hasDensity();
      Corner seedCorner = this.seed.getCorner(false);
      Corner seedBase = this.seed.getBaseCorner();
      Iterator iterator = this.walls.iterator();

      while (iterator.hasNext()) {
        Corner corner = (Corner) iterator.next();
        // The button never gets a hole. With hasDensity, the seed's first and base corners are kept
        // too, which matches placeDoors moving those corners into doors.
        if ((!dense || !corner.equals(seedCorner) && !corner.equals(seedBase)) && !corner.equals(this.button)) {
          candidates.add(corner);
        }
      }

      // The loop stops early when candidates run out, so fewer than holeCount corners may get
      // holes.
      for (int i = 0; i < this.holeCount && candidates.size != 0; i++) {
        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        this.holes.put(corner, Hamster.chooseLane(true));
      }
    }
  }

  /**
   * Weak walls are picked from wall corners that have no hole, so a corner is never both.
   */
  private void placeWeakWalls() {
    if (this.weakShare != 0.0F) {
      Array candidates = new Array();
      Iterator iterator = this.walls.iterator();

      while (iterator.hasNext()) {
        Corner corner = (Corner) iterator.next();
        if (!this.holes.containsKey(corner)) {
          candidates.add(corner);
        }
      }

      // For example, 20 scaled by a weakShare of 0.25 gives 5, and subtracting a holeCount of 3
      // leaves 2. When holeCount is larger, the count is negative and nothing is added.
      int count = (int) (this.walls.size * this.weakShare) - this.holeCount;

      for (int i = 0; i < count && candidates.size != 0; i++) {
        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        this.weakWalls.add(corner);
      }
    }
  }

  /**
   * Converters go only on border corners. The seed's second corner is skipped when hasDensity
   * holds, and the button is always skipped.
   */
  private void placeConverters() {
    if (this.converterCount != 0 || this.extraCount != 0) {
      Array candidates = this.borders.keys().toArray();
      if (this.hasDensity()) {
        candidates.removeValue(this.seed.getCorner(true), true);
      }

      if (this.button != null) {
        candidates.removeValue(this.button, true);
      }

      for (int i = 0; i < this.converterCount; i++) {
        // Running out of candidates returns from the whole method, so the extra loop below is
        // skipped too.
        if (candidates.size == 0) {
          return;
        }

        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        this.converters.put(corner, this.converterPoison);
      }

      for (int i = 0; i < this.extraCount && candidates.size != 0; i++) {
        Corner corner = (Corner) candidates.random();
        candidates.removeValue(corner, true);
        this.converters.put(corner, 1.0F);
      }
    }
  }

  /**
   * The seed, the tail and any boulder are excluded, so jewels and the anchor never land on them.
   */
  private Array copyFrontier() {
    // This copy is made after placeButton, so a boulder picked there is already removed.
    Array frontier = this.cells.keys().toArray();
    frontier.removeValue(this.seed, true);
    frontier.removeValue(this.tail, true);
    if (this.boulder != null) {
      frontier.removeValue(this.boulder, true);
    }

    return frontier;
  }

  /**
   * Picks a random cell off the path whose three corners have neither a door nor a hole. It turns
   * those corners into doors where they were passages, and gives the cell liquid, poison and jewel
   * entries. If no cell qualifies, anchor stays null.
   */
  private void placeAnchor(Array frontier) {
    if (this.useAnchor) {
      Array candidates = new Array();
      Iterator iterator = frontier.iterator();

      while (iterator.hasNext()) {
        Edge edge = (Edge) iterator.next();
        if (!this.chain.contains(edge, true)) {
          candidates.add(edge);
        }
      }

      while (candidates.size > 0) {
        Edge edge = (Edge) candidates.random();
        candidates.removeValue(edge, true);
        Corner first = edge.getCorner(false);
        // The anchor needs all three corners free of both doors and holes.
        if (!this.doors.contains(first, true) && !this.holes.containsKey(first)) {
          Corner second = edge.getCorner(true);
          if (!this.doors.contains(second, true) && !this.holes.containsKey(second)) {
            Corner base = edge.getBaseCorner();
            if (!this.doors.contains(base, true) && !this.holes.containsKey(base)) {
              // Removing the anchor from the frontier keeps placeBoulder and placeJewels from
              // choosing it again.
              frontier.removeValue(edge, true);
              this.anchor = edge;
              // Only corners that were passages become doors. Wall and border corners keep their
              // role.
              this.passageToDoor(first);
              this.passageToDoor(second);
              this.passageToDoor(base);
              this.liquid.put(edge, 1.0F);
              // With doubleAnchor set, the anchor gets full poison and appears twice in
              // jewels. Otherwise it gets 0.6 and appears once.
              this.poison.put(edge, this.doubleAnchor ? 1.0F : 0.6F);
              this.jewels.add(edge);
              if (this.doubleAnchor) {
                this.jewels.add(edge);
              }

              return;
            }
          }
        }
      }
    }
  }

  /**
   * ObjectSet.remove returns true only when the corner was present, so only real passages are
   * moved into doors.
   */
  private void passageToDoor(Corner corner) {
    if (this.passages.remove(corner)) {
      this.doors.add(corner);
    }

  }

  /**
   * Scans the path for runs of consecutive edges that share one reachable region, with obstacles
   * blocking the search. It keeps the last eligible edge of the longest run whose region holds
   * cells outside the run. A later run must be strictly longer to win, so ties go to the earlier
   * run.
   */
  private void placeBoulder(Array frontier) {
    if (this.bigBoulder && this.boulder == null) {
      // The obstacle set is the allWalls set plus doors and the seed's first and base corners.
      // This is why placeBoulder must run after placeDoors.
      ObjectSet obstacles = new ObjectSet();
      obstacles.addAll(this.walls);
      obstacles.addAll(this.borders.keys().toArray());
      obstacles.addAll(this.doors);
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
        // A run ends at the null marker or at the first edge outside the current region. At the
        // first edge the region is still empty, so the first edge always starts a new run.
        if (edge == null || !reachable.contains(edge)) {
          // For example, a run of 3 edges in a region of 6 cells leaves 3 outside, so it
          // qualifies. A run of 2 that fills its whole region leaves 0 and is rejected.
          int outside = reachable.size - runLength;
          if (bestLength < runLength && candidate != null && runLength > 1 && outside > 0) {
            this.boulder = candidate;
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
        // An edge that is not in the frontier, or that has fewer than two open corners, still
        // lengthens the run. Assigning candidate here keeps the earlier eligible edge as the
        // choice.
        if (!frontier.contains(edge, true) || !this.hasEnoughOpenSides(edge)) {
          edge = candidate;
        }

        candidate = edge;
      }

      // If no run qualified, boulder is still null at this point.
      frontier.removeValue(this.boulder, true);
    }

  }

  /**
   * The result depends on the doors and holes present at call time. placeBoulder calls it after
   * placeDoors, so those doors are counted.
   */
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

    // At least two of the three corners must be free of doors and holes.
    return open >= 2;
  }

  private boolean isOpen(Corner corner) {
    return !this.doors.contains(corner, true) && !this.holes.containsKey(corner);
  }

  /**
   * The frontier already lacks the seed, tail, boulder and anchor, and each jewel is removed once
   * used. Jewels are therefore distinct from each other, though the anchor may already be in the
   * list.
   */
  private void placeJewels(Array frontier) {
    for (int i = 0; i < this.jewelCount && frontier.size != 0; i++) {
      Edge edge = (Edge) frontier.random();
      frontier.removeValue(edge, true);
      this.jewels.add(edge);
    }

  }

  /**
   * Passages are copied into an array so random picks can be removed without changing the set
   * while iterating it.
   */
  public void placeDoors() {
    Array pending = new Array();
    Iterator iterator = this.passages.iterator();

    while (iterator.hasNext()) {
      pending.add(iterator.next());
    }

    // At most doorCount passages are moved into doors. The seed corners moved below do not
    // count toward this cap, so there can be more doors.
    for (int i = 0; i < this.doorCount && pending.size != 0; i++) {
      Corner corner = (Corner) pending.random();
      pending.removeValue(corner, true);
      this.passages.remove(corner);
      this.doors.add(corner);
    }

    if (this.hasDensity()) {
      // These corners are moved only when they are still passages. Walls, borders or existing
      // doors are left as they are.
      Corner seedCorner = this.seed.getCorner(false);
      if (this.passages.contains(seedCorner)) {
        this.passages.remove(seedCorner);
        this.doors.add(seedCorner);
      }

      Corner seedBase = this.seed.getBaseCorner();
      if (this.passages.contains(seedBase)) {
        this.passages.remove(seedBase);
        this.doors.add(seedBase);
      }
    }

  }

  /**
   * Any one condition makes this true. The flag decides whether placeHoles, placeConverters and
   * placeDoors treat the seed's corners specially.
   */
  public boolean hasDensity() {
    // The liquidShare must be strictly above 0.5. A liquidShare of exactly 0.5 does not count.
    return this.liquidShare > 0.5F || this.poisonCellCount > 0 || Hamster.isPoisonous(this.converterPoison) || Hamster.isPoisonous(this.poisonShare) || this.extraCount > 0;
  }

  /**
   * Copies every builder collection and the button, boulder and endpoint fields into a new
   * BoardSetup.
   */
  private BoardSetup toResult() {
    BoardSetup result = new BoardSetup();
    result.borders.putAll(this.borders);
    Iterator iterator = this.walls.iterator();

    while (iterator.hasNext()) {
      Corner corner = (Corner) iterator.next();
      // Walls without a hole get the default 0 from get, so every wall appears in the result.
      result.walls.put(corner, this.holes.get(corner, 0));
    }

    result.doors.addAll(this.doors);
    result.converters.putAll(this.converters);
    result.jewels.addAll(this.jewels);
    result.weakWalls.addAll(this.weakWalls);
    result.liquid.putAll(this.liquid);
    result.poison.putAll(this.poison);
    result.position.set(this.grid.origin);
    result.radius = this.spec.radius;
    result.button = this.button;
    result.buttonForward = this.buttonForward;
    result.buttonDoor = this.buttonDoor;
    result.boulder = this.boulder;
    result.bigBoulder = this.bigBoulder;
    // The hamster starts at the seed and leaves at the tail.
    result.startNode = this.seed;
    result.endNode = this.tail;
    return result;
  }
}
