/*
 * The constructor builds six particle emitters from image regions; each simulation step they are
 * fed from world state, and they are drawn in two layers. createEffect registers every emitter in
 * effects and in exactly one of backEffects or frontEffects, so update and dispose reach all of
 * them while render draws one layer. update first runs the spawners for poison bubbles, fuse
 * sparks, jet exhaust and jewel sparks, each of which places an emitter and emits through
 * applyFade, then advances every emitter. spawnExplosion and rotateAll are driven from outside.
 * The static scratch vectors are shared by all instances.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.util.MathUtil;
import com.telvonix.util.Particle;
import com.telvonix.util.Renderable;
import com.telvonix.util.ScaledValue;
import com.telvonix.hamster.world.parts.Collidable;
import com.telvonix.hamster.game.Bomb;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.Blob;
import com.telvonix.hamster.game.MoveMode;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.move.Attachment;
import com.telvonix.hamster.board.move.TimedPuff;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.cell.HexMath;
import com.telvonix.hamster.board.cell.HexPoint;
import com.telvonix.hamster.gfx.TiledRegion;

public class ParticleRenderer {
  private static final Vector2 tmpVec1 = new Vector2();
  private static final Vector2 tmpVec2 = new Vector2();
  private static final Vector2 tmpVec3 = new Vector2();
  private static final Vector2 tmpVec4 = new Vector2();
  private static final Vector2 tmpVec5 = new Vector2();
  private float jetTimer;
  private float jewelSparkTimer;
  private final Array<Renderable> effects = new Array<Renderable>();
  private final Array<Renderable> backEffects = new Array<Renderable>();
  private final Array<Renderable> frontEffects = new Array<Renderable>();
  public final WorldRenderer renderer;

  private final Renderable bubbleEffect;
  private final Renderable bombSmokeEffect;
  private final Renderable bombFireEffect;
  private final Renderable fuseSparkEffect;
  private final Renderable jetSmokeEffect;
  private final Renderable jewelSparkEffect;

  public ParticleRenderer(WorldRenderer renderer) {
    this.renderer = renderer;
    bubbleEffect = createBubbleEffect();
    bombSmokeEffect = createBombSmokeEffect();
    bombFireEffect = createBombFireEffect();
    fuseSparkEffect = createFuseSparkEffect();
    jetSmokeEffect = createJetSmokeEffect();
    jewelSparkEffect = createJewelSparkEffect();
  }

  /**
   * Loads postWater/eff/ plus filename, caps the emitter at 64 particles, turns the life range
   * from seconds into thousandths, and scales sizes by the tile width; opacity starts at a flat 1
   * and callers then reshape the curves.
   */
  public Renderable createEffect(String filename, float minScale, float maxScale, Color tint, float minLife, float maxLife, boolean back) {
    TiledRegion ts = renderer.game.app.imageLoader.getRegion("postWater/eff/" + filename);
    Sprite a = new Sprite(ts.region);
    Renderable e = new Renderable();
    e.setMaxParticles(64);
    e.getLife().setRange(minLife*1000, maxLife*1000);
    e.setSprite(a);
    e.getScale().setRange(ts.tileWidth * minScale, ts.tileWidth * maxScale);
    e.getTint().setColors(new float[]{tint.r, tint.g, tint.b});
    e.getOpacity().setValue(1);

    // Listed in effects for update and dispose, and in one layer list for render.
    effects.add(e);
    if (back) backEffects.add(e);
    else frontEffects.add(e);
    return e;
  }

  /**
   * Two-point curve over a particle's life, from 1 down to 0, or from 0 up to 1 when mid is true.
   */
  private void configureSpread(ScaledValue p, boolean mid) {
    p.setEnabled(true);
    p.setTimeline(new float[] {0, 1f});
    p.setScales(new float[] {mid ? 0 : 1f, mid ? 1f : 0});
  }

  /**
   * Three-point curve that rises from 0 to full at half life and falls back to 0.
   */
  private void configureSparkle(ScaledValue r) {
    r.setEnabled(true);
    r.setTimeline(new float[] {0f, 0.5f, 1f});
    r.setScales(new float[] {0f, 1f, 0f});
  }

  /**
   * Bubbles fade in over the first tenth of their life, then fade out, moving at direction 90 with
   * speed 0.4 to 0.8.
   */
  public Renderable createBubbleEffect() {
    Renderable e = createEffect("bubble", 0.1f, 0.2f, LightRenderer.BUBBLE_TINT, 0.3f, 0.7f, false);
    e.getOpacity().setTimeline(new float[] {0f, 0.1f, 1f});
    e.getOpacity().setScales(new float[] {0f, 1f, 0f});
    e.getSpeed().setEnabled(true);
    e.getSpeed().setRange(.4f, .8f);
    e.getDirection().setEnabled(true);
    e.getDirection().setValue(90);
    return e;
  }


  /**
   * A back-layer, non-continuous emitter whose opacity falls to 0; its spin has a low range of 0
   * to 360 and a relative range of -45 to 45.
   */
  private Renderable createBombSmokeEffect() {
    Renderable e = createEffect("bombSmoke", 0.9f, 1.2f, Color.WHITE, 1.0f, 2f, true);
    e.setContinuous(false);
    configureSpread(e.getOpacity(), false);
    ScaledValue a = e.getSpin();
    configureSpread(a, true);
    a.setLowRange(0f, 360f);
    a.setRelative(true);
    a.setRange(-45f, 45f);
    return e;
  }

  private Renderable createBombFireEffect() {
    Renderable e = createEffect("bombFire", 0.5f, 0.7f, Color.WHITE, 0.3f, 0.7f, true);
    configureSpread(e.getOpacity(), false);
    ScaledValue a = e.getSpin();
    configureSpread(a, true);
    a.setLowRange(0f, 360f);
    a.setRelative(true);
    a.setRange(-45f, 45f);
    return e;
  }

  private Renderable createFuseSparkEffect() {
    Renderable e = createEffect("fuseSpark", 0.1f, 0.2f, Color.YELLOW, 0.3f, 0.7f, true);
    configureSpread(e.getScale(), false);
    ScaledValue s = e.getSpeed();
    s.setEnabled(true);
    s.setRange(0, 1);
    ScaledValue r = e.getDirection();
    r.setEnabled(true);
    r.setRange(0, 360);
    ScaledValue a = e.getSpin();
    a.setEnabled(true);
    a.setRange(0, 360);
    return e;
  }

  private Renderable createJetSmokeEffect() {
    Renderable e = createEffect("jetSmoke", 0.2f, 0.3f, Color.WHITE, 0.3f, 0.6f, false);
    e.setContinuous(false);
    configureSpread(e.getOpacity(), false);
    configureSpread(e.getScale(), true);
    e.getScale().setLowValue(0.1f);
    ScaledValue s = e.getSpeed();
    s.setEnabled(true);
    s.setRange(0.5f, 2);
    ScaledValue r = e.getDirection();
    r.setEnabled(true);
    r.setRange(-80, -100);
    ScaledValue a = e.getSpin();
    a.setEnabled(true);
    a.setRange(0, 360);
    e.getWind().setEnabled(true);
    e.getGravity().setEnabled(true);
    return e;
  }

  private Renderable createJewelSparkEffect() {
    Renderable e = createEffect("jewelSpark", 0.42f, 0.42f, Color.WHITE, 0.5f, 0.5f, true);
    configureSparkle(e.getScale());
    ScaledValue a = e.getSpin();
    configureSpread(a, true);
    a.setLowValue(90);
    a.setValue(-90);
    return e;
  }

  public void dispose() {
    for (Renderable p : effects) {
      p.dispose();
    }
  }


  /**
   * Spawners run before the step, so particles emitted now are advanced in the same call; every
   * emitter steps by the fixed PhysicsConsts.timeStep, not by frame time.
   */
  public void update() {
    spawnBubbles();
    updateFuseSparks();
    updateJetExhaust();
    updateJewelSparks();

    for (Renderable ps : effects) {
      ps.update(PhysicsConsts.timeStep);
    }
  }

  public void spawnBubbles() {
    for (Wheel cell : renderer.game.world.board.pieces) {
      // Only poisonous pieces bubble, and a full emitter ends the scan.
      if (!Hamster.isPoisonous(cell.poison)) continue;
      if (bubbleEffect.getMax() <= bubbleEffect.getCount()) break;

      // Rate grows with radius; a piece whose scaled radius is under a tenth of TRIANGLE_AREA
      // emits nothing.
      float mag = cell.radius * 0.012656251f;
      if (mag < Edge.TRIANGLE_AREA * 0.1f) continue;
      // The fractional part is the chance of one extra bubble, e.g. 2.3 gives 2 bubbles, or 3 with
      // probability 0.3.
      float spawnCount = mag * 6 * PhysicsConsts.timeStep;
      int spawnI = (int) spawnCount;
      if (MathUtils.randomBoolean(spawnCount - spawnI)) spawnI++;
      if (spawnI <= 0) continue;

      // Bubbles start at the trailing cell's center height; when that lies below the axle center
      // height minus 0.2, a random height between the two is used instead.
      float waterH = cell.edge.getTrailingCell().getCenter().y;
      float mx = cell.axles.centerHeight - 0.2f;
      if (waterH < mx) waterH = MathUtils.random(waterH, mx);

      Vector2 spritePos = cell.edge.getPosition();
      float a = cell.edge.getAngle();

      // The height above the sprite and the edge angle go into a HexPoint whose min and max bound
      // the random x offset of each bubble.
      HexPoint bubblePos = HexMath.toHexPoint(waterH - spritePos.y, a);

      for (int i2 = 0; i2 < spawnI; i2++) {
        float x = MathUtils.random(bubblePos.min, bubblePos.max) + spritePos.x;
        bubbleEffect.setPosition(x, waterH);
        applyFade(bubbleEffect, 0);
        // This returns rather than breaks, so once the emitter is full no later piece is visited.
        if (bubbleEffect.getMax() <= bubbleEffect.getCount()) return;
      }
    }
  }

  private void updateFuseSparks() {
    for (Bomb c : renderer.game.world.bombs) {
      // The spark sits at offset (radius, radius) from the bomb center, turned with the bomb's
      // angle.
      tmpVec1.set(c.radius, c.radius);
      MathUtil.rotateAround(tmpVec1, c.getAngle(), c.getPosition());
      fuseSparkEffect.setPosition(tmpVec1.x, tmpVec1.y);
      applyFade(fuseSparkEffect, 0);
    }

    for (Attachment a : renderer.game.world.board.attachments) {
      if (a instanceof TimedPuff) {
        TimedPuff puff = (TimedPuff) a;
        // One-shot puffs get no spark; the others spark at offset (0.4, 0.2), turned by their
        // node's angle about the puff position.
        if (puff.oneShot) continue;
        tmpVec1.set(2.0f * 0.2f, 0.2f);
        MathUtil.rotateAround(tmpVec1, puff.node.getAngle(), puff.position);
        fuseSparkEffect.setPosition(tmpVec1.x, tmpVec1.y);
        applyFade(fuseSparkEffect, 0);
      }
    }
  }

  private void updateJetExhaust() {
    Hamster e = renderer.game.world.hamster;
    if (e.moveMode != MoveMode.JET) return;
    // A pair of puffs is emitted whenever the timer has run out, and the next pair waits 0.1; the
    // timer starts at 0, so the first pair comes at once.
    if (jetTimer > 0) {
      jetTimer -= PhysicsConsts.timeStep;
    } else {
      jetTimer = .1f;
      Vector2 jetPos = renderer.hamsterView.position;
      Vector2 pos = e.getPosition();
      float a = renderer.hamsterView.tilt;
      jetSmokeEffect.getWind().setValue(pos.x);
      jetSmokeEffect.getGravity().setValue(pos.y);
      // Two nozzles mirrored at (-0.44, -0.48) and (0.44, -0.48) in the hamster view's frame,
      // turned by its tilt about its position; fade 0.4 gives each puff a grey from 0.6 to 1.
      float x = 0.44000003f;
      float y = 0.48000002f;
      tmpVec2.set(-x, -y);
      MathUtil.rotateAround(tmpVec2, a, jetPos);
      jetSmokeEffect.setPosition(tmpVec2.x, tmpVec2.y);
      applyFade(jetSmokeEffect, 0.4f);
      tmpVec2.set(x, -y);
      MathUtil.rotateAround(tmpVec2, a, jetPos);
      jetSmokeEffect.setPosition(tmpVec2.x, tmpVec2.y);
      applyFade(jetSmokeEffect, 0.4f);
    }
  }

  private void updateJewelSparks() {
    Array<Blob> jewels = renderer.game.world.blobs;
    // With no blobs nothing is sparked, which also keeps random() from running on an empty array.
    if (jewels.size == 0) return;

    if (jewelSparkTimer > 0) {
      jewelSparkTimer -= PhysicsConsts.timeStep;
    } else {
      // The next spark comes in 2 to 3 time units, at a random point within the radius of one
      // randomly chosen blob.
      jewelSparkTimer = MathUtils.random(2f, 3f);
      Blob jewel = jewels.random();
      tmpVec3.set(MathUtils.random(0f, jewel.radius), 0);
      MathUtil.rotateAround(tmpVec3, MathUtils.random(360f), jewel.getPosition());
      jewelSparkEffect.setPosition(tmpVec3.x, tmpVec3.y);
      applyFade(jewelSparkEffect, 0);
    }
  }

  public void spawnExplosion(Vector2 pos, boolean small) {
    // A large explosion adds 30 smoke puffs up to 2 from pos, and 30 fire puffs within 1.7 come
    // for both sizes; smoke greys fall between 0.6 and 1, fire between 0.4 and 1.
    if (!small) {
      for (int i1 = 0; i1 < 30; i1++) {
        tmpVec4.set(MathUtils.random(0, 2.0f), 0);
        MathUtil.rotate(tmpVec4, MathUtils.random(0, 360));
        tmpVec4.add(pos);
        bombSmokeEffect.setPosition(tmpVec4.x, tmpVec4.y);
        applyFade(bombSmokeEffect, 0.4f);
      }
    }

    for (int i1 = 0; i1 < 30; i1++) {
      tmpVec4.set(MathUtils.random(0, 1.7f), 0);
      MathUtil.rotate(tmpVec4, MathUtils.random(0, 360));
      tmpVec4.add(pos);
      bombFireEffect.setPosition(tmpVec4.x, tmpVec4.y);
      applyFade(bombFireEffect, 0.6f);
    }
  }

  public void applyFade(Renderable r, float fade) {
    // A fade of 0 leaves the tint unchanged; otherwise all three channels get one random value in
    // [1 - fade, 1], e.g. 0.4 gives a grey from 0.6 to 1, before the emitter fires.
    if (fade != 0) {
      float[] tints = r.getTint().getColors();
      float c = MathUtils.random(1 - fade, 1);
      tints[0] = c;
      tints[1] = c;
      tints[2] = c;
    }
    r.emit();
  }

  public void rotateAll(float angle) {
    for (Renderable r : effects) {
      rotateParticles(r, angle);
    }
  }

  // turns every live particle about the tile origin by the given angle
  public void rotateParticles(Renderable particles, float angle) {
    if (particles.getCount() <= 0) return;
    Vector2 origin = renderer.game.world.board.grid.position;
    boolean[] active = particles.active;
    Particle[] points = particles.particles;
    float wd2 = particles.getSprite().getWidth() / 2;
    float hd2 = particles.getSprite().getHeight() / 2;

    for (int i1 = 0; i1 < active.length; i1++) {
      if (!active[i1]) continue;
      Particle p = points[i1];
      tmpVec5.set(p.getX(), p.getY());
      // Half the sprite size is added before the turn about the grid position and removed after
      // it, so the sprite's center is what turns, not its stored corner.
      tmpVec5.add(wd2, hd2);
      tmpVec5.sub(origin);
      MathUtil.rotate(tmpVec5, angle, false);
      tmpVec5.add(origin);
      tmpVec5.sub(wd2, hd2);
      p.setPosition(tmpVec5.x, tmpVec5.y);
    }
  }

  public void render(SpriteBatch batch, boolean back) {
    Array<Renderable> effs = back ? backEffects : frontEffects;
    for (Renderable e : effs) {
      // Empty emitters are skipped; within a layer, emitters draw in the order they were created.
      if (e.getCount() > 0) e.draw(batch);
    }
  }

}
