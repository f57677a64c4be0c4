package com.telvonix.hamster.save;

import com.badlogic.gdx.h;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.ae;

public class TextConfig {
  private final ae values = new ae();

  public TextConfig(String path, boolean int_pref_for_archos) {

    // Lines without '=' are skipped; with more than one '=', only the text between the first two
    // becomes the value.
    for (String cLine : (Iterable<String>) readLines(path, int_pref_for_archos)) {
      // everything after '#' is a comment
      int comment = cLine.indexOf('#');
      if (comment >= 0) cLine = cLine.substring(0, comment);
      String[] idAndVal = cLine.split("=");
      if (idAndVal.length >= 2) values.a(idAndVal[0].trim(), idAndVal[1].trim());
    }

  }

  private a_2 readLines(String path, boolean int_pref_for_archos) {
    com.badlogic.gdx.c.a_2 fh;
    if (int_pref_for_archos) {
      fh = h.e.b(path);
    } else {
      fh = h.e.d(path);
    }
    a_2 lines = new a_2();
    // When this check fails no lines are read, and every get returns its default.
    if (fh.d()) {
      for (String line : fh.n().split("\n")) {
        lines.a(line);
      }
    }
    return lines;
  }

  public String get(String id, String d) {
    String res = (String) values.a(id);
    if (res == null) return d;
    return res;
  }
}
