package com.telvonix.hamster;

/**
 * The shop's name for the game's texts: Game.lang and Game.texts are one object.
 */
public class Localization extends Texts {
  public Localization(Game game) {
    super(game);
  }
}
