package de.norrivia.lohn.util.eTIN;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the 14-character eTIN from four letters of the surname, four of the first name, a
 * five-character birth date code and a check letter. The static tables are filled once at class
 * load and only read afterwards.
 */
public class eTin {
  
  /**
   * After construction all three parts are non-null: each name part is exactly four letters A-Z,
   * and geburtsDatum is exactly five characters.
   */
  private String nachnameMod4;
  private String vornameMod4;
  private String geburtsDatum;
  private String  pruefZiffer;
  
  /**
   * Erzeugt ein eTIN anhand Nachname, Vorname und Geburtsdatum
   * Geburtsdatum in der Form YYYYMMDD (int). Die Prüfziffer wird dabei allerdings nicht
   * mit berechnet. Die Berechnung muss über {@link eTin#geteTIN} angestoßen werden
   * 
   * @param  newNachname, String Nachname
   * @param  newVorname, String Vorname
   * @param  newGebDatum, int in YYYYMMDD
   */
  public eTin( final String newNachname, final String newVorname, final Integer newGebDatum ) {
    setDaten(newNachname, newVorname, newGebDatum);
  }    

  private static String erlaubteBuchstabenStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static Hashtable<String, String> ersatzListe = new Hashtable<String, String>(109);
  
  private static ArrayList<String> vokalListe;

  private static String monatsBuchstabenListe;

  private static Hashtable<String, Integer> pruefzifferListeGerade;

  private static Hashtable<String, Integer> pruefzifferListeUngerade;

