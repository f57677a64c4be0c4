/*
 * Groups loaded sounds into one effect with volume, pitch, random pitch spread and cooldown; play
 * picks a random instance and starts the cooldown, which tick counts down by one physics step per
 * call.
 */
package com.telvonix.hamster.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;

public class SoundEffect {
  public final Array<Sound> instances;
  public final float cooldown;
  public final String name;
  public final float volume;
  public final float pitch;
  public final float pitchRange;
  public float timeLeft;

  public SoundEffect(String name, Array<Sound> instances, float volume, float pitch, float cooldown, float pitchRange) {
    this.name = name;
    this.instances = instances;
    this.cooldown = cooldown;
    this.volume = volume;
    this.pitch = pitch;
    this.pitchRange = pitchRange;
  }

  public void tick() {
    if (timeLeft > 0) timeLeft = MathUtil.max(0, timeLeft - PhysicsConsts.timeStep);
  }

  public void play(float volPercent, float addPitch) {
    // Calls during the cooldown are dropped, not queued.
    if (timeLeft > 0) return;
    if (instances.size == 0) return;

    float vol = volume * volPercent;
    if (vol <= 0) return;

    Sound sound = instances.random();
    float pitch = this.pitch + addPitch;
    // Base pitch 1, range 0.1 and addPitch 0 give a pitch between 0.9 and 1.1.
    if (pitchRange != 0) pitch += MathUtils.random(-pitchRange, pitchRange);
    sound.play(vol, pitch, 0f);

    if (cooldown > 0) {
      timeLeft = cooldown;
    }
  }
}
