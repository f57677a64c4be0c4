/*
 * Reads a key=value text file once, from internal storage when the flag is true and from an
 * absolute path otherwise; get answers with the caller's default for absent keys. A missing file
 * leaves no entries.
 */
package com.telvonix.hamster.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class TextConfig {
  private final ObjectMap values = new ObjectMap();

  public TextConfig(String path, boolean int_pref_for_archos) {

    for (String cLine : (Iterable<String>) readLines(path, int_pref_for_archos)) {
      // everything after '#' is a comment
      int comment = cLine.indexOf('#');
      if (comment >= 0) cLine = cLine.substring(0, comment);
      // Only the first two pieces count: "a = b = c" maps a to b, and "a=" splits into one piece
      // and is skipped. trim also drops a trailing '\r', and a repeated key keeps its last value.
      String[] idAndVal = cLine.split("=");
      if (idAndVal.length >= 2) values.put(idAndVal[0].trim(), idAndVal[1].trim());
    }

  }

  private Array readLines(String path, boolean int_pref_for_archos) {
    com.badlogic.gdx.files.FileHandle fh;
    if (int_pref_for_archos) {
      fh = Gdx.files.internal(path);
    } else {
      fh = Gdx.files.absolute(path);
    }
    Array lines = new Array();
    if (fh.exists()) {
      for (String line : fh.readString().split("\n")) {
        lines.add(line);
      }
    }
    return lines;
  }

  public String get(String id, String d) {
    String res = (String) values.get(id);
    if (res == null) return d;
    return res;
  }
}
