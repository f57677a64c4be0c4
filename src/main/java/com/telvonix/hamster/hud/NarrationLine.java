/*
 * Looks up one narration entry: main text under narr.<l>.1, and sub text under narr.<l>.2 only
 * when sub is set, otherwise null.
 */
package com.telvonix.hamster.hud;

import com.telvonix.hamster.Texts;

public class NarrationLine {
  public final String mainText;
  public final String subText;
  public final boolean isLeft;

  public NarrationLine(Texts texts, boolean isLeft, String l, boolean sub) {
    this.isLeft = isLeft;
    mainText = texts.get("narr." + l + ".1");
    subText = sub ? texts.get("narr." + l + ".2"):null;
  }
}
