/*
 * Draws a black full-screen overlay whose opacity falls from 1 to 0 over DURATION, one 1/60 s step
 * per draw call.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * A short fade from black, started as a level is left.
 */
public class Transition {
  public static final float DURATION = 0.5f;
  public float left;
  private final ShapeRenderer shapes = new ShapeRenderer();

  public void start() {
    left = DURATION;
  }

  /** Draws over the whole screen; call once per frame after everything else. */
  public void draw() {
    if (left <= 0) return;
    // Counts frames, not real time: 0.5 s lasts 30 draws.
    left -= 1 / 60f;
    Gdx.gl.glEnable(GL20.GL_BLEND);
    // An identity projection puts the screen in normalised coordinates, so the rect from -1 to 1
    // fills it at any size.
    shapes.getProjectionMatrix().idt();
    shapes.begin(ShapeRenderer.ShapeType.Filled);
    shapes.setColor(0, 0, 0, Math.max(0, left / DURATION));
    shapes.rect(-1, -1, 2, 2);
    shapes.end();
  }

  public void dispose() {
    shapes.dispose();
  }
}
