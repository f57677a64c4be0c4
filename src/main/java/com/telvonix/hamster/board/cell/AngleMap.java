package com.telvonix.hamster.board.cell;

import com.badlogic.gdx.utils.IntMap;

/**
 * A cell's cache of neighbours, corners or edges by angle; get returns null for an angle not yet
 * looked up.
 */
class AngleMap extends IntMap<Object> {
}
