/*
 * Implementations are updated repeatedly, report their corner and wall side, and are dropped once
 * isDone returns true.
 */
package com.telvonix.hamster.board.move;

import com.telvonix.hamster.board.cell.Corner;

/**
 * A thing fixed to one side of a wall: a converter, a door button or a sticky bomb.
 */
public interface Attachment {
  void update();

  /**
   * Board.tick removes an attachment once it is done.
   */
  boolean isDone();

  Corner getNode();

  /**
   * Which side of the wall it sits on.
   */
  boolean isForward();
}
