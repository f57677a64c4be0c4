/*
 * Checks KeyState and PointerState one poll at a time against the map input of HeadlessGdx, with
 * each poll standing for one frame.
 */
package com.telvonix.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import org.junit.Before;
import org.junit.Test;

/** KeyState and PointerState: press and release edges, the back key, drag motion. */
public class InputStateTest {
  @Before
  public void fake() {
    HeadlessGdx.fakeInput();
  }

  @Test
  public void keyEdgesLastOneFrame() {
    KeyState k = new KeyState(Input.Keys.A);
    HeadlessGdx.input.put("key:" + Input.Keys.A, true);
    k.poll();
    assertTrue(k.isJustPressed());
    k.poll();
    assertFalse(k.isJustPressed());
    assertTrue(k.isActive());
    HeadlessGdx.input.put("key:" + Input.Keys.A, false);
    k.poll();
    // During the release frame the key still counts as active; it stops being active only on the
    // poll after.
    assertTrue(k.isJustReleased());
    assertTrue(k.isActive());
    k.poll();
    assertFalse(k.isJustReleased());
    assertFalse(k.isActive());
  }

  @Test
  public void backKeyCountsAsEscapeOnly() {
    KeyState esc = new KeyState(Input.Keys.ESCAPE);
    KeyState enter = new KeyState(Input.Keys.ENTER);
    // Only BACK is down, yet the Escape state still sees a press.
    HeadlessGdx.input.put("key:" + Input.Keys.BACK, true);
    esc.poll();
    enter.poll();
    assertTrue(esc.isJustPressed());
    assertFalse(enter.down);
  }

  @Test
  public void pointerDragMovesInUnitsWithYFlipped() {
    PointerState p = new PointerState(0, 1 / 64f);
    HeadlessGdx.input.put("touched:0", true);
    HeadlessGdx.input.put("x:0", 100);
    HeadlessGdx.input.put("y:0", 200);
    p.poll();
    assertTrue(p.justPressed());
    assertEquals(0, p.motion.len(), 0);
    // The pointer moves +64 and -128 pixels. At 1/64 unit per pixel that is (1, 2) units once y is
    // flipped, while startPos keeps the pixel position where the touch began.
    HeadlessGdx.input.put("x:0", 164);
    HeadlessGdx.input.put("y:0", 72);
    p.poll();
    assertFalse(p.justPressed());
    assertEquals(1, p.motion.x, 1e-6);
    assertEquals(2, p.motion.y, 1e-6);
    assertEquals(100, p.startPos.x, 0);
    assertEquals(200, p.startPos.y, 0);
    HeadlessGdx.input.put("touched:0", false);
    p.poll();
    assertTrue(p.justReleased());
    // Releasing the pointer clears its motion.
    assertEquals(0, p.motion.len(), 0);
  }
}
