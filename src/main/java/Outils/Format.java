/*
 * Helpers that convert values between the forms the screens show, the text the database uses and
 * the codes stored for documents and movements. Dates move between the dd/mm/yyyy screen form
 * (blank mask "  /  /    ") and quoted yyyy-mm-dd text, with '1200-01-01' standing for no date in
 * both directions. Numbers are formatted and parsed with DecimalFormat patterns whose decimal
 * count is fixed, passed in, or read from a settings file at a given path. Swing helpers act on a
 * JTable header, a DefaultTableModel or a JComboBox. Most parse failures are caught, passed to
 * Rapport_Erreur, which appends the stack trace to serveur.txt, and then a default such as 0 or ""
 * is returned.
 */
package Outils;

import Configuration.Configuration_2;

import QuaroRo.Objet_Parametrage;

import Service.Para_Coms_Imp;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class Format {

    /**
     * Shared instance that lets the static add_date_bd call getString.
     */
    static Format f = new Format();

    public static String get_OUI(boolean valeur) {
        if (valeur) {
            return "Oui";
        }
        return "Non";
    }

    /**
     * The match is exact and case-sensitive, so "oui" or " Oui" gives false; a null argument
     * throws NullPointerException.
     */
    public static boolean get_bool(String valeur) {
        if (valeur.equals("Oui")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a date into a quoted yyyy-mm-dd literal. Text with a '-' is taken as already in
     * database order and is only quoted when it is not quoted yet. A blank mask or empty text
     * gives the '1200-01-01' placeholder. Anything else must be dd/mm/yyyy: "05/03/2024" gives
     * "'2024-03-05'".
     */
    public static String format(Object objet) {
        String date = "";
        if (objet instanceof String) {
            date = objet.toString();
            // Quoting only when no quote leads means a value that is already quoted passes through
            // unchanged and never gets doubled quotes.
            if (date.contains("-")) {
                if (date.trim().startsWith("'")) {
                    return date;
                } else {
                    return "'" + date + "'";
                }
            }
            if (date.equals("  /  /    ") || date.equals("")) {
                return "'1200-01-01'";
            }
            // Text without two slashes makes vect[2] throw ArrayIndexOutOfBoundsException; nothing
            // here catches it.
            String[] vect = date.split("/");
            return "'" + vect[2] + "-" + vect[1] + "-" + vect[0] + "'";
        } else {
            // Non-string objects go through toString, so a date object whose text uses '-' is
            // quoted as it stands. Unlike the String branch, empty text is not mapped to the
            // placeholder.
            if (objet == null) {
                return "'1200-01-01'";
            }
            date = objet.toString();
            if (date.contains("-")) {
                if (date.trim().startsWith("'")) {
                    return date;
                } else {
                    return "'" + date + "'";
                }
            } else {
                if (date.equals("  /  /    ")) {
                    return "'1200-01-01'";
                }
            }
            String[] vect = date.split("/");
            return "'" + vect[2] + "-" + vect[1] + "-" + vect[0] + "'";
        }
    }

    /**
     * Builds a code as prefix + zeros + number + suffix, so that the whole is Nbre characters
     * long. Example: prefix "F", sufix "", Num 7, Nbre 5 gives diff 5 - (1+0+1) = 3 and "F0007".
     * When the parts already fill Nbre or more, no zeros are added and nothing is cut.
     */
    public String Format_Code(String prefix, String sufix, int Num, int Nbre) {

        int per = prefix.toCharArray().length;
        int suf = sufix.toCharArray().length;
        String Numero = String.valueOf(Num);
        int N = Numero.toCharArray().length;
        int diff = Nbre - (per + suf + N);

        if (diff > 0) {
            String Zero = "";
            for (int i = 0; i < diff; i++) {
                Zero = Zero + "0";
            }
            return prefix + Zero + Numero + sufix;
        } else {
            return prefix + Numero + sufix;
        }

    }

    /**
     * Turns database yyyy-mm-dd text back into dd/mm/yyyy: "2024-03-05" gives "05/03/2024". Empty
     * text, the text "null" and the '1200-01-01' placeholder all give the blank mask the date
     * fields show.
     */
    public static String format_bd(String date) {
        if (date.equals("") || date.equals("null")) {
            return "  /  /    ";
        } else {
            if (date.equals("1200-01-01")) {
                return "  /  /    ";
            }
            // Text with a time part such as "2024-03-05 10:00" would keep " 10:00" in vect[2],
            // which then leads the result.
            String[] vect = date.split("-");
            return vect[2] + "/" + vect[1] + "/" + vect[0];
        }
    }

    /**
     * Like format_bd, but it takes any object: null gives "" rather than the blank mask, and other
     * objects are split through their toString.
     */
    public static String format_Null_bd(Object date) {
        if (date == null) {
            return "";
        } else {
            // The object itself is compared with a String, so only a String argument can match the
            // placeholder.
            if (date.equals("1200-01-01")) {
                return "  /  /    ";
            }
            String[] vect = date.toString().split("-");
            return vect[2] + "/" + vect[1] + "/" + vect[0];
        }
    }

    /**
     * Converts a date-time to a quoted database literal, or returns null when the value is null,
     * "null" or empty. Values that contain '-' are taken as already in database order and are only
     * quoted.
     */
    public static String add_date_bd(String date) {

        date = Format.f.getString(date);

        if (date.equals("")) {
            return null;
        }
        if (date.contains("-")) {
            if (date.startsWith("'")) {
                return date;
            } else {
                return "'" + date + "'";
            }
        }

        // Otherwise the input must be "dd/mm/yyyy time": the date part is reordered and the text
        // after the first space is kept as it is. "05/03/2024 14:30" gives "'2024-03-05 14:30'".
        // Input without a space makes split(" ")[1] throw.
        String d = date.split(" ")[0];

        return "'" + d.split("\\/")[2] + "-" + d.split("\\/")[1] + "-" + d.split("\\/")[0] + " " + date.split(" ")[1] + "'";

    }

    /**
     * Restyles the column header of the given table. The header's default renderer is replaced by
     * one with a light blue background and a raised bevel border in the same colour, so all four
     * border edges share the fill colour.
     */
    public static void ajustement(JTable table) {

        Color b = new Color(153, 204, 255);

        DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();

        dtcr = new DefaultTableCellRenderer();

        // Fond et bordure de l'en-tête des colonnes
        dtcr.setBackground(b);
        dtcr.setBorder(new BevelBorder(BevelBorder.RAISED, new Color(153, 204, 255), new Color(153, 204, 255), new Color(153, 204, 255), new Color(153, 204, 255)));

        // Setting the header's default renderer affects every column that has no header renderer
        // of its own.
        table.getTableHeader().setDefaultRenderer(dtcr);
    }

    /**
     * Returns the argument unchanged; the equality test throws NullPointerException when it gets
     * null.
     */
    public static String get_valeur(String valeur) {
        if (valeur.equals("")) {
            return "";
        }
        return valeur;
    }

    /**
     * Scans column 0 from the last row upward, so when several rows match, the highest index is
     * returned.
     */
    public static int getindex(DefaultTableModel model, String value) {

        for (int i = model.getRowCount() - 1; i >= 0; i--) {
            if (model.getValueAt(i, 0).equals(value)) {
                return i;
            }
        }

        // No match also gives 0, which cannot be told apart from a match at row 0.
        return 0;

    }

    /**
     * Index -1 means nothing is selected; otherwise the selected item's text is returned with
     * outer spaces removed.
     */
    public static String get_valeur_combo(JComboBox combo) {
        if (combo.getSelectedIndex() == -1) {
            return "";
        }
        return combo.getSelectedItem().toString().trim();

    }

    /**
     * Keeps only the rows whose column-0 text appears in value and removes all others.
     */
    public static void Affiche_ResultSearche(DefaultTableModel model, List<String> value) {

        String code = "";
        // Removing from the last row backward keeps the indices of the rows still to be visited
        // valid after each removeRow.
        for (int i = model.getRowCount() - 1; i >= 0; i--) {
            code = model.getValueAt(i, 0).toString();
            if (!value.contains(code)) {
                model.removeRow(i);
            }
        }
    }

    /**
     * Parses the text with Double.parseDouble, which expects a '.' decimal point. It then prints
     * the value with two decimals and grouping in the default locale, e.g. "1234.5" gives
     * "1,234.50" under an English locale and "1 234,50" under a French one. Bad text throws
     * NumberFormatException, which is not caught.
     */
    public String Format_Nombre(String valeur) {
        double val = Double.parseDouble(valeur);
        NumberFormat formatter_Number = new DecimalFormat("#,##0.00");
        return formatter_Number.format(val);
    }

    public String Format_Nombre(double valeur) {

        NumberFormat formatter_Number = new DecimalFormat("#,##0.00");
        return formatter_Number.format(valeur);
    }

    /**
     * Formats with a caller-supplied pattern; an invalid pattern is logged through Rapport_Erreur
     * and "" is returned.
     */
    public String Format_Dicimal_double(double valeur, String format) {
        String s = "";
        try {
            NumberFormat formatter_Number = new DecimalFormat(format);
            s = formatter_Number.format(valeur);

        } catch (Exception e) {
            Rapport_Erreur(e);
            e.printStackTrace();

        }
        return s;
    }

    /**
     * Returns a pattern, not a formatted number: one ".0" is added for the first decimal and one
     * "0" for each further one. So nbre 3 gives "#,##0.000", and 0 or a negative count gives
     * "#,##0".
     */
    public String FormatDicimal(int nbre) {
        String format = "#,##0";
        String s = "";
        try {
            for (int i = 0; i < nbre; i++) {
                if (!format.contains(".")) {
                    format += ".0";
                } else {
                    format += "0";
                }

            }

        } catch (Exception e) {
            Rapport_Erreur(e);
            e.printStackTrace();

        }
        return format;
    }

    /**
     * Builds the same kind of pattern as FormatDicimal, with the decimal count taken from the
     * import setting in the parameter file at path.
     */
    public String Format_Dicimal_Prix_Importation(String path) {
        String format = "#,##0";
        String s = "";
        try {
            Para_Coms_Imp para_ = new Para_Coms_Imp();
            Objet_Parametrage para = para_.Read_File_Para(path);

            int nbre = 2;
            // If reading the file or reaching the setting throws, the loop never runs and "#,##0"
            // is returned after logging.
            nbre = para.getParametrage().getNbre_decimal_impor();
            for (int i = 0; i < nbre; i++) {
                if (!format.contains(".")) {
                    format += ".0";
                } else {
                    format += "0";
                }

            }

        } catch (Exception e) {
            Rapport_Erreur(e);
            e.printStackTrace();

        }
        return format;
    }

    /**
     * Same as Format_Dicimal_Prix_Importation, but the decimal count comes from the invoice-price
     * setting.
     */
    public String Format_Dicimal_Prix_Fact(String path) {
        String format = "#,##0";
        String s = "";
        try {
            Para_Coms_Imp para_ = new Para_Coms_Imp();
            Objet_Parametrage para = para_.Read_File_Para(path);

            int nbre = 2;
            nbre = para.getParametrage().getNbr_decimal_prix_fact();
            for (int i = 0; i < nbre; i++) {
                if (!format.contains(".")) {
                    format += ".0";
                } else {
                    format += "0";
                }

            }

        } catch (Exception e) {
            Rapport_Erreur(e);
            e.printStackTrace();

        }
        return format;
    }

    /**
     * Parses grouped number text into a Double. A comma is taken as the decimal separator, as the
     * default locale is expected to use. Empty text gives 0, and any parse or cast failure is
     * logged and also gives 0.
     */
    public Double Conversion(String chaine) {

        double d = 0;
        try {
            if (chaine.equals("")) {
                d = 0;
            } else {

                // The digits after the only comma set the pattern's decimal count: "1234,50" has
                // two and gives "#,##0.00". Text with no comma or with several commas gets no
                // decimals.
                String[] mat = chaine.split(",");
                int len = 0;
                if (mat.length == 2) {
                    len = mat[1].length();
                }

                String format = "#,##0";
                String nbre_0 = "";
                if (len != 0) {
                    format = format + ".";

                    for (int i = 0; i < len; i++) {
                        format = format + "0";
                        nbre_0 = nbre_0 + "0";

                    }
                }

                NumberFormat formatter = new DecimalFormat(format);

                // DecimalFormat.parse returns a Long for whole values and a Double otherwise. So
                // the cast follows the fraction: "12,00" has an all-zero fraction and is read as
                // Long 12, then 12.0, while "1234,50" is read as the Double 1234.5.
                if (mat.length == 2) {
                    if (mat[1].equals(nbre_0)) {
                        Long l = (Long) formatter.parse(chaine);
                        d = l.doubleValue();
                    } else {
                        d = (Double) formatter.parse(chaine);
                    }
                } else {
                    Long l = (Long) formatter.parse(chaine);
                    d = l.doubleValue();

                }

            }

        } catch (Exception e) {
            Rapport_Erreur(e);
            e.printStackTrace();

        }

        return d;
    }

    /**
     * Parses text with five decimals, e.g. "3,12500", using the same Long-or-Double rule as
     * Conversion. Text without a comma makes mat[1] throw inside the try; this is logged and 0 is
     * returned, as for empty text.
     */
    public Double Conversion_CMP(String chaine) {
        NumberFormat formatter = new DecimalFormat("#,##0.00000");
        double d = 0;
        if (!chaine.equals("")) {

            String[] mat = chaine.split(",");

            try {
                // Only an all-zero five-digit fraction is read as a whole value, since parse then
                // returns a Long.
                if (mat[1].equals("00000")) {
                    Long l = (Long) formatter.parse(chaine);
                    d = l.doubleValue();
                } else {

                    d = (Double) formatter.parse(chaine);
                }
            } catch (Exception e) {
                Rapport_Erreur(e);
                e.printStackTrace();

            }
        }
        return d;
    }

    /**
     * Doubles each backslash and each single quote so that the text can sit inside a single-quoted
     * literal: l'eau gives l''eau. String.valueOf turns null into the text "null".
     */
    public static String escapeText(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    // Remplace les caractères spéciaux et accentués par des codes à base de '#'
    public static String getChaineWithoutCharSpecial(String chaine) {
        // Null gives "". The replacements run one after another on the result of the previous one,
        // so a step can rewrite what an earlier step produced, and a key that was already replaced
        // earlier finds nothing later. The first step turns straight single quotes into double
        // quotes.
        return (chaine != null) ? chaine.replace("'", "\"")
                .replace("\u00e9", "e#")
                .replace("\u9548", "e# ")
                .replace("\u00e8", "#e")
                .replace("\u93f0", "c#a")
                .replace("&", "and")
                .replace("\u94a6", "")
                .replace("@", "#\u00e0")
                .replace("\u00e0", "a#")
                .replace("\u7649", "##D")
                .replace("\u7646", "#A")
                .replace("\u9464\ufffd", "#ete#")
                .replace("\u62a3", "\"l")//62a3
                .replace("\u95a0\u00b0", "e#te#")
                .replace("\u9599", "e#m")
                .replace("\u9591", "e#e")
                .replace("\u4fb0", "e#")
                .replace("\u6b9a", "e#e")
                .replace("\u6397", "\"e#")
                .replace("\u628f", "\"e#")
                .replace("\u629c", "\"i")
                .replace("\u628b", "\"a")
                .replace("\u9593", "e#g")
                .replace("\u959e", "e#r")
                .replace("\u9462", "e#r")
                .replace("\u9b4c", "ot")
                .replace("\u6e26", "oe")
                .replace("\u9463", "e#s")
                .replace("\u959f", "e#s")
                .replace("\u95a0", "e#t")
                .replace("\u963e", "e#t")
                .replace("\u9590", "e#d")
                .replace("\u959c", "e#p")
                .replace("\u9404", "cu")
                .replace("\u62a9", "\"o")
                .replace("\u958d", "e#a")
                .replace("\u95a2", "e#v")
                .replace("\u958f", "e#c")
                .replace("\u959a", "e#n")
                .replace("\u958e", "e#b")
                .replace("\u9590", "e#d")
                .replace("\u9592", "e#f")
                .replace("\u959d", "e#q")
                .replace("\u963e", "t")
                .replace("\u9598", "e#l")
                .replace("\u945c", "e#l")
                .replace("\ufffd", "")
                .replace("\u00b0", "##")
                .replace("\u764e", "##G")
                .replace("\u7648", "##C")
                .replace("\u764a", "##E")
                .replace("\u764a", "##E")
                .replace("\u764b", " ")
                .replace("\u764b", " ")
                .replace("\u5963", "#et")
                .replace("\u4fba", "el")
                .replace("\u4fba", "e#l")
                .replace("\u5953", "e#l")
                .replace("\u4fc6", "et")
                .replace("\u4fc1", "er")
                .replace("\u4fcb", "ex")
                .replace("\u595b", "en")
                .replace("\u93de", "c#o")
                .replace("\u93de", "")
                .replace("*\u5731", "eT")
                .replace("\u4fab", "e#A")
                .replace("\u4fad", "e#B")
                .replace("\u4fb1", "e#D")
                .replace("\u4fb2", "e#E")
                .replace("\u4fb3", "e#F")
                .replace("\u4fb4", "e#G")
                .replace("\u4fbb", "e#M")
                .replace("\u4fbc", "e#N")
                .replace("\u4fbd", "e#O")
                .replace("\u4fbe", "e#L")
                .replace("\u4fc2", "e#C")
                .replace("\u4fc0", "e#Q")
                .replace("\u4fc8", "e#V")
                .replace("\u5607", "c#A")
                .replace("\u5610", "c#E")
                .replace("\u561c", "a#T")
                .replace("\u561c,", "c#O")
                .replace("\u5940", "#eC")
                .replace("\u594a", "#eG")
                .replace("\u5959", "#eM")
                .replace("\u595f", "#eR")
                .replace("\u595b", "#eN")
                .replace("\u5961", "#eS")
                .replace("\u5966", "#eV")
                .replace("\u63d8", "oN")
                .replace("\u7647", "##B")
                .replace("\u93de", "\u00feO")
                .replace("\u93fe", "\u00feo")
                .replace("\u2591", "##")
                .replace("\u5731", "et")
                .replace("\u4ff5", "el")
                .replace("\u5000", "et")
                .replace("\u4ff7", "en")
                .replace("\u4e5a", "")
                .replace("\u724b", "")
                .replace("\u9464", "")
                .replace("\u9595", "ei")
                .replace("\u9464", "")
                .replace("\u61ad", "")
                .replace("\u87ae", "")
                .replace("\u767f", "") : "";
    }

    /**
     * Partly reverses getChaineWithoutCharSpecial: double quotes become single quotes, and the '#'
     * pairs become accented letters or '@'. Order matters: "a#" is turned into "à" before "#à" is
     * turned into "@", so "#a#" comes back as "@". Any double quote in the input also ends up as a
     * single quote.
     */
    public static String getChaineWithCharSpecial(String chaine) {
        return (chaine != null) ? chaine.replace("\"", "'")
                .replace("e#", "é")
                .replace("#e", "è")
                .replace("a#", "à")
                .replace("#à", "@")
                .replace("##", "°") : "";
    }

    /**
     * Maps a stored payment-mode code to its label. Null or the dash placeholder gives "A Terme";
     * unknown codes pass through as they are. No label equals a later code, so at most one of the
     * tests changes the value.
     */
    public String Set_Mode_Saisie(Object objet) {
        String mode = "";
        if (objet == null) {
            mode = "A Terme";
        } else {
            mode = objet.toString();

            // The placeholder is compared ignoring case; the codes below are compared exactly.
            if (mode.equalsIgnoreCase("---------")) {
                mode = "A Terme";
            }
            if (mode.equals("EAT")) {
                mode = "Espece avec timbre";
            }
            if (mode.equals("EST")) {
                mode = "Espece sans timbre";
            }
            if (mode.equals("C")) {
                mode = "Cheque";
            }
            if (mode.equals("VIR")) {
                mode = "Virement";
            }
            if (mode.equals("VER")) {
                mode = "Versement";
            }

            if (mode.equals("TR")) {
                mode = "Traite";
            }
        }
        return mode;
    }

    /**
     * Treats null and the literal text "null" alike as "", so values from the database print as
     * empty.
     */
    public static String getString(Object obj) {
        String st = "";
        if (obj == null) {
            st = "";
        } else if (obj.toString().equals("null")) {
            st = "";
        } else {
            st = obj.toString();
        }
        return st;
    }

    /**
     * Four fixed decimals with grouping, in the default locale's symbols.
     */
    public String Format_Poids_Volume(double valeur) {
        NumberFormat formatter_Number = new DecimalFormat("#,##0.0000");
        return formatter_Number.format(valeur);
    }

    /**
     * Five fixed decimals, the same precision that Conversion_CMP parses.
     */
    public String Format_Taux_change(double valeur) {
        NumberFormat formatter_Number = new DecimalFormat("#,##0.00000");
        return formatter_Number.format(valeur);
    }

    /**
     * Null, blank or "null" in any case gives "---". Other values are returned untrimmed, even
     * though the test trims them.
     */
    public String getString_Etat(Object obj) {
        String st = "";
        if (obj == null) {
            st = "---";
        } else if (obj.toString().trim().equals("") || obj.toString().trim().equalsIgnoreCase("null")) {
            st = "---";
        } else {
            st = obj.toString();
        }
        return st;
    }

    /**
     * Matches the trimmed label exactly and case-sensitively. Unknown input is returned untrimmed,
     * as it came in; Get_NomType_Mouv maps the codes back.
     */
    public String Get_Type_Mouv(String type) {
        switch (type.trim()) {
            case "Entree":
                type = "E";
                break;
            case "Sortie":
                type = "S";
                break;
            case "Achat":
                type = "A";
                break;
            case "Vente":
                type = "V";
                break;

        }
        return type;
    }

    /**
     * Inverse of Get_Type_Mouv; unknown codes pass through unchanged.
     */
    public String Get_NomType_Mouv(String type) {
        switch (type.trim()) {
            case "E":
                type = "Entree";
                break;
            case "S":
                type = "Sortie";
                break;
            case "A":
                type = "Achat";
                break;
            case "V":
                type = "Vente";
                break;
        }
        return type;
    }

    /**
     * Maps a document label to its stored code; labels must match exactly, accents and case
     * included. The P, BS, BPE and BPS entries map to themselves. Get_NomType_Bon holds the
     * reverse table, so a label changed here must be changed there as well to keep the round trip.
     */
    public String Get_Type_Bon(String type) {
        switch (type.trim()) {
            case "Facture":
                type = "F";
                break;
            case "Facture de Stock":
                type = "FST";
                break;
            case "Bon de Sortie":
                type = "BS";
                break;
            case "Bon de Livraison":
                type = "BL";
                break;
            case "Bon de Livraison de Stock":
                type = "BLST";
                break;
            case "Bon de Reception":
                type = "BR";
                break;
            case "Facture d'Avoir":
                type = "FA";
                break;
            case "Facture d'Avoir de Stock":
                type = "FAST";
                break;
            case "Bon d'Avoir":
                type = "BA";
                break;
            case "Bon d'Avoir de Stock":
                type = "BAST";
                break;
            case "Bon d'Avarie":
                type = "BAV";
                break;
            case "Retour En Stock":
                type = "RS";
                break;
            case "Bon Comptoir":
                type = "BC";
                break;
            case "Retour Comptoir":
                type = "RC";
                break;
            case "Autres":
                type = "AU";
                break;
            case "Arrêt de Caisse":
                type = "AC";
                break;
            case "Dépense":
                type = "DS";
                break;
            case "Bon de Régularisation":
                type = "BRG";
                break;
            case "Facture Proforma":
                type = "FP";
                break;
            case "Facture de Route":
                type = "FR";
                break;
            case "Facture Importation":
                type = "FI";
                break;
            case "Bon de Commande":
                type = "BCM";
                break;
            case "Facture de Session":
                type = "FS";
                break;
            case "Demande d'Achat":
                type = "DF";
                break;
            case "Demande de Prix":
                type = "DP";
                break;
            case "Bon de Production":
                type = "BPR";
                break;
            case "P1":
                type = "P1";
                break;
            case "P2":
                type = "P2";
                break;
            case "P3":
                type = "P3";
                break;
            case "BS1":
                type = "BS1";
                break;
            case "BS2":
                type = "BS2";
                break;
            case "BPE1":
                type = "BPE1";
                break;
            case "BPE2":
                type = "BPE2";
                break;
            case "BPS1":
                type = "BPS1";
                break;
            case "BPS2":
                type = "BPS2";
                break;
            case "Fatcure d'achat importation":
                type = "FAI";
                break;
            case "Bon de Besoin":
                type = "BSN";
                break;

        }
        return type;
    }

    /**
     * Reverse of Get_Type_Bon; unknown codes, and labels passed by mistake, come back unchanged.
     */
    public String Get_NomType_Bon(String type) {
        switch (type.trim()) {
            case "F":
                type = "Facture";
                break;
            case "FST":
                type = "Facture de Stock";
                break;
            case "BS":
                type = "Bon de Sortie";
                break;
            case "BL":
                type = "Bon de Livraison";
                break;
            case "BLST":
                type = "Bon de Livraison de Stock";
                break;
            case "BR":
                type = "Bon de Reception";
                break;
            case "FA":
                type = "Facture d'Avoir";
                break;
            case "FAST":
                type = "Facture d'Avoir de Stock";
                break;
            case "BA":
                type = "Bon d'Avoir";
                break;
            case "BAST":
                type = "Bon d'Avoir de Stock";
                break;
            case "BAV":
                type = "Bon d'Avarie";
                break;
            case "RS":
                type = "Retour En Stock";
                break;
            case "BC":
                type = "Bon Comptoir";
                break;
            case "RC":
                type = "Retour Comptoir";
                break;
            case "AU":
                type = "Autres";
                break;
            case "AC":
                type = "Arrêt de Caisse";
                break;
            case "DS":
                type = "Dépense";
                break;
            case "BRG":
                type = "Bon de Régularisation";
                break;
            case "FP":
                type = "Facture Proforma";
                break;
            case "FR":
                type = "Facture de Route";
                break;
            case "FI":
                type = "Facture Importation";
                break;
            case "BCM":
                type = "Bon de Commande";
                break;
            case "FS":
                type = "Facture de Session";
                break;
            case "DF":
                type = "Demande d'Achat";
                break;
            case "DP":
                type = "Demande de Prix";
                break;
            case "BPR":
                type = "Bon de Production";
                break;
            case "P1":
                type = "P1";
                break;
            case "P2":
                type = "P2";
                break;
            case "P3":
                type = "P3";
                break;
            case "BS1":
                type = "BS1";
                break;
            case "BS2":
                type = "BS2";
                break;
            case "BPE1":
                type = "BPE1";
                break;
            case "BPE2":
                type = "BPE2";
                break;
            case "BPS1":
                type = "BPS1";
                break;
            case "BPS2":
                type = "BPS2";
                break;
            case "FAI":
                type = "Fatcure d'achat importation";
                break;
            case "BSN":
                type = "Bon de Besoin";
                break;

        }
        return type;
    }

    /**
     * Appends a timestamp and the full stack trace to serveur.txt in the application root folder.
     * Exceptions with a null message are not logged.
     */
    public void Rapport_Erreur(Exception ex) {
        try {
            if (ex.getMessage() != null) {
                // The log is rewritten rather than appended: every old line is copied into
                // serveur_1.txt, the new entry is added, the old file is deleted and the copy
                // takes its name.
                File ff = new File(Configuration_2.cheminRacineLogiciel + "serveur.txt");
                File ffNouveau = new File(Configuration_2.cheminRacineLogiciel + "serveur_1.txt");
                BufferedReader read = new BufferedReader(new FileReader(ff));
                BufferedWriter writer = new BufferedWriter(new FileWriter(ffNouveau));
                String line = null;
                // When serveur.txt does not exist, opening the reader throws; this is caught below
                // and only printed, so no log file is created.
                while ((line = read.readLine()) != null) {
                    writer.write(line + "\n");
                }
                writer.write(new Date().toString() + " : ");
                writer.newLine();
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                writer.write(errors.toString());
                writer.close();
                read.close();
                // The delete has to come before the rename, because renameTo may fail when the
                // target name already exists.
                ff.delete();
                ffNouveau.renameTo(new File(Configuration_2.cheminRacineLogiciel + "serveur.txt"));
            }
        } catch (Exception ex1) {

            ex1.printStackTrace();
        }
    }

    /**
     * Checks a strict dd/mm/yyyy date, with both day and month on two digits, a year from 1900 to
     * 2099, and real month lengths.
     */
    public boolean Controle_Date(String expression) {

        // Three alternatives hold the day ranges: up to 31 for the 31-day months, up to 30 for
        // April, June, September and November, and up to 29 for February.
        String patron = "((([0][1-9]|[1-2][0-9]|[3][0-1])\\/([0][1|3|5|7|8]|[1][0|2]))|(([0][1-9]|[1-2][0-9]|30)\\/([0][4|6|9]|11))|(([0][1-9]|[1-2][0-9])\\/02))\\/(19[0-9]{2}|20[0-9]{2})";
        if (Pattern.matches(patron, expression)) {

            // For any month other than February the regex has already checked the day range, so
            // the date is accepted at once.
            if (Integer.parseInt(expression.split("\\/")[1]) != 2) {
                return true;
            } else {
                // A non-leap year (not divisible by 4, or a century not divisible by 400) allows
                // February days up to 28 only. "29/02/2023" is
                // rejected and "29/02/2024" is accepted.
                int annee = Integer.parseInt(expression.split("\\/")[2]);
                if (annee % 4 != 0 || (annee % 100 == 0 && annee % 400 != 0)) {
                    if (Integer.parseInt(expression.split("\\/")[0]) < 29) {
                        return true;
                    }
                } else {
                    if (Integer.parseInt(expression.split("\\/")[0]) < 30) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Picks the price column from the first digit found, testing '1' through '5' in that order.
     * "Prix 21" therefore gives "Prix_1", and text without one of these digits gives "".
     */
    public String getColon_Name(String colon) {

        if (colon.contains("1")) {
            return "Prix_1";
        } else if (colon.contains("2")) {
            return "Prix_2";
        } else if (colon.contains("3")) {
            return "Prix_3";
        } else if (colon.contains("4")) {
            return "Prix_4";
        } else if (colon.contains("5")) {
            return "Prix_5";
        }else{
        
            return "";
        }
    }
    
    public String format_chemin_BD(String  chemin) {
        if(!chemin.trim().equals("")){
        // Pattern.quote is needed because on Windows the separator is a backslash, which would be
        // a regex escape on its own.
        String splitRegex = Pattern.quote(System.getProperty("file.separator"));
        String[] path = chemin.split(splitRegex);
        String Source = "";
        for (int i = 0; i < path.length; i++) {
            if (i == 0) {
                Source = path[i];
            } else {
                Source = Source + "@" + path[i];
            }

        }
        return Source;
        }
        return "";
    }
    /**
     * Undoes format_chemin_BD by joining the '@' parts with a backslash, whatever the platform.
     * Empty trailing parts are dropped by split.
     */
    public String format_chemin(String  chemin) {
    
        if(!chemin.trim().equals("")){
        String[] path = chemin.split("@");
        String Source = "";
        for (int i = 0; i < path.length; i++) {
            if (i == 0) {
                Source = path[i];
            } else {
                Source = Source + "\\" + path[i];
            }

        }
        return Source;
        }
        return "";
    }

    /**
     * Unlike Format_Code, the width left for the number is Nbre minus the prefix and suffix only,
     * and the number is left-padded into that width.
     */
    public String generCode(String prefix, String sufix, long lastNbre, int Nbre) {

        int per = prefix.toCharArray().length;
        int suf = sufix.toCharArray().length;
        String Numero = String.valueOf(lastNbre);
        int diff = Nbre - (per + suf);

        System.out.println("diff  " + diff + "  ----- " + Numero);

        if (diff > 0) {
            // Complète le numéro à gauche avec des zéros
            String value = String.format("%1$" + diff + "s", Numero).replace(' ', '0');
            System.out.println("value  " + value);
            return prefix + value + sufix;

        } else {
            System.out.println("Numero  " + Numero);
            return prefix + Numero + sufix;
        }

    }

    /**
     * Formats a value with nbreDeciaml decimals, using the same pattern building as FormatDicimal.
     */
    public String formatNombreSelonPara(Object valeur, int nbreDeciaml) {
        String format = "#,##0";
        for (int i = 0; i < nbreDeciaml; i++) {
            if (!format.contains(".")) {
                format += ".0";
            } else {
                format += "0";
            }
        }

        double val = 0;
        // A String is tried first with parseDouble ("1234.5"), then with the comma-based
        // Conversion ("1234,5"). A Double is used as it is. Null, empty text and any other type,
        // such as Integer, are formatted as 0.
        if (valeur != null) {
            if (valeur instanceof String) {
                if (!valeur.toString().equals("")) {
                    try {
                        val = Double.parseDouble(valeur.toString());
                    } catch (Exception e) {
                        val = Conversion(valeur.toString());
                    }
                }

            } else if (valeur instanceof Double) {
                val = (Double) valeur;
            }

        }

        NumberFormat formatter_Number = new DecimalFormat(format);
        return formatter_Number.format(val);
    }
}
