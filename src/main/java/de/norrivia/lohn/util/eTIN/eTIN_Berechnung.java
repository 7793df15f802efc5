/*
 * An AWT applet, also runnable as a standalone window through main, that takes a family name, a
 * first name and a birth date and shows the value returned by eTin.berechneETIN in a label. init
 * must run first, because jbInit builds the whole form on panel1. Pressing the button reads and
 * trims the three fields and adds one message per problem to the shared vFehlerMeldung vector. It
 * then calls eTin.berechneETIN and, if any messages were added, shows them in a modal dialog that
 * empties the vector once it closes. Editing any of the three fields blanks the result label.
 */
package de.norrivia.lohn.util.eTIN;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Vector;

/*
 * Diese Klasse erzeugt das Applet für die Eingabe Name, Vorname und Geburtsdatum und übergibt sie an die Klasse eTin
 */

public class  eTIN_Berechnung extends Applet {

	public static final long serialVersionUID = 1L;
	/**
	 * Only main sets this to true, before calling init, so getParameter reads system properties
	 * instead of applet parameters.
	 */
	boolean isStandalone = false;
	String testParam;
  Panel panel1 = new Panel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  TextField GeburtsName = new TextField("Duck-Düsentrieb");
  /**
   * Shared between button1_actionPerformed, which appends to it, and fehlerMeldung, which lists it
   * and then clears it, so messages from one click do not reappear on the next.
   */
  Vector<String> vFehlerMeldung = new Vector<String>();
  Label lblGeburtsName = new Label();
  Label lblVorname = new Label();
  TextField txtVorname = new TextField();
  Label lblOrt = new Label();
  Label lblGeburtsDatum = new Label();
  Label lblETIN = new Label();
  /**
   * Holds the computed result, while lblETIN is only its caption.
   */
  Label lbleTin = new Label();
  Button button1 = new Button();
  Panel panel2 = new Panel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  Panel panel3 = new Panel();
  TextField txtDatum = new TextField();
  Label lbl = new Label();

