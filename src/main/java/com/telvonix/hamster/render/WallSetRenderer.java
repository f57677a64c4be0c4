/*
 * Loads every wall region once from the postWater/walls folder and builds a WallRenderer for a
 * hold the first time any pass reaches it, storing it in the hold's userData. WorldRenderer runs
 * update during its own update, renderAll in the main wall pass and renderOverlay later, after the
 * converters, so door pieces are drawn over them. Every pass walks the holds in the same order, so
 * the holds' draw order is identical in both render passes.
 */
package com.telvonix.hamster.render;

import com.telvonix.hamster.game.AiMode;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.WheelPair;
import com.telvonix.hamster.gfx.TiledRegion;

/**
 * Holds the textures shared by all wall views and walks board.holds for update and both render
 * passes.
 */
public class WallSetRenderer {
  public final WorldRenderer renderer;

  public final TiledRegion doorTex;
  public final TiledRegion doorBaseTex;
  public final com.badlogic.gdx.utils.Array<TiledRegion> solidTextures = new com.badlogic.gdx.utils.Array<TiledRegion>();
  public final com.badlogic.gdx.utils.Array<TiledRegion> weakTextures = new com.badlogic.gdx.utils.Array<TiledRegion>();
  public final com.badlogic.gdx.utils.IntMap<TiledRegion> wallTextures = new com.badlogic.gdx.utils.IntMap<TiledRegion>();

  public WallSetRenderer(WorldRenderer renderer) {
    this.renderer = renderer;
    doorTex = loadWallTexture("door");
    doorBaseTex = loadWallTexture("doorBase");
    solidTextures.add(loadWallTexture("solid1"));
    solidTextures.add(loadWallTexture("solid2"));
    solidTextures.add(loadWallTexture("solid3"));
    weakTextures.add(loadWallTexture("solidWeak1"));
    weakTextures.add(loadWallTexture("solidWeak2"));
    // One region per WheelPair size, keyed by that size; a hold whose size is not in
    // WheelPair.SIZES makes WallRenderer throw.
    for (int r : WheelPair.SIZES) {
      wallTextures.put(r, loadWallTexture("wall" + r));
    }
  }

  private TiledRegion loadWallTexture(final String name) {
    return renderer.game.app.imageLoader.getRegion("postWater/walls/" + name);
  }

  public void update() {
    Board board = renderer.game.world.board;
    for (Hold wall : board.holds) {
      getWallView(wall).update();
    }
  }


  // the view is created lazily and cached on the wall itself
  private WallRenderer getWallView(Hold entity) {
    // The cast expects userData to be null or a WallRenderer; any other object stored there throws
    // a ClassCastException.
    WallRenderer view = (WallRenderer) entity.userData;
    if (view == null) {
      view = new WallRenderer(this, entity);
      entity.userData = view;
    }
    return view;
  }

  public void renderAll() {
    // Highlighting is on for every wall while the targetSelector is in BOMB mode. WallRenderer
    // still skips fixed walls.
    boolean highlightWallType = renderer.game.world.hamster.targetSelector.currentMode == AiMode.BOMB;
    Board board = renderer.game.world.board;
    for (Hold wall : board.holds) {
      getWallView(wall).render(highlightWallType);
    }
  }

  public void renderOverlay() {
    Board board = renderer.game.world.board;
    for (Hold wall : board.holds) {
      getWallView(wall).renderExtras();
    }
  }
}
