/*
 * Starts the input mask once through main, finds the component among the frames' children, and
 * then operates it only through the AWT event queue. eingeben fills the three text fields and
 * druecken posts a button's ActionEvent, and both end with warten so that assertions see the
 * handling already finished. offenerDialog and texte look at a visible dialog and collect its
 * label texts. All tests share the one static instance, so each test sets all three fields itself.
 */
package de.norrivia.lohn.util.eTIN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Startet das Fenster über main (braucht ein Display, z.B. xvfb-run -a) und bedient die Maske. */
public class eTIN_BerechnungTest {

  /**
   * Shared by all tests; if no frame holds the component it stays null and every test fails with a
   * NullPointerException.
   */
  private static eTIN_Berechnung applet;

  @BeforeClass
  public static void starten() throws Exception {
    // Set before main runs; the first test checks that this value arrived in testParam.
    System.setProperty("testParam", "eigenständig");
    eTIN_Berechnung.main(new String[0]);
    // Only the direct children of each frame are searched, and the last match wins.
    for (Frame frame : Frame.getFrames()) {
      for (Component c : frame.getComponents()) {
        if (c instanceof eTIN_Berechnung) applet = (eTIN_Berechnung) c;
      }
    }
  }

  private static void eingeben(String name, String vorname, String datum) throws Exception {
    // invokeAndWait returns only after all three setText calls have run on the event dispatch
    // thread.
    EventQueue.invokeAndWait(() -> {
      applet.GeburtsName.setText(name);
      applet.txtVorname.setText(vorname);
      applet.txtDatum.setText(datum);
    });
    warten();
  }

  private static void druecken(Button button) throws Exception {
    // The event is posted and delivered later to the button's listeners, like a real click, so the
    // caller must wait.
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
        new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    warten();
  }

  /**
   * sync flushes the toolkit, and the sleep gives posted events time to run and windows time to
   * open. The empty invokeAndWait returns only after the events queued before it have been
   * dispatched.
   */
  private static void warten() throws Exception {
    Toolkit.getDefaultToolkit().sync();
    Thread.sleep(200);
    EventQueue.invokeAndWait(() -> { });
  }

  private static Dialog offenerDialog() {
    for (Window w : Window.getWindows()) {
      // Returns the first visible dialog in the order of Window.getWindows, or null if there is
      // none.
      if (w instanceof Dialog && w.isVisible()) return (Dialog) w;
    }
    return null;
  }

  /**
   * Walks the tree depth-first and ends each label text with a newline, so contains can match a
   * single hint.
   */
  private static String texte(Container c) {
    StringBuilder sb = new StringBuilder();
    for (Component k : c.getComponents()) {
      if (k instanceof Label) sb.append(((Label) k).getText()).append('\n');
      if (k instanceof Container) sb.append(texte((Container) k));
    }
    return sb.toString();
  }

  @Test
  public void maskeBerechnetUndLeertBeiAenderung() throws Exception {
    assertEquals("eigenständig", applet.testParam);
    eingeben("Müller", "Hans", "23.07.1985");
    druecken(applet.button1);
    assertNull(offenerDialog());
    assertEquals(eTin.berechneETIN("Müller", "Hans", "23.07.1985"), applet.lbleTin.getText());
    eingeben("Müller", "Hans", "24.07.1985");
    // Changing only the date clears the result without pressing the button.
    assertEquals("", applet.lbleTin.getText());
  }

  @Test
  public void hinweiseImModalenDialog() throws Exception {
    // The empty first name and the impossible 31 February each produce a numbered hint.
    eingeben("Müller", "", "31.02.1985");
    druecken(applet.button1);
    Dialog d = offenerDialog();
    assertEquals("Fehlermeldungen und Hinweise", d.getTitle());
    String texte = texte(d);
    assertTrue(texte, texte.contains("1. Es muss ein Vorname angegeben werden."));
    assertTrue(texte, texte.contains("2. Als Geburtsdatum wurde der 01.01.2000 berücksichtigt."));
    // Presses every button held directly by the dialog, which is expected to close it.
    for (Component k : d.getComponents()) {
      if (k instanceof Button) druecken((Button) k);
    }
    assertNull(offenerDialog());
    // Despite the hints a code is still computed, and the substitute date appears as 00A01 in
    // positions 8 to 12.
    assertEquals("00A01", applet.lbleTin.getText().substring(8, 13));

    // Complete input afterwards opens no new dialog, so the earlier hints do not carry over.
    eingeben("Müller", "Hans", "23.07.1985");
    druecken(applet.button1);
    assertNull(offenerDialog());
  }
}
