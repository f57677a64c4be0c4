package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.fluid.sim.gen.GenParam;
import com.telvonix.hamster.gfx.TiledRegion;

/**
 * One parameter icon in the level dialog, drawn only while available is set.
 */
public class DialogSlot {
  private final ShopDialog owner;
  public final GenParam type;
  public final Vector2 position;
  public final TiledRegion frontTexture;
  public final TiledRegion backTexture;
  public final Color highlightColor;
  public final Color baseColor;
  public boolean available;

  public DialogSlot(ShopDialog owner, GenParam type, Vector2 position, TiledRegion frontTexture, TiledRegion backTexture, Color col) {
    this.owner = owner;
    this.type = type;
    this.position = position;
    this.frontTexture = frontTexture;
    this.backTexture = backTexture;
    // Copies are made so lerp, which changes its receiver, leaves the passed color untouched. The
    // highlight sits 75% of the way toward Color.BLACK.
    this.highlightColor = (new Color(col)).lerp(Color.BLACK, 0.75F);
    this.baseColor = new Color(col);
  }

  public void draw() {
    if(this.available) {
      // Each region is drawn with its own tint. The tint is reset to Color.WHITE afterwards so that
      // later drawing is unaffected.
      this.owner.parent.screens.setTint(this.baseColor);
      this.owner.parent.screens.drawRegion(this.frontTexture, this.position, 0.26F, 0.0F);
      this.owner.parent.screens.setTint(this.highlightColor);
      this.owner.parent.screens.drawRegion(this.backTexture, this.position, 0.26F, 0.0F);
      this.owner.parent.screens.setTint(Color.WHITE);
    }

  }
}
