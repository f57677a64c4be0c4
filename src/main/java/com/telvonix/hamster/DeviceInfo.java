/*
 * Gathers the device's screen and input facts once and then refreshes the live input each frame.
 * The constructor fixes the screen ratio, the world-unit size and scale, whether an accelerometer
 * exists and back-key capture, and it builds two pointer trackers and the key set. poll copies the
 * three accelerometer axes into gravity and gravityZ and polls the pointers and keys. Until the
 * first poll, gravity holds (0, 1), so callers should poll once per frame before reading any of
 * these.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

public class DeviceInfo {
  public final PointerState firstPointer;
  public final PointerState secondPointer;
  public final KeyBindings keys;
  public final boolean hasAccelerometer;
  public final boolean isAndroid;
  public float gravityZ;
  public final Vector2 gravity;
  public final Vector2 unitSize;
  public final float screenRatio;
  public final float unitScale;

  public DeviceInfo(float unitScale) {
    isAndroid = Gdx.app.getType() == Application.ApplicationType.Android;
    gravity = new Vector2(0, 1);
    Vector2 screenSize = new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    {
      screenRatio = 1.0f * screenSize.x / screenSize.y;
    }
    // A unitScale of 0 falls back to Gdx.graphics.getPpiX(). unitSize is pixels divided by the
    // scale, so 1280x720 at 64 gives 20x11.25.
    this.unitScale = unitScale == 0 ? Gdx.graphics.getPpiX() : unitScale;
    unitSize = new Vector2(screenSize).scl(1 / this.unitScale);
    hasAccelerometer = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
    Gdx.input.setCatchKey(Input.Keys.BACK, true);

    // Each pointer gets the inverse scale, so its motion comes out in world units rather than
    // pixels; pointer indices 0 and 1 are the first two touches.
    firstPointer = new PointerState(0, 1 / this.unitScale);
    secondPointer = new PointerState(1, 1 / this.unitScale);
    keys = new KeyBindings();
  }

  public void poll() {
    gravity.x = Gdx.input.getAccelerometerX();
    gravity.y = Gdx.input.getAccelerometerY();
    gravityZ = Gdx.input.getAccelerometerZ();
    firstPointer.poll();
    secondPointer.poll();
    keys.poll();
  }
}
