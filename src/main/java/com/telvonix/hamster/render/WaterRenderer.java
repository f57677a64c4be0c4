/*
 * Draws the background sprite and the water shape of every board piece, each through a
 * CellRenderer created on first use and cached in the piece's userData. The background is chosen
 * at random from two images, from the inverted pair when the edge's base angle is not 30.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.gfx.TiledRegion;

public class WaterRenderer {
  private final Array<TiledRegion> bgTextures = new Array<TiledRegion>();
  private final Array<TiledRegion> bgInvTextures = new Array<TiledRegion>();
  private final LightRenderer lightRenderer;

  public WaterRenderer(LightRenderer lightRenderer, ImageLoader imageLoader) {
    this.lightRenderer = lightRenderer;
    bgTextures.add(imageLoader.getRegion("preWater/cellBg1"));
    bgTextures.add(imageLoader.getRegion("preWater/cellBg2"));
    bgInvTextures.add(imageLoader.getRegion("preWater/cellBgInv1"));
    bgInvTextures.add(imageLoader.getRegion("preWater/cellBgInv2"));
  }

  public void updateCells() {
    for (Wheel cell : lightRenderer.renderer.game.world.board.pieces) {
      getCellRenderer(cell).update();
    }
  }

  private CellRenderer getCellRenderer(Wheel cell) {
    // userData must be null or a CellRenderer or this cast fails; once stored, a renderer keeps
    // its randomly chosen texture on every later call.
    CellRenderer r = (CellRenderer) cell.userData;
    if (r == null) {
      Array<TiledRegion> bgs = cell.edge.baseAngle == 30 ? bgTextures : bgInvTextures;
      r = new CellRenderer(cell, bgs.random());
      cell.userData = r;
    }
    return r;
  }

	public void render() {
		for (Wheel cell : lightRenderer.renderer.game.world.board.pieces) {
			getCellRenderer(cell).draw(lightRenderer.renderer);
		}
	}

  public void renderShapes(ShapeRenderer sr) {
    for (Wheel cell : lightRenderer.renderer.game.world.board.pieces) {
      getCellRenderer(cell).drawWaterShape(sr);
    }
  }
}
