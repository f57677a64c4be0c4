/*
 * Builds a PhysicsWorld from a generated level with an event sink that ignores every call, then
 * tests board pieces directly. The tests cover wheel water and poison, hole lanes and wall
 * replacement, and the surface search after the water has run for a while.
 */
package com.telvonix.hamster.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.HeadlessGdx;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.HamsterSettings;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.game.HamsterEvents;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;

/** The rules the board's water and walls rest on: fill counts, openings and surfaces. */
public class BoardRulesTest {
  private PhysicsWorld world;

  @Before
  public void setUp() {
    HeadlessGdx.init();
    HamsterEvents silent = (HamsterEvents) Proxy.newProxyInstance(HamsterEvents.class.getClassLoader(),
        new Class<?>[] {HamsterEvents.class}, (proxy, method, args) -> null);
    world = new PhysicsWorld(new LevelBuilder(0, 8).build(), 0, silent, new HamsterSettings(), 1);
  }

  private Wheel wheel(int column, int row, int angle) {
    // Finds the grid edge at this cell and angle, then the wheel that owns it.
    return world.board.pieceOf(world.board.grid.getEdgeAt(column, row, angle));
  }

  @Test
  public void wheelFillCountsMixPoisonByAmountAndSetTheSurface() {
    Wheel wheel = wheel(0, 0, 30);
    assertEquals(0, wheel.water, 0);
    wheel.addTravel(true, 2, 0.5f);
    wheel.addTravel(true, 2, 1);
    // Poison mixes by amount: (2 × 0.5 + 2 × 1) / 4 = 0.75.
    assertEquals(0.75f, wheel.poison, 1e-5);
    wheel.addTravel(true, -1, 0);
    // Removing water, with or without the poisoned flag, leaves the poison fraction unchanged.
    assertEquals(0.75f, wheel.poison, 1e-5);
    wheel.addTravel(false, -3, 1);
    assertEquals(0.75f, wheel.poison, 1e-5);
    assertEquals(Wheel.capacity, wheel.getTotalTravel(), 1e-3);
    float low = wheel.getWaterArea();
    wheel.addTravel(true, Wheel.capacity / 2, 0);
    world.board.refresh();
    // More water raises the water area once the board refreshes.
    assertTrue(wheel.getWaterArea() > low);
    Vector2 centre = wheel.edge.getPosition();
    assertTrue(wheel.isBelowAxle(new Vector2(centre.x, centre.y - 0.5f)));
    assertFalse(wheel.isBelowAxle(new Vector2(centre.x, centre.y + 0.9f)));
  }

  @Test
  public void holeSizesFitTheirLanesAndBlastsOpenBreakableWalls() {
    for (int i = 0; i < 20; i++) {
      // Over twenty tries, normal lanes always give 50 and small lanes give 15 or 25.
      assertEquals(50, Hamster.chooseLane(false));
      int small = Hamster.chooseLane(true);
      assertTrue(small == 15 || small == 25);
    }
    Hold wall = null;
    // The wall is the last closed, non-prismatic hold found.
    for (Hold hold : world.board.holds) if (!hold.isPrismatic() && !hold.isOpen()) wall = hold;
    world.board.reinsertHold(wall, 50);
    // Reinsertion replaces the hold, so it is looked up again through its corner.
    Hold hole = world.board.itemOf(wall.corner);
    assertTrue(hole.isOpen());
    assertEquals(1.15f, hole.getSlack(), 1e-5);
    assertFalse(hole.isWeak());
    world.board.reinsertHold(hole, 15);
    // A 15-wide hole makes the same place weak.
    assertTrue(world.board.itemOf(wall.corner).isWeak());
  }

  @Test
  public void surfaceIsFoundBetweenTheBodysTopAndBottom() {
    // 240 steps let the water move before the surface is searched for.
    for (int i = 0; i < 240; i++) world.step();
    Wheel wet = wheel(1, 1, 30);
    Vector2 surface = new Vector2(wet.edge.getPosition().x, 0);
    surface.y = world.board.pieceAt(wet.edge.getPosition()).getAxleOffset(wet.edge.getPosition());
    Vector2 probe = new Vector2(surface.x, surface.y + 0.1f);
    // From 0.1 above, a search within 0.4 finds the surface to within 0.03.
    assertEquals(surface.y, world.surface.findSurface(probe, 0.4f, true), 0.03f);
    probe.y = surface.y + 1;
    // When the surface is out of reach, the result is the end of the search: 1 above gives probe.y
    // - 0.4, and 1 below gives probe.y + 0.4.
    assertEquals(probe.y - 0.4f, world.surface.findSurface(probe, 0.4f, true), 0);
    probe.y = surface.y - 1;
    assertEquals(probe.y + 0.4f, world.surface.findSurface(probe, 0.4f, true), 0);
  }
}
