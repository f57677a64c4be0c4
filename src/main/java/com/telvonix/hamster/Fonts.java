/*
 * Builds every text role's BitmapFont from one TrueType file through a single
 * FreeTypeFontGenerator, each with its own size in world units and its own colour. The fonts are
 * incremental, so the generator must outlive them, and dispose frees the fonts before the
 * generator.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

/**
 * The fonts of every text role, sized in world units. Glyphs are made as texts first need them,
 * so every language of the bundle draws with the one font file.
 */
public class Fonts {
  public static final String FILE = "fonts/VL-Gothic-Regular.ttf";
  private final FreeTypeFontGenerator generator;
  private final float unitScale;
  public final BitmapFont main;
  public final BitmapFont title;
  public final BitmapFont valueFont;
  public final BitmapFont textFont;
  public final BitmapFont ownedFont;
  public final BitmapFont lifeFont;
  public final BitmapFont levelFont;
  public final BitmapFont tutorialFont;
  public final BitmapFont warningFont;
  public final BitmapFont timerFont;
  public final BitmapFont defaultFont;
  /** The narration's font. */
  public final BitmapFont narrationFont;

  public Fonts(DeviceInfo device) {
    unitScale = device.unitScale;
    generator = new FreeTypeFontGenerator(Gdx.files.internal(FILE));
    main = create(0.14f, Color.WHITE);
    title = create(0.16f, Color.WHITE);
    valueFont = create(0.13f, Color.GOLD);
    textFont = create(0.12f, Color.WHITE);
    ownedFont = create(0.1f, Color.LIGHT_GRAY);
    lifeFont = create(0.12f, Color.WHITE);
    levelFont = create(0.16f, Color.WHITE);
    tutorialFont = create(0.16f, Color.GOLD);
    warningFont = create(0.14f, Color.SALMON);
    timerFont = create(0.13f, Color.WHITE);
    defaultFont = create(0.08f, Color.LIGHT_GRAY);
    narrationFont = create(0.1f, Color.WHITE);
  }

  private BitmapFont create(float size, Color color) {
    FreeTypeFontParameter p = new FreeTypeFontParameter();
    // Turns world units into pixels via unitScale, with 8 pixels as the floor. At unitScale 175,
    // size 0.16 gives 28 pixel glyphs, and the scale below draws them back at 0.16 units (0.16 /
    // 28 ≈ 0.0057).
    p.size = Math.max(8, Math.round(size * unitScale));
    p.color = color;
    // Incremental fonts rasterise glyphs on first use into this packer's 512 by 512 pages, so no
    // character set has to be listed up front.
    p.incremental = true;
    p.packer = new PixmapPacker(512, 512, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888, 1, false);
    BitmapFont font = generator.generateFont(p);
    font.getData().setScale(size / p.size);
    // Positions are in world units, where rounding to whole numbers would move text by whole
    // units.
    font.setUseIntegerPositions(false);
    return font;
  }

  public void dispose() {
    for (BitmapFont f : new BitmapFont[] {main, title, valueFont, textFont, ownedFont, lifeFont, levelFont, tutorialFont, warningFont, timerFont, defaultFont, narrationFont}) {
      f.dispose();
    }
    generator.dispose();
  }
}
