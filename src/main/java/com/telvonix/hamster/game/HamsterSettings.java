package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;

/**
 * Input and tuning values read by Hamster each tick. isNewPress is true for one tick only if
 * wasPressed is updated every tick.
 */
public class HamsterSettings {

  public final Vector2 spawnPoint = new Vector2();
  public final Vector2 aimPoint = new Vector2();
  public final Vector2 moveInput = new Vector2();

  public float waterDrag;
  public float shieldDrain;
  public float shieldMax;
  /** shieldMax under the name render and the sounds read; written together with it. */
  public float maxShield;
  public float healthMax;
  public boolean jumping;
  public AiMode pickup;
  public boolean pressed;
  public boolean wasPressed;
  public boolean isNewPress() {
    return pressed && !wasPressed;
  }
  public float jetPower;
  public float speedMult;
  public float jetConsume;
  public boolean canClimb; 
  public int lives;
  public boolean hasSprite;
  public float spriteYOffset;
  public boolean bombForce;
  public float targetAngle;
  public float teleportRange;
  /** The hamster's body, which the flow moves with the board. */
  public com.telvonix.physics.Body2 body;
  public int maxParts = 1500;
  public float minHoldTime = 0.25f;

  // The names play's InputController writes. The vectors are the same objects as above; the other
  // values reach the fields above through copyPlayNames, which runs before each step.
  public final Vector2 pointerPos = aimPoint;
  public final Vector2 pointerStart = spawnPoint;
  public final Vector2 steer = moveInput;
  public boolean firing;
  public boolean altFiring;
  public AiMode ability;
  public boolean jet;
  public float corkPower;
  public float spin;
  public float rotationOffset;
  public boolean spinEnabled;
  public boolean inputMode;
  public float speedFactor;
  /** Set by play but read by nothing. */
  public float maxSpeed;
  // The upgrade values, read once per battle: speed is the breath (lung) time, turnRate the
  // antidote, grip the teleport range, jumpPower the cork strength and weight the remote bomb.
  public float speed;
  public float turnRate;
  public float grip;
  public float jumpPower;
  public boolean weight;

  public void copyPlayNames() {
    pressed = firing;
    wasPressed = altFiring;
    pickup = ability;
    jumping = jet;
    jetPower = corkPower;
    targetAngle = spin;
    spriteYOffset = rotationOffset;
    hasSprite = spinEnabled;
    canClimb = inputMode;
    speedMult = speedFactor;
    shieldMax = speed;
    maxShield = shieldMax;
    healthMax = turnRate;
    // The teleport track counts triangles; neighbouring triangles' centres are DOUBLE_THIRD apart.
    teleportRange = grip * com.telvonix.hamster.board.cell.Edge.DOUBLE_THIRD;
    shieldDrain = jumpPower;
    bombForce = weight;
  }
}
