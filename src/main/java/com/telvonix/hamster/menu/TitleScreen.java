/*
 * Runs the modal title screen: a rotating background, falling jewel particles, the title image,
 * and play, sound and language buttons. update drives the buttons and the particles and handles
 * the quit dialog. While the dialog is shown, buttons get interactive = false, in both update and
 * draw. Music and sound settings are written straight into the shared profile from the sound
 * button's selected and alternate flags.
 */
package com.telvonix.hamster.menu;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.KeyBindings;
import com.telvonix.hamster.KeyState;
import com.telvonix.hamster.Marker;
import com.telvonix.hamster.gfx.TiledRegion;
import com.telvonix.hamster.save.PlayerProfile;
import com.telvonix.util.Renderable;

public class TitleScreen implements Screen {

  public final ScreenManager screens;
  public final TiledRegion background;
  public final Marker playButton;
  private final TiledRegion titleImage;
  private final Marker musicButton;
  private final Marker langButton;
  private final float bgScale;
  private final Renderable jewelParticles;
  private final ConfirmDialog quitDialog;

  public TitleScreen(ScreenManager screens) {
    this.screens = screens;
    background = screens.game.imageLoader.getRegion("bg/bg");
    titleImage = screens.game.imageLoader.getRegion("ui/title/title");
    KeyBindings keys = screens.game.device.keys;
    playButton = createButton("bPlay", null, null, 0, -0.8f, 0.3f, keys.keySpace);
    Vector2 s = screens.game.device.unitSize;
    float rad = 0.22f;
    float y = -s.y / 2 + rad;
    musicButton = createButton("bMusic", "bSound", "bNoSound", -s.x / 2 + rad, y, rad, keys.keyR);
    langButton = createButton("bLang", null, null, -s.x / 2 + rad * 2 + rad, y, rad, keys.keyK);
    // The background is scaled to the unit screen's diagonal length.
    bgScale = s.len();
    jewelParticles = createJewelEffect();
    quitDialog = new ConfirmDialog(this);
  }

  private Renderable createJewelEffect() {
    TiledRegion jewel = screens.game.imageLoader.getRegion("ui/title/jewel");
    Sprite jewelRegion = new Sprite(jewel.region);
    final Renderable res = new Renderable();
    res.setMaxParticles(64);
    res.setSprite(jewelRegion);
    // Particle size is 12 to 14 percent of the jewel tile height.
    res.getScale().setRange(0.12f * jewel.tileHeight, jewel.tileHeight * 0.14f);
    res.getTint().setColors(new float[]{1, 1, 1});
    float life = 0.5f;
    res.getLife().setScale(life);
    boolean continuous = false;
    res.setContinuous(continuous);
    float emiRate = 1000;
    // The rate is diagonal / 0.5 * 1000, so it is 2000 per unit of screen diagonal.
    res.getRate().setValue(bgScale / life * emiRate);
    res.getWind().setRange(0.3f, 1.02f);
    // Emitted 0.5 above the top edge, aimed straight down (-90), with a 35 degree spread on each
    // side, speed 0.5 to 0.75 and spin up to three turns either way.
    res.setPosition(0, screens.game.device.unitSize.y / 2 + 0.5f);
    res.getSpeed().setEnabled(true);
    res.getSpeed().setRange(0.5f, 1.5f * life);
    float angle = -90;
    res.getDirection().setEnabled(true);
    res.getDirection().setRange(angle - 35, angle + 35);
    res.getSpin().setEnabled(true);
    res.getSpin().setRelative(true);
    float rot = 3 * 360;
    res.getSpin().setRange(-rot, rot);
    res.getSpin().setLowRange(0, 360);
    res.getSpin().setScales(new float[]{0, 1});
    res.getSpin().setTimeline(new float[]{0, 1});
    res.setAdditive(true);
    res.build();
    return res;
  }

  public Marker createButton(String fileNameBase, String pressedBase, String altBase, float x, float y, float rad,
                             KeyState key) {
    TiledRegion up = screens.game.imageLoader.getRegion("ui/title/" + fileNameBase);
    // The pressed sprite loads only when an alternate sprite is also given. altBase then replaces
    // pressedSprite, so only the music button has three looks.
    TiledRegion pressed = altBase == null ? null : screens.game.imageLoader.getRegion("ui/title/" + pressedBase);
    Vector2 pos = new Vector2(x, y);
    Marker res = new Marker(screens.game.device, pos, null, rad, up, pressed,
      null, false, key, screens.game.sound);
    if (altBase != null) res.pressedSprite = screens.game.imageLoader.getRegion("ui/title/" + altBase);
    return res;
  }

  @Override
  public void update(Vector2 pointer, Vector2 touchStart) {
    PlayerProfile profile = screens.game.profile;
    boolean interactive = !quitDialog.isShown();
    playButton.update(pointer, touchStart, interactive);
    if (playButton.triggered) screens.setScreen(screens.mapScreen);
    // Both flags are set from the profile before the update, so the button reflects the current
    // settings.
    musicButton.selected = !profile.musicEnabled;
    musicButton.alternate = !profile.soundEnabled;
    musicButton.update(pointer, touchStart, interactive);
    if (musicButton.triggered) {
      // Music follows the alternate flag. Sound stays on unless selected is set without alternate.
      // Music reloads only when the two flags end up equal.
      profile.musicEnabled = musicButton.alternate;
      profile.soundEnabled = !musicButton.selected || musicButton.alternate;
      if (musicButton.selected == musicButton.alternate) screens.game.sound.reloadMusic();
    }
    langButton.update(pointer, touchStart, interactive);
    if (langButton.triggered) screens.setScreen(screens.langScreen);
    // Particles advance a fixed 1/60 s per update, whatever the real frame time.
    jewelParticles.update(1f / 60);
    // Escape opens the dialog only while it is closed. The dialog gets the pointer on every update.
    if (!quitDialog.shown && screens.game.device.keys.keyEscape.isJustReleased()) quitDialog.show();
    quitDialog.update(pointer, touchStart);
  }

  @Override
  public void onShow() {
  }

  @Override
  public void onHide() {
  }

  @Override
  public boolean isModal() {
    return true;
  }

  @Override
  public void draw() {
    boolean interactive = !quitDialog.isShown();
    // The background angle grows ten units per unit of screens.time.
    float bgT = screens.time * 10;
    screens.drawRegion(background, Vector2.Zero, bgScale, bgT);
    screens.drawRenderable(jewelParticles);
    screens.drawRegion(titleImage, Vector2.Zero, 1, 0);
    screens.drawMarker(playButton, interactive);
    screens.drawMarker(musicButton, interactive);
    screens.drawMarker(langButton, interactive);
    BitmapFont font = screens.game.fonts.defaultFont;
    String copyRight = screens.game.texts.title;
    float y = -0.325f;
    float width = screens.game.device.unitSize.x * 2;
    int halign = 1;
    // The title text is centred (halign 1) at y -0.325 in a box twice the screen width.
    screens.drawText(font, copyRight, 0, y, width, halign, null);
    // The dialog renders last, over everything else.
    quitDialog.render();
  }
}