  static {
    // Ersatzzeichen für Sonderzeichen
    ersatzListe.put("À", "A");
    ersatzListe.put("Á", "A");
    ersatzListe.put("Â", "A");
    ersatzListe.put("Ã", "A");
    ersatzListe.put("Å", "A");
    ersatzListe.put("à", "A");
    ersatzListe.put("á", "A");
    ersatzListe.put("â", "A");
    ersatzListe.put("ã", "A");
    ersatzListe.put("å", "A");
    ersatzListe.put("Ä", "AE");
    ersatzListe.put("ä", "AE");
    ersatzListe.put("Æ", "AE");
    ersatzListe.put("æ", "AE");
    ersatzListe.put("ç", "C");
    ersatzListe.put("Ç", "C"); 
    ersatzListe.put("Ð", "D");
    ersatzListe.put("ð", "D");
    ersatzListe.put("È", "E");
    ersatzListe.put("É", "E");
    ersatzListe.put("Ê", "E");
    ersatzListe.put("Ë", "E");
    ersatzListe.put("è", "E");
    ersatzListe.put("é", "E");
    ersatzListe.put("ê", "E");
    ersatzListe.put("ë", "E");
    ersatzListe.put("Ì", "I");
    ersatzListe.put("Í", "I");
    ersatzListe.put("Î", "I");
    ersatzListe.put("Ï", "I");
    ersatzListe.put("ì", "I");
    ersatzListe.put("í", "I");
    ersatzListe.put("î", "I");
    ersatzListe.put("ï", "I");
    ersatzListe.put("Ñ", "N");
    ersatzListe.put("ñ", "N");
    ersatzListe.put("Ò", "O");
    ersatzListe.put("Ó", "O");
    ersatzListe.put("Ô", "O");
    ersatzListe.put("Õ", "O");
    ersatzListe.put("Ö", "OE");
    ersatzListe.put("Ø", "O");
    ersatzListe.put("ò", "O");
    ersatzListe.put("ó", "O");
    ersatzListe.put("ô", "O");
    ersatzListe.put("õ", "O");
    ersatzListe.put("ö", "OE");
    ersatzListe.put("ø", "O");
    ersatzListe.put("Š", "S");
    ersatzListe.put("š", "S");
    ersatzListe.put("Ù", "U");
    ersatzListe.put("Ú", "U");
    ersatzListe.put("Û", "U");
    ersatzListe.put("ù", "U");
    ersatzListe.put("ú", "U");
    ersatzListe.put("û", "U");
    ersatzListe.put("Ü", "UE");
    ersatzListe.put("ü", "UE");
    ersatzListe.put("Ÿ", "Y");
    ersatzListe.put("Ý", "Y");
    ersatzListe.put("ý", "Y");
    ersatzListe.put("ÿ", "Y");
    ersatzListe.put("Ž", "Z");
    ersatzListe.put("ž", "Z");
    ersatzListe.put("ß", "SS");
    // Erlaubte Zeichen
    for ( int i = 0; i < erlaubteBuchstabenStr.length(); i++ ) {
      // Plain ASCII letters map to their uppercase form, so they pass through zeichenErsetzen
      // unchanged.
      ersatzListe.put(erlaubteBuchstabenStr.substring(i,i+1), (erlaubteBuchstabenStr.substring(i,i+1)).toUpperCase() );
    }
    
    /* Vokalliste erstellen */
    vokalListe = new ArrayList<String>(5);
    vokalListe.add("A"); vokalListe.add("E"); vokalListe.add("I"); vokalListe.add("O"); vokalListe.add("U");
    
    /* Liste erstellen zum Umsetzen von Monat in Monatsbuchstaben */
    monatsBuchstabenListe = "ABCDEFGHIJKL";
    
    // Prüzifferliste für gerade Stellen
    pruefzifferListeGerade = new Hashtable<String, Integer>( 36 );
    pruefzifferListeUngerade = new Hashtable<String, Integer>( 36 );
    
    // Within each table the digits 0-9 and the letters A-J carry the same values.
    pruefzifferListeGerade.put("0", new Integer(0));
    pruefzifferListeGerade.put("1", new Integer(1));
    pruefzifferListeGerade.put("2", new Integer(2));
    pruefzifferListeGerade.put("3", new Integer(3));
    pruefzifferListeGerade.put("4", new Integer(4));
    pruefzifferListeGerade.put("5", new Integer(5));
    pruefzifferListeGerade.put("6", new Integer(6));
    pruefzifferListeGerade.put("7", new Integer(7));
    pruefzifferListeGerade.put("8", new Integer(8));
    pruefzifferListeGerade.put("9", new Integer(9));
    pruefzifferListeGerade.put("A", new Integer(0));
    pruefzifferListeGerade.put("B", new Integer(1));
    pruefzifferListeGerade.put("C", new Integer(2));
    pruefzifferListeGerade.put("D", new Integer(3));
    pruefzifferListeGerade.put("E", new Integer(4));
    pruefzifferListeGerade.put("F", new Integer(5));
    pruefzifferListeGerade.put("G", new Integer(6));
    pruefzifferListeGerade.put("H", new Integer(7));
    pruefzifferListeGerade.put("I", new Integer(8));
    pruefzifferListeGerade.put("J", new Integer(9));
    pruefzifferListeGerade.put("K", new Integer(10));
    pruefzifferListeGerade.put("L", new Integer(11));
    pruefzifferListeGerade.put("M", new Integer(12));
    pruefzifferListeGerade.put("N", new Integer(13));
    pruefzifferListeGerade.put("O", new Integer(14));
    pruefzifferListeGerade.put("P", new Integer(15));
    pruefzifferListeGerade.put("Q", new Integer(16));
    pruefzifferListeGerade.put("R", new Integer(17));
    pruefzifferListeGerade.put("S", new Integer(18));
    pruefzifferListeGerade.put("T", new Integer(19));
    pruefzifferListeGerade.put("U", new Integer(20));
    pruefzifferListeGerade.put("V", new Integer(21));
    pruefzifferListeGerade.put("W", new Integer(22));
    pruefzifferListeGerade.put("X", new Integer(23));
    pruefzifferListeGerade.put("Y", new Integer(24));
    pruefzifferListeGerade.put("Z", new Integer(25));
    // Prüfziffernliste für ungerade Stellen
    pruefzifferListeUngerade.put("0", new Integer(1));
    pruefzifferListeUngerade.put("1", new Integer(0));
    pruefzifferListeUngerade.put("2", new Integer(5));
    pruefzifferListeUngerade.put("3", new Integer(7));
    pruefzifferListeUngerade.put("4", new Integer(9));
    pruefzifferListeUngerade.put("5", new Integer(13));
    pruefzifferListeUngerade.put("6", new Integer(15));
    pruefzifferListeUngerade.put("7", new Integer(17));
    pruefzifferListeUngerade.put("8", new Integer(19));
    pruefzifferListeUngerade.put("9", new Integer(21));
    pruefzifferListeUngerade.put("A", new Integer(1));
    pruefzifferListeUngerade.put("B", new Integer(0));
    pruefzifferListeUngerade.put("C", new Integer(5));
    pruefzifferListeUngerade.put("D", new Integer(7));
    pruefzifferListeUngerade.put("E", new Integer(9));
    pruefzifferListeUngerade.put("F", new Integer(13));
    pruefzifferListeUngerade.put("G", new Integer(15));
    pruefzifferListeUngerade.put("H", new Integer(17));
    pruefzifferListeUngerade.put("I", new Integer(19));
    pruefzifferListeUngerade.put("J", new Integer(21));
    pruefzifferListeUngerade.put("K", new Integer(2));
    pruefzifferListeUngerade.put("L", new Integer(4));
    pruefzifferListeUngerade.put("M", new Integer(18));
    pruefzifferListeUngerade.put("N", new Integer(20));
    pruefzifferListeUngerade.put("O", new Integer(11));
    pruefzifferListeUngerade.put("P", new Integer(3));
    pruefzifferListeUngerade.put("Q", new Integer(6));
    pruefzifferListeUngerade.put("R", new Integer(8));
    pruefzifferListeUngerade.put("S", new Integer(12));
    pruefzifferListeUngerade.put("T", new Integer(14));
    pruefzifferListeUngerade.put("U", new Integer(16));
    pruefzifferListeUngerade.put("V", new Integer(10));
    pruefzifferListeUngerade.put("W", new Integer(22));
    pruefzifferListeUngerade.put("X", new Integer(23));
    pruefzifferListeUngerade.put("Y", new Integer(24));
    pruefzifferListeUngerade.put("Z", new Integer(25));
  }

