/*
 * Lists the causes ScoreTracker can record for its latest rank drop.
 */
package com.telvonix.hamster.play;

/**
 * Why ScoreTracker last lowered the rank. BONUS (an ability was used) never lowers it.
 */
public enum RankReason {
  JEWEL_BREAK, BONUS, JEWEL_LEFT, PILL, TIME
}
