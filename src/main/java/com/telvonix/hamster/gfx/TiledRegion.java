package com.telvonix.hamster.gfx;

import com.badlogic.gdx.graphics.g2d.s;
import com.badlogic.gdx.graphics.g2d.z;
import com.badlogic.gdx.math.h;

public class TiledRegion {
  public final String name;
  public final z region;

  public final int cols;
  public final float tileWidth, tileHeight;

  public TiledRegion(z region, int cols, String name) {
    this.region = region;
    this.cols = cols;
    this.name = name;
    int regionTexSize = region.j();
    tileWidth = 1f * region.i() / regionTexSize;
    tileHeight = 1f * regionTexSize / cols;
  }

  // flips only the axes whose current state differs from the requested one
  public void setFlip(boolean x, boolean y) {
    boolean flipX = region.k() != x;
    boolean flipY = region.l() != y;
    if (flipX || flipY) {
      region.a(flipX, flipY);
    }
  }
  
  public void draw(s sb, h pos, float size, float rot) {
    // e.g. size 1, tileHeight 0.5, tileWidth 2: ho 0.25 and wo 0.5, drawing a 1 by 0.5 box whose
    // corner is offset by wo, ho from pos.
    float ho = size * tileHeight / 2;
    float wo = tileWidth * ho;
    sb.a(region, pos.d - wo, pos.e - ho, wo, ho, 2 * wo, 2 * ho, 1, 1, rot);
  }
}
