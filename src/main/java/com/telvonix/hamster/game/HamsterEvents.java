package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;

/**
 * Hears what happens in a PhysicsWorld. All calls come from PhysicsWorld.step, once per event.
 * The world calls the first group of methods; each passes its event on to the name the level's
 * listener (play's PlayListener) handles it under.
 */
public interface HamsterEvents {
  /**
   * The hamster leaves its place: beamed off the board when it dies (death true), or teleported
   * (death false). pos is where it goes.
   */
  default void onExit(Vector2 pos, boolean death) {
    onMove(pos, death);
  }

  default void onGoal() {
    onReset();
  }

  void onBlobReached(Blob blob);

  default void onBlobBurst() {
    onWater();
  }

  /**
   * A bomb explodes at pos; inWater tells whether it was under liquid.
   */
  default void onDrag(Vector2 pos, boolean inWater) {
    onStart(pos, inWater);
  }

  default void onRoll(float speedChange, boolean bigBoulder) {
    onImpact(speedChange, bigBoulder);
  }

  default void onPartReleased(boolean water, float speed) {
    onJet(water, speed);
  }

  default void onCork() {
    onDeath();
  }

  default void onJetStart() {
    onBonus();
  }

  default void onJetFuel() {
    onJewel();
  }

  default void onBomb() {
    onEnd();
  }

  default void onFacingChanged(boolean closed) {
    onSwim(closed);
  }

  default void onRotate(float angleChange) {
    onSettings(angleChange);
  }

  default void onImpact(float poison) {
    onFrame(poison);
  }

  default void onMove(float speedChange) {
    onTick(speedChange);
  }

  // The same events under the level's names.
  void onMove(Vector2 tele, boolean frontTele);

  void onReset();

  void onWater();

  void onStart(Vector2 startPos, boolean inWater);

  void onImpact(float s, boolean landed);

  void onJet(boolean broken, float dist);

  void onDeath();

  void onBonus();

  void onJewel();

  void onEnd();

  void onSwim(boolean isDrowning);

  void onSettings(float jumpImpulse);

  void onFrame(float dt);

  void onTick(float dt);
}
