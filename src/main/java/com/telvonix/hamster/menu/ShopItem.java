/*
 * Builds and runs one shop row: a buyable item, a tier track, or a jewel pack, each with its own
 * button at the row's right end. The row reads the owning ShopScreen's sprites, fonts and scroll
 * position, and the shared profile balance. ShopScreen.refreshText calls refresh on every row
 * after any purchase, so each row's labels and enabled state follow the new balance. Each frame,
 * update moves the buttons to the scrolled row height and then acts on triggered presses. draw and
 * drawLabels are separate, so the screen can draw all backgrounds before any text.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Texts;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.save.TierTrack;
import com.telvonix.hamster.save.Upgrade;
import com.telvonix.hamster.sound.SoundManager;

public class ShopItem {
    public static final Color shadowColor = new Color(0, 0, 0, 0.2f);
    private final Upgrade itemType;
    private final TierTrack upgrade;
    public final Marker buyButton;
    public final Marker upgButton;
    final int amount;
    final String sku;
    private final ShopScreen screen;
    private final String nameKey;
    private final float yOffset;
    private final Marker purchaseButton;
    private final Vector2 namePos;
    private final TiledRegion icon;
    private final float textWidth;
    private final float textX;
    private final Vector2 decorPos;
    public String ownedText;
    public String countText;

    public ShopItem(ShopScreen screen, int ind, String nameKey, String iconName, Upgrade itemType, TierTrack upgrade,
                    int amount, String sku) {
        this.nameKey = nameKey;
        this.itemType = itemType;
        this.upgrade = upgrade;
        this.screen = screen;
        DeviceInfo di = screen.screen.game.device;
        Vector2 s = di.unitSize;
        // Rows are 0.58 apart (two 0.29 half-rows) and grow downward: ind 3 gives -1.74 before
        // scrolling.
        yOffset = -ind * 0.29f * 2;
        SoundManager sm = screen.screen.game.sound;
        // Buttons have radius 0.22. The right slot is centred one radius in from the edge, and the
        // buy slot sits one diameter (0.44) further left, so buy and upgrade can share a row.
        float upXOffset = s.x / 2 - (0.22f * 3);
        float rightXOffset = s.x / 2 - 0.22f;
        if (itemType != null) {
            // With no track, the buy button takes the right slot itself.
            float xOffset = (upgrade == null ? rightXOffset : upXOffset);
            Vector2 buyPos = new Vector2(xOffset, yOffset);
            buyButton = new Marker(di, buyPos, null, 0.22f, screen.buyBg, null,
                    null, false, di.keys.keyB, sm);
        } else {
            buyButton = null;
        }
        if (upgrade != null) {
            Vector2 upgPos = new Vector2(rightXOffset, yOffset);
            upgButton = new Marker(di, upgPos, null, 0.22f, screen.upgBg,
                    screen.unlockBg, null, false, di.keys.keyB, sm);
        } else {
            upgButton = null;
        }
        this.amount = amount;
        this.sku = sku;
        // Only jewel rows pass a positive amount. Their purchase button shares the right slot,
        // which item rows never use for it.
        if (this.amount > 0) {
            Vector2 purPos = new Vector2(rightXOffset, yOffset);
            purchaseButton = new Marker(di, purPos, null, 0.22f, screen.purBg, null,
                    null, false, di.keys.keyB, sm);
        } else {
            purchaseButton = null;
        }
        // Icon centre sits 0.27 in from the left edge.
        namePos = new Vector2(-s.x / 2 + 0.05f + 0.22f, yOffset);
        icon = screen.screen.game.imageLoader.getRegion("ui/shoppe/" + iconName);
        textWidth = s.x - 2 * 0.22f - 0.1f;
        // textX is the centre of a box starting right of the icon: edge + 0.05 + 0.44 + 0.05, plus
        // half of textWidth.
        textX = -s.x / 2 + 0.05f + 2 * 0.22f + 0.05f + textWidth / 2;
        // Only even rows get the shaded stripe, giving alternating row backgrounds.
        boolean decor = (ind & 1) == 0;
        decorPos = decor ? new Vector2(0, yOffset) : null;
    }

    public void refresh() {
        // Each upgrade level adds one '*'. A row that also sells units shows one star fewer, so
        // level 3 with a buy button gives two stars.
        countText = buttonLabel();
        if (upgrade != null) {
            int num = upgrade.level;
            if (itemType != null) {
                num--;
            }
            for (int i = 0; i < num; i++) {
                countText += "*";
            }
        }
        if (itemType != null) {
            // Jewel rows have no itemType and keep ownedText null, so drawLabels prints no second
            // line for them.
            ownedText = screen.screen.game.texts.bundle.format("shop.youHave", itemType.level);
        }
        updateBuyButton();
        updateUpgradeButton();
    }

    private String buttonLabel() {
        Texts lang = screen.screen.game.texts;
        if (purchaseButton != null) {
            return lang.bundle.format("realShop.buy", amount);
        }
        return lang.get(nameKey);
    }

    private void updateBuyButton() {
        if (buyButton == null) return;
        boolean online = screen.screen.game.billing.connection.isOnline();
        // Enabled only when online, the track is unlocked (or absent), level is below 9 and money
        // covers itemType.price, charged in tryBuyUnit.
        boolean upgraded = upgrade == null || upgrade.hasLevel();
        boolean atMax = 9 > itemType.level;
        boolean notEnoughMoney = itemType.price > screen.screen.game.profile.moneyC;
        boolean enabled = online && upgraded && atMax && !notEnoughMoney;
        buyButton.interactive = enabled;
        // The price shows with a '#' suffix and goes blank while offline.
        buyButton.label = online ? itemType.price + "#" : "";
    }

    private void updateUpgradeButton() {
        if (upgrade == null || upgButton == null) return;
        boolean online = screen.screen.game.billing.connection.isOnline();
        boolean upgradable = upgrade.canUpgrade();
        boolean enoughMoney = upgrade.nextCost <= screen.screen.game.profile.moneyC;
        boolean enabled = online && upgradable && enoughMoney;
        upgButton.interactive = enabled;
        upgButton.label = online && upgradable ? upgrade.nextCost + "#" : "";
        // selected marks a row that sells units but whose track has no level yet.
        upgButton.selected = itemType != null && !upgrade.hasLevel();
    }

    public void update(Vector2 mouseScr, Vector2 mouseWorld, boolean canDrag) {
        float scroll = screen.scrollPos;
        // scrollPos moves, so each button's pointA.y is reset before its update reads it.
        float decorY = yOffset + scroll;
        if (buyButton != null) {
            buyButton.pointA.y = decorY;
            buyButton.update(mouseScr, mouseWorld, canDrag);
        }
        if (upgButton != null) {
            upgButton.pointA.y = decorY;
            upgButton.update(mouseScr, mouseWorld, canDrag);
        }
        if (purchaseButton != null) {
            purchaseButton.pointA.y = decorY;
            // Jewel buttons go inert while a store purchase is in progress, so a second purchase
            // cannot start over it.
            purchaseButton.interactive = !screen.screen.game.billing.store.isPurchasing();
            purchaseButton.update(mouseScr, mouseWorld, canDrag);
        }
        namePos.y = decorY;
        if (decorPos != null) decorPos.y = decorY;
        // The try methods run after the button updates, so they read this frame's triggered flags.
        tryBuyUnit();
        tryUpgrade();
        tryPurchase();
    }

    private void tryBuyUnit() {
        Game g = screen.screen.game;
        if (buyButton == null || !buyButton.triggered) return;
        // The unlock and level checks are repeated here, on itemType.track, before money is taken.
        // A triggered press that fails any check does nothing.
        if ((itemType.track == null || itemType.track.hasLevel()) && 9 > itemType.level) {
            if (g.profile.moneyC >= itemType.price) {
                g.profile.moneyC -= itemType.price;
                itemType.level++;
                g.billing.history.record(itemType);
                // Refreshing the whole screen re-evaluates every row against the reduced balance,
                // not only this one.
                screen.refreshText();
                g.sound.playShopBonusBuy();
            }
        }
    }

    private void tryUpgrade() {
        Game g = screen.screen.game;
        if (upgButton == null || !upgButton.triggered || !upgrade.canUpgrade()) return;
        if (g.profile.moneyC >= upgrade.nextCost) {
            g.profile.moneyC -= upgrade.nextCost;
            upgrade.upgrade();
            g.billing.history.record(upgrade);
            screen.refreshText();
            g.sound.playShopSkillUpgrade();
        }
    }

    private void tryPurchase() {
        if (purchaseButton == null || !purchaseButton.triggered) return;
        // Only starts the store flow. Jewels are credited later, when ShopScreen.applyPurchase
        // takes the finished sku.
        screen.screen.game.billing.store.startPurchase(sku);
    }

    public void draw() {
        if (decorPos != null) {
            screen.screen.setTint(shadowColor);
            screen.screen.drawRegion(screen.rowBg, decorPos, 0.58f, 0);
            // The tint goes back to white so the buttons and icon below are not shaded.
            screen.screen.setTint(Color.WHITE);
        }
        if (buyButton != null) screen.screen.drawMarker(buyButton, true);
        if (upgButton != null) screen.screen.drawMarker(upgButton, true);
        if (purchaseButton != null) screen.screen.drawMarker(purchaseButton, true);
        screen.screen.drawRegion(icon, namePos, 0.44f, 0);
    }

    public void drawLabels() {
        BitmapFont font = screen.screen.game.fonts.textFont;
        BitmapFont valueFont = screen.screen.game.fonts.valueFont;
        BitmapFont ownedFont = screen.screen.game.fonts.ownedFont;
        if (buyButton != null) screen.screen.drawLabel(buyButton, font);
        if (upgButton != null) screen.screen.drawLabel(upgButton, font);
        // The name or pack label goes 0.11 above the row centre, and the owned count 0.11 below
        // it. Purchase buttons get no drawn label.
        screen.screen.drawText(valueFont, countText, textX, namePos.y + 0.11f, textWidth, 1, false);
        if (ownedText != null) {
            screen.screen.drawText(ownedFont, ownedText, textX, namePos.y - 0.11f, textWidth, 1, false);
        }
    }
}
