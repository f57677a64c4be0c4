/*
 * Starts one headless libGDX application per JVM and replaces Gdx.input with a proxy that answers
 * from a shared map. Tests set keys, touches and pointer positions simply by writing entries into
 * that map. init must run first, and fakeInput calls it itself.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Starts one headless libGDX application for the tests, and fakes its input. */
public final class HeadlessGdx {
  /** Answers of the fake input: "key:N", "touched:P", "x:P", "y:P". */
  public static final Map<String, Object> input = new HashMap<>();

  private HeadlessGdx() {
  }

  public static void init() {
    // Only one application is ever started: any non-null Gdx.app, including a wrapping proxy,
    // makes this return at once.
    if (Gdx.app != null) return;
    HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    config.updatesPerSecond = -1;
    // Preferences live in target/prefs, not in the player's ~/.prefs; the headless backend reads the
    // directory relative to the home folder.
    Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
    // relativize turns the absolute target/prefs into a path from the home folder, which the
    // backend resolves back to that same folder.
    config.preferencesDirectory = home.relativize(Paths.get("target", "prefs").toAbsolutePath()).toString();
    new HeadlessApplication(new ApplicationAdapter() {
    }, config);
  }

  /** Replaces Gdx.input with one that answers from {@link #input}. */
  public static void fakeInput() {
    init();
    // Clears entries left by an earlier test, so every key starts up and no pointer starts
    // touched.
    input.clear();
    Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            // A missing entry reads as key up, not touched, or position 0.
            case "isKeyPressed": return input.getOrDefault("key:" + args[0], false);
            case "isTouched": return input.getOrDefault("touched:" + args[0], false);
            case "getX": return input.getOrDefault("x:" + args[0], 0);
            case "getY": return input.getOrDefault("y:" + args[0], 0);
            default:
              Class<?> r = method.getReturnType();
              if (r == boolean.class) return false;
              if (r == int.class) return 0;
              if (r == float.class) return 0f;
              if (r == long.class) return 0L;
              return null;
          }
        });
  }
}
