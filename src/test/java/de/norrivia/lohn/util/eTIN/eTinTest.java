/*
 * Tests the static eTin computation against one expected code, entered in every accepted date
 * form: an integer yyyymmdd, dd.mm.yyyy, dd.mm.yy, and yyyymmdd strings with surrounding spaces.
 * Other tests pin the name shortening, the fallbacks for missing or invalid input, that an eTin
 * object recomputes after each setter, and both outcomes of pruefeFormat.
 */
package de.norrivia.lohn.util.eTIN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.zip.DataFormatException;

import org.junit.Test;

public class eTinTest {

  /**
   * Expected code for Müller, Hans, born 23.07.1985, shared by several tests.
   */
  private static final String MUELLER = "MLLRHNSA85G23K";

  @Test
  public void berechnungAusAllenDatumsformen() {
    assertEquals(MUELLER, eTin.berechneETIN("Müller", "Hans", Integer.valueOf(19850723)));
    assertEquals(MUELLER, eTin.berechneETIN("Müller", "Hans", "23.07.1985"));
    assertEquals(MUELLER, eTin.berechneETIN("Müller", "Hans", "23.07.85"));
    assertEquals(MUELLER, eTin.berechneETINyyyymmdd("Müller", "Hans", "19850723"));
    assertEquals(MUELLER, eTin.berechneETIN("Müller", "Hans", " 23.07.1985"));
    assertEquals(MUELLER, eTin.berechneETINyyyymmdd("Müller", "Hans", "19850723 "));
    // A single-digit month or a six-digit yyyymmdd string is not accepted and yields the
    // substitute 00A01.
    assertEquals("00A01", eTin.berechneETIN("Müller", "Hans", "23.7.1985").substring(8, 13));
    assertEquals("00A01", eTin.berechneETINyyyymmdd("Müller", "Hans", "850723").substring(8, 13));
  }

  @Test
  public void namensRegeln() {
    String duck = eTin.berechneETIN("Duck-Düsentrieb", "Daniel", 19850723);
    // Positions 0 to 3 come from the birth name and positions 4 to 7 from the first name.
    assertEquals("DCKD", duck.substring(0, 4));
    assertEquals("DNLE", duck.substring(4, 8));
    String schmidt = eTin.berechneETIN("Schmidt", "", 19850723);
    // An empty first name gives XXXX, and so does a null birth name.
    assertEquals("YMDT", schmidt.substring(0, 4));
    assertEquals("XXXX", schmidt.substring(4, 8));
    assertEquals("XXXX", eTin.berechneETIN(null, "Hans", 19850723).substring(0, 4));
  }

  @Test
  public void datumsRegeln() {
    assertEquals("00A01", eTin.berechneETIN("Müller", "Hans", "31.02.1985").substring(8, 13));
    assertEquals("00A01", eTin.berechneETIN("Müller", "Hans", (Integer) null).substring(8, 13));
    String monate = "";
    for (int monat = 1; monat <= 12; monat++) {
      // 19850001 plus monat times 100 gives yyyymm01, so monat 7 gives 19850701. Index 10 holds
      // the month letter, which runs from A to L.
      monate += eTin.berechneETIN("Müller", "Hans", 19850001 + monat * 100).charAt(10);
    }
    assertEquals("ABCDEFGHIJKL", monate);
  }

  @Test
  public void objektFolgtSeinenDaten() {
    eTin tin = new eTin("Duck-Düsentrieb", "Daniel", 19850723);
    tin.setGebName("Müller");
    tin.setVorname("Hans");
    assertEquals(MUELLER, tin.geteTIN());
    tin.setGebDatum(19850724);
    // Only the first 13 characters are compared, and the day now reads 24.
    assertEquals("MLLRHNSA85G24", tin.toString().substring(0, 13));
    tin.setDaten("Schmidt", "Daniel", 19850723);
    assertEquals(eTin.berechneETIN("Schmidt", "Daniel", 19850723), tin.geteTIN());
    tin.clearDaten();
    // After clearDaten, both names fall back to XXXX and the date falls back to 00A01.
    assertEquals("XXXXXXXX00A01E", tin.toString());
  }

  @Test
  public void pruefung() throws DataFormatException {
    assertTrue(eTin.pruefeFormat(MUELLER));
    // Changing only the last character makes the check return false.
    assertFalse(eTin.pruefeFormat("MLLRHNSA85G23L"));
  }

  @Test(expected = DataFormatException.class)
  public void pruefungFalscheForm() throws DataFormatException {
    // M at index 10 lies outside the month letters A to L. Here a malformed code throws instead of
    // returning false.
    eTin.pruefeFormat("MLLRHNSA85M23K");
  }
}
