/*
 * Draws the light layer. update moves an orthographic viewport to the world camera offset and
 * refreshes the water cells. render ends the caller's batch and draws the water shapes and
 * particle squares into a 256×256 light buffer. When blur is on, it runs a horizontal blur pass
 * into a second buffer. Finally it draws the result over the world through the vertical blur and
 * cutoff shader, and returns with the batch begun again. setLightRadius sizes the viewport and
 * sets the cutoff uniforms, and dispose releases the buffers, shapes and shaders.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.gfx.ImageLoader;
import com.telvonix.hamster.world.parts.Part;
import com.telvonix.physics.particle.group.ParticleGroup;

public class LightRenderer {
  /**
   * Colours are built from packed RGBA8888 ints through libGDX's Color(int) constructor.
   */
  public static final Color LIQUID_COLOR = new Color(11141119);
  /**
   * The copy of LIQUID_COLOR is fully overwritten by set, leaving transparent white.
   */
  public static final Color CLEAR_COLOR = new Color(LIQUID_COLOR).set(1,1,1,0);
  public static final Color POISON_COLOR = new Color(16711935);
  /**
   * A shared scratch colour returned by getLightColor. Each call overwrites it, so callers must
   * copy it before they keep it.
   */
  public static final Color tmpColor = new Color();
  /** Poison bubbles: white halfway to the poison green. */
  public static final Color BUBBLE_TINT = new Color(Color.WHITE).lerp(POISON_COLOR, .5f);

  public final WaterRenderer lightSources;
  public final WorldRenderer renderer;
  private final FrameBuffer lightBuffer;
  public final FrameBuffer blurBuffer;
  public final TextureRegion lightTexture;

  private final ShapeRenderer shapeRenderer;
  private final ShaderProgram blurXShader;
  private final ShaderProgram blurYShader;
  private final OrthographicCamera viewport;
  private final boolean blurEnabled;


  public LightRenderer(WorldRenderer renderer, ImageLoader imageLoader) {
    ShaderProgram.pedantic = false;
    this.renderer = renderer;
    lightSources = new WaterRenderer(this, imageLoader);

    int bufferResolution = 256;
    // Light is drawn at a low, fixed resolution with nearest filtering. blurBuffer keeps the
    // default filter.
    lightBuffer = new FrameBuffer(Pixmap.Format.RGBA4444, bufferResolution, bufferResolution, false);
    lightBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    blurBuffer = new FrameBuffer(Pixmap.Format.RGBA4444, bufferResolution, bufferResolution, false);

    lightTexture = new TextureRegion(lightBuffer.getColorBufferTexture());
    shapeRenderer = new ShapeRenderer();
    blurXShader = createBlurShader(true, bufferResolution);
    blurYShader = createBlurShader(false, bufferResolution);

    // A 1×1 view until setLightRadius calls setToOrtho with the camera's size.
    viewport = new OrthographicCamera(1, 1);
    //noinspection ConstantConditions
    blurEnabled = true;
  }

  private static ShaderProgram createBlurShader(boolean isX, int bufferSize) {
    String vert = isX ? "blur_my_x" : "blur_my_y";
    String frag = isX ? "blur_my" : "blur_cutoff_my";
    ShaderProgram res = GfxUtils.createShader(vert, frag);
    res.bind();
    // Texel size of the blur buffer, 1/256 here.
    res.setUniformf("uBlurBufferSize",  1f / bufferSize);
    res.end();
    return res;
  }


  // the cutoffs are fixed; lightRadius is not used
  private void applyCutoffUniforms(ShaderProgram blurYShader, float lightRadius) {
    final float night = .15f;
    final float spread = 0.6f;
    // With night .15 and spread .6, half is .09, giving thresholds .35, .41, .59 and .65.
    final float half = night * spread;

    blurYShader.bind();

    blurYShader.setUniformf("minThresh", .5f - night);
    blurYShader.setUniformf("minInnerThresh", .5f - half);
    blurYShader.setUniformf("maxInnerThresh", .5f + half);
    blurYShader.setUniformf("maxThresh", .5f + night);

    Color innerColor = new Color(LIQUID_COLOR).lerp(Color.BLACK, .5f);

    // A new Color starts at all zeros. Lerping halfway to black leaves rgb at zero with alpha .5.
    Color outerColor = new Color().lerp(Color.BLACK, .5f);

    float[] cArr = new float[] { innerColor.r, innerColor.g, innerColor.b, innerColor.a };
    blurYShader.setUniform4fv("midInnerColor", cArr, 0, 4); 
    
    float[] wArr = new float[] { outerColor.r, outerColor.g, outerColor.b, outerColor.a };
    blurYShader.setUniform4fv("midOuterColor", wArr, 0, 4);

    blurYShader.end();

  }



  public void update() {
    viewport.position.set(renderer.game.world.camera.offset, 0f);
    viewport.update();
    lightSources.updateCells();
  }

  public void render(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
    // The caller's batch is ended so the shape renderer and frame buffers can draw. It is begun
    // again below and left begun on return.
    batch.end();
    shapeRenderer.setProjectionMatrix(viewport.combined);

    // clear light buffer
    GfxUtils.clearFrameBuffer(lightBuffer, LIQUID_COLOR);

    // draw world shapes onto light buffer
    Gdx.gl20.glEnable(GL20.GL_BLEND);
    // ONE/ZERO for both colour and alpha makes each shape replace what lies under it instead of
    // blending with it.
    Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ZERO, GL20.GL_ONE, GL20.GL_ZERO);
      shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        lightSources.renderShapes(shapeRenderer);
        // Falling parts get a null colour because drawLightBodies sets a colour per part from its
        // poison level.
        drawLightBodies(shapeRenderer, renderer.game.world.parts.water, null);
        drawLightBodies(shapeRenderer, renderer.game.world.parts.bubbles, CLEAR_COLOR);
      shapeRenderer.end();
    // lightBuffer is ended here without an explicit begin, so clearFrameBuffer must leave it
    // bound.
    lightBuffer.end();
    lightTexture.setRegion(lightBuffer.getColorBufferTexture());

    // blur light buffer
    if (blurEnabled) {
      GfxUtils.clearFrameBuffer(blurBuffer, Color.BLACK);
      batch.begin();
      batch.setProjectionMatrix(viewport.combined);
      batch.setShader(blurXShader); 
      batch.enableBlending();
      // With -1, SpriteBatch does not set its own blend function, so the glBlendFuncSeparate call
      // right after it stays in force while the batch flushes.
      batch.setBlendFunction(-1, -1);
      Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ZERO, GL20.GL_ONE, GL20.GL_ZERO);
        drawLightTexture(batch);
      batch.end();
      blurBuffer.end();
      lightTexture.setRegion(blurBuffer.getColorBufferTexture());
    }

    // draw light buffer
    batch.begin();
    batch.setProjectionMatrix(renderer.game.world.camera.cam.combined);
    // The second blur pass, along y, also applies the colour cutoffs while drawing onto the world
    // camera.
    batch.setShader(blurEnabled ? blurYShader : null);
    batch.setColor(WorldRenderer.softWhite);
    GfxUtils.setBlendMode(batch, false);
      drawLightTexture(batch);
    batch.setShader(null);
    batch.setColor(Color.WHITE);
  }

  private void drawLightTexture(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
    float x = viewport.position.x, y = viewport.position.y;
    // w and h are half extents. The texture is drawn with that origin and a size of 2w × 2h,
    // centred on the viewport position.
    float w = viewport.zoom * viewport.viewportWidth / 2;
    float h = viewport.zoom * viewport.viewportHeight / 2;
    batch.draw(lightTexture, x - w, y - h, w, h, w*2, h*2, 1, 1, 0);
  }

  private void drawLightBodies(ShapeRenderer shapeRenderer, ParticleGroup parts, Color bodyColor) {
    // Falling parts are recognised by identity with the parts.water group, not by the colour
    // argument.
    boolean fallingObjs = parts == renderer.game.world.parts.water;
    if (!fallingObjs) {
      shapeRenderer.setColor(bodyColor);
    }
    Vector2[] pos = parts.positions();
    Object[] items = fallingObjs ? parts.parts() : null;

    // The square side is max(.15 × maxSize, 1.3) × .1125. For maxSize 20 that is 3 × .1125 =
    // .3375, and for maxSize 5 it is 1.3 × .1125 = .14625.
    float r = .15f * renderer.game.world.camera.maxSize;
    if (r < 1.3f) {
      r = 1.3f;
    }
    r *= .75f * .15f;
    for (int i = 0; i < parts.size(); i++) {
      Part part;
      if (fallingObjs) {
        part = (Part) items[i];
        // Each water particle's colour moves from liquid toward poison by its poison level.
        shapeRenderer.setColor(getLightColor(part.poison));
      }
      Vector2 p = pos[i];
      shapeRenderer.rect(p.x - r / 2, p.y - r / 2, r, r);
    }
  }

  public static Color getLightColor(float k) {
    return tmpColor.set(LIQUID_COLOR).lerp(POISON_COLOR, k);
  }

  public void setLightRadius(float radius) {
    float viewSize = renderer.game.world.camera.maxSize;
    // A y-down square view as wide as the camera's largest size.
    viewport.setToOrtho(true, viewSize, viewSize);

    applyCutoffUniforms(blurYShader, radius);
  }

  public void dispose() {
    lightBuffer.dispose();
    blurBuffer.dispose();
    shapeRenderer.dispose();
    blurXShader.dispose();
    blurYShader.dispose();
  }
}
