/*
 * Keeps a 1–3 star rank for the running battle. reset starts it at 3. checkLimits runs each frame
 * and tests time and health against the limits for the current star, and events can only lower the
 * rank. Tutorials are unlimited, so neither path changes their rank.
 */
package com.telvonix.hamster.play;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.fluid.sim.gen.GenParams;

public class ScoreTracker {
    public final GameSession owner;
    public int progressLevel;
    public boolean unlimited;
    public int rank;
    public RankReason reason;
    public float threeStarTime;
    public float twoStarTime;
    public int threeStarHealth;
    public int twoStarHealth;

    public ScoreTracker(GameSession owner) {
        this.owner = owner;
        threeStarTime = 30;
        twoStarTime = 60;
        threeStarHealth = 80;
        twoStarHealth = 40;
    }

    public void load(ObjectFloatMap levelDef) {
        float progV = levelDef.get(GenParams.challengeParam, 0);
        // The challenge value plus one scales the time limits. For example, a challenge of 2 gives
        // 3, so three stars need a time under 90 and two stars need a time under 180.
        progressLevel = (int) progV + 1;
    }

    public void reset() {
        unlimited = owner.level.isTutorial();
        rank = 3;
        reason = null;
    }

    public void checkLimits() {
        evaluate(3, threeStarTime, threeStarHealth);
        // Three stars are checked before two, so missing both limits in one frame drops the rank
        // from 3 straight to 1.
        evaluate(2, twoStarTime, twoStarHealth);
    }

    public void onJetUsed() {
    }

    public void onJewelBreak() {
        setResult(2, RankReason.JEWEL_BREAK);
    }

    public void onCorkUsed() {
        setResult(2, RankReason.BONUS);
    }

    public void onScubaUsed() {
        setResult(2, RankReason.BONUS);
    }

    public void onBombUsed() {
        setResult(1, RankReason.BONUS);
    }

    public void onTeleUsed() {
        setResult(1, RankReason.BONUS);
    }

    public void onJewelLeft() {
        if (owner.world.blobs.size > 0)
            setResult(1, RankReason.JEWEL_LEFT);
    }

    // drops one rank when the time or the health limit is missed
    public void evaluate(int starRank, float timeLim, int healthLim) {
        if (unlimited) return;
        if (rank != starRank) return;
        boolean pass1 = owner.world.time < progressLevel * timeLim;
        boolean pass2 = healthLim < owner.world.hamster.getHealthPercent();
        if (pass1 && pass2) return;
        rank = starRank - 1;
        // When time passed, health must have failed, so PILL is the reason. Otherwise TIME is
        // given, even if health also failed.
        reason = pass1 ? RankReason.PILL : RankReason.TIME;
    }

    public void setResult(int rank, RankReason reason) {
        if (reason == RankReason.BONUS) return;
        if (unlimited) return;
        // Only a lower rank is stored, so the worst result in a battle stays.
        if (this.rank <= rank) return;
        this.rank = rank;
        this.reason = reason;
    }
}
