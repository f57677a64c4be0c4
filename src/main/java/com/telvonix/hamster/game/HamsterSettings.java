package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;

/**
 * Input and tuning values read by Hamster each tick. isNewPress is true for one tick only if
 * wasPressed is updated every tick.
 */
public class HamsterSettings {

  public final Vector2 pointerStart = new Vector2();
  public final Vector2 pointerPos = new Vector2();
  public final Vector2 moveInput = new Vector2();

  public float waterDrag;
  public float corkStrength;
  public float maxBreath;
  public float healthMax;
  public boolean jet;
  public AiMode ability;
  public boolean pressed;
  public boolean wasPressed;
  public boolean isNewPress() {
    return pressed && !wasPressed;
  }
  public float scubaAirToAdd;
  public float speedMult;
  public float jetConsume;
  public boolean canClimb; 
  public int lives;
  public boolean rollWithBoard;
  public float rotationOffset;
  public boolean remoteBomb;
  public float targetAngle;
  public float teleportRange;
  public int maxParts = 1500;
  public float minHoldTime = 0.25f;

  /** Set by play but read by nothing. */
  public float maxSpeed;
  // The teleport upgrade, read once per battle, in triangles.
  public float teleportTriangles;

  public void updateTeleportRange() {
    // The teleport track counts triangles; neighbouring triangles' centres are DOUBLE_THIRD apart.
    teleportRange = teleportTriangles * com.telvonix.hamster.board.cell.Edge.DOUBLE_THIRD;
  }
}
