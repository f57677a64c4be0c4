/*
 * Wraps an I18NBundle for the chosen language and copies the most used titles into fields.
 * setLanguage must run before get or any field is read, since bundle starts out null.
 */
package com.telvonix.hamster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

/**
 * The game's texts in the chosen language, from the bundle texts/texts. The titles below are read
 * as fields, so setLanguage refreshes them.
 */
public class Texts {
  /** The languages the bundle holds, in the order of the language list. */
  public static final String[] LANGUAGES = {"en", "ca", "de", "es", "ja", "ru"};
  private final Game game;
  public I18NBundle bundle;
  public String confirmText;
  public String noLivesTitle;
  public String tutorialTitle;
  public String levelTitle;
  public String langTitle;
  public String title;

  public Texts(Game game) {
    this.game = game;
  }

  /**
   * Loads the bundle of code and keeps the code in the profile, where SaveManager stores it. null
   * picks the machine's language when the bundle holds it, else English.
   */
  public void setLanguage(String code) {
    if (code == null) {
      code = Locale.getDefault().getLanguage();
      // Only the machine's language is checked against LANGUAGES; an explicit code goes to the
      // bundle as it is.
      if (!java.util.Arrays.asList(LANGUAGES).contains(code)) code = "en";
    }
    bundle = I18NBundle.createBundle(Gdx.files.internal("texts/texts"), new Locale(code));
    // Stores the resolved code, so after a null argument the profile holds, for example, "de" or
    // "en", never null.
    game.profile.langCode = code;
    confirmText = get("confirmText");
    noLivesTitle = get("noLivesTitle");
    tutorialTitle = get("tutorialTitle");
    levelTitle = get("levelTitle");
    langTitle = get("langTitle");
    title = get("title");
  }

  public String get(String key) {
    return bundle.get(key);
  }

}
