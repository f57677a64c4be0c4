/*
 * Builds one selectable line in the language list and keeps it in step with the list's scroll. The
 * constructor fixes each part's x and a base y from the row index. Each update adds the owner's
 * scroll to that base, moves the apply button, icon, name and optional stripe there, then acts on
 * a triggered button. A triggered row either switches the game language and returns to the title
 * screen or, for the contrib entry, opens a web page instead.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.sound.SoundManager;

public class LangRow {
  private final LangList owner;
  public final String code;
  private final float rowY;
  public final Marker button;
  private final Vector2 iconPos;
  private final Vector2 namePos;
  private final TiledRegion icon;
  private final TiledRegion nameText;
  private final Vector2 stripePos;

  public LangRow(LangList owner, int i, String code) {
    DeviceInfo device = owner.screen.game.device;
    Vector2 unitSize = device.unitSize;
    SoundManager sound = owner.screen.game.sound;
    this.owner = owner;
    this.code = code;
    // Rows sit 0.58 apart going down from y 0, so index 3 gets a base y of -1.74 before scroll is
    // added.
    rowY = -i * 0.145f * 4;
    button = new Marker(device, new Vector2(unitSize.x / 2 - 0.22f, rowY), null, 0.22f, owner.applyBg, null, null, false, device.keys.langKey , sound);
    iconPos = new Vector2(-unitSize.x / 2 + 0.05f + 0.22f, rowY);
    // The name sits 0.642 right of the icon centre: the icon's 0.22 radius, a 0.05 gap and 0.372.
    namePos = new Vector2(iconPos.x + 0.22f + 0.05f + 0.372f, rowY);
    icon = owner.screen.game.imageLoader.getRegion("ui/langList/" + code + "Icon");
    nameText = owner.screen.game.imageLoader.getRegion("ui/langList/" + code + "Name");
    // every other row gets a background stripe
    stripePos = (i & 1) == 0 ? new Vector2(0, rowY) : null;
  }

  public void update(Vector2 pointer, Vector2 touchStart, boolean belowTopBar) {
    // Positions are rebuilt from the fixed base y on every call, so scroll never builds up in the
    // row's own fields.
    float y = owner.scroll + rowY;
    button.pointA.y = y;
    button.update(pointer, touchStart, belowTopBar);
    iconPos.y = y;
    namePos.y = y;
    if (stripePos != null) stripePos.y = y;
    applySelection();
  }

  private void applySelection() {
    if (!button.triggered) return;
    if (isContrib()) {
      com.badlogic.gdx.Gdx.net.openURI("http://game.example/contrib.html");
    } else {
      owner.screen.game.texts.setLanguage(code);
      owner.screen.setScreen(owner.screen.menuScreen);
    }
  }

  public void draw() {
    if (stripePos != null) {
      owner.screen.setTint(ShopItem.shadowColor);
      owner.screen.drawRegion(owner.rowBg, stripePos, 0.58f, 0);
      // Restores Color.WHITE so the stripe tint does not carry into later draws.
      owner.screen.setTint(Color.WHITE);
    }
    owner.screen.drawMarker(button, true);
    owner.screen.drawRegion(icon, iconPos, 0.44f, 0);
    owner.screen.drawRegion(nameText, namePos, 0.372f, 0);
  }

  public boolean isContrib() {
    return "contrib".equals(code);
  }

  public void dispose() {

  }
}
