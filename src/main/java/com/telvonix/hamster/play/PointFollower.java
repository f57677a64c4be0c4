/*
 * Glides the hamster body to a target point after an exit event, stepped once per frame by
 * GameSession. It first waits out the delay of 1, reduced by one time step per call. It then moves
 * the body 5 × timeStep per call toward the target. On arrival it sets finished, which GameSession
 * checks before dropping the follower.
 */
package com.telvonix.hamster.play;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.game.Hamster;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.util.MathUtil;

public class PointFollower {
    public final Vector2 target;
    public final Vector2 current;
    public final GameSession owner;
    public boolean finished;
    public float delay;

    public PointFollower(GameSession owner, Vector2 target) {
        this.owner = owner;
        this.target = target;
        current = new Vector2();
        delay = 1;
    }

    public void advance() {
        if (delay > 0) {
            delay -= PhysicsConsts.timeStep;
            return;
        }

        Hamster gr = owner.world.hamster;
        // The position is read back from the body each call, so the body stays the single source.
        current.set(gr.body.position);
        float step = PhysicsConsts.timeStep * 5;
        MathUtil.moveTowards(current, target, step);
        gr.body.setTransform(current, gr.body.angle);
        if (current.equals(target)) {
            finished = true;
            // A teleport set dying too, so that nothing could kill the hamster on the way.
            if (gr.teleporting) gr.dying = false;
            gr.teleporting = false;
        }
        // The hamster's view is refreshed every moving step, because the world step that would
        // refresh it is skipped during the glide.
        owner.renderer.hamsterView.update();
    }
}
