/*
 * Checks the NRSP request line parser. A FIND line with format, mode, quoted query, base, limit
 * and a T flag is read part by part, and the double space inside the quotes is kept. A COUNT line
 * without numbers gives base 0, limit 0 and no flag. Each listed line with one wrong part is
 * invalid.
 */
package itm.nr.search;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommandParserTest {

  @Test
  public void parsesARequestLine() {
    CommandParser r = new CommandParser("NRSP/1.0 FIND SIMPLE CASCADE QUERY \"red  fox\" 20 10 T");
    assertTrue(r.isValid());
    assertEquals("FIND", r.getCommand());
    assertEquals("SIMPLE", r.getFormat());
    assertEquals("CASCADE", r.getMode());
    assertEquals("red  fox", r.getQuery());
    assertEquals(20, r.getBase());
    assertEquals(10, r.getLimit());
    assertTrue(r.isVersioned());

    r = new CommandParser("NRSP/1.0 COUNT RAW LOCAL QUERY \"fox\"");
    assertTrue(r.isValid());
    assertEquals(0, r.getBase());
    assertEquals(0, r.getLimit());
    assertFalse(r.isVersioned());

    // In order: an unquoted query, version 1.1, an unknown command, REMOTE mode, a missing format,
    // a negative base, a limit that is not a number, the flag Y, and an extra token after the
    // flag.
    String[] invalid = {
      "NRSP/1.0 FIND RAW LOCAL QUERY fox",
      "NRSP/1.1 FIND RAW LOCAL QUERY \"fox\"",
      "NRSP/1.0 SEEK RAW LOCAL QUERY \"fox\"",
      "NRSP/1.0 FIND RAW REMOTE QUERY \"fox\"",
      "NRSP/1.0 FIND LOCAL QUERY \"fox\"",
      "NRSP/1.0 FIND RAW LOCAL QUERY \"fox\" -1",
      "NRSP/1.0 FIND RAW LOCAL QUERY \"fox\" 0 x",
      "NRSP/1.0 FIND RAW LOCAL QUERY \"fox\" 0 5 Y",
      "NRSP/1.0 FIND RAW LOCAL QUERY \"fox\" 0 5 T 1" };
    for (String line : invalid) {
      assertFalse(line, new CommandParser(line).isValid());
    }
  }
}
