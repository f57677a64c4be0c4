/*
 * Picks the target the hamster's pointer press refers to. The constructor builds a fixed candidate
 * list: one entry per hold, one per wheel edge, and three bomb directions. selectTarget reads the
 * ability mode from the settings first, because every consider method checks currentMode. It then
 * rebuilds activeTargets from the candidates and, on a new press, chooses bestTarget from them by
 * distance to the pointer. Candidates are reused, so their position, mode and valid fields are
 * overwritten on each selection.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvonix.hamster.board.Board;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.PrismaticHold;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.board.move.Attachment;
import com.telvonix.hamster.board.move.DustEmitter;
import com.telvonix.hamster.board.move.TimedPuff;
import com.telvonix.util.MathUtil;

public class TargetSelector {
  public final Array<Target> candidates = new Array<Target>();
  private final Hamster owner;
  public final Array<Target> activeTargets = new Array<Target>();
  public Target bestTarget;
  public AiMode currentMode;

  /**
   * Candidates are built once here. Holds or wheels added to the board later are never considered.
   */
  public TargetSelector(Hamster owner) {
    this.owner = owner;
    for (Hold hold : owner.world.board.holds) {
      candidates.add(new Target(hold.corner, null, 0));
    }
    for (Wheel wheel : owner.world.board.pieces) {
      candidates.add(new Target(null, wheel.edge, 0));
    }
    // Three bomb throw directions, 120 degrees apart.
    candidates.add(new Target(null, null, -90));
    candidates.add(new Target(null, null, 30));
    candidates.add(new Target(null, null, 150));
  }

  public void selectTarget() {
    HamsterSettings settings = owner.world.settings;
    // This must be set before the loop, since considerTarget, considerTeleport and considerBomb
    // all test currentMode.
    currentMode = settings.ability;
    activeTargets.clear();
    Vector2 pos = owner.getPosition();
    Board grid = owner.world.board;
    // The hamster is reduced to its nearest edge. Tile and teleport distances are measured from
    // that edge's position, not from the hamster itself.
    Edge tele = grid.grid.projectPoint(pos, null);
    Vector2 telePos = tele.getPosition();
    // Teleport targets exclude both the hamster's edge and the ball's edge. ballTele is null
    // when there is no ball.
    Edge ballTele = owner.world.ball != null ? grid.grid.projectPoint(owner.world.ball.getPosition(), null) : null;
    for (Target t : candidates) {
      if (t.tile != null) {
        considerTarget(t, telePos);
      } else if (t.portal != null) {
        considerTeleport(t, tele, telePos, ballTele);
      } else {
        considerBomb(t, pos);
      }
    }
    bestTarget = null;
    // A target must be valid and within .575 of pointerPos. Among those, the one closest to
    // pointerStart within .575 wins.
    float bestDist = 0.575f;
    if (settings.isNewPress()) {
      boolean hasMode = false;
      for (Target target : activeTargets) {
        if (!target.valid) {
          continue;
        }
        // Once a target matching the current ability has been accepted (hasMode), only matching
        // targets can replace it. Other modes are skipped from then on.
        boolean samePress = target.mode == currentMode;
        if (hasMode && !samePress) {
          continue;
        }
        // The negated < makes a distance of exactly .575 count as aimed.
        boolean aimed = !(0.575f < target.position.dst(settings.pointerPos));
        if (!aimed) {
          continue;
        }

        float dist = target.position.dst(settings.pointerStart);
        // The first matching target may be up to .575 away even when a non-matching target has
        // already lowered bestDist. For example, a DOOR target at .2 and then a TELE target at .4
        // with ability TELE gives the TELE target, because .4 <= .575.
        float tempMaxDist = samePress && !hasMode ? 0.575f : bestDist;
        if (tempMaxDist < dist) {
          continue;
        }
        if (samePress) {
          hasMode = true;
        }
        bestTarget = target;
        bestDist = dist;
      }
    }
    // When the chosen target belongs to the active ability, currentMode is cleared.
    if (bestTarget != null && bestTarget.mode == currentMode) {
      currentMode = null;
    }
  }

  public void considerTarget(Target t, Vector2 telePos) {
    Board grid = owner.world.board;
    Hold fi = grid.itemOf(t.tile);
    if (fi != null) {
      PrismaticHold pi = fi.asPrismatic();
      if (pi != null) {
        // Doors are offered only while button is null.
        if (pi.button == null) {
          t.position.set(t.tile.getPosition());
          t.mode = AiMode.DOOR;
          t.valid = isNearPlayer(t.position);
          activeTargets.add(t);
        }
      }
      else {
        // Attachments are checked only on holds that are not prismatic.
        Attachment e = grid.attachmentAt(t.tile);
        if (e != null) {
          if (e instanceof TimedPuff) {
            // Only a puff that is not yet ticking is offered. It is valid at any distance from the
            // hamster.
            if (!((TimedPuff)e).ticking) {
              t.position.set(t.tile.getPosition());
              t.mode = AiMode.REMOTE;
              t.valid = true;
              activeTargets.add(t);
            }
          }
          else if (currentMode == AiMode.CORK && e instanceof DustEmitter) {
            // Only emitters with life above zero are offered.
            if (!(((DustEmitter)e).life <= 0)) {
              t.position.set(t.tile.getPosition());
              t.mode = AiMode.CORK;
              t.valid = isNearPlayer(t.position);
              activeTargets.add(t);
            }
          }
        }
        else if (currentMode == AiMode.S_BOMB && fi.isWeak() && grid.attachmentAt(t.tile) == null && !grid.borderWalls.contains(fi, true)) {
          // The range is inclusive: a weak hold exactly 2.3 from the hamster's edge still
          // qualifies.
          if (!(2.3f < telePos.dst(t.tile.getPosition()))) {
            t.position.set(t.tile.getPosition());
            t.mode = AiMode.S_BOMB;
            t.valid = true;
            activeTargets.add(t);
          }
        }
      }
    }
  }

  public void considerTeleport(Target t, Edge tele, Vector2 telePos, Edge ballTele) {
    if (currentMode == AiMode.TELE) {
      float dist = owner.world.settings.teleportRange;
      // Teleport range is inclusive, and the portals under the hamster and under the ball are
      // excluded.
      if (t.portal != tele && t.portal != ballTele && !(dist < telePos.dst(t.portal.getPosition()))) {
        t.position.set(t.portal.getPosition());
        t.mode = AiMode.TELE;
        t.valid = true;
        activeTargets.add(t);
      }
    }
  }

  public void considerBomb(Target t, Vector2 pos) {
    if (currentMode == AiMode.BOMB) {
      // A point 1.2 along the x axis is turned by the candidate's angle and moved to the hamster's
      // position, so each bomb target sits 1.2 from the hamster.
      t.position.set(1.2f, 0);
      MathUtil.rotate(t.position, t.angle);
      t.position.add(pos);
      t.mode = AiMode.BOMB;
      t.valid = true;
      activeTargets.add(t);
    }
  }

  public boolean isNearPlayer(Vector2 pos) {
    // Strictly closer than 2.9899998. A point at exactly that distance is not near.
    return pos.dst(owner.getPosition()) < 2.9899998f;
  }

}
