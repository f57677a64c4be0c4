package com.telvonix.hamster.game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.util.GfxUtil;
import com.telvonix.util.MathUtil;

public class HamsterSprite {
  public final PhysicsWorld owner;
  public final OrthographicCamera sprite;
  public final Vector2 offset = new Vector2();
  public final float halfWidth;
  private static final Vector2 scratch = new Vector2();
  public final Vector2 shakeVec = new Vector2();
  public float shake;
  public final float maxSize;

  public HamsterSprite(PhysicsWorld world, float halfWidth, float maxSize) {
    owner = world;
    // Despite its name, the field holds a full width. Example: halfWidth 1 gives 2.4.
    this.halfWidth = (0.2f + halfWidth) * 2;
    float width = this.halfWidth;
    float height = this.halfWidth;
    // maxSize above 1 widens the view; otherwise the height is divided by maxSize, so maxSize must
    // not be 0. Example: 2.4 with maxSize 2 gives a 4.8 × 2.4 view.
    if (maxSize > 1) width *= maxSize; 
    else height /= maxSize;
    this.maxSize = width > height ? width : height;
    sprite = new OrthographicCamera(width, height);
    tick();
  }

  public void applyToSprite() {
    offset.set(owner.grid.body.position);
    // Offsets the camera from the anchor by a vector of length shake.
    shakeVec.set(shake, 0);
    MathUtil.rotate(shakeVec, MathUtils.random(360));
    offset.add(shakeVec);
    sprite.position.set(offset, 0);
    GfxUtil.applyOffset(sprite, getYOffset());
    sprite.update();
  }

  public float getYOffset() {
    return owner.settings.hasSprite ? owner.grid.body.angle + owner.settings.spriteYOffset : 0;
  }

  public void tick() {
    // Shake decays 5% per tick and snaps to 0 below 0.03.
    if (shake < 0.03f) shake = 0;
    else shake = 0.95f * shake;
    applyToSprite();
  }

  public void rotate(float dAngle) {
    // The view already turns with the board through getYOffset.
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
