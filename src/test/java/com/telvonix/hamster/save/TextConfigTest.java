/*
 * Checks that TextConfig reads "key = value" lines from a file, skipping comments and lines
 * without "=", and that a missing file leaves every get returning its default.
 */
package com.telvonix.hamster.save;

import static org.junit.Assert.assertEquals;

import com.telvonix.hamster.HeadlessGdx;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextConfigTest {
  @BeforeClass
  public static void gdx() {
    HeadlessGdx.init();
  }

  @Test
  public void readsPairsSkippingCommentsAndLinesWithoutEquals() throws Exception {
    File f = File.createTempFile("config", ".cfg");
    f.deleteOnExit();
    // Traced: the "#" line is skipped whole; "# trailing" is cut from the value; "two" keeps only
    // the text up to the second "="; "spaced" is trimmed on both sides; "noEquals" gives no entry.
    Files.writeString(f.toPath(), "# a comment = no\nname = value # trailing\nnoEquals\n"
        + "two = first = second\n  spaced=  x  \n");
    TextConfig c = new TextConfig(f.getAbsolutePath(), false);
    assertEquals("value", c.get("name", "d"));
    assertEquals("first", c.get("two", "d"));
    assertEquals("x", c.get("spaced", "d"));
    assertEquals("d", c.get("noEquals", "d"));
    assertEquals("d", c.get("# a comment", "d"));
  }

  @Test
  public void missingFileGivesDefaults() {
    // A missing path raises nothing; every key falls back to the default passed to get.
    TextConfig c = new TextConfig("no/such/file.cfg", true);
    assertEquals("fallback", c.get("name", "fallback"));
  }
}
