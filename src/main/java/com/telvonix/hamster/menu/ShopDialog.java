/*
 * Shows a level's details over the map. setItem opens the dialog by storing a Cell, building a
 * title, marking which parameter slots apply and choosing a star count; clearing item closes it.
 * update runs even while the dialog is closed, passing active false to its buttons. It sets the
 * play, shop and real-money buttons from lives and money, and toggles between stars and slot icons
 * on a tap. draw renders only while an item is set, and MapScreen reads the triggered buttons
 * after update to start a level or open a shop.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.IconRow;
import com.telvonix.hamster.KeyBindings;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.PointerState;
import com.telvonix.hamster.fluid.sim.gen.GenParam;
import com.telvonix.hamster.fluid.sim.gen.GenParams;
import com.telvonix.hamster.render.LightRenderer;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.util.MathUtil;

import java.util.Iterator;

public class ShopDialog {
  public final MapScreen parent;
  public final TiledRegion backgroundTexture;
  public final Marker playButton;
  public final Marker adButton;
  public final Marker shoppeButton;
  public final Marker realShoppeButton;
  public final Marker cancelButton;
  public final Array slots;
  public final IconRow starEffect;
  public Cell item;
  public String title;
  /**
   * Seconds value last formatted into energyText; the text is rebuilt only when the timer reports
   * a different value.
   */
  public int lastSecondsLeft;
  public String energyText;
  public boolean showStars;
  /**
   * Set on each press and read on the matching release, so a tap must start inside the icon band,
   * with the dialog open, to toggle the view.
   */
  private boolean iconsPressed;

  public ShopDialog(MapScreen parent) {
    this.parent = parent;
    this.backgroundTexture = this.parent.screens.game.imageLoader.getRegion("ui/bg/dlgBg");
    KeyBindings bindings = this.parent.screens.game.device.keys;
    this.playButton = this.addButton("bDlgPlay", 0.0F, -0.529F, bindings.keySpace, 0.3F);
    this.adButton = this.addButton("bDlgAd", -0.3F, -0.529F, bindings.keyA, 0.3F);
    this.adButton.enabled = false;
    this.shoppeButton = this.addButton("bDlgShoppe", -0.6F, 0.0F, bindings.keyS, 0.22F);
    this.realShoppeButton = this.addButton("bDlgRealShoppe", 0.6F, 0.0F, bindings.keyP, 0.22F);
    Vector2 pos = new Vector2(0.974F, 0.0F);
    MathUtil.rotate(pos, 60.0F);
    this.cancelButton = this.addButton("bDlgCancel", pos.x, pos.y, bindings.keyEscape, 0.16F);
    this.slots = new Array();
    // Whole-number positions use right true and half steps use right false, so neighbouring slots
    // alternate rows in a zigzag. The index runs from -2 to 2, which gives x from -0.52 to 0.52.
    this.addSlot(GenParams.liquidParam, true, 0.0F, "hexFull", "hex", LightRenderer.LIQUID_COLOR);
    this.addSlot(GenParams.flowSpeedParam, false, -0.5F, "dropFull", "drop", LightRenderer.LIQUID_COLOR);
    this.addSlot(GenParams.convectionParam, false, 0.5F, "dropsFull", "drops", LightRenderer.LIQUID_COLOR);
    this.addSlot(GenParams.doorParam, true, -1.0F, "hexFull", "hexWeird", MapScreen.DEFAULT_COLOR);
    this.addSlot(GenParams.boulderModeParam, false, -1.5F, "circleFull", "circle", MapScreen.DEFAULT_COLOR);
    this.addSlot(GenParams.sizeParam, true, -2.0F, "hexFull", "hexBig", MapScreen.DEFAULT_COLOR);
    this.addSlot(GenParams.poisonCellParam, true, 1.0F, "triFull", "tri", LightRenderer.POISON_COLOR);
    this.addSlot(GenParams.convPoisonParam, false, 1.5F, "dropFull", "drop", LightRenderer.POISON_COLOR);
    this.addSlot(GenParams.poisonPercParam, true, 2.0F, "hexFull", "hex", LightRenderer.POISON_COLOR);
    this.starEffect = new IconRow(parent.screens.game, "ui/gloMap/dlg/star", Vector2.Zero, 0.2F, false, false, 3, -10.0F);
  }

  public Marker addButton(String name, float x, float y, KeyState key, float radius) {
    TiledRegion image = this.parent.screens.game.imageLoader.getRegion("ui/gloMap/dlg/" + name);
    Vector2 pos = new Vector2(x, y);
    return new Marker(this.parent.screens.game.device, pos, null, radius, image, null, null, false, key, this.parent.screens.game.sound);
  }

  private void addSlot(GenParam param, boolean right, float posIndex, String fullRegionName, String emptyRegionName, Color col) {
    float dbSize = 0.13F;
    // x moves 0.26 per index step, so -1.5 gives -0.39. y is SIN_60 times 0.13, scaled by
    // signOf(right), so the flag picks one of two rows.
    float shiftY = MathUtil.SIN_60 * dbSize * MathUtil.signOf(right);
    TiledRegion fullTexture = this.parent.screens.game.imageLoader.getRegion("ui/gloMap/dlg/icons/" + fullRegionName);
    TiledRegion emptyTexture = this.parent.screens.game.imageLoader.getRegion("ui/gloMap/dlg/icons/" + emptyRegionName);
    Vector2 pos = new Vector2(2.0F * (posIndex * dbSize), shiftY);
    DialogSlot slot = new DialogSlot(this, param, pos, fullTexture, emptyTexture, col);
    this.slots.add(slot);
  }

  /**
   * Controls react only while a level is selected. playable is true for items with negative x or
   * when lives remain.
   */
  public void update(Vector2 pointer, Vector2 touchStart) {
    boolean active = this.hasItem();
    PlayerProfile p = this.parent.screens.game.profile;
    // The null check on item is needed because update also runs while the dialog is closed.
    boolean playable = this.item != null && this.item.isTutorial() || p.lifeCounter.level > 0;
    this.cancelButton.update(pointer, touchStart, active);
    this.adButton.update(pointer, touchStart, active);
    if(this.adButton.triggered) {
    }

    // Play responds only when playable holds. The plain shop shows only when it doesn't, and can be
    // pressed only if money covers a life's price. The real-money button shows exactly when the
    // plain one is shown but cannot be pressed.
    this.playButton.interactive = playable;
    this.playButton.update(pointer, touchStart, active);
    this.shoppeButton.enabled = !playable;
    this.shoppeButton.interactive = p.moneyC >= p.lifeCounter.price;
    this.shoppeButton.update(pointer, touchStart, active);
    this.realShoppeButton.enabled = this.shoppeButton.enabled && !this.shoppeButton.interactive;
    this.realShoppeButton.update(pointer, touchStart, active);
    PointerState ps = this.parent.screens.game.device.firstPointer;
    if(ps.justPressed()) {
      // Decided at press time: the dialog must be open and |pointer.y| below 0.26.
      this.iconsPressed = active && MathUtil.abs(pointer.y) < 0.26F;
    }

    // Toggling needs a non-zero star index, so after setItem with zero stars showStars stays false
    // and the slot icons remain.
    if(this.iconsPressed && ps.justReleased() && this.starEffect.index > 0) {
      this.showStars = !this.showStars;
      this.parent.screens.game.sound.playBtnPressed();
    }

    // Cancel closes the dialog, and the countdown is not refreshed on that frame.
    if(this.cancelButton.triggered) {
      this.item = null;
    } else {
      if(!playable) {
        // Formatted only while not playable, the only case in which draw shows energyText. The
        // cache avoids formatting the same seconds on every frame.
        int secondsLeft = this.parent.screens.game.lifeTimer.remaining;
        if(this.lastSecondsLeft != secondsLeft) {
          this.lastSecondsLeft = secondsLeft;
          this.energyText = MathUtil.formatTime(this.lastSecondsLeft);
        }
      }

    }
  }

  public void draw() {
    if(this.hasItem()) {
      Game game = this.parent.screens.game;
      // hasItem guarantees item is non-null here, so the check differs from the one in update.
      boolean playable = this.item.isTutorial() || game.profile.lifeCounter.level > 0;
      this.parent.screens.drawRegion(this.backgroundTexture, Vector2.Zero, 2.3F, 0.0F);
      this.parent.screens.drawMarker(this.cancelButton, true);
      this.parent.screens.drawMarker(this.adButton, true);
      this.parent.screens.drawMarker(this.playButton, true);
      this.parent.screens.drawMarker(this.shoppeButton, true);
      this.parent.screens.drawMarker(this.realShoppeButton, true);
      // When playable, this shows stars or slot icons depending on showStars. Otherwise it shows
      // the no-lives title and a countdown over the play button.
      if(playable) {
        if(this.showStars) {
          this.parent.screens.drawRow(this.starEffect);
        } else {
          Iterator it = this.slots.iterator();

          while(it.hasNext()) {
            DialogSlot slot = (DialogSlot)it.next();
            slot.draw();
          }
        }
      }

      // The title and the no-lives warning share one spot, y 0.483 with width 2.3, the same size
      // the background is drawn at.
      if(playable) {
        com.badlogic.gdx.graphics.g2d.BitmapFont font = this.item.isTutorial()?game.fonts.tutorialFont:game.fonts.levelFont;
        this.parent.screens.drawText(font, this.title, 0.0F, 0.48299998F, 2.3F, 1, null);
      } else {
        this.parent.screens.drawText(game.fonts.warningFont, game.texts.noLivesTitle, 0.0F, 0.48299998F, 2.3F, 1, null);
        // The countdown is placed at the play button's pointA with a width of four radii, which is
        // 1.2 for its 0.3 radius.
        this.parent.screens.drawText(game.fonts.timerFont, this.energyText, this.playButton.pointA.x, this.playButton.pointA.y, 4.0F * this.playButton.radius, 1, null);
      }

    }
  }

  /**
   * Opens the dialog for item and sets everything draw reads: title, slot availability, star index
   * and showStars.
   */
  public void setItem(Cell item, Slot slot) {
    Game game = this.parent.screens.game;
    this.item = item;
    // Tile style values decide the slots. A slot is available only on a non-tutorial level whose
    // value for its GenParam is above 0, and a missing key counts as 0.
    ObjectFloatMap params = this.parent.worldMap.buildTileStyle(this.item);
    this.title = game.texts.tutorialTitle;
    if(!this.item.isTutorial()) {
      int wIndex = WorldMap.tileToIndex(this.item);
      int slotIndex = WorldMap.tileToSlot(this.item);
      // For index 3 and slot 2 the title is levelTitle followed by " 3-2".
      this.title = game.texts.levelTitle + " " + wIndex + "-" + slotIndex;
    }

    Iterator it = this.slots.iterator();

    while(it.hasNext()) {
      DialogSlot s = (DialogSlot)it.next();
      float v = params.get(s.type, 0.0F);
      s.available = !this.item.isTutorial() && v > 0.0F;
    }

    int stars;
    // The tutorial shows 3 stars once finished and 0 before that. Other levels read their stored
    // count, which is 0 if the level was never finished.
    if(this.item.isTutorial()) {
      if(game.profile.tutFinished) {
        stars = 3;
      } else {
        stars = 0;
      }
    } else {
      stars = game.profile.finishedLevels.get(this.item, 0);
    }

    this.starEffect.setIndex(stars);
    // Levels with stars open on the star view; others open on the slot icons.
    this.showStars = stars > 0;
  }

  /**
   * MapScreen uses this to make its own buttons inactive while the dialog is open.
   */
  public boolean hasItem() {
    return this.item != null;
  }
}
