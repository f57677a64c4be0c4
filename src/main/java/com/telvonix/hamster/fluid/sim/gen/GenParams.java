/*
 * Turns a map of parameter inputs into a generated board setup. Each input is read through its
 * GenParam, so a missing or zero input draws from the min/max range and any other input
 * interpolates from start to end value. The values are then adjusted against one another, handed
 * to GridCutBuilder, and the flow speed is set on the result.
 */
package com.telvonix.hamster.fluid.sim.gen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.board.BoardSetup;

public class GenParams {
  /**
   * Declared before the parameters because each GenParam constructor adds itself to registry, and
   * static fields initialise in textual order.
   */
  public static final Array<GenParam> registry = new Array<GenParam>();

  public static final GenParam poisonPercParam = new GenParam(registry, "poisonPerc", 0f, 0f, 0.3f, 1f);
  public static final GenParam convectionParam = new GenParam(registry, "convC", 0f, 1f, 2f, 6f);
  public static final GenParam boulderModeParam = new GenParam(registry, "boulderMode", 0f, 0f, 1f, 2f);
  public static final GenParam convPoisonParam = new GenParam(registry, "convPoisonPerc", 0f, 0f, 0.3f, 1f);
  public static final GenParam sizeParam = new GenParam(registry, "sz", 2f, 6f, 7f, 11f);
  public static final GenParam poisonCellParam = new GenParam(registry, "poisonCellC", 0f, 0f, 1f, 3f);
  public static final GenParam liquidParam = new GenParam(registry, "liqPerc", 0.25f, 0.35f, 0.45f, 0.9f);
  public static final GenParam flowSpeedParam = new GenParam(registry, "flowSpd", 0.05f, 0.07f, 0.18f, 0.35f);
  /**
   * startValue and endValue are both 0, so any non-zero input gives 0 doors; only a zero input
   * draws from 3 to 4.
   */
  public static final GenParam doorParam = new GenParam(registry, "doorC", 3, 4, 0, 0);
  public static final GenParam weakInvParam = new GenParam(registry, "weakInvPerc", 0f, 0f, 0.1f, 0.9f);
  /**
   * The count of a slot's active parameters, which scales its time limits.
   */
  public static final GenParam challengeParam = new GenParam(registry, "challengeC", 0, 0, 0, 0);

  public float challengeScale = 0.2f;
  public float challengeHalf = 0.5f;

  public BoardSetup generate(ObjectFloatMap p, boolean replay) {
    int holes = MathUtils.random(0, 3);
    int doors = readIntParam(doorParam, p);
    BlockedCornerProvider provider = BlockedCornerProvider.DEFAULT;
    int poisonCells = readIntParam(poisonCellParam, p);
    // A zero input rounds a draw from 2 to 6, and input 0.5 gives 9, which is M322; the M411 at
    // index 3 is then replaced by M321.
    BoardSize size = BoardSize.registry.get(readIntParam(sizeParam, p));
    if (size == BoardSize.M411) size = BoardSize.M321;
    float convPoisonPerc = readParam(convPoisonParam, p);
    float flowSpeed = readParam(flowSpeedParam, p);
    // Only when convection poison is present and the speed exceeds 0.07, the top of the random
    // range, is it cut by 30%, so 0.2 becomes 0.14.
    if (0 < convPoisonPerc && flowSpeedParam.maxValue < flowSpeed) flowSpeed *= 0.7f;
    // Rounded mode 1 gives a boulder, 2 an omni boulder, anything else neither; input 0.25 gives
    // 1.25, rounded to 1.
    int boulderMode = readIntParam(boulderModeParam, p);
    boolean hasBoulder = boulderMode == 1;
    boolean hasOmniBoulder = boulderMode == 2;
    int convection = readIntParam(convectionParam, p);
    if (convection == 0 && (flowSpeedParam.maxValue < flowSpeed || 0 < convPoisonPerc)) convection = 1;
    float poisonPerc = readParam(poisonPercParam, p);
    float liquidPerc = readParam(liquidParam, p);
    // Poison cuts liquid by 30%, so 0.45 becomes 0.315; a zero poison input yields 0 and leaves
    // liquid unchanged.
    if (0 < poisonPerc) liquidPerc *= 0.7f;
    float challenge = challengeCount(p, replay);
    // For example, challenge 2.3 gives c = 2 and cF = 0.3; c becomes 3 when
    // MathUtils.randomBoolean(cF) returns true.
    int c = (int) challenge;
    float cF = challenge - c;
    if (MathUtils.randomBoolean(cF)) c++;
    boolean addWeakHlp = MathUtils.randomBoolean(0.15f);
    boolean doubleStart = MathUtils.randomBoolean(0.15f);
    // The builder gets the complement: input 1 reads 0.9 and passes 0.1.
    float weakInvPerc = 1- readParam(weakInvParam, p);
    GridCutBuilder builder = new GridCutBuilder(size, provider, doors, holes, convection, convPoisonPerc, weakInvPerc,
        liquidPerc, poisonPerc, poisonCells, hasBoulder, hasOmniBoulder, c,
        addWeakHlp, doubleStart);
    BoardSetup res = builder.generate();
    // Overwrites whatever flow speed the builder set.
    res.flowSpeed = flowSpeed;
    return res;
  }

  private float challengeCount(ObjectFloatMap p, boolean replay) {
    // Uses the raw map value, not valueAt, so challengeParam's zero range is never applied. For
    // example, 10 gives 2, or 1 for a replay.
    float challenge = p.get(challengeParam, 0) * challengeScale;
    if (replay) challenge *= challengeHalf;
    return challenge;
  }

  public static float readParam(GenParam param, ObjectFloatMap p) {
    return param.valueAt(p.get(param, 0));
  }

  public static int readIntParam(GenParam param, ObjectFloatMap p) {
    return param.intAt(p.get(param, 0));
  }
}
