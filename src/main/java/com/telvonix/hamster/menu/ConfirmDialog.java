/*
 * A quit confirmation on the title screen with a confirm button and a cancel button. show() makes
 * it visible. update() polls both buttons each frame, and render() draws only while shown. Confirm
 * ends the application and cancel hides the dialog again. The justShown flag makes the first
 * update after show() ignore button triggers, so the press that opened the dialog cannot also
 * confirm or cancel it.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.KeyBindings;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.gfx.TiledRegion;

public class ConfirmDialog {
  public final TitleScreen titleScreen;
  public boolean shown;
  private boolean justShown;
  public final Marker doneButton;
  public final Marker cancelButton;

  public ConfirmDialog(final TitleScreen titleScreen) {
    this.titleScreen = titleScreen;
    KeyBindings kb = titleScreen.screens.game.device.keys;
    // The two buttons sit mirrored at x = -0.3 and x = 0.3 on the same row, with Enter bound to
    // confirm and Escape bound to cancel.
    doneButton = createButton("bDone", -0.3f, -0.529f, kb.keyEnter, 0.3f);
    cancelButton = createButton("bBigCancel", 0.3f, -0.529f, kb.keyEscape, 0.3f);
  }

  public Marker createButton(String name, float x, float y, KeyState key, float radius) {
    TiledRegion region = titleScreen.screens.game.imageLoader.getRegion("ui/scene/dlg/" + name);
    Vector2 pos = new Vector2(x, y);
    return new Marker(titleScreen.screens.game.device, pos, null, radius, region, null, null, false, key, titleScreen.screens.game.sound);
  }

  public void update(Vector2 pointer, Vector2 touchStart) {
    // The dialog's shown state is passed into each button update, and the flag check comes after
    // the update so the button's state is still refreshed on the ignored frame.
    doneButton.update(pointer, touchStart, shown);
    if (!justShown && doneButton.triggered) com.badlogic.gdx.Gdx.app.exit();
    cancelButton.update(pointer, touchStart, shown);
    if (!justShown && cancelButton.triggered) shown = false;
    // Cleared only after both buttons have been checked, so both are ignored on the same first
    // frame.
    justShown = false;
  }

  public void render() {
    if (!shown) return;
    Game game = titleScreen.screens.game;
    // The background is the map screen's shop dialog texture, drawn at the origin at scale 2.3,
    // the same scale as the text below.
    titleScreen.screens.drawRegion(game.screens.mapScreen.shopDialog.backgroundTexture, Vector2.Zero, 2.3f, 0);
    titleScreen.screens.drawMarker(doneButton, true);
    titleScreen.screens.drawMarker(cancelButton, true);
    titleScreen.screens.drawText(game.fonts.main, game.texts.confirmText, 0, 0.48299998f, 2.3f, 1, null);
  }

  public void show() {
    shown = true;
    justShown = true;
  }

    public boolean isShown() {
        return shown;
    }
}
