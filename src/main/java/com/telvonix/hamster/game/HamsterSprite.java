package com.telvonix.hamster.game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.util.GfxUtil;
import com.telvonix.util.MathUtil;

public class HamsterSprite {
  public final PhysicsWorld owner;
  public final OrthographicCamera cam;
  public final Vector2 offset = new Vector2();
  public final float viewSize;
  private static final Vector2 scratch = new Vector2();
  public final Vector2 shakeVec = new Vector2();
  public float shake;
  public final float maxSize;

  public HamsterSprite(PhysicsWorld world, float halfWidth, float screenRatio) {
    owner = world;
    // The full side of the view. Example: halfWidth 1 gives 2.4.
    this.viewSize = (0.2f + halfWidth) * 2;
    float width = this.viewSize;
    float height = this.viewSize;
    // screenRatio above 1 widens the view; otherwise the height is divided by screenRatio, so
    // screenRatio must not be 0. Example: 2.4 with screenRatio 2 gives a 4.8 × 2.4 view.
    if (screenRatio > 1) width *= screenRatio; 
    else height /= screenRatio;
    this.maxSize = width > height ? width : height;
    cam = new OrthographicCamera(width, height);
    tick();
  }

  public void applyToCamera() {
    offset.set(owner.board.body.position);
    // Offsets the camera from the anchor by a vector of length shake.
    shakeVec.set(shake, 0);
    MathUtil.rotate(shakeVec, MathUtils.random(360));
    offset.add(shakeVec);
    cam.position.set(offset, 0);
    GfxUtil.setRoll(cam, getRoll());
    cam.update();
  }

  public float getRoll() {
    return owner.settings.rollWithBoard ? owner.board.body.angle + owner.settings.rotationOffset : 0;
  }

  public void tick() {
    // Shake decays 5% per tick and snaps to 0 below 0.03.
    if (shake < 0.03f) shake = 0;
    else shake = 0.95f * shake;
    applyToCamera();
  }

  public void rotate(float dAngle) {
    // The view already turns with the board through getRoll.
  }

  public void bump() {
    shake += 0.3f;
  }

  public void addJolt(float loss) {
    
  }
  
  public void addJolt(float loss, boolean dobump) {
    // Shake grows by 0.02 per unit of loss.
    if (dobump) shake += 0.02f * loss;
  }

  /**
   * The strongest steer a drag gives per frame: as much as one held steering key (0.04).
   */
  public float getSteerLimit() {
    return 0.04f;
  }
}
