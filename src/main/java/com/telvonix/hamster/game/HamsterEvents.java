package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;

/**
 * Hears what happens in a PhysicsWorld. All calls come from PhysicsWorld.step, once per event.
 * The world calls the first group of methods; each passes its event on to the name the level's
 * listener (play's PlayListener) handles it under.
 */
public interface HamsterEvents {

  void onBlobReached(Blob blob);

  // The same events under the level's names.
  void onExit(Vector2 tele, boolean frontTele);

  void onGoal();

  void onBlobBurst();

  void onExplosion(Vector2 startPos, boolean inWater);

  void onRoll(float s, boolean landed);

  void onPartReleased(boolean broken, float dist);

  void onCork();

  void onJetStart();

  void onScubaAir();

  void onBomb();

  void onFacingChanged(boolean isDrowning);

  void onRotate(float jumpImpulse);

  void onPoison(float dt);

  void onBombRoll(float dt);
}
