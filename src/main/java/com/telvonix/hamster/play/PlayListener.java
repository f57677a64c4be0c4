/*
 * Receives the PhysicsWorld's gameplay events for one session and passes them on to the profile,
 * score tracker, HUD, renderer, camera and sound. Most consumable ability events take one level
 * from that ability's big upgrade in the profile and tell the score tracker, which may lower the
 * rank. The two kinds of onExit, death and teleport, both start the PointFollower glide to the
 * given position.
 */
package com.telvonix.hamster.play;

import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.game.HamsterEvents;
import com.telvonix.hamster.game.Blob;
import com.telvonix.hamster.game.PhysicsConsts;
import com.telvonix.hamster.save.PlayerProfile;

public class PlayListener implements HamsterEvents {
    private final GameSession game;

    public PlayListener(GameSession game) {
        this.game = game;
    }

    @Override
    public void onExit(Vector2 pos, boolean death) {
        if (death) {
            // Starts the end timer at one time step. GameSession.isFinished reports the end once
            // it passes 1.5.
            game.world.hamster.endTimer = PhysicsConsts.timeStep;
            game.app.profile.onLifeUsed(game.level);
            game.app.sound.playEscape();
        } else {
            // A teleport uses up one charge. Its score event passes BONUS, which setResult
            // ignores, so the rank is kept.
            game.app.profile.bigTele.level--;
            game.scoreTracker.onTeleUsed();
        }
        game.beginFollow(pos, death);
    }

    @Override
    public void onBomb() {
        game.app.profile.bigBomb.level--;
        // Also BONUS, so the rank is kept too.
        game.scoreTracker.onBombUsed();
        game.app.sound.playBombUsed();
    }

    @Override
    public void onBombRoll(float speedChange) {
        game.app.sound.playBombBump(speedChange);
    }

    @Override
    public void onExplosion(Vector2 pos, boolean inWater) {
        game.app.sound.playBombExplode(inWater);
        game.renderer.particles.spawnExplosion(pos, inWater);
        game.world.camera.bump();
    }

    @Override
    public void onJetStart() {
        game.app.profile.bigJet.level--;
        // onJetUsed has an empty body, so the rank is unaffected.
        game.scoreTracker.onJetUsed();
        game.app.sound.playJetUse();
    }

    @Override
    public void onScubaAir() {
        game.app.profile.bigScuba.level--;
        game.scoreTracker.onScubaUsed();
        game.app.sound.playScubaUsed();
    }

    @Override
    public void onPoison(float poison) {
        // Any poison event resets idle time.
        game.hud.idleTime = 0;
        // The tint and the sound both take the poison amount.
        game.renderer.addPoisonTint(poison);
        game.app.sound.playPoisonTouch(poison);
    }

    @Override
    public void onCork() {
        game.app.profile.bigCork.level--;
        game.scoreTracker.onCorkUsed();
        game.app.sound.playCorkUsed();
    }

    @Override
    public void onBlobReached(Blob pickup) {
        // the big pickup is worth five
        int g = pickup.radius == 0.21f ? 5 : 1;
        game.app.profile.moneyC += g;
        PlayerProfile profile = game.app.profile;
        // Both the money total and the temporary tally grow by the same g.
        profile.anaTmpMoneyC = g + profile.anaTmpMoneyC;
        game.hud.onCoin();
        game.app.sound.playJewelPickUp();
    }

    @Override
    public void onBlobBurst() {
        game.scoreTracker.onJewelBreak();
        game.app.sound.playJewelBreak();
    }

    @Override
    public void onFacingChanged(boolean closed) {
        game.app.sound.playDoor(closed);
    }

    @Override
    public void onPartReleased(boolean water, float speed) {
        game.app.sound.countSplash(water, speed);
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
    public void onRotate(float angleChange) {
        // All particles turn by the board's angle change, so they keep their place on the rotating
        // board.
        game.renderer.particles.rotateAll(angleChange);
    }

    @Override
    public void onRoll(float speedChange, boolean bigBoulder) {
        game.app.sound.playBoulderBump(speedChange);
        // The same speed change drives both the sound and the camera jolt.
        game.world.camera.addJolt(speedChange, bigBoulder);
    }
}
