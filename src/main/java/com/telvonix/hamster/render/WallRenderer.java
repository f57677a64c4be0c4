/*
 * Draws one board hold, choosing its texture once when the view is built and reusing it on every
 * frame. The main pass draws that texture at the hold's corner, darkened on request, and the
 * overlay pass draws the two door pieces of prismatic holds. The regions come from WallSetRenderer
 * and are shared by every wall, so flip flags are set again right before each draw.
 */
package com.telvonix.hamster.render;

import com.telvonix.util.SharedVector;
import com.telvonix.hamster.board.FixedHold;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.PrismaticHold;
import com.telvonix.hamster.board.WheelPair;
import com.telvonix.hamster.gfx.TiledRegion;

public class WallRenderer {
  private static final SharedVector scratch = new SharedVector();
  public static final com.badlogic.gdx.graphics.Color activeColor = com.badlogic.gdx.graphics.Color.GRAY;
  public static final com.badlogic.gdx.graphics.Color defaultColor = com.badlogic.gdx.graphics.Color.WHITE;
  private final WallSetRenderer owner;
  private final Hold entity;
  private final TiledRegion texture;

  public WallRenderer(WallSetRenderer owner, Hold entity) {
    this.owner = owner;
    this.entity = entity;
    this.texture = resolveTexture();
  }

  /**
   * Prismatic holds get the door base. A FixedHold strategy picks a random weak or solid texture
   * here, only once, so the wall keeps its look across frames. Any other strategy is cast to
   * WheelPair, and its size must have an entry in wallTextures, or construction fails with an
   * AssertionError carrying that size.
   */
  private TiledRegion resolveTexture() {
    if (entity.isPrismatic()) {
      return owner.doorBaseTex;
    } else {
      if (entity.strategy instanceof FixedHold) {
        com.badlogic.gdx.utils.Array<TiledRegion> list = entity.isWeak() ? owner.weakTextures : owner.solidTextures;
        return list.random();
      }
      WheelPair wheel = (WheelPair) entity.strategy;
      int size = wheel.size;
      TiledRegion region = owner.wallTextures.get(size);
      if (region == null) throw new AssertionError(size);
      return region;
    }
  }

  public void update() {
  }

  public void render(boolean highlight) {
    WorldRenderer render = owner.renderer;
    // Weak holds are never darkened, and the color goes back to white afterwards so later draws
    // are untinted.
    boolean highlighted = highlight && !entity.isWeak();
    if (highlighted) render.setBatchColor(com.badlogic.gdx.graphics.Color.GRAY);
    applyStateFlags(texture);
    render.drawSprite(texture, entity.corner.getPosition(), 2.3f, entity.corner.getAngle() - 90);
    if (highlighted) render.setBatchColor(com.badlogic.gdx.graphics.Color.WHITE);
  }

  public void renderExtras() {
    WorldRenderer render = owner.renderer;
    if (!entity.isPrismatic()) return;
    PrismaticHold prismatic = (PrismaticHold) entity.strategy;
    com.badlogic.gdx.graphics.Color color = defaultColor;
    // Color priority is a button first, then out of targetSelector reach, then the default.
    if (prismatic.button != null) {
      color = WorldRenderer.backdropColor;
    } else if (!render.game.world.hamster.targetSelector.isNearPlayer(entity.corner.getPosition())) {
      color = activeColor;
    }
    render.setBatchColor(color);

    com.badlogic.gdx.math.Vector2 pos = prismatic.bodyA.position;
    float angle = entity.corner.getAngle() - 90;
    applyStateFlags(owner.doorTex);
    render.drawSprite(owner.doorTex, pos, 0.621f, angle);
    pos = prismatic.bodyB.position;
    render.drawSprite(owner.doorTex, pos, 0.621f, angle);
    render.setBatchColor(com.badlogic.gdx.graphics.Color.WHITE);
  }


  /**
   * Flips on X only when the corner angle is exactly 120 and on Y only when it is exactly 0; other
   * angles clear both, which removes flags left on the shared region by another wall.
   */
  private void applyStateFlags(TiledRegion texture) {
    texture.setFlip(entity.corner.angle == 120, entity.corner.angle == 0);
  }

}