    /**
   * Setzt das <code>nachname</code> der Person
   * 
   * @param aNachname, String Nachname
   */
  public void setGebName (String aNachname) {
    // A null surname is treated as empty and so becomes "XXXX".
    if (aNachname == null) aNachname = "";
    nachnameMod4 = getViererZeichen(zeichenErsetzen(aNachname));  //Nachname nach eTIN Regeln anpassen und die ersten vier Konsonanten holen
  }

  /**
   * Setzt das <code>gebDatum</code> der Person
   * 
   * @param aGebDatum, int GebDatum
   */
  public void setGebDatum ( Integer aGebDatum ) {
        // A null date yields the same "00A01" as the default.
        if (aGebDatum == null ) {
          korrigiereDatum( 20000101 );
        } else {
          korrigiereDatum( aGebDatum.intValue() );
        }
  }

  /**
   * Setzt den <code>vorname</code> der Person
   * 
   * @param aVorname, String Vorname
   */
  public void setVorname (String aVorname) {
        if (aVorname == null) aVorname = "";
        vornameMod4 = getViererZeichen(zeichenErsetzen(aVorname));  //Vorname nach eTIN Regeln anpassen und die ersten vier Konsonanten holen
    }
  
  /**
   * Setzt ein Datenset
   * 
   * @param newNachname, String Nachname
   * @param newVorname, String Vorname
   * @param newGebDatum, int GebDatum
   */
  public void setDaten ( String newNachname, String newVorname, Integer newGebDatum ) {
        setGebName(newNachname);   
        setVorname(newVorname);
        setGebDatum(newGebDatum);
    }

