/*
 * Shows the tutorial narration on the HUD. initLines fills a fixed table of entries, and pickLine
 * picks the one for the level's tutorial number and empties both typed buffers. typeText then adds
 * one character per call to the main buffer once world time passes 0.5, and to the sub buffer once
 * it passes 2. drawPanel draws the portraits and the typed text, fading them out as travel
 * distance grows. pickLine needs initLines first, and the other two methods do nothing while no
 * line is picked.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.telvonix.hamster.Texts;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.util.MathUtil;

public class NarrationPanel {
  public final Hud hud;
  public final TiledRegion portraitHamster;
  public final TiledRegion portraitProf;
  public final float textWidth;
  public final Vector2 leftPortraitPos;
  public final Vector2 leftTextPos;
  public final Vector2 rightPortraitPos;
  public final Vector2 rightTextPos;
  /**
   * Keyed by tutorial number from 1 to 8, and every value is a NarrationLine.
   */
  public final IntMap lines = new IntMap();
  public NarrationLine currentLine;
  public final StringBuilder mainShown = new StringBuilder();
  public final StringBuilder subShown = new StringBuilder();
  public final Color textColor = new Color(Color.WHITE);

  public NarrationPanel(Hud hud) {
    this.hud = hud;
    portraitHamster = hud.scene.app.imageLoader.getRegion("ui/scene/portraits/hamster");
    portraitProf = hud.scene.app.imageLoader.getRegion("ui/scene/portraits/prof");
    Vector2 ss = hud.scene.app.device.unitSize;
    float halfW = ss.x / 2;
    float portraitW = 0.8f * 0.3f;
    float textMargin = 0.04f;
    // Example: ss.x of 2 gives halfW 1, portraitW 0.24 and textWidth 1 - 0.24 - 0.04 = 0.72.
    textWidth = ss.x / 2 - portraitW - textMargin;
    float leftDist = halfW - portraitW;
    float bottomDist = ss.y / 2 - hud.bombButton.radius * 2 * 0.7f;
    // The portrait row sits at the higher of two heights: one tied to the screen half-width, and
    // one kept clear of the bomb button.
    float y = MathUtil.max(halfW + portraitW, bottomDist - portraitW);
    leftPortraitPos = new Vector2(-leftDist, y);
    leftTextPos = new Vector2(leftPortraitPos).add(portraitW + textMargin + textWidth, 0);
    // The right positions are point mirrors of the left ones, with both x and y negated.
    rightPortraitPos = new Vector2(leftPortraitPos).scl(-1);
    rightTextPos = new Vector2(leftTextPos).scl(-1);
  }

  public void initLines() {
    Texts texts = hud.scene.app.texts;
    lines.clear();
    lines.put(1, new NarrationLine(texts, false, "city", true));
    lines.put(2, new NarrationLine(texts, true, "lab", true));
    lines.put(3, new NarrationLine(texts, true, "map", true));
    lines.put(4, new NarrationLine(texts, false, "jungle", true));
    lines.put(5, new NarrationLine(texts, false, "jump", false));
    lines.put(6, new NarrationLine(texts, false, "door", false));
    lines.put(7, new NarrationLine(texts, false, "basin", false));
    lines.put(8, new NarrationLine(texts, false, "deepBasin", false));
  }

  public void pickLine() {
    // IntMap.get gives null for a tutorial number with no entry, so currentLine stays null and
    // typeText and drawPanel return early.
    currentLine = (NarrationLine) lines.get(hud.scene.level.tutorialNumber());
    mainShown.setLength(0);
    subShown.setLength(0);
  }

  public void typeText() {
    if (currentLine == null) return;
    float inDur = 0.5f;
    float outDur = 2;
    float time = hud.scene.world.time;
    // Typing speed follows the call rate, one character per call, and each added character plays
    // the print sound.
    if (inDur < time) {
      int len = mainShown.length();
      if (len < currentLine.mainText.length()) {
        mainShown.append(currentLine.mainText.charAt(len));
        hud.scene.app.sound.playNarrPrint();
      }
    }
    if (currentLine.subText != null && outDur < time) {
      int len = subShown.length();
      if (len < currentLine.subText.length()) {
        subShown.append(currentLine.subText.charAt(len));
        hud.scene.app.sound.playNarrPrint();
      }
    }
  }

  public void drawPanel() {
    if (currentLine == null) return;
    BitmapFont font = hud.scene.app.fonts.narrationFont;
    float distance = MathUtil.abs(hud.scene.world.stats.travel.distance);
    // Alpha falls linearly with distance: 25 gives 0.5, and 50 or more gives 0 or less, so nothing
    // is drawn.
    textColor.a = 1 - distance / 50;
    if (textColor.a <= 0) return;
    hud.setTint(textColor);
    font.setColor(textColor);
    boolean drawMain = 0.5f < hud.scene.world.time;
    boolean drawSub = currentLine.subText != null && 2f < hud.scene.world.time;
    float mainScale = 0.4f;
    if (drawMain) {
      // The main line always uses the left slot, with the professor portrait when isLeft is set
      // and the hamster portrait otherwise.
      TiledRegion portrait = currentLine.isLeft ? portraitProf : portraitHamster;
      portrait.setFlip(false, false);
      hud.draw(portrait, leftPortraitPos, mainScale, 0);
    }
    if (drawSub) {
      // The sub line always shows the hamster portrait, flipped horizontally, at the right slot.
      portraitHamster.setFlip(true, false);
      hud.draw(portraitHamster, rightPortraitPos, mainScale, 0);
    }
    if (drawMain) {
      hud.drawText(font, mainShown, leftTextPos.x, leftTextPos.y, textWidth * 2, 2, false);
    }
    if (drawSub) {
      hud.drawText(font, subShown, rightTextPos.x, rightTextPos.y, textWidth * 2, 2, true);
    }
    // Tint and font colour are set back to white so that later HUD drawing is not faded.
    hud.setTint(Color.WHITE);
    font.setColor(Color.WHITE);
  }
}
