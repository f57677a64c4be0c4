/*
 * Draws a row of icon slots and animates one slot being gained or lost. index counts the filled
 * slots. moveTo runs once per tick with the wanted count: advance starts a timer when the two
 * differ and moves index by one per animation, and fadeAlpha eases the row's alpha. draw lays the
 * slots out alternately on either side of origin and then hands the slot at index to drawSelected,
 * which animates it while the timer runs.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.render.GfxUtils;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.util.MathUtil;

public class IconRow {
  private final Game owner;
  public final TiledRegion bgSprite;
  public final TiledRegion effSprite;
  public final TiledRegion iconSprite;
  public final Vector2 origin;
  public final float spacing;
  private final boolean vertical;

  private final boolean wrap;
  private final int count;
  private final float alternateOffset;
  public int index;
  public boolean forward;
  private float animTimer;
  public float alpha;
  private static final Vector2 slotPos = new Vector2();
  private static final Vector2 selectedPos = new Vector2();

  public IconRow(Game owner, String name, Vector2 pos, float spacing, boolean vertical, boolean wrap, int count, float alternateOffset) {
    this.owner = owner;
    this.iconSprite = owner.imageLoader.getRegion(name + "RowIcon");
    this.bgSprite = count == 0 ? null : owner.imageLoader.getRegion(name + "RowBg");
    this.effSprite = owner.imageLoader.getRegion(name + "RowEff");
    origin = new Vector2(pos);
    this.spacing = spacing;
    this.vertical = vertical;
    this.wrap = wrap;
    this.count = count;
    this.alternateOffset = alternateOffset;
    alpha = 1;
  }

  public void setIndex(int index) {
    this.index = index;
    animTimer = 0;
  }

  public void moveTo(int newIndex) {
    advance(newIndex);
    fadeAlpha();
  }

  public void advance(int newIndex) {
    if (animTimer > 0) {
      // Each call is one 60 Hz tick. playStarRow is called on every tick from the first timeout
      // until the second. A forward animation lasts 1 s and a backward one lasts 2.25 s, after
      // which the timer returns to 0.
      animTimer += 0.016666668f;
      float timeout = forward ? 0.25f : 1.5f;
      if (animTimer >= timeout) owner.sound.playStarRow(this);
      timeout = forward ? 1 : 2.25f;
      if (animTimer >= timeout) {
        animTimer = 0;
        // A forward step counts the new icon only when its animation ends; until then drawSelected
        // draws it growing in.
        if (forward) index++;
      }
    } else {
      if (index != newIndex) {
        forward = index < newIndex;
        animTimer = 0.016666668f;
        // Dropping index first makes the slot being lost the selected one, which draw leaves out
        // and drawSelected shakes and fades.
        if (!forward) index--;
      }
    }
  }

  private void fadeAlpha() {
    // A wrapping row fades out whenever it is idle and shows only while animating; other rows ease
    // back to full alpha.
    float target = wrap && animTimer <= 0 ? 0 : 1;
    alpha = MathUtil.approach(alpha, target, PhysicsWorld.perTick(1, 0.75f));
  }

  public void draw(SpriteBatch batch) {
    float rowOffsetY = vertical ? spacing * MathUtil.SIN_60 : 0;
    float rowOffsetX = 0;
    float offset = 0;
    float selectedOffset = 0;
    GfxUtils.setAlpha(batch, alpha);
    // At least count slots are laid out, and more if index has reached count. Slots below index
    // get the icon, the rest below count get the background, and any others get nothing.
    float drawCount = MathUtil.max(index + 1, count);
    for (int i = 0; i < drawCount; i++) {
      slotPos.set(origin).add(rowOffsetX, rowOffsetY);
      if (i == index) {
        selectedPos.set(slotPos);
        selectedOffset = offset;
      }

      // For the first 1.5 s of a backward animation, the slot being lost is left out here so that
      // only drawSelected shows it.
      boolean skip = i == index && !forward && 0 < animTimer && animTimer < 1.5f;
      if (!skip) {
        TiledRegion sprite = i < index ? iconSprite : (i < count ? bgSprite : null);
        if (sprite != null) {
          sprite.draw(batch, slotPos, spacing * 2, offset);
        }
      }

      // Slots zigzag outward from origin. With vertical false and spacing 1, the x offsets run 0,
      // -2, 2, -4, 4 and the sprite offsets run 0, -alt, alt, -alt, alt.
      if (rowOffsetX >= 0) {
        rowOffsetX += (vertical ? 1 : 2) * spacing;
        rowOffsetY *= -1;
        offset = alternateOffset;
      }

      offset *= -1;
      rowOffsetX *= -1;
    }

    drawSelected(batch, selectedOffset);
    GfxUtils.resetColor(batch);
  }

  private void drawSelected(SpriteBatch batch, float selectedOffset) {
    if (animTimer <= 0) return;
    float timeout = forward ? 0.25f : 1.5f;
    float offset;
    if (forward) {
      offset = selectedOffset;
    } else {
      // sinOfTurn gives 2/timeout turns per second, so a backward icon swings up to 15 units
      // either way, 2/1.5 times a second.
      offset = selectedOffset + 15 * MathUtil.sinOfTurn(animTimer, 2f / timeout);
    }
    float mainPart = 0.75f;
    // p1 goes from 0 to 1 over the first timeout and p2 from 0 to 1 over the 0.75 s after it. A
    // forward icon shrinks from scale 3 to 1 while fading in, and a backward icon shrinks to 0
    // while fading out.
    float p1 = MathUtil.clamp(animTimer / timeout, 0, 1);
    float p2 = MathUtil.clamp((animTimer - timeout) / mainPart, 0, 1);
    float scale = forward ? 1 + (1 - p1) * 2 : 1 - p2;
    float alpha = this.alpha;
    if (forward) alpha *= p1; else alpha *= (1 - p2);
    GfxUtils.setAlpha(batch, alpha);
    iconSprite.draw(batch, selectedPos, spacing * 2 * scale, offset);
    // Once the timer is past the timeout, a mirrored pair of effect sprites moves outward up to 23
    // spacings on each side. selectedPos is static scratch that is set again on the next draw.
    if (0 < p2) {
      float d = spacing * 23 * p2;
      selectedPos.x -= d;
      effSprite.setFlip(true, false);
      effSprite.draw(batch, selectedPos, spacing * 2, 0);
      selectedPos.x += 2 * d;
      effSprite.setFlip(false, false);
      effSprite.draw(batch, selectedPos, spacing * 2, 0);
    }
  }

}