  /**
   * Löscht die Daten am eTin Objekt
   */
  public void clearDaten( ) {
    // Clearing yields the name parts "XXXX" and the date "00A01".
    setDaten("", "", new Integer(0));
  }
  
  @Override
  public String toString() {
    return geteTIN();
  }
    
    
    // ---------------------------------------------------------------- private ----------------------------------------------
    /**
     * Ersetzt alle nicht A-Z Zeichen, wo möglich
     * @param originalString
     * @return originalString ohne Sonderzeichen, nur A-Z
     */
    private String zeichenErsetzen( String originalString ) {
      // Characters with no entry in ersatzListe, such as digits, blanks and hyphens, are dropped.
      // Umlauts expand to two letters, e.g. Ä to AE, and both letters take part in the consonant
      // and vowel selection.
      originalString = originalString.trim().toUpperCase();
      java.lang.StringBuffer sb = new java.lang.StringBuffer();
      
      for ( int i = 0; i < originalString.length(); i++ ) {
        String ergeb = ersatzListe.get(String.valueOf(originalString.charAt(i)));
        if (ergeb != null) sb.append(ergeb);
      }
      return sb.toString();
    }

    /**
     * Holt die ersten 4 Konsonanten der Zeichenkette
     * Ist die Anzahl der Konsonanten <4, wird die Zeichenkette von hinten
     * nach vorn durchsucht und mit den dabei gefundenen Vokalen aufgefüllt.
     * 
     * Ist immer noch kein Vierer-Zeichen gefunden, wird mit dem Buchstaben X aufgefüllt
     * @param str
     * @return String Viererzeichen
     */
    private String getViererZeichen( String str ) {
        
        java.lang.StringBuffer erg = new java.lang.StringBuffer();
        java.lang.StringBuffer text = new java.lang.StringBuffer(str);
        int pos;
        //"SCH" wird durch Y ersetzt und damit als ein Konsonant behandelt
        while ( (pos = text.indexOf("SCH")) >=0  ) {
          text.replace( pos, pos+3, "Y" );
        }
        //erkenne die ersten 4 Konsonanten
        for (int i = 0; i < text.length() && erg.length() < 4; i++) {
            if (isKonsonant(text.charAt(i))) erg.append(text.charAt(i));
        }
        
        //mit Vokalen auffüllen, rückwärts von hinten durch die Zeichenfolge
        if (erg.length() < 4) {
            for (int i = text.length()-1; i >= 0 && erg.length() < 4; i--) {
                if (isVokal(text.charAt(i))) erg.append(text.charAt(i));
            }
            //zur Not mit X auffüllen
            while (erg.length() < 4) {
                erg.append("X");
            }
        }
        
        return erg.toString();
    }
    
    /**
     * Only A, E, I, O, U count as vowels; since names hold only A-Z here, every other letter,
     * including Y, is a consonant.
     */
    private boolean isVokal(char c) {
        
        return vokalListe.contains(""+c);
    }
    private boolean isKonsonant(char c) {
        
        return !(isVokal(c));
    }

