/*
 * Tests HeadingControl, which turns key or accelerometer input polled by DeviceInfo into a board
 * heading, and its snapToGrid. Keys come from the fake input map in HeadlessGdx. frame polls the
 * device before update, so each update sees that frame's keys. snapToGrid takes a value, a grid
 * step and the most it may move in one call, and reads heading.angle.
 */
package com.telvonix.hamster.play;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.telvonix.hamster.DeviceInfo;
import com.telvonix.hamster.HeadlessGdx;
import com.telvonix.util.MathUtil;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;

/** HeadingControl: the board heading from keys or gravity, and its snapping. */
public class HeadingControlTest {
  private DeviceInfo device;
  private HeadingControl heading;

  @Before
  public void setUp() {
    HeadlessGdx.fakeInput();
    device = new DeviceInfo(175);
    heading = new HeadingControl(device);
  }

  /** The start snap (grid 30, any distance): to the nearest multiple of 30, negatives included. */
  private float startSnap(float headingAngle) {
    // snapToGrid reads heading.angle, so it is set to the same value first.
    heading.angle = headingAngle;
    return heading.snapToGrid(headingAngle, 30, 360);
  }

  @Test
  public void startSnapsToNearest30Degrees() {
    assertEquals(30, startSnap(44), 0);
    assertEquals(0, startSnap(14), 0);
    // -16 is 14 from -30 and 16 from 0, so it goes to -30; -50 is 10 from -60, so it goes to -60.
    assertEquals(-30, startSnap(-16), 0);
    assertEquals(-30, startSnap(-44), 0);
    assertEquals(-60, startSnap(-50), 0);
    assertEquals(180, startSnap(170), 0);
    assertEquals(-90, startSnap(-100), 0);
  }

  @Test
  public void boardFollowsHeadingHalfADegreeAFrameAndRestsOnWholeDegrees() {
    heading.angle = 10;
    // From 0 toward a heading of 10 it may move only 0.5.
    assertEquals(0.5f, heading.snapToGrid(0, 1, 0.5f), 1e-5f);
    // Within 0.7 of a whole degree the heading counts as that degree.
    heading.angle = 10.3f;
    assertEquals(10, heading.snapToGrid(10.2f, 1, 0.5f), 1e-5f);
    assertEquals(10, heading.snapToGrid(10, 1, 0.5f), 0);
    // Across ±180 it takes the short way round: -179.5, which normalizeAngle writes as 180.5.
    heading.angle = 179;
    assertEquals(0, MathUtil.normalizeAngle(heading.snapToGrid(-179, 1, 0.5f) + 179.5f), 1e-4f);
  }

  private void hold(int key, boolean down) {
    HeadlessGdx.input.put("key:" + key, down);
  }

  private void frame() {
    device.poll();
    heading.update();
  }

  @Test
  public void rotateKeysTurnOneDegreeAFrameAndFaceKeysJump() {
    // X adds 1 a frame, so two frames give 2; with Z also held they cancel, and Z alone takes away
    // 1.
    hold(Input.Keys.X, true);
    frame();
    frame();
    assertEquals(2, heading.angle, 0);
    hold(Input.Keys.Z, true);
    frame();
    assertEquals(2, heading.angle, 0);
    hold(Input.Keys.X, false);
    frame();
    assertEquals(1, heading.angle, 0);
    hold(Input.Keys.Z, false);
    hold(Input.Keys.K, true);
    frame();
    // K sets the heading straight to 180.
    assertEquals(180, heading.angle, 0);
    // Several face keys: the last checked (left) wins.
    hold(Input.Keys.I, true);
    hold(Input.Keys.J, true);
    frame();
    assertEquals(-90, heading.angle, 0);
    heading.reset();
    assertEquals(0, heading.angle, 0);
  }

  @Test
  public void gravityGivesTheHeadingUntilThePhoneLiesFlat() {
    float[] accel = {0, 9.8f, 0};
    Input keys = Gdx.input;
    // Keeps the headless input and answers only the accelerometer calls, forwarding everything
    // else to it.
    Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "isPeripheralAvailable": return true;
            case "getAccelerometerX": return accel[0];
            case "getAccelerometerY": return accel[1];
            case "getAccelerometerZ": return accel[2];
            default: return method.invoke(keys, args);
          }
        });
    // Made after Gdx.input is replaced, so the new device sees the accelerometer as available.
    device = new DeviceInfo(175);
    heading = new HeadingControl(device);
    frame();
    assertEquals(0, heading.angle, 1e-3f);
    // Turned a quarter to the left: gravity along x. The sensed gravity is smoothed.
    accel[0] = 9.8f;
    accel[1] = 0;
    // Sixty frames let the smoothed reading settle near 90.
    for (int i = 0; i < 60; i++) frame();
    assertEquals(90, heading.angle, 0.5f);
    // Lying flat (z at least 8.5) keeps the last heading.
    accel[0] = 0;
    accel[1] = -9.8f;
    // A z reading of 9 counts as lying flat, so the turn toward -9.8 on y is ignored.
    accel[2] = 9;
    for (int i = 0; i < 60; i++) frame();
    assertEquals(90, heading.angle, 0.5f);
  }
}
