/*
 * Static helpers for libGDX drawing: wrapped text placed by its center, blend modes, shaders
 * loaded from the internal shaders folder, clearing the screen or a frame buffer, and tinting a
 * sprite batch white at a chosen alpha.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Align;
import com.telvonix.util.Log;

public class GfxUtils {
  public static final Color WHITE_COPY = new Color(Color.WHITE);

  public static void drawText(SpriteBatch batch, BitmapFont font, CharSequence text, float x, float y, float width, int lines, Boolean rightAlign) {
    float lineH = font.getLineHeight();
    // A null rightAlign centers the text; true and false pick right and left alignment.
    int align = rightAlign != null ? (rightAlign ? Align.right : Align.left) : Align.center;
    float x3 = x - width / 2;
    // The box is centered on x, and y is raised by half the block height less a tenth of a line;
    // e.g. 2 lines of height 20 at y 100 give 100 + 20 - 2 = 118.
    float y3 = y + lines * lineH / 2 + -lineH * .1f;
    font.draw(batch, text, x3, y3, width, align, true);
  }

  public static void setBlendMode(SpriteBatch batch, boolean additive) {
    // additive selects additive blending (SRC_ALPHA, ONE); otherwise ordinary alpha blending is
    // used.
    batch.setBlendFunction(GL20.GL_SRC_ALPHA, additive ? GL20.GL_ONE : GL20.GL_ONE_MINUS_SRC_ALPHA);
  }

  public static ShaderProgram createShader(String vertexFile, String fragmentFile) {
    ShaderProgram s = new ShaderProgram(vertexShaderFile(vertexFile), fragmentShaderFile(fragmentFile));
    if (!s.isCompiled()) {
      Log.error("shader error", s.getLog());
      // A failed compile is logged with the shader log and then thrown as AssertionError, so
      // callers never get an uncompiled program back.
      throw new AssertionError();
    }
    return s;
  }

  public static FileHandle vertexShaderFile(String name) {
    return Gdx.files.internal("shaders/" + name + ".vert");
  }

  public static FileHandle fragmentShaderFile(String name) {
    return Gdx.files.internal("shaders/" + name + ".frag");
  }

  public static void clearFrameBuffer(com.badlogic.gdx.graphics.glutils.FrameBuffer frameBuffer, Color c) {
    // The frame buffer is left begun, so later drawing goes into it until the caller ends it; the
    // clear alpha is always 0 whatever c.a holds.
    frameBuffer.begin();
    Gdx.gl.glClearColor(c.r, c.g, c.b, 0);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
  }

  public static void clearScreen(Color c) {
    Gdx.gl.glClearColor(c.r, c.g, c.b, c.a);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
  }

  public static void setAlpha(SpriteBatch batch, float alpha) {
    // WHITE_COPY is one shared instance whose alpha is overwritten on every call.
    WHITE_COPY.a = alpha;
    batch.setColor(WHITE_COPY);
  }

  public static void resetColor(SpriteBatch batch) {
    batch.setColor(Color.WHITE);
  }

}
