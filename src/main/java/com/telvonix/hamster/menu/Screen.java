/*
 * Defines one menu screen that ScreenManager switches between: hooks for becoming current and for
 * leaving, a per-frame update fed pointer positions, and a draw whose batch handling depends on
 * isModal.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.math.Vector2;

/**
 * One menu screen of the ScreenManager. onHide of the old screen always runs before onShow of the
 * new one; update and draw run once per frame while the screen is current.
 */
public interface Screen {
  void onShow();

  void onHide();

  /**
   * @param pointer the pointer's position in the menu camera's units
   * @param touchStart where the current touch began, in the same units
   */
  void update(Vector2 pointer, Vector2 touchStart);

  /**
   * True when draw runs between the shared batch's begin and end.
   */
  boolean isModal();

  void draw();
}