    /**
     * Default GebDatum (1. Januar 2000) wird gesetzt.
     */
    private void setDefaultGebDatum() {
      
      geburtsDatum = "00A01";
    }
    
    
    /**
     * Ändert das Datum in ein für eTIN nutzbares Format
     * Monat wird als Buchstabe dargestellt
     * @param gebDat (YYYYMMDD)
     */
    private void korrigiereDatum( int gebDat ) {
        
        //jj|m|tt
        int gebDatumJahr2 = ( gebDat / 10000 ) - ( (gebDat / 10000) / 100 ) * 100;
        // Example 19850723: year 85, month 7, day 23.
        int gebDatumMonat = ( gebDat - ( gebDat / 10000 ) * 10000 ) / 100;
        int gebDatumTag = gebDat - ( ( gebDat / 10000 ) * 10000 + gebDatumMonat*100 );
        
        //Bei ungültigem Datum wird das Default-Datum gesetzt, sonst das Gebdatum in eTin abspeichern.
        if ( ((gebDatumTag > 0) && (gebDatumTag < 32)) && ((gebDatumMonat > 0) && (gebDatumMonat < 13)) ) {
            // This dotted form only serves the parse check and is replaced in both branches.
            geburtsDatum = intToString(gebDatumTag) + "." + intToString(gebDatumMonat) + "." + intToString(gebDatumJahr2);
            
            DateFormat df = new SimpleDateFormat("dd.MM.yy");
            try {
                df.setLenient(false);
                df.parse(geburtsDatum);
                // Months 1 to 12 map to A to L, so 19850723 becomes "85G23". geburtsDatum is
                // always five characters long.
                geburtsDatum = intToString(gebDatumJahr2) + monatsBuchstabenListe.charAt(gebDatumMonat-1) + intToString(gebDatumTag);
            } catch (ParseException e) {
                setDefaultGebDatum();
            }
        } else {
            setDefaultGebDatum();
        }
    }
    
    /**
     * Bekommt einen Wert übergeben.
     * - Sollte es zweistellig sein, wird der Wert in einen String umgewandelt und wieder zurückgegeben.
     * - Sollte es einstellig sein, wird eine Null vorangestellt
     * @param wert Wert der in einen String umgewandelt werden soll.
     * @return String
     */
    private String intToString(int wert) {
        
        StringBuffer sb = new StringBuffer(String.valueOf(wert));
        // Pads only; values of 100 or more are not shortened. Day, month and two-digit year are
        // always below 100 where this is called.
        while (sb.length() < 2) {
          sb.insert(0, "0");
        }
        return sb.toString();
    }
    
    private static String berechnePruefziffer( final String daten ) {
      
      int wert = 0;

      // Positions are counted from 1, so the first character uses the odd table. Every character
      // must be 0-9 or A-Z; otherwise the lookup returns null and intValue throws a
      // NullPointerException.
      for (int i = 1; i <= daten.length(); i++) {
        String zeichen = ""+daten.charAt(i-1);

        if ((i%2) == 0) {  //gerade Position
        wert += pruefzifferListeGerade.get(zeichen).intValue();
        } else {  //ungerade Position
          wert += pruefzifferListeUngerade.get(zeichen).intValue();
        }
      }
      // The sum over all positions is reduced modulo 26 and mapped to a letter, 0 giving 'A' and
      // 25 giving 'Z'. Example for "AB": A at odd position 1 counts 1, B at even position 2 counts
      // 1, the sum is 2 and the check letter is 'C'.
      int restwert = wert % 26;
      return String.valueOf((char)(restwert + 65));
    }
    
    /**
    * Berechnet das eTIN.
    * @return eTin
    */
    public String geteTIN() {
      
      // Recomputed on every call from the current fields, so changes made through the setters take
      // effect; pruefZiffer is overwritten as a side effect. The result is 14 characters: 4 + 4 +
      // 5 + 1.
      pruefZiffer = berechnePruefziffer( new StringBuilder(nachnameMod4).append(vornameMod4).append(geburtsDatum).toString() );
      
      return new StringBuilder(nachnameMod4).append(vornameMod4).append(geburtsDatum).append(pruefZiffer).toString();
    }
    
