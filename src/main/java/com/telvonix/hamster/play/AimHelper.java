/*
 * Computes an automatic steering vector for the hamster, and does nothing while enabled is false.
 * refreshTargets collects candidate corners from the board's holds. aim runs each input frame with
 * the pointer's world position. While firing, it aims at the pointer or, when the pointer lies on
 * another edge, at a point inside a target corner between the two. Otherwise it only nudges the
 * hamster upward when it sits low in its current piece. The result is aimSteer, at most 0.02 long,
 * which InputController copies into the move input when enabled.
 */
package com.telvonix.hamster.play;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;
import com.telvonix.util.MathUtil;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.board.cell.Corner;
import com.telvonix.hamster.board.Hold;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.fluid.sim.CellSearch;

public class AimHelper {
  public final ObjectSet targets;
  public final Vector2 aimPoint;
  public final Vector2 aimSteer;
  public boolean enabled;
  public final InputController owner;

  public AimHelper(InputController owner) {
    this.owner = owner;
    aimPoint = new Vector2();
    aimSteer = new Vector2();
    targets = new ObjectSet();
    enabled = false;
  }

  public void refreshTargets() {
    if (!enabled) return;
    targets.clear();
    for (Hold hold : owner.owner.world.board.holds) {
      if (hold.isPrismatic()) continue;
      // Holds with a slack above 0.8 are skipped, as are prismatic ones.
      if (0.8f < hold.getSlack()) continue;
      targets.add(hold.corner);
    }
  }

  public void aim(boolean firing, Vector2 cam) {
    if (!enabled) return;
    PhysicsWorld b = owner.owner.world;
    Vector2 hp = b.hamster.getPosition();
    Wheel currCorn = b.board.pieceAt(hp);
    // Cleared first, so a frame with no piece under the hamster leaves a zero steer.
    aimSteer.setZero();
    // A successful aimAtTarget has already set aimSteer, so the upward fallback below is skipped.
    if (aimAtTarget(firing, cam, hp, currCorn)) return;
    if (currCorn == null) return;
    // steep corners allow a higher position before steering up
    float minMaxH = currCorn.water > 0 && Hamster.isPoisonous(currCorn.poison) ? currCorn.axles.centerHeight + 0.4f : currCorn.axles.centerHeight - 0.2f;
    // For example, with a center height of 3, poisonous water raises the threshold to 3.4, and
    // otherwise it is 2.8. Below it, the hamster is pushed up by 0.02.
    if (hp.y < minMaxH) {
        aimSteer.y = 0.02f;
    }
  }

  public boolean aimAtTarget(boolean firing, Vector2 cam, Vector2 hp, Wheel currCorn) {
    if (!firing) return false;
    PhysicsWorld b = owner.owner.world;
    Wheel targetCorn = b.board.pieceAt(cam);
    if (targetCorn == null) return false;
    if (currCorn == null) return false;
    aimPoint.set(cam);
    // When both points lie on the same edge, aimPoint stays at the pointer itself.
    if (targetCorn.edge != currCorn.edge) {
        Corner aimBeam = CellSearch.nearestCorner(currCorn.edge, targetCorn.edge, targets);
        if (aimBeam == null) {
            return false;
        } else if (aimBeam.isNear(5)) {
            aimPoint.set(aimBeam.getPosition());
        } else {
            // The piece across the edge next to the chosen corner, checked below for poisonous
            // water and height.
            Wheel midCorn = b.board.pieceOf(currCorn.edge.adjacentEdge(aimBeam));
            float listH = 2.3f;
            float listY = 0.4f;
            Vector2 lefB = aimBeam.getUpperCell().getCenter();
            Vector2 rigB = aimBeam.getLowerCell().getCenter();
            boolean vertical = currCorn.water > 0 && Hamster.isPoisonous(currCorn.poison);
            vertical |= midCorn.water > 0 && Hamster.isPoisonous(midCorn.poison);
            Hold h = b.board.itemOf(aimBeam);
            // Without a hold, the distance is about 0.354. With one, it is 0.4 + (2.3 − slack) /
            // 2, so a slack of 0.3 gives 1.4.
            float minDist = 0.5f / MathUtil.SQRT_2;
            if (h != null) {
              float slack = h.getSlack();
              minDist =  listY + (listH - slack) / 2f;
            }
            if (vertical) {
                // Moves from the upper cell's center toward the lower one by minDist / 2.3 of the
                // way, for example 1.4 / 2.3 ≈ 0.61.
                aimPoint.set(lefB).lerp(rigB, minDist / listH);
            } else {
              float minH = MathUtil.min(currCorn.axles.centerHeight, midCorn.axles.centerHeight);
              float d = minDist * MathUtil.abs(MathUtil.sin(aimBeam.getAngle()));
              // The lower of the two pieces' center heights is kept at least d inside both cell
              // centers. For example, with rigB.y = 0, lefB.y = 4, d = 0.5 and minH = 1, the ratio
              // is 0.25, and a minH of 0.2 is raised to 0.5, giving 0.125.
              float minHx = MathUtil.clamp(minH, rigB.y + d, lefB.y - d);
              float ratio = (minHx - rigB.y) / (lefB.y - rigB.y);
              aimPoint.set(rigB).lerp(lefB, ratio);
            }
        }
      }
    // The same 0.02 limit as the upward fallback, so both kinds of steer have matching strength.
    aimSteer.set(aimPoint).sub(hp).limit(0.02f);
    return true;
  }
}
