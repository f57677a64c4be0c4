/*
 * Boots the real Game under the headless libGDX backend and drives it frame by frame for tests.
 * initGl swaps in a fixed-size graphics mock, a proxy GL20 and the map-backed input of
 * HeadlessGdx. boot also wipes the saved preferences, and start builds the game and renders until
 * the splash is gone. Tests then write keys and touches into HeadlessGdx.input and call frames,
 * press or tap, so the game's polling sees them on its next renders.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.telvonix.hamster.desktop.DesktopLauncher;
import com.telvonix.stubs.billing.BillingStore;
import com.telvonix.stubs.platform.NoExitHandler;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Runs the Game as the launcher builds it under the headless backend: a 480x800 screen, a GL20
 * that accepts every call (status queries answer success), and the fake input of HeadlessGdx.
 */
public final class GameHarness {
  public static final int WIDTH = 480;
  public static final int HEIGHT = 800;
  /**
   * Static, so the ids handed out by the fake GL keep rising across every harness in one run and
   * no two generated objects share an id.
   */
  private static int nextId = 1;
  public final BillingStore store = new BillingStore();
  public Game game;

  /** Installs the GL, the screen size and the fake input. */
  public static void initGl() {
    HeadlessGdx.fakeInput();
    Gdx.graphics = new MockGraphics() {
      @Override
      public int getWidth() {
        return WIDTH;
      }

      @Override
      public int getHeight() {
        return HEIGHT;
      }

      @Override
      public int getBackBufferWidth() {
        return WIDTH;
      }

      @Override
      public int getBackBufferHeight() {
        return HEIGHT;
      }
    };
    Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
        (proxy, method, args) -> {
          String name = method.getName();
          if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
          // For glGen and glCreate calls that end with a buffer, every remaining slot gets the
          // next id: with nextId 5 and two slots they get 5 and 6, leaving 7. Single-object calls
          // return the id instead.
          if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (args != null && args.length > 0 && args[args.length - 1] instanceof IntBuffer) {
              IntBuffer b = (IntBuffer) args[args.length - 1];
              while (b.hasRemaining()) b.put(nextId++);
              return null;
            }
            return nextId++;
          }
          if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv") || name.equals("glGetIntegerv")) {
            // For these getters, pname and the output buffer are the last two arguments.
            int pname = (Integer) args[args.length - 2];
            IntBuffer b = (IntBuffer) args[args.length - 1];
            boolean count = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
            // The absolute put leaves the buffer position unchanged. Zero active uniforms and
            // attributes leaves no shader variables to look up, and 1 reads as success for status
            // queries such as compile status.
            b.put(b.position(), count ? 0 : pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 1);
            return null;
          }
          if (name.equals("glGetFloatv")) {
            FloatBuffer b = (FloatBuffer) args[1];
            b.put(b.position(), 1);
            return null;
          }
          if (name.endsWith("InfoLog") || name.equals("glGetString")) return "";
          // Any other call is answered by its return type: true, zero, or null for objects and
          // void.
          Class<?> r = method.getReturnType();
          if (r == boolean.class) return true;
          if (r == int.class) return 0;
          if (r == float.class) return 0f;
          return null;
        });
  }

  /** Builds the game, clears the saved progress, and runs frames until the splash is gone. */
  public static GameHarness boot() {
    initGl();
    // Clearing and then flushing removes the saved progress from storage too, so the next game
    // starts fresh.
    Gdx.app.getPreferences("hamster").clear();
    Gdx.app.getPreferences("hamster").flush();
    return start();
  }

  /** Starts a game on whatever progress is saved, as a second start of the program would. */
  public static GameHarness start() {
    GameHarness h = new GameHarness();
    h.game = new Game(DesktopLauncher.UNIT_SCALE, h.store, new NoExitHandler());
    h.game.create();
    // There is no frame limit: this returns only once splash becomes null. The sleep lets real
    // time pass between frames.
    while (h.game.splash != null) {
      h.game.render();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    return h;
  }

  public void frames(int n) {
    for (int i = 0; i < n; i++) game.render();
  }

  /** Holds a key for two frames, then releases it for two. */
  public void press(KeyState key) {
    HeadlessGdx.input.put("key:" + key.keyCode, true);
    // Two frames each way let one render see the press and a later one see the release.
    frames(2);
    HeadlessGdx.input.put("key:" + key.keyCode, false);
    frames(2);
  }

  /** Touches the screen at a point given in the menus' world units, centre (0, 0), y up. */
  public void touchDown(float x, float y) {
    float unit = DesktopLauncher.UNIT_SCALE;
    // Converts world units to pixels, with screen y growing downward: (0, -1) becomes (240, 400 +
    // UNIT_SCALE), rounded.
    HeadlessGdx.input.put("x:0", Math.round(WIDTH / 2f + x * unit));
    HeadlessGdx.input.put("y:0", Math.round(HEIGHT / 2f - y * unit));
    HeadlessGdx.input.put("touched:0", true);
  }

  public void touchUp() {
    HeadlessGdx.input.put("touched:0", false);
  }

  /** Presses and releases at a point, two frames each. */
  public void tap(float x, float y) {
    touchDown(x, y);
    frames(2);
    touchUp();
    frames(2);
  }
}
