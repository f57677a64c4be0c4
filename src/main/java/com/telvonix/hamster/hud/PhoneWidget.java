/*
 * Draws a phone hint whose alpha rises and falls over a one-second period. With the profile's
 * wheelEnabled option set, it slides the HUD ring region to one side of the wheel. Otherwise it
 * draws two phone regions at a rest point rotated by hud.phoneAngle. isVisible decides whether
 * anything is drawn, from ringTimer, the ringing flag that refreshRing sets when the level is the
 * last tutorial, and LevelBuilder.canRotate.
 */
package com.telvonix.hamster.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;

public class PhoneWidget {
  public final Hud hud;
  public final Vector2 pos = new Vector2();
  public final Color color = new Color(Color.WHITE);
  public final float size;
  private final float restY;
  public float ringTimer;
  public boolean ringing;
  public final TiledRegion phoneRegion;
  public final TiledRegion phoneRotRegion;


  public PhoneWidget(Hud hud) {
    this.hud = hud;
    phoneRegion = hud.scene.app.imageLoader.getRegion("ui/scene/portraits/phone");
    phoneRotRegion = hud.scene.app.imageLoader.getRegion("ui/scene/portraits/phoneRot");
    Vector2 ss = hud.scene.app.device.unitSize;
    float halfW = ss.x/2;
    float portraitSize = size = 0.35f;
    float portraitRestX = -halfW - portraitSize;
    float margin = 0.04f;
    float portraitRestY = -ss.y/2 + hud.bombButton.radius*2 + (portraitSize + margin);
    restY = MathUtil.min(portraitRestX, portraitRestY);
  }

  public void tickRing(boolean ringing) {
    // The timer drops by one physics step per call while it is positive, so it can end slightly
    // below zero.
    if (ringTimer > 0) ringTimer -= PhysicsConsts.timeStep;
  }

  public void draw() {
    if (!isVisible()) return;
    float startedAt = 4 - ringTimer;
    // While the timer runs, time counts up from 4 minus the remaining time. Otherwise it follows
    // world time offset by 2.5.
    float time = ringTimer > 0 ? startedAt : hud.scene.world.time - 2.5f;
    float period = 1;
    float ph = (time % period) / period;
    float slideK = 2.5f * ph;
    float alphaK = 2 * ph;
    // For example, ph 0.25 gives alphaK 0.5, and ph 0.75 gives 1.5, which folds back to 0.5, so
    // alpha peaks at mid-period.
    if (1 < alphaK) alphaK = 2 - alphaK;
    boolean simple = hud.scene.app.profile.wheelEnabled;
    if (simple) {
      color.a = alphaK;
      boolean mirror;
      if (ringTimer > 0) {
        int segment = (int) (time / period);
        // While the timer runs, the side alternates each period, with even segments mirrored.
        mirror = (segment % 2) == 0;
      } else {
        float angle = 60 - hud.wheel.angle;
        angle = MathUtil.normalizeAngle(angle);
        mirror = angle > 0;
        // Otherwise the side follows the wheel angle relative to 60, and alpha fades near it: 10
        // degrees away halves it.
        color.a *= MathUtil.min(MathUtil.abs(angle) / 20, 1);
      }
      slideK = MathUtil.min(slideK, 1);
      hud.setTint(color);
      // x runs from 0.4 to 0.6 as slideK goes from 0 to 1, on the side given by mirror.
      float x = (slideK * 0.2f + 0.4f) * MathUtil.signOf(mirror);
      pos.set(x, hud.wheel.pos.y);
      hud.ringRegion.setFlip(!mirror, false);
      hud.draw(hud.ringRegion, pos, 0.4f, 0);
      hud.setTint(Color.WHITE);
    } else {
      float maxAngle = 60;
      float angle = hud.phoneAngle;
      float diff = maxAngle - angle;
      diff = MathUtil.normalizeAngle(diff);
      // The rotated region turns from phoneAngle toward 60 by at most 60 times slideK.
      float targetAngle = MathUtil.approachAngle(angle, maxAngle, maxAngle * slideK);
      boolean mirror = diff > 0;
      color.a = alphaK * MathUtil.min(MathUtil.abs(diff) / 20, 1);
      hud.setTint(color);
      pos.set(0, restY);
      MathUtil.rotate(pos, hud.phoneAngle);
      phoneRotRegion.setFlip(!mirror, false);
      hud.draw(phoneRotRegion, pos, size * 2, targetAngle);
      hud.setTint(Color.WHITE);
      hud.draw(phoneRegion, pos, size * 2, hud.phoneAngle);
    }
  }

  public boolean isVisible() {
    // The timer counts only in wheel mode. Otherwise the ringing flag must be set and the level
    // must allow rotation at the current time.
    if (ringTimer > 0 && hud.scene.app.profile.wheelEnabled) {
      return true;
    }
    if (!ringing) {
      return false;
    }
    return LevelBuilder.canRotate(hud.scene.level, hud.scene.world.time);
  }

  public void refreshRing() {
    ringing = LevelBuilder.isLastTutorial(hud.scene.level);
  }
}