  /**
   * In standalone mode this returns System.getProperty(key, def); otherwise it returns the applet
   * parameter, or def when that is null. For example, a missing "testParam" gives "".
   */
  public String getParameter(String key, String def) {
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  public eTIN_Berechnung() {
  }
  public void init() {
    // Each step has its own try, so an exception while reading the parameter still lets jbInit
    // build the form.
    try {
      testParam=getParameter("testParam", "");
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {
    setLayout(gridBagLayout2);
    panel1.setLayout(gridBagLayout1);
    txtVorname.setText("Daniel");
    // All three input fields route their text changes to eingabe_textValueChanged, so a result is
    // cleared as soon as the input it came from is edited.
    txtVorname.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent te) {
        eingabe_textValueChanged(te);
      }
    });
    txtVorname.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    });
    lblVorname.setText("Vorname");
    lblGeburtsName.setText("Familienname");
    GeburtsName.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent te) {
        eingabe_textValueChanged(te);
      }
    });
    lblGeburtsDatum.setText("Geburtsdatum");
    lblETIN.setText("eTin");
    lbleTin.setText("");
    button1.setLabel("Datenkomprimat erstellen");
    button1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button1_actionPerformed(e);
      }

    });
    txtDatum.setText("02.05.1955");
    txtDatum.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent te) {
        eingabe_textValueChanged(te);
      }
    });
    // One constraints object is reused for every component; GridBagLayout keeps its own copy on
    // each add, and every field is set again before each add so no value carries over from the
    // previous component. Rows: 0 family name, 1 first name, 3 date, 4 button, 5 result, 6 filler.
    GridBagConstraints g = new GridBagConstraints();

    g.gridx = 1;
    g.gridy = 0;
    g.gridwidth = 2;
    g.gridheight =1;
    g.weightx = 0.5;
    g.weighty = 0;
    g.anchor=GridBagConstraints.WEST;
    g.fill=GridBagConstraints.HORIZONTAL;
    g.insets = new Insets(5, 0, 0, 0 );
    panel1.add(GeburtsName, g);

    g.gridx = 0;
    g.gridy = 0;
    g.gridwidth = 1;
    g.gridheight =1;
    g.weightx = 0.1;
    g.weighty = 0;
    g.anchor=GridBagConstraints.NORTHWEST;
    g.fill=GridBagConstraints.NONE;
    g.insets = new Insets(5,5,  0, 0 );
    panel1.add(lblGeburtsName, g);

    g.gridx = 1;
    g.gridy =1;
    g.gridwidth = 2;
    g.gridheight =1;
    g.weightx = 0.1;
    g.weighty = 0;
    g.anchor=GridBagConstraints.CENTER;
    g.fill=GridBagConstraints.HORIZONTAL;
    g.insets = new Insets(5, 0, 0, 0 );
     panel1.add(txtVorname, g);

    g.gridx = 0;
    g.gridy = 1;
    g.gridwidth = 3;
    g.gridheight =1;
    g.weightx = 0;
    g.weighty = 0;
    g.anchor=GridBagConstraints.WEST;
    g.fill=GridBagConstraints.NONE;
    g.insets = new Insets(5,5,  0, 0 );
    panel1.add(lblVorname, g);

    g.gridx = 0;
    g.gridy = 5;
    g.gridwidth = 1;
    g.gridheight =1;
    g.weightx = 0.0;
    g.weighty = 0.0;
    g.anchor=GridBagConstraints.WEST;
    g.fill=GridBagConstraints.NONE;
    g.insets = new Insets(10, 5, 0, 0 );
    panel1.add(lblETIN, g);

    g.gridx = 1;
    g.gridy = 5;
    g.gridwidth = 5;
    g.gridheight =1;
    g.weightx = 1.2;
    g.weighty = 0.0;
    g.anchor=GridBagConstraints.CENTER;
    g.fill=GridBagConstraints.HORIZONTAL;
    g.insets = new Insets(10, 0, 2, 0 );
    panel1.add(lbleTin, g);

     g.gridx = 0;
    g.gridy = 3;
    g.gridwidth = 2;
    g.gridheight =1;
    g.weightx = 0;
    g.weighty =0;
    g.anchor=GridBagConstraints.WEST;
    g.fill=GridBagConstraints.NONE;
    g.insets = new Insets(5, 5, 0, 0 );
     panel1.add(lblGeburtsDatum, g);

     g.gridx = 1;
    g.gridy = 3;
    g.gridwidth = 2;
    g.gridheight =1;
    g.weightx = 0.1;
    g.weighty = 0.0;
    g.anchor=GridBagConstraints.WEST;
    g.fill=GridBagConstraints.HORIZONTAL;
    g.insets = new Insets(5, 0, 0, 0 );
    panel1.add(txtDatum, g);

    g.gridx = 0;
    g.gridy = 6;
    g.gridwidth = 3;
    g.gridheight =1;
    g.weightx = 0.00;
    // panel2 is the only cell in panel1 with vertical weight, so it takes up spare height and
    // keeps the rows above it at the top.
    g.weighty = 0.1;
    g.anchor=GridBagConstraints.NORTHWEST;
    g.fill=GridBagConstraints.VERTICAL;
    g.insets = new Insets(0, 0, 0, 0 );
     panel1.add(panel2, g);

    g.gridx = 0;
    g.gridy = 4;
    g.gridwidth = 3;
    g.gridheight =1;
    g.weightx = 0.0;
    g.weighty = 0.0;
    g.anchor=GridBagConstraints.WEST;
    g.fill=GridBagConstraints.NONE;
    g.insets = new Insets(20, 5, 0, 0 );
    panel1.add(button1, g);

    // panel1 itself goes into the applet with full weight and BOTH fill, so it grows with the
    // applet or frame.
    g.gridx = 0;
    g.gridy = 0;
    g.gridwidth = 1;
    g.gridheight =1;
    g.weightx = 1.0;
    g.weighty = 1.0;
    g.anchor=GridBagConstraints.NORTH;
    g.fill=GridBagConstraints.BOTH;
    g.insets = new Insets(4, 9, 16, 11 );
    add(panel1, g);

  }
  //Main method
  public static void main(String[] args) {
    eTIN_Berechnung applet = new eTIN_Berechnung();
    // Must be set before init so that getParameter takes the system-property branch.
    applet.isStandalone = true;
    Frame frame = new Frame("eTIN Berechnung");
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window ends the whole JVM.
        System.exit(0);
      }
    });
    frame.add(applet, BorderLayout.CENTER);
    // Without a browser, init and start have to be called by hand before the frame is shown.
    applet.init();
    applet.start();
    frame.setSize(450, 300);
    frame.setVisible(true);
  }
  //Get Applet information
  public String getAppletInfo() {
    return "Applet Information";
  }
  //Get parameter info
  public String[][] getParameterInfo() {
    String[][] pinfo = {
      {"testParam", "String", ""},
    };
    return pinfo;
  }
  void button1_actionPerformed(ActionEvent e) {
    String einName = GeburtsName.getText().trim();
    String einVorname = txtVorname.getText().trim();
    String einDatum = txtDatum.getText().trim();
    String strFehlerMeldung = " "; //Inhalt einer Fehlermeldung
    boolean test;

    // A name that is empty or only whitespace adds a message, e.g. "  " trims to "" and has length
    // 0.
    test = einName == null;
    test |= einName.length() == 0;
    if (test) {
      strFehlerMeldung = "Es muss der Familienname angegeben werden. ";
      vFehlerMeldung.add(strFehlerMeldung);
    }
    test = einVorname == null;
    test |= einVorname.length() == 0;
    if (test) {
      strFehlerMeldung = "Es muss ein Vorname angegeben werden. ";
      vFehlerMeldung.add(strFehlerMeldung);
    }
    // Objekt und Parser erstellen
    try {
      // The parsed Date is discarded, because the parse only serves as a validity check; any
      // exception just adds a message.
      SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy"); 
      // bei lenient = true kann der Wert des Datums noch korrigiert werden, wenn das Datum ungültige Daten enthält
      f.setLenient(false); // bei lenient = false  wird unkorrigiert ein Fehler ausgelöst, hier soll Test aufgerufen werden
      // Because parsing is strict, "31.02.1955" throws here instead of rolling over to 03.03.1955,
      // as lenient mode would (1955 has 28 days in February, 31 - 28 = 3).
      f.parse(einDatum);
    }
    catch (Exception ex) {
      strFehlerMeldung = "Als Geburtsdatum wurde der 01.01.2000 berücksichtigt. ";
      vFehlerMeldung.add(strFehlerMeldung);
    }
    // The result is computed and shown even when messages were collected, using the trimmed
    // strings, and it is set before the dialog opens.
    lbleTin.setText( eTin.berechneETIN(einName, einVorname, einDatum));
    // The dialog appears only if at least one check above added a message.
    if (!vFehlerMeldung.isEmpty()) {
      fehlerMeldung(vFehlerMeldung);
    }
  }

  /**
   * Clearing the label on any edit keeps a stale result from standing next to changed input.
   */
  private void eingabe_textValueChanged(TextEvent te) {
    lbleTin.setText("");
  }
  /**
   *
   * @param fehlerListe : Vektor
   *
   * Darstellung aller gemeldeten Fehler als Meldung
   */
  private void fehlerMeldung(Vector fehlerListe) {
    // The message labels go into this panel, which uses the default flow layout of Panel.
    final Panel panel = new Panel();
    Component parent = getParent();

    // Climbs the container chain to the enclosing Frame, which a Dialog needs as its owner; in
    // standalone mode this is the frame created in main.
    while (!(parent instanceof Frame)) {
      parent = parent.getParent();
    }

    // Modal, so input to the applet is blocked until Ok is pressed.
    final Dialog d = new Dialog((Frame) parent, "Fehlermeldungen und Hinweise", true);
    d.setLayout(new BorderLayout());

    for (int i = 0; i < fehlerListe.size(); i++) {
      // Messages are numbered from 1, e.g. "1. Es muss der Familienname angegeben werden. ".
      final Label lblFehler = new Label( i + 1 + ". " +  fehlerListe.get(i));
      panel.add(lblFehler);
    }

    d.add("Center", panel);
    // Height grows by 40 pixels per message plus 50, e.g. two messages give 2 * 40 + 50 = 130.
    d.setSize(600, (fehlerListe.size() * 40 + 50));
    d.setLocation(300,300);
    d.setResizable(false);

    final Button b = new Button("Ok");
    b.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Disposing the dialog ends the blocking setVisible call in fehlerMeldung.
        d.dispose();
      }
    });
    d.add("South", b);

    // The dialog is modal, so this call blocks until the Ok button disposes it, and only then is the
    // list cleared.
    d.setVisible(true);
    fehlerListe.clear(); // Fehlerliste löschen
}
}
