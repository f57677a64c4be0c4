/*
 * Runs one level from start to end. start builds the level data, from LevelBuilder for tutorials
 * or from the world map's tile style otherwise. initBattle then creates the PhysicsWorld and
 * resets the helpers, and update drives it each frame until endBattle either rebuilds it or
 * returns to the map. The field world is the shared state: it is non-null while a battle runs.
 * start, initBattle and endBattle assert on it, so start may only be called with no battle
 * running. Each update runs heading, tutorial progression, the world step or a teleport glide, the
 * HUD, and then the pause menu's quit and restart checks.
 */
package com.telvonix.hamster.play;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.telvonix.hamster.Game;
import com.telvonix.hamster.Cell;
import com.telvonix.hamster.hud.Hud;
import com.telvonix.hamster.render.WorldRenderer;
import com.telvonix.hamster.game.PhysicsWorld;
import com.telvonix.hamster.board.BoardSetup;
import com.telvonix.hamster.fluid.sim.gen.GenParams;
import com.telvonix.hamster.fluid.sim.gen.LevelBuilder;

public class GameSession {
    public final Game app;
    /**
     * Cleared to null when the player quits back to the map.
     */
    public Cell level;
    public BoardSetup levelData;
    public final WorldRenderer renderer;
    public final Hud hud;
    public final InputController inputController;
    public final HeadingControl headingControl;
    public final ScoreTracker scoreTracker;
    public final GenParams loader;
    /**
     * Set by beginFollow after an exit event. While it is set, it replaces input and the world
     * step until it reports finished.
     */
    public PointFollower follower;
    public PhysicsWorld world;

    public GameSession(Game game) {
        app = game;
        this.inputController = new InputController(this);
        renderer = new WorldRenderer(this);
        hud = new Hud(this);
        headingControl = new HeadingControl(game.device);
        loader = new GenParams();
        scoreTracker = new ScoreTracker(this);
    }

    public void update() {
        headingControl.update();
        if (world != null) {
            if (level.isTutorial()) {
                if (isFinished()) {
                    // In endless mode a finished loss restarts the same level. A win before the
                    // last tutorial builds the next index and restarts on it. Any other win
                    // continues updating.
                    if (!world.hamster.atGoal) {
                        endBattle(true);
                        return;
                    } else if (!LevelBuilder.isLastTutorial(level.tutorialNumber())) {
                        // The next tutorial keeps x and takes the following y, which is also
                        // passed as the index to LevelBuilder.
                        level = new Cell(level.x, level.y + 1, false);
                        float speed = GenParams.flowSpeedParam.value;
                        levelData = new LevelBuilder(speed, level.y).build();
                        endBattle(true);
                        return;
                    }
                }
            }
            // While the pause menu is open, the world is frozen, but hud.update below still
            // runs so its buttons respond.
            if (!hud.pauseMenu.isOpen()) {
                // While a follower is active, input, world, renderer and score updates are all
                // skipped.
                if (follower != null) {
                    follower.advance();
                    if (follower.finished) {
                        follower = null;
                        app.sound.playTeleFinished();
                    }
                } else {
                    inputController.updateInput();
                    world.update();
                    renderer.update();
                    scoreTracker.checkLimits();
                }
            }
            hud.update();
            // Quit is checked before restart, so quit wins if both trigger in one frame. Each
            // costs a life only when the pause menu's shouldCount allows it.
            boolean quit = hud.pauseMenu.quitButton.triggered;
            if (quit) {
                if (hud.pauseMenu.shouldCount()) {
                    app.profile.onLifeUsed(level);
                }
                endBattle(false);
            } else {
                if (hud.pauseMenu.restartButton.triggered) {
                    if (hud.pauseMenu.shouldCount()) {
                        app.profile.onLifeUsed(level);
                    }
                    endBattle(true);
                }
            }
        }
    }

    public void start(Cell level) {
        // A running battle must have been ended with endBattle or dispose first.
        if (world != null) throw new AssertionError();
        this.level = level;
        if (level.isTutorial()) {
            float speed = GenParams.flowSpeedParam.value;
            levelData = new LevelBuilder(speed, level.y).build();
        }
        else {
            ObjectFloatMap levDef = app.screens.mapScreen.worldMap.buildTileStyle(level);
            // Whether the player has finished this level before is passed into generation.
            boolean finishedBefore = app.profile.finishedLevels.containsKey(level);
            levelData = loader.generate(levDef, finishedBefore);
            // Star limits are loaded only for map levels. Tutorials never need them, because
            // ScoreTracker.reset marks them unlimited.
            scoreTracker.load(levDef);
        }
        initBattle();
        app.sound.startLevelMusic(level);
    }

    private void initBattle() {
        if (world != null) throw new AssertionError();
        // The heading is reset only for tutorials, so map levels keep the angle from before.
        if (level.isTutorial()) headingControl.reset();
        // createInput reads this.level, which start has already set.
        world = new PhysicsWorld(levelData, 0, new PlayListener(this), inputController.createInput(), app.device.screenRatio);
        // Must come after the world exists, because the rotation update reads owner.world.
        inputController.tick();
        renderer.setBackgroundType(level.tutorialNumber(), levelData.theme);
        scoreTracker.reset();
        hud.reset();
    }

    private void endBattle(boolean reinit) {
        if (world == null) throw new AssertionError();
        follower = null;
        // Time is added before dispose, while world.time is still readable.
        app.profile.playTime += world.time;
        world.dispose();
        world = null;
        if (reinit) {
            initBattle();
        } else {
            // Clearing these leaves the session as it was before start, ready for the next start
            // call.
            level = null;
            levelData = null;
            app.transition.start();
            app.screens.switchTo(false);
        }
    }

    /**
     * Draws the running level and its HUD over it; call once per frame after update, while world
     * is not null.
     */
    public void render() {
        renderer.render();
        hud.draw();
    }

    public void pauseBattle() {
        if (world != null) {
            renderer.pause();
            hud.pause();
        }
    }

    public void beginFollow(Vector2 pos, boolean showingHint) {
        // Replaces any follower already running.
        follower = new PointFollower(this, pos);
        app.sound.playTeleUsed();
    }

    public boolean isFinished() {
        // The battle ends once the hamster's end timer passes 1.5 or it reaches the goal.
        return world.hamster.endTimer > 1.5f || world.hamster.atGoal;
    }

    public void dispose() {
        // Play time is added here as in endBattle, but no transition or screen switch happens.
        if (world != null) {
            app.profile.playTime += world.time;
            world.dispose();
            world = null;
        }
        renderer.dispose();
        hud.dispose();
    }
}
