/*
 * Lays out level tiles as 32 strips, lets the player drag the map, and opens the shop dialog for a
 * tapped unlocked tile. It also works out from the saved profile which tiles are finished and
 * unlocked. The constructor builds the strips, restores the saved drag offset and ends with
 * updateTiles. Each update eases dragPos toward dragTarget and saves it. Tapping works in two
 * phases: the slot under a held pointer is remembered as pending, and it opens only when the
 * release lands on that same slot. getTile, getTileWidget and widgetIndex convert between strip
 * and cell indices and Cell coordinates, and buildTileStyle turns a Cell into generator
 * parameters.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectFloatMap.Entry;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.fluid.sim.gen.GenParam;
import com.telvonix.hamster.fluid.sim.gen.GenParams;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.util.MathUtil;

import java.util.Iterator;

public class WorldMap {
  public final Array<Strip> rows = new Array<Strip>();
  public final MapScreen owner;
  public final TiledRegion mapBg;
  public final TiledRegion dataIcon;
  public final TiledRegion dataFinished;
  public final TiledRegion dataStar;
  public final float tileSize;
  public final float rowStep;
  public final Vector2 dragPos = new Vector2();
  public final Marker tutorialButton;
  public final Marker toggleButton;
  public final KeyState firstLevelKey;
  public final Vector2 dragTarget = new Vector2();
  public final Vector2 dragMin = new Vector2();
  public final Vector2 dragMax = new Vector2();
  public final Vector2 bgPos = new Vector2();
  public Slot pending;
  public Slot hovered;
  public float animTime;
  public float hoverTime;
  public boolean unlockAll;


  public WorldMap(MapScreen owner) {
    this.owner = owner;
    this.mapBg = owner.screens.game.imageLoader.getRegion("ui/bg/mapBg");
    this.dataIcon = owner.screens.game.imageLoader.getRegion("ui/gloMap/data");
    this.dataFinished = owner.screens.game.imageLoader.getRegion("ui/gloMap/dataFinished");
    this.dataStar = owner.screens.game.imageLoader.getRegion("ui/gloMap/dataStar");
    this.tileSize = 0.3f;
    this.rowStep = tileSize * MathUtil.SIN_60;
    for (int i = 0; i < 32; i++) {
      // Strip lengths rise from 0 at strip 0 to 15 at strip 15, then fall from 15 at strip 16 to 0
      // at strip 31. Start offsets run -15 to 0, then 0 to 15.
      int rowLength = i < 16 ? i : 31 - i;
      int startOffset = i < 16 ? i-15 : i - 16;
      float offset = rowOffset(i);
      this.rows.add(new Strip(this, offset, i, rowLength, 2f / 30, (startOffset*1f) / 15));
    }
    float x = (-2.5f) * rowStep;
    float y = rows.get(rows.size - 1).y;
    Vector2 startPos = new Vector2(x, y);
    dragPos.set(owner.screens.game.profile.mapShift);
    // A NaN x in the saved shift makes the view start at the negated tutorial button position.
    if (Float.isNaN(dragPos.x)) dragPos.set(startPos).scl(-1);
    // Horizontal drag is limited to 15 row steps plus one tile either way. Vertical drag runs from
    // the last strip's negated y minus a tile up to one tile.
    dragMin.set(-rowStep * 15 - tileSize, -y - tileSize);
    dragMax.set(-dragMin.x, tileSize);
    MathUtil.clampVector(dragPos, dragMin, dragMax);
    dragTarget.set(dragPos);
    DeviceInfo device = owner.screens.game.device;
    TiledRegion tutRegion = owner.screens.game.imageLoader.getRegion("ui/gloMap/bTut");
    this.tutorialButton = new Marker(device, startPos, null, 0.22f, tutRegion, null, null, true, device.keys.keyT, owner.screens.game.sound);
    tutorialButton.placePoint(false, dragPos, 0);
    this.toggleButton = new Marker(device, new Vector2(x, 0), null, 0.22f, tutRegion, null, null, true, device.keys.toggleKey, owner.screens.game.sound);
    toggleButton.placePoint(false, dragPos, 0);
    toggleButton.highlighted = false;
    this.firstLevelKey = device.keys.keyEnter;
    // Must stay last: updateTiles writes tutorialButton fields.
    updateTiles();
  }

  public void update(Vector2 pointer, Vector2 touchStart) {
    DeviceInfo device = owner.screens.game.device;
    tutorialButton.update(pointer, touchStart, true);
    toggleButton.update(pointer, touchStart, true);
    animTime += 0.016666668f;
    // Input is only handled on frames with pointer activity or with one of the three keys active,
    // so on other frames pending and hovered keep their values.
    if (device.firstPointer.pressed || device.firstPointer.isDown || tutorialButton.key.isActive() || toggleButton.key.isActive() || firstLevelKey.isActive()) handleInput(pointer, touchStart);
    MathUtil.moveTowards(dragPos, dragTarget, 2f / 30);
    // Writing this back every frame lets the next WorldMap start at the same position.
    owner.screens.game.profile.mapShift.set(dragPos);
    tutorialButton.placePoint(false, dragPos, 0);
    toggleButton.placePoint(false, dragPos, 0);
    bgPos.set(0, rows.get(rows.size - 1).y + dragPos.y - tileSize * 0.75f);
  }

  public void handleInput(Vector2 pointer, Vector2 touchStart) {
    // The previous call's pending becomes hovered and is cleared. A slot opens only when the
    // pointer is released over the slot that was pending.
    hovered = pending;
    pending = null;
    // While the dialog is open or a screen button is selected, dragging and picking stop, but
    // pending is still cleared.
    if (isInputBlocked()) return;
    DeviceInfo device = owner.screens.game.device;
    if (device.firstPointer.isDown) {
      dragPos.add(device.firstPointer.motion);
      MathUtil.clampVector(dragPos, dragMin, dragMax);
      dragTarget.set(dragPos);
    }
    if (tutorialButton.triggered) {
      // The tutorial button opens the dialog with a Cell at (-1, 1) and no slot, and returns
      // before any tile is picked.
      Cell item = new Cell(-1, 1, false);
      owner.shopDialog.setItem(item, null);
      return;
    }
    if (toggleButton.triggered) {
      unlockAll = !unlockAll;
      updateTiles();
    }
    // A new press resets the timer. After 1.0 (60 updates) of holding, pickTile returns null
    // unless firstLevelKey is pressed.
    if (device.firstPointer.justPressed()) {
      hoverTime = 0;
    } else hoverTime += 0.016666668f;
    Slot slot = pickTile(pointer, touchStart);
    if (slot == null) return;
    // Locked slots are ignored completely: they are never made pending and never opened.
    if (!slot.unlocked) return;
    // while held, only remember the slot; it opens when it is still the same slot next time
    if (device.firstPointer.isDown || firstLevelKey.down) {
      pending = slot;
      return;
    }
    if (slot != hovered) return;
    owner.shopDialog.setItem(slot.item, slot);
    // The target is the negated slot position. Later updates ease dragPos toward it instead of
    // jumping there.
    dragTarget.set(slot.strip.startOffset + slot.xOffset, slot.strip.y).scl(-1);
    owner.screens.game.sound.playBtnPressed();
  }

  /**
   * Tutorial cells map to 0. Other cells map to x + y + 1, plus one more when difficult, so (2, 3)
   * gives 6 when normal and 7 when difficult.
   */
  public static int tileToIndex(Cell tile) {
    if (tile.isTutorial()) {
      return 0;
    } else {
      int index;
      int row = tile.x + tile.y;
      index = row + 1;
      if (tile.difficult) {
        ++index;
      }
      return index;
    }
  }

  /**
   * Difficult tiles get even numbers below the x + y = 15 diagonal and odd numbers above it;
   * normal tiles do the reverse around x + y = 16. For (3, 4), normal gives 9 and difficult gives
   * 10. For (10, 8), normal gives (16 - 10) * 2 = 12.
   */
  public static int tileToSlot(Cell tile) {
    int row = tile.x;
    int xOffset = tile.y;
    if (tile.difficult) {
      if (row + xOffset < 15) {
        return (xOffset + 1) * 2;
      } else {
        return (16 - row) * 2 - 1;
      }
    }
    if (row + xOffset < 16) {
      return xOffset * 2 + 1;
    } else {
      return (16 - row) * 2;
    }
  }

  public boolean isInputBlocked() {
    if (owner.shopDialog.hasItem()) return true;
    for (Marker btn : owner.buttons) {
      if (btn.selected) return true;
    }
    return false;
  }

  public Slot pickTile(Vector2 pointer, Vector2 touchStart) {
    Slot slot;
    if (firstLevelKey.isActive()) {
      // firstLevelKey ignores the pointer and takes cell 0 of the last strip.
      slot = rows.get(rows.size - 1).cells.get(0);
    } else if (hoverTime > 1) {
      slot = null;
    } else {
      slot = slotAt(pointer);
      if (slot == null) {
        slot = null;
      } else {
        // The slot must match the one where the press started, so a drag that ends over a
        // different slot picks nothing.
        Slot to = slotAt(touchStart);
        if (slot != to) {
          slot = null;
        }
      }
    }
    return slot;
  }

  public Slot slotAt(Vector2 pos) {
    Slot slot = null;
    int rowIndex = rowFromY(pos.y);
    if (rowIndex < 0 || rows.size <= rowIndex) {
    } else {
      Strip row = rows.get(rowIndex);
      int slotIndex = row.indexAt(pos.x);
      if (slotIndex < 0 || row.cells.size <= slotIndex) {
      } else {
        slot = row.cells.get(slotIndex);
      }
    }
    return slot;
  }

  public void draw() {
    boolean noItem = !owner.shopDialog.hasItem();
    owner.screens.setFade(0.8f);
    // The background is drawn at 1.2 times the screen width with 0.8 alpha from the shared fade
    // colour. The tint is then reset for the tiles.
    owner.screens.drawRegion(mapBg, bgPos, owner.screens.game.device.unitSize.x * 1.2f, 0);
    owner.screens.resetTint();
    drawTiles(false, noItem);
    owner.screens.drawMarker(tutorialButton, noItem);
    owner.screens.drawMarker(toggleButton, noItem);
  }

  public void drawTiles(boolean drawLabels, boolean noItem) {
    int rowStart = firstVisibleRow();
    int rowEnd = lastVisibleRow();
    // Only strips between the rows at the bottom and top screen edges are drawn, and within each
    // strip only its visible cells.
    for (int row = rowStart; row < rowEnd; row++) {
      Strip strip = rows.get(row);
      int start = strip.firstVisible();
      int end = strip.lastVisible();
      for (int i = start; i < end; i++) strip.cells.get(i).draw(drawLabels, noItem);
    }
  }


  public float rowOffset(int i) {
    // With tileSize 0.3, strips are 0.45 apart, so strip 4 sits at 1.8. rowFromY inverts this.
    return i * 1.5f * tileSize;
  }


  public int rowFromY(float y) {
    // This removes the drag offset, divides by the 0.45 spacing and adds 0.5 before the int cast.
    // An offset of 0.9 gives 2.5, which becomes strip 2. The cast truncates toward zero.
    return (int) ((y - dragPos.y) / tileSize / 1.5f + 0.5f);
  }

  private int firstVisibleRow() {
    int row = rowFromY(-owner.screens.game.device.unitSize.y / 2);
    // Clamping to 0 here, and to rows.size in lastVisibleRow, keeps the drawTiles loops in range.
    // lastVisibleRow adds one because its result is an exclusive end.
    if (row <= 0) row = 0;
    return row;
  }

  private int lastVisibleRow() {
    int row = rowFromY(owner.screens.game.device.unitSize.y / 2) + 1;
    if (row >= rows.size) row = rows.size;
    return row;
  }
  

  /**
   * Below strip 16, even j is difficult and x falls as j grows: in strip 15, j 0 gives (15, 0,
   * difficult) and j 1 gives (15, 1, normal). From strip 16 on, odd j is difficult, so strip 16
   * with j 1 gives (14, 0, difficult).
   */
  public Cell getTile(int i, int j) {
    Cell tile;
    if (i < 16) {
      int rowIndex = 15 - j / 2;
      int itemIndex = 15 - i + (j + 1) / 2;
      boolean difficult = j % 2 == 0;
      tile = new Cell(rowIndex, itemIndex, difficult);
    } else {
      int rowIndex = (31 - i) - (j + 1) / 2;
      int itemIndex = j / 2;
      boolean difficult = j % 2 == 1;
      tile = new Cell(rowIndex, itemIndex, difficult);
    }
    return tile;
  }

  public Slot getTileWidget(int row, int i, boolean difficult) {
    // This is the inverse of getTile: widgetIndex picks the strip and the branch below picks the
    // cell, so (15, 1, normal) returns strip 15, cell 1.
    int stripIndex = widgetIndex(row, i, difficult);
    Strip strip = rows.get(stripIndex);
    int cellIndex;
    if (stripIndex < 16) {
      // Strip 26 with i = 3: 3 * 2 = 6, then 7 when difficult.
      cellIndex = (i - (15 - stripIndex)) * 2;
      if (!difficult) cellIndex--;
    } else {
      cellIndex = i * 2;
      if (difficult) cellIndex++;
    }
    return strip.cells.get(cellIndex);
  }

  public int widgetIndex(int row, int i, boolean difficult) {
    // The strip index is 31 - (x + y), one less for difficult tiles, so (14, 0, difficult) gives
    // 16.
    int index = 31 - (row + i);
    if (difficult) --index;
    return index;
  }


  public ObjectFloatMap buildTileStyle(Cell tile) {
    ObjectFloatMap params = new ObjectFloatMap();
    // Liquid is only set for difficult tiles, and it grows with x + y.
    float liquid = tile.difficult ? (float) (1 + tile.x + tile.y) / 31 : 0;
    params.put(GenParams.liquidParam, liquid);
    // Bits 1, 2, 4 and 8 of x switch on the first four parameters. The same bits of y switch on
    // the next four.
    addAttr(params, GenParams.convectionParam, tile.x, 1, tile);
    addAttr(params, GenParams.doorParam, tile.x, 2, tile);
    addAttr(params, GenParams.boulderModeParam, tile.x, 4, tile);
    addAttr(params, GenParams.sizeParam, tile.x, 8, tile);
    addAttr(params, GenParams.flowSpeedParam, tile.y, 1, tile);
    addAttr(params, GenParams.poisonCellParam, tile.y, 2, tile);
    addAttr(params, GenParams.convPoisonParam, tile.y, 4, tile);
    addAttr(params, GenParams.poisonPercParam, tile.y, 8, tile);
    // number of parameters that are switched on
    int challenge = 0;
    // Counting happens before challenge and weakInv are put, so only liquid and the eight switched
    // parameters count. x = 5, y = 2 switches on convection, boulder mode and poison cell, giving
    // 3, or 4 when difficult.
    Iterator<Entry> iter = params.entries().iterator();
    while (iter.hasNext()) {
      Entry value = iter.next();
      if (value.value > 0) challenge++;
    }
    params.put(GenParams.challengeParam, (float) challenge);
    float weakInv = (float) (1 + tile.x + tile.y) / 31;
    params.put(GenParams.weakInvParam, weakInv);
    return params;
  }

  private void addAttr(ObjectFloatMap params, GenParam param, int line, int mask, Cell tile) {
    // A set bit gives (1 + x + y - mask) / (31 - mask). This is never zero, because a set bit
    // means the coordinate is at least mask. x = 5, y = 2 gives convection 7/30 and boulder mode
    // 4/27.
    float value = (line & mask) != 0 ? (float) (1 + tile.x + tile.y - mask) / (31 - mask) : 0;
    params.put(param, value);
  }

  public void updateTiles() {
    PlayerProfile profile = owner.screens.game.profile;
    ObjectIntMap levels = profile.finishedLevels;
    // Interactive before the tutorial is finished, and afterwards only while levels.size > 0.
    tutorialButton.interactive = !profile.tutFinished || levels.size > 0;
    // The pulse runs only until the tutorial is finished.
    tutorialButton.pulseTimer = profile.tutFinished ? 0 : 0.1f;
    // All finished flags are set in this first pass because the unlock pass below reads the
    // neighbours' finished values.
    for (int i = rows.size - 1; i >= 0; i--) {
      Strip strip = rows.get(i);
      int len = strip.cells.size;
      for (int j = 0; j < len; j++) {
        Slot slot = strip.cells.get(j);
        // finished is true when a level above 0 is stored for the item, default 0.
        int level = levels.get(slot.item, 0);
        slot.finished = level > 0;
        slot.level = level;
      }
    }
    // a slot can be opened once its neighbours are done, or always when all are shown
    for (int i = rows.size - 1; i >= 0; i--) {
      Strip strip = rows.get(i);
      int len = strip.cells.size;
      for (int j = 0; j < len; j++) {
        Slot slot = strip.cells.get(j);
        if (!unlockAll && !slot.finished) {
          // The normal (0, 0) tile opens once the tutorial is finished.
          if (slot.item.x == 0 && slot.item.y == 0 && !slot.item.difficult) {
            slot.unlocked = profile.tutFinished;
          } else if (slot.item.difficult) {
            // A difficult tile opens once the normal tile with the same x and y is finished.
            slot.unlocked = this.getTileWidget(slot.item.x, slot.item.y, false).finished;
          } else {
            // Both neighbours in the strip must be finished. A strip end counts as satisfied.
            boolean sel1 = j == 0 || strip.cells.get(j - 1).finished;
            boolean sel2 = j == strip.cells.size - 1 || strip.cells.get(j + 1).finished;
            slot.unlocked = sel1 && sel2;
          }
        } else {
          slot.unlocked = true;
        }
        slot.label = slot.item.x + " " + slot.item.y;
      }
    }
  }
}