    /**
     * Basis Methode, die ein eTIN Objekt erstellt.
     * Die anderen berechneETIN-Methoden dienen nur der Nutzvereinfachung.
     * 
     * @param newNachname
     * @param newVorname
     * @param newGebDatum, Integer gebDatum (YYYYMMDD)
     * @return eTin
     */
    public static String berechneETIN( final String newNachname, final String newVorname, final Integer newGebDatum ) {
      
      eTin tin = new eTin( newNachname, newVorname, newGebDatum );
      return tin.geteTIN();
    }
    
    
    /**
     * Der übergebene String muss im Format (DD.MM.YYYY bzw. DD.MM.YY) und gültig sein.
     * Ist dies nicht gegeben, wird mit einem Default-Datum (01.01.2000) gearbeitet. 
     * @param newGebName
     * @param newVorname
     * @param newGebDatum, String gebDatum (DD.MM.YYYY), (DD.MM.YY)
     * @return eTin
     */
    public static String berechneETIN( final String newGebName, final String newVorname, final String newGebDatum ) {
      
        Integer newDatum;
        final String gebDatum = newGebDatum.trim();
        
        final int zweiJahrtausendNull = 20000101;
        
        switch( gebDatum.length() ) {                                                // DD.MM.YY oder DD.MM.YYYY
              // Two-digit years are always placed in the 1900s: "23.07.85" becomes 19850723. Only
              // the positions of the separators matter, not their characters. Non-digit content
              // throws NumberFormatException, a null date throws NullPointerException.
              case 8  : newDatum = new Integer("19" + gebDatum.substring(6) + gebDatum.substring(3,5) + gebDatum.substring(0,2));
                        break;
              // "23.07.1985" becomes 19850723.
              case 10  : newDatum = new Integer(gebDatum.substring(6) + gebDatum.substring(3,5) + gebDatum.substring(0,2));
                                    break;
              // Any other length falls back to 1 January 2000.
              default : newDatum = new Integer(zweiJahrtausendNull);
              }
        
        eTin tin = new eTin( newGebName, newVorname, newDatum );
        return tin.geteTIN();
    }
    
    /**
     * erwartet das Datum in yyyyMMdd (also ohne Punkte)
     * @param  newGebName
     * @param  newVorname
     * @param  newGebDatum Datum in yyyyMMdd, also ohne Punkte
     * @return eTin
     */
    public static String berechneETINyyyymmdd( final String newGebName, final String newVorname, final String newGebDatum ) {
      
        Integer newDatum;
        final String gebDatum = newGebDatum.trim();
        
        final int zweiJahrtausendNull = 20000101;
        
        switch( gebDatum.length() ) {          // yyyyMMdd
              // The trimmed string of length 8 goes to Integer unchanged, so non-digit content throws
              // NumberFormatException instead of using the default.
              case 8  : newDatum = new Integer(gebDatum);
                        break;
              default : newDatum = new Integer(zweiJahrtausendNull);
        }
        
        eTin tin = new eTin( newGebName, newVorname, newDatum );
        return tin.geteTIN();
    }
    

    /**<p>
     * Prüft ein übergebenes eTIN auf Format und Richtigkeit der Prüfziffer.
     * </p>
     * 
     * @param etin String eTin
     * @return boolean  true wenn Prüfziffer stimmt sonst false
     * @throws java.util.zip.DataFormatException wenn das eTIN nicht dem Format entspricht
     */
    public static boolean pruefeFormat ( String etin ) throws java.util.zip.DataFormatException {
      
      // 4 Zeichen Nachname, 4 Zeichen Vorname, JJ, Monatsbuchstabe, TT, Prüfziffer
      String exactPattern = "[A-Z]{8}\\d{2}[A-L]{1}[0-3][0-9][A-Z]{1}";
      
      // Testpattern kompilieren
      java.util.regex.Pattern 
      pattern = java.util.regex.Pattern.compile(exactPattern);

      // Prüfstring erzeugen
      java.util.regex.Matcher
      matcher = pattern.matcher(etin);

      // Test auf Formatstimmigkeit
      if ( !(matcher.matches()) ) {
        // The pattern checks the shape only: a day such as 39 still matches, and the calendar is
        // not checked.
        throw new java.util.zip.DataFormatException( new StringBuilder("Die eTIN =").append(etin).append(" entspricht nicht dem Pattern ").append(pattern.pattern()).toString());
      }
      
      // The first 13 characters (4 + 4 + 5) are the checksum input; the 14th is the check letter.
      return berechnePruefziffer(etin.substring(0, 13)).equals(etin.substring(13));
    }
    
}
