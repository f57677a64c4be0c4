/*
 * A listener for what happens to the hamster and its bombs, blobs and corks in the simulation.
 * Each method reports one event with the numbers that describe it, such as a speed change, an
 * angle change or a poison amount.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;

/**
 * Hears what happens in a PhysicsWorld. All calls come from PhysicsWorld.step, once per event.
 */
public interface HamsterEvents {

  void onBlobReached(Blob blob);

  /**
   * The hamster leaves its place: beamed off the board when it dies (death true), or teleported
   * (death false). pos is where it goes.
   */
  void onExit(Vector2 pos, boolean death);

  void onGoal();

  void onBlobBurst();

  /**
   * A bomb explodes at pos; inWater tells whether it was under liquid.
   */
  void onExplosion(Vector2 pos, boolean inWater);

  void onRoll(float speedChange, boolean bigBoulder);

  void onPartReleased(boolean water, float speed);

  void onCork();

  void onJetStart();

  void onScubaAir();

  void onBomb();

  void onFacingChanged(boolean closed);

  void onRotate(float angleChange);

  void onPoison(float poison);

  void onBombRoll(float speedChange);
}
