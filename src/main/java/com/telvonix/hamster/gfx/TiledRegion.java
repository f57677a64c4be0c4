/*
 * Wraps a TextureRegion so it can be drawn centered at a world position with its pixel aspect
 * ratio kept; tileWidth is region width over height, and tileHeight is region height over cols.
 */
package com.telvonix.hamster.gfx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class TiledRegion {
  public final String name;
  public final TextureRegion region;

  public final int cols;
  public final float tileWidth, tileHeight;

  public TiledRegion(TextureRegion region, int cols, String name) {
    this.region = region;
    this.cols = cols;
    this.name = name;
    int regionTexSize = region.getRegionHeight();
    tileWidth = 1f * region.getRegionWidth() / regionTexSize;
    tileHeight = 1f * regionTexSize / cols;
  }

  // flips only the axes whose current state differs from the requested one
  public void setFlip(boolean x, boolean y) {
    // The passed-in region object itself is flipped, so the change shows wherever that
    // TextureRegion is drawn.
    boolean flipX = region.isFlipX() != x;
    boolean flipY = region.isFlipY() != y;
    if (flipX || flipY) {
      region.flip(flipX, flipY);
    }
  }
  
  /**
   * Height is size*tileHeight and width is that times tileWidth, centered on pos and rotated about
   * the center; e.g. size 10, tileHeight 1 and tileWidth 2 draw a 20 by 10 quad.
   */
  public void draw(SpriteBatch sb, Vector2 pos, float size, float rot) {
    float ho = size * tileHeight / 2;
    float wo = tileWidth * ho;
    sb.draw(region, pos.x - wo, pos.y - ho, wo, ho, 2 * wo, 2 * ho, 1, 1, rot);
  }
}
