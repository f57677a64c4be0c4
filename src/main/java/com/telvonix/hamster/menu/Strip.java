/*
 * Lays out one horizontal row of Slots for the world map and maps screen x back to slot indices.
 * Slot i sits at startOffset + i * rowStep, so with rad 2 and rowStep 1 the five slots run from -2
 * to 2, with slot rad at the centre. Slots left of centre get negative colour multipliers, which
 * makes Slot switch to its alternative tint. indexAt undoes map.dragPos and startOffset, and
 * firstVisible and lastVisible give a padded, clamped index range for drawing.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.utils.Array;

public class Strip {
    public final WorldMap map;
    public final float y;
    public final float startOffset;
    public final Array<Slot> cells;

    public Strip(WorldMap map, float y, int x, int rad, float colorMul, float colorMul2) {
        this.map = map;
        int len = 2 * rad + 1;
        float start = -map.rowStep * rad;
        this.y = y;
        startOffset = start;
        cells = new Array<Slot>(len);
        for (int i = 0; i < len; i++) {
            float offset = cellX(i);
            cells.add(new Slot(this, offset, x, i, (i - rad) * colorMul, colorMul2));
        }
    }

    public float cellX(int i) {
        return i * map.rowStep;
    }

    public int indexAt(float x) {
        x = x - map.dragPos.x - startOffset;
        // Adding 0.5 before the int cast rounds to the nearest slot for positive values. With
        // rowStep 1, rad 3 and no drag, x = 2 gives (int)(5.5) = 5.
        return (int) (x / map.rowStep + 0.5f);
    }

    public int firstVisible() {
        int ind = indexAt(-map.owner.screens.game.device.unitSize.x / 2);
        ind--;
        // One extra slot on the left, never below 0.
        if (ind <= 0) ind = 0;
        return ind;
    }

    public int lastVisible() {
        int ind = indexAt(map.owner.screens.game.device.unitSize.x / 2);
        ind += 2;
        // lastVisible is an exclusive bound, padded by two and capped at cells.size. In the
        // example above, 5 becomes 7, which equals the size.
        if (ind >= cells.size) ind = cells.size;
        return ind;
    }

}
