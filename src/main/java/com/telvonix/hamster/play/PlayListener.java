package com.telvonix.hamster.play;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.game.HamsterEvents;
import com.telvonix.hamster.game.Blob;
import com.telvonix.hamster.save.PlayerProfile;

public class PlayListener implements HamsterEvents {
    private final GameSession game;

    public PlayListener(GameSession game) {
        this.game = game;
    }

    @Override
    public void onExit(Vector2 tele, boolean frontTele) {
        if (frontTele) {
            // isFinished() treats the level as over once endTimer passes 1.5.
            game.battle.hamster.endTimer = 0.016666668f;
            game.app.profile.onLifeUsed(game.level);
            game.app.sound.playEscape();
        } else {
            // One charge is used per event. Input only offers these abilities while their count is
            // above zero.
            game.app.profile.bigTele.level--;
            game.scoreTracker.onBonusExpire();
        }
        // Both branches start following the teleport point. This freezes input and simulation
        // until it ends.
        game.beginFollow(tele, frontTele);
    }

    @Override
    public void onBomb() {
        game.app.profile.bigBomb.level--;
        game.scoreTracker.onBonusTimer();
        game.app.sound.playBombUsed();
    }

    @Override
    public void onBombRoll(float dt) {
        game.app.sound.playBombBump(dt);
    }

    @Override
    public void onExplosion(Vector2 startPos, boolean tele) {
        game.app.sound.playBombExplode(tele);
        game.actions.flashes.spawnSparks(startPos, tele);
        game.battle.camera.bump();
    }

    @Override
    public void onJetStart() {
        game.app.profile.bigJet.level--;
        game.scoreTracker.onTick();
        game.app.sound.playJetUse();
    }

    @Override
    public void onScubaAir() {
        game.app.profile.bigScuba.level--;
        game.scoreTracker.onBonusPickup();
        game.app.sound.playScubaUsed();
    }

    @Override
    public void onPoison(float dt) {
        // Any frame event resets idle time.
        game.progress.idleTime = 0;
        game.actions.shake(dt);
        game.app.sound.playPoisonTouch(dt);
    }

    @Override
    public void onCork() {
        game.app.profile.bigCork.level--;
        game.scoreTracker.onBonusHit();
        game.app.sound.playCorkUsed();
    }

    @Override
    public void onBlobReached(Blob pickup) {
        // the big pickup is worth five
        int g = pickup.radius == 0.21f ? 5 : 1;
        game.app.profile.moneyC += g;
        PlayerProfile profile = game.app.profile;
        profile.anaTmpMoneyC = g + profile.anaTmpMoneyC;
        game.progress.onCoin();
        game.app.sound.playJewelPickUp();
    }

    @Override
    public void onBlobBurst() {
        game.scoreTracker.onJewelBreak();
        game.app.sound.playJewelBreak();
    }

    @Override
    public void onFacingChanged(boolean isDrowning) {
        game.app.sound.playDoor(isDrowning);
    }

    @Override
    public void onPartReleased(boolean broken, float dist) {
        game.app.sound.countHamsterHit(broken, dist);
    }

    @Override
    public void onGoal() {
        // The leftover-jewel penalty must be applied before applyCell stores the rank. The
        // world map's updateTiles comes after, so it sees the saved result.
        game.app.sound.playExitReached();
        game.scoreTracker.onJewelLeft();
        game.app.profile.applyCell(game.level, game.scoreTracker.rank);
        game.app.screens.mapScreen.worldMap.updateTiles();
    }

    @Override
    public void onRotate(float jumpImpulse) {
        game.actions.flashes.fadeAll(jumpImpulse);
    }

    @Override
    public void onRoll(float s, boolean landed) {
        game.app.sound.playBoulderBump(s);
        game.battle.camera.addJolt(s, landed);
    }
}
