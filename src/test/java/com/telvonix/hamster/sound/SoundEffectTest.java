package com.telvonix.hamster.sound;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import java.lang.reflect.Proxy;
import org.junit.Test;

public class SoundEffectTest {
  /**
   * An instance field; JUnit 4 builds a new test object for each test, so every count starts at 0.
   */
  private int plays;

  private Array<Sound> oneSound() {
    Sound s = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
        (proxy, method, args) -> {
          if (method.getName().equals("play")) plays++;
          // play returns a long sound id, so long methods get 0L; all others return null.
          return method.getReturnType() == long.class ? 0L : null;
        });
    return Array.with(s);
  }

  @Test
  public void cooldownBlocksUntilTicksRunItOut() {
    SoundEffect e = new SoundEffect("x", oneSound(), 1, 1, 0.1f, 0);
    e.play(1, 0);
    e.play(1, 0);
    assertEquals(1, plays);
    // Five ticks leave some of the 0.1 cooldown, while seven use it up and let the next play
    // through.
    for (int i = 0; i < 5; i++) e.tick();
    e.play(1, 0);
    assertEquals(1, plays);
    e.tick();
    e.tick();
    e.play(1, 0);
    assertEquals(2, plays);
  }

  @Test
  public void zeroCooldownNeverBlocks() {
    SoundEffect e = new SoundEffect("x", oneSound(), 1, 1, 0, 0.1f);
    e.play(1, 0);
    e.play(1, 0);
    assertEquals(2, plays);
  }

  @Test
  public void silentWithoutInstancesOrVolume() {
    new SoundEffect("x", oneSound(), 0, 1, 0, 0).play(1, 0);
    new SoundEffect("x", oneSound(), 1, 1, 0, 0).play(0, 0);
    SoundEffect none = new SoundEffect("x", new Array<>(), 1, 1, 1, 0);
    none.play(1, 0);
    assertEquals(0, plays);
    // Nothing was played, so no cooldown started and timeLeft stays 0.
    assertEquals(0, none.timeLeft, 0);
  }
}
