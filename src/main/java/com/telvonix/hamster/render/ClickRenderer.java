/*
 * Marks where the player can click by drawing a pulsing, rotating marker at each active target of
 * the hamster's target selector, with the disabled image for targets that are not valid.
 * pickClickTarget sets a click target, a prismatic hold, only for the final tutorial key, and
 * update drops it once that hold's slack turns positive. Door targets are skipped unless that
 * click target is set and world time has reached 7, so door markers show only in that tutorial and
 * only after a delay.
 */
package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.telvonix.hamster.game.AiMode;
import com.telvonix.hamster.game.Target;
import com.telvonix.hamster.game.TargetSelector;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.PrismaticHold;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.util.MathUtil;

public class ClickRenderer {
    private final WorldRenderer renderer;
  private PrismaticHold clickTarget;
  private final TiledRegion clickPos;
  private final TiledRegion clickPosDisabled;

  public ClickRenderer(WorldRenderer renderer) {
        this.renderer = renderer;
    clickPos = renderer.game.app.imageLoader.getRegion("postWater/clickPos");
    clickPosDisabled = renderer.game.app.imageLoader.getRegion("postWater/clickPosDisabled");
    }

  /**
   * The target is cleared on every call. It is set only for a key that passes
   * LevelBuilder.isLastTutorial, and then to the first prismatic hold in level order. With no
   * prismatic hold it stays null.
   */
  public void pickClickTarget(int key) {
    clickTarget = null;
        if (!LevelBuilder.isLastTutorial(key)) return;
        for (Hold hold : renderer.game.world.board.holds) {
            if (!hold.isPrismatic()) continue;
      clickTarget = hold.asPrismatic();
            break;
        }
    }

  public void update() {
    clearExpiredTarget();
    }

  private void clearExpiredTarget() {
    if (clickTarget == null) return;
    // Zero or negative slack keeps the target; any positive slack clears it, and only a later
    // pickClickTarget can set it again.
    if (clickTarget.getSlack() > 0) clickTarget = null;
    }

    public void renderClickPositions() {
    TargetSelector targets = renderer.game.world.hamster.targetSelector;
        float time = renderer.game.world.time;
    // Scale factor is 1 plus a tenth of sinOfTurn(time, 1.5); the marker is drawn at 1.15 times
    // it, turning 45 degrees per unit of world time.
    float mod = (1 + .10f * MathUtil.sinOfTurn(time, 1.5f));
    float angle = time*45;
    for (Target target : targets.activeTargets) {
            if (target.mode == AiMode.DOOR && (clickTarget == null || time < 7)) {
                continue;
            }
      renderer.setBatchColor(target.valid ? Color.WHITE : Color.WHITE);
      TiledRegion pos = target.valid ? clickPos : clickPosDisabled;
      renderer.drawSprite(pos, target.position, mod * .575f * 2, angle);
        }
    // Restores white so sprites drawn after this loop are not left with the marker color.
    renderer.setBatchColor(Color.WHITE);
    }

}
