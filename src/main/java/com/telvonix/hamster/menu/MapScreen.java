/*
 * Runs the world map screen: a list of buttons, the WorldMap, and a ShopDialog for a chosen level.
 * While the dialog holds an item, draw and update pass false to every button, so the map's own
 * buttons go inactive. update checks the buttons in a fixed priority (back, then shop, then
 * real-money shop) and updates the map and dialog only when none of them fired. onShow calls
 * refresh, which sets the life label and decides whether the shop button pulses.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.KeyBindings;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.hud.TimeStrings;
import com.telvonix.hamster.gfx.TiledRegion;

import java.util.Iterator;

public class MapScreen implements Screen {
  public static final Color DEFAULT_COLOR = Color.SALMON;
  public static final Color ACTIVE_COLOR = new Color(-155499265);
  public final WorldMap worldMap;
  public final ShopDialog shopDialog;
  /**
   * Every button made by addButton or addSideButton is added here, so draw and update reach it
   * without further wiring.
   */
  public final Array<Marker> buttons = new Array<Marker>();
  public final Marker backButton;
  public final Marker shoppeButton;
  public final Marker realShoppeButton;
  public final Marker lifeButton;
  public final ScreenManager screens;

  public MapScreen(ScreenManager screens) {
    this.screens = screens;
    Vector2 size = this.screens.game.device.unitSize;
    float halfHeight = size.y / 2.0F;
    KeyBindings bindings = this.screens.game.device.keys;
    // Each button is inset by its own radius from the screen edges: back sits 0.22 in from the
    // left and bottom, and the top row sits 0.3 below the top at x -0.6, 0 and 0.6. With a half
    // height of 1 the top row centres at y 0.7.
    this.backButton = this.addButton("bBack", 0.22F, -size.x / 2.0F + 0.22F, -halfHeight + 0.22F, bindings.keyEscape);
    this.shoppeButton = this.addButton("bShoppe", 0.3F, -0.6F, halfHeight - 0.3F, bindings.keyS);
    this.lifeButton = this.addSideButton("iLife", 0.3F, 0.0F, halfHeight - 0.3F);
    this.realShoppeButton = this.addButton("bRealShoppe", 0.3F, 0.6F, halfHeight - 0.3F, bindings.keyP);
    // ShopDialog's constructor reads parent.screens, so screens must already be assigned when it
    // runs.
    this.worldMap = new WorldMap(this);
    this.shopDialog = new ShopDialog(this);
  }

  public Marker addButton(String name, float radius, float centerX, float centerY, KeyState key) {
    TiledRegion image = this.screens.game.imageLoader.getRegion("ui/gloMap/" + name);
    Vector2 pos = new Vector2(centerX, centerY);
    Marker button = new Marker(this.screens.game.device, pos, null, radius, image, null, null, false, key, this.screens.game.sound);
    this.buttons.add(button);
    return button;
  }

  /**
   * Passes the region in a different Marker argument slot than addButton does, with no key
   * binding, and marks the button non-interactive. The life counter uses it so it can carry a
   * label.
   */
  public Marker addSideButton(String name, float radius, float centerX, float centerY) {
    TiledRegion image = this.screens.game.imageLoader.getRegion("ui/gloMap/" + name);
    Vector2 pos = new Vector2(centerX, centerY);
    Marker button = new Marker(this.screens.game.device, pos, null, radius, null, null, image, false, null, this.screens.game.sound);
    button.interactive = false;
    this.buttons.add(button);
    return button;
  }

  @Override
  public void draw() {
    this.worldMap.draw();
    // Buttons are drawn active only while no level dialog is open. The dialog is drawn last, so it
    // lies over the map and buttons.
    boolean active = !this.shopDialog.hasItem();
    Iterator it = this.buttons.iterator();

    while(it.hasNext()) {
      Marker button = (Marker)it.next();
      this.screens.drawMarker(button, active);
    }

    // The label text comes from updateLifeLabel, so refresh must run for it to change.
    this.screens.drawLabel(this.lifeButton, this.screens.game.fonts.lifeFont);
    this.shopDialog.draw();
  }

  @Override
  public void onHide() {
  }

  @Override
  public boolean isModal() {
    return true;
  }

  public void refresh() {
    this.updateLifeLabel();
    this.updateShoppeGlow();
  }

  public void updateLifeLabel() {
    this.lifeButton.label = TimeStrings.numberText(this.screens.game.profile.lifeCounter.level);
  }

  /**
   * The pulse timer becomes 0.1 if any shop item has an interactive buy or upgrade button after
   * refreshText, and 0 otherwise; the scan stops at the first hit. A zero timer is never advanced
   * by updateShoppeFade.
   */
  private void updateShoppeGlow() {
    this.screens.shopScreen.refreshText();
    boolean active = false;
    Iterator it = this.screens.shopScreen.items.iterator();

    while(it.hasNext()) {
      ShopItem si = (ShopItem)it.next();
      if(si.buyButton != null && si.buyButton.interactive || si.upgButton != null && si.upgButton.interactive) {
        active = true;
        break;
      }
    }

    this.shoppeButton.pulseTimer = active?0.1F:0.0F;
  }

  @Override
  public void update(Vector2 pointer, Vector2 touchStart) {
    boolean active = !this.shopDialog.hasItem();
    Iterator it = this.buttons.iterator();

    while(it.hasNext()) {
      Marker button = (Marker)it.next();
      button.update(pointer, touchStart, active);
    }

    // Back switches to the menu and skips everything else this frame, including the fade step.
    if(this.backButton.triggered) {
      this.screens.setScreen(this.screens.menuScreen);
    } else {
      this.updateShoppeFade();
      if(this.shoppeButton.triggered) {
        this.openShoppe(false);
      } else if(this.realShoppeButton.triggered) {
        this.openShoppe(true);
      } else {
        this.worldMap.update(pointer, touchStart);
        this.shopDialog.update(pointer, touchStart);
        // Play loads the dialog's level. Clearing item closes the dialog, so the map buttons
        // become active again.
        if(this.shopDialog.playButton.triggered) {
          this.screens.loadLevel(this.shopDialog.item);
          this.shopDialog.item = null;
        } else {
          if(this.shopDialog.shoppeButton.triggered) {
            this.openShoppe(false);
          }

          if(this.shopDialog.realShoppeButton.triggered) {
            this.openShoppe(true);
          }
        }

      }
    }
  }

  private void updateShoppeFade() {
    // Grows a positive timer by 0.025 on each update until the plain shop has been seen; starting
    // from 0.1, four updates give 0.2. Once shopSeen is set the timer keeps whatever value it has.
    if(!this.screens.game.profile.shopSeen && !(this.shoppeButton.pulseTimer <= 0.0F)) {
      this.shoppeButton.pulseTimer = this.shoppeButton.pulseTimer + 0.025000002F;
    }

  }

  public void openShoppe(boolean real) {
    // The shop is told its mode before it becomes the current screen. Only the plain shop counts
    // as seen, which stops the pulse fade.
    this.screens.shopScreen.setActive(real);
    this.screens.setScreen(this.screens.shopScreen);
    if(!real) {
      this.screens.game.profile.shopSeen = true;
    }

  }

  @Override
  public void onShow() {
    refresh();
  }
}
