/*
 * Constants only; their declaration order also fixes their ordinal values.
 */
package com.telvonix.hamster.game;

/**
 * What the hamster does to a target: the abilities the player picks, and the doors and remote
 * bombs it can trigger.
 */
public enum AiMode {
  DOOR, CORK, S_BOMB, TELE, BOMB, REMOTE
}
