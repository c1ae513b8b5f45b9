package itm.nr.admin;

import static org.junit.Assert.*;

import java.util.Date;
import org.junit.Test;

public class DateFormatterTest {

  @Test
  public void formatsAndParsesScheduleTimes() {
    Date date = new Date(126, 0, 5, 7, 3, 9);
    assertEquals("20260105070309", DateFormatter.format(date));
    assertEquals("20260105070309",
      DateFormatter.format(DateFormatter.parse("20260105070309")));
  }
}
