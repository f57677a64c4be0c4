package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.render.LightRenderer;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.util.MathUtil;

/**
 * One cell of a Strip. The colours are fixed at construction, while finished, unlocked, label and
 * level are set from outside and read on every draw.
 */
public class Slot {
  public static final Color blankColor = Color.GRAY;
  private static final Color glowColor = new Color(blankColor).set(1, 1, 1, 0.37f);
  private static final Vector2 tmpPos = new Vector2();

  public final Strip strip;
  public final float xOffset;
  public final Cell item;
  public final Color bgColor;
  public final Color fgColor;
  public final Color highlightColor;
  public boolean finished;
  public boolean unlocked;
  public String label;
  public int level;

  public Slot(Strip strip, float xOffset, int x, int y, float colorMul1, float colorMul2) {
    this.strip = strip;
    this.xOffset = xOffset;
    item = strip.map.getTile(x, y);
    bgColor = new Color(LightRenderer.LIQUID_COLOR);
    Color c1 = LightRenderer.POISON_COLOR;
    // A negative multiplier switches to the alternate tint and is made positive. The sign only
    // picks the tint, and the magnitude is the blend weight.
    if (colorMul1 < 0) {
      colorMul1 *= -1;
      c1 = MapScreen.DEFAULT_COLOR;
    }
    Color c2 = MapScreen.ACTIVE_COLOR;
    if (colorMul2 < 0) {
      colorMul2 *= -1;
      c2 = Color.DARK_GRAY;
    }
    // move the base colour toward both tints, weighted by the multipliers
    bgColor.r += (c1.r - bgColor.r) * colorMul1 + (c2.r - bgColor.r) * colorMul2;
    bgColor.g += (c1.g - bgColor.g) * colorMul1 + (c2.g - bgColor.g) * colorMul2;
    bgColor.b += (c1.b - bgColor.b) * colorMul1 + (c2.b - bgColor.b) * colorMul2;
    bgColor.clamp();
    // Both copies are taken after blending, so they share the final tint and differ only in alpha.
    fgColor = new Color(bgColor);
    fgColor.a = 0.37f;
    highlightColor = new Color(bgColor);
  }

  public void draw(boolean drawLabels, boolean noItem) {
    Vector2 pos = tmpPos;
    // tmpPos is shared by every Slot, so pos holds only until the next slot draws.
    pos.set(xOffset + strip.startOffset, strip.y);
    pos.add(strip.map.dragPos);
    float s = strip.map.rowStep;
    if (drawLabels) {
      pos.y += MathUtil.signOf(item.difficult) * s / 4;
      strip.map.owner.screens.drawText(null, label, pos.x, pos.y, s * 2, 2, null);
      throw new AssertionError();
    }
    TiledRegion symb;
    if (finished) {
      symb = strip.map.dataFinished;
    } else {
      symb = strip.map.dataIcon;
    }
    boolean selected = noItem && this.unlocked;
    ScreenManager gm = strip.map.owner.screens;
    gm.setTint(selected ? bgColor : blankColor);
    gm.drawRegion(symb, pos, s * 2, item.difficult ? 180 : 0);
    if (finished) {
      // Stars appear only on finished slots above level 1, shifted a quarter row and drawn at
      // three-quarter size. Level 2 gets the glow tint, and higher levels keep the tint set for
      // the symbol.
      if (level > 1) {
        pos.y += 0.25f * s * MathUtil.signOf(item.difficult);
        s = 0.75f * strip.map.rowStep;
        if (level < 3) {
          gm.setTint(selected ? fgColor : glowColor);
        }
        gm.drawRegion(strip.map.dataStar, pos, s, 0);
      }
    } else {
      if (selected) {
        boolean isPending = this == strip.map.pending;
        // A pending slot holds a fixed 0.6, while the others pulse with the animation time.
        highlightColor.a = isPending ? 0.6f : Marker.fadeFor(strip.map.animTime);
        gm.setTint(highlightColor);
        // The same symbol is drawn a second time, blended, so the highlight lies over it.
        gm.setBlend(true);
        gm.drawRegion(symb, pos, s * 2, item.difficult ? 180 : 0);
        gm.setBlend(false);
      }
    }
    // Reset the tint so later draws are not coloured by this slot.
    gm.setTint(Color.WHITE);
  }
}
