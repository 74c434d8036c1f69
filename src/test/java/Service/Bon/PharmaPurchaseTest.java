/*
 * Drives the pharmacy purchase saver bk53 against two databases. One is a company database that
 * supplies document numbers through its autonum table; the other is a pharmacy database whose
 * tables are created once from a layout script. Each test builds an incoming delivery with bon and
 * line and saves it. It then checks the result through direct SQL and through the service's own
 * read, list, stock, average-cost, delete and stock-check calls. Both databases are shared by all
 * tests, so each test uses its own product codes and reads Last_M or codes relative to what is
 * already stored.
 */
package Service.Bon;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.DetailBon;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.IsNegative;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** bk53 saves purchase documents into a pharmacy database laid out by stubs/pharma/layout.sql. */
public class PharmaPurchaseTest {

    static ISaveBon bk53;
    /**
     * com is the company database used for numbering, ph is the pharmacy database that holds the
     * stock, and machine is the session opened on ph.
     */
    static String com, ph, machine;

    @BeforeClass
    public static void pharmacy() throws Exception {
        bk53 = StartedServer.lookup("bk53");
        com = StartedServer.newCompany("pharmacom");
        ph = StartedServer.newCompany("pharma");
        // The script path is resolved from the basedir property, which defaults to two levels up.
        String layout = Files.readString(Path.of(System.getProperty("basedir", "../.."), "stubs/pharma/layout.sql"));
        // allowMultiQueries lets the whole layout script run in a single execute call.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + ph + "?allowMultiQueries=true", "root", "")) {
            c.createStatement().execute(layout);
        }
        machine = ((Connexion_Remote) StartedServer.lookup("bk")).connect(ph);
    }

    /**
     * A purchase line whose value is quantity times price, so 10 at 5 gives 50; its entry time is
     * the line date at 09:00:00.
     */
    static DetailBon line(String produit, String lot, String date, int qte, double prix) {
        DetailBon d = new DetailBon();
        d.setCodeProduit(produit);
        d.setLibelleProduit("Produit " + produit);
        d.setLot(lot);
        d.setDate(date);
        d.setQuantite(qte);
        d.setPrix(prix);
        d.setValeur(qte * prix);
        d.setTypeMvt("E");
        d.setTypeBon("BL");
        d.setRef("");
        d.setTypeMvtRef("");
        d.setIdProduit(produit);
        d.setFacteur(1);
        d.setTypeStockge("");
        d.setDateSaisie(date + " 09:00:00");
        d.setUser("admin");
        d.setMachine("pc1");
        return d;
    }

    /** A purchase delivery (E/BL) from supplier F9, numbered from the company database. */
    static Entete_Mouvement save(String date, DetailBon... lines) throws Exception {
        return bk53.saveBon(machine, com, ph, bon(date, lines), true);
    }

    /**
     * The empty code leaves numbering to the saver, and the total is the sum of the line values
     * while the taxes are fixed: lines worth 50 and 80 give a total of 130 and a TTC of 165.
     */
    static Entete_Mouvement bon(String date, DetailBon... lines) {
        Entete_Mouvement e = new Entete_Mouvement();
        e.setCode("");
        e.setType_mvt("E");
        e.setType_bon("BL");
        e.setCode_magasin("1");
        e.setCode_fc("F9");
        e.setDate(date);
        e.setHeure("09:00:00");
        Client cli = new Client();
        cli.setCode("F9");
        cli.setRaison("Labo H12");
        e.setCli(cli);
        Collaborateur col = new Collaborateur();
        col.setCode("");
        col.setLibelle("");
        e.setCol(col);
        Entete_Observation obs = new Entete_Observation();
        obs.setObjet("");
        obs.setObser("");
        e.setObs(obs);
        Entete_Ref ref = new Entete_Ref();
        ref.setDate_echeance("");
        ref.setDate_BC("");
        ref.setDate_ref("");
        ref.setBC("");
        ref.setNum_ref("");
        e.setRef(ref);
        Entete_Montant mon = new Entete_Montant();
        double total = 0;
        for (DetailBon d : lines) {
            total += d.getValeur();
        }
        mon.setTotal(total);
        mon.setTva1(19);
        mon.setTva2(9);
        mon.setTva3(7);
        mon.setTVA(35);
        mon.setTTC(total + 35);
        e.setMon(mon);
        e.setCodeMvtR("");
        e.setCode_D("");
        e.setAncien_base_FA("");
        // List.of is unmodifiable, so the lines are copied into an ArrayList before they go on the
        // header.
        List<DetailBon> l = new ArrayList<>(List.of(lines));
        e.setListDetailBon(l);
        return e;
    }

    @Test
    public void aRefusedSaveLeavesNoNumberNorSupplierForTheNextSaveToCommit() throws Exception {
        String plain = StartedServer.newCompany("plainbase");
        Entete_Mouvement x = bon("15/01/2026", line("X1", "L1", "15/01/2026", 2, 3));
        x.getCli().setCode("FX9");
        try (Connection c = StartedServer.sql()) {
            // Last_M is read before the refused save so that the next number can be predicted.
            int last = query(c, "SELECT Last_M FROM " + com + ".autonum WHERE Type_M='E' AND Type_B='BL'").getInt(1);
            // a plain company database lacks the pharmacy layout: the save is refused
            assertNull(bk53.saveBon(machine, com, plain, x, true));
            // The refused save used no number: with Last_M at 4, the next save gets code 5.
            assertEquals(last + 1 + "", save("15/01/2026", line("X1", "L1", "15/01/2026", 2, 3)).getCode());
            // Nor did the refused save leave supplier FX9 behind in the plain database.
            assertEquals(0, query(c, "SELECT count(*) FROM " + plain + ".fournisseur WHERE Code='FX9'").getInt(1));
        }
    }

    /**
     * The test fails if the two saves together take more than 60 seconds.
     */
    @Test(timeout = 60000)
    public void numberingWithANullPrefixSkipsACodeAlreadyTaken() throws Exception {
        String numbers = StartedServer.newCompany("numbering");
        try (Connection c = StartedServer.sql()) {
            // The prefix column is made nullable first so that the E/BR row can hold NULL.
            c.createStatement().execute("ALTER TABLE " + numbers + ".autonum MODIFY prefix VARCHAR(50) NULL");
            c.createStatement().execute("UPDATE " + numbers + ".autonum SET prefix = NULL WHERE Type_M='E' AND Type_B='BR'");
        }
        Entete_Mouvement first = bon("13/01/2026", line("K1", "L1", "13/01/2026", 1, 2));
        first.setCode("1");
        first.setType_bon("BR");
        // With false, the given code 1 is kept as it is.
        assertEquals("1", bk53.saveBon(machine, numbers, ph, first, false).getCode());
        // code 1 is taken and the max query fails on the null prefix: the next free number is 2
        Entete_Mouvement next = bon("13/01/2026", line("K1", "L1", "13/01/2026", 1, 2));
        next.setType_bon("BR");
        assertEquals("2", bk53.saveBon(machine, numbers, ph, next, true).getCode());
    }

    /**
     * Stock of one lot, asked with a zero-quantity line dated at the end of 2026 so that every
     * receipt these tests make falls before it.
     */
    static double stock(String produit, String lot) throws Exception {
        DetailBon d = line(produit, lot, "31/12/2026", 0, 0);
        d.setCodeBon("");
        return bk53.getStock(machine, ph, d, false).getStock();
    }

    /**
     * Fails with the SQL as its message when no row comes back, and otherwise returns the result
     * set already positioned on its first row.
     */
    static ResultSet query(Connection c, String sql) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(sql);
        assertTrue(sql, rs.next());
        return rs;
    }

    @Test
    public void saveTwoLinesCreatesSupplierProductAndFollowsStockAndCost() throws Exception {
        // Two lines, 10 at 5 and 4 at 20, give a total of 130.
        Entete_Mouvement b = save("10/01/2026", line("P1", "L1", "10/01/2026", 10, 5), line("P2", "L2", "10/01/2026", 4, 20));
        assertNotNull(b);
        try (Connection c = StartedServer.sql()) {
            assertEquals("Labo H12", query(c, "SELECT Raison FROM " + ph + ".fournisseur WHERE Code='F9'").getString(1));
            assertEquals("Produit P1", query(c, "SELECT Libelle FROM " + ph + ".produit WHERE Code='P1'").getString(1));
            assertEquals(5, query(c, "SELECT Prix_Ach FROM " + ph + ".lots WHERE Produit_Code='P1' AND Lot='L1'").getDouble(1), 0);
            ResultSet h = query(c, "SELECT tva1, tva2, tva3, Montant_Remise, Libelle_Client FROM " + ph + ".entete_mvts WHERE Code='" + b.getCode() + "'");
            // The header copies the fixed tax values, has no discount and carries the supplier
            // name.
            assertEquals("19.0 9.0 7.0 0.0 Labo H12", h.getDouble(1) + " " + h.getDouble(2) + " " + h.getDouble(3) + " " + h.getDouble(4) + " " + h.getString(5));
            h = query(c, "SELECT tva1, tva2, tva3, Montant_Remise, maj FROM " + ph + ".historique_entete WHERE Code='" + b.getCode() + "'");
            // The history table holds the same values, with maj set to C after this save.
            assertEquals("19.0 9.0 7.0 0.0 C", h.getDouble(1) + " " + h.getDouble(2) + " " + h.getDouble(3) + " " + h.getDouble(4) + " " + h.getString(5));
            // The document code equals the company's Last_M after the save.
            assertEquals(b.getCode(), query(c, "SELECT Last_M FROM " + com + ".autonum WHERE Type_M='E' AND Type_B='BL'").getInt(1) + "");
        }
        assertEquals(10, stock("P1", "L1"), 0);
        assertEquals(4, stock("P2", "L2"), 0);
        // a later receipt of 30 at 7.00 on 10 at 5.00: stock 40 at (50 + 210) / 40 = 6.50
        Entete_Mouvement b2 = save("12/01/2026", line("P1", "L1", "12/01/2026", 30, 7));
        assertNotEquals(b.getCode(), b2.getCode());
        assertEquals(40, stock("P1", "L1"), 0);
        // Average cost is asked for an outgoing S line at the end of 2026, which falls after both
        // receipts.
        DetailBon at = line("P1", "L1", "31/12/2026", 0, 0);
        at.setCodeBon("");
        at.setTypeMvt("S");
        assertEquals(6.5, bk53.getCmp(machine, ph, at).getCmp(), 0);
    }

    @Test
    public void readBackAndList() throws Exception {
        Entete_Mouvement b = save("11/01/2026", line("R1", "L1", "11/01/2026", 6, 2.5), line("R2", "", "11/01/2026", 3, 4));
        Entete_Mouvement r = bk53.getBonPharma(machine, ph, b.getCode(), "E", "BL");
        assertEquals("Labo H12", r.getCli().getRaison());
        assertEquals(27, r.getMon().getTotal(), 0);
        // The total is 6 × 2.5 + 3 × 4 = 27; R2 has no lot, hence the two spaces, and the lines
        // are sorted so that their order in the document does not matter.
        assertEquals("R1 L1 6.0 2.5 | R2  3.0 4.0 | ", lines(r));
        assertTrue(bk53.existeBon(machine, ph, b.getCode(), "E", "BL"));
        // A null filter lists every E/BL document, so the check looks for this code among them.
        assertTrue(bk53.getListBon(machine, ph, "E", "BL", null).stream()
                .anyMatch(x -> x.getCode().equals(b.getCode()) && x.getMon().getTotal() == 27 && x.getCli().getRaison().equals("Labo H12")));
    }

    static String lines(Entete_Mouvement r) {
        return r.getL().stream().map(d -> d.getCode_produit() + " " + d.getLot() + " " + d.getQuantite() + " " + d.getPrix() + " | ")
                .sorted().collect(java.util.stream.Collectors.joining());
    }

    @Test
    public void deleteGivesStockBackAndRecalculatesLaterLines() throws Exception {
        Entete_Mouvement x = save("10/01/2026", line("D1", "L1", "10/01/2026", 10, 5));
        // Before the delete, lot L1 holds 15 at an average of (50 + 40) / 15 = 6.
        Entete_Mouvement y = save("12/01/2026", line("D1", "L1", "12/01/2026", 5, 8));
        assertEquals(15, stock("D1", "L1"), 0);
        // Deleting x takes its 10 back out, which leaves 5.
        assertTrue(bk53.suppressionBon(machine, ph, x, true));
        assertEquals(5, stock("D1", "L1"), 0);
        assertFalse(bk53.existeBon(machine, ph, x.getCode(), "E", "BL"));
        try (Connection c = StartedServer.sql()) {
            ResultSet l = query(c, "SELECT Stock, Cmp FROM " + ph + ".detail_mvts WHERE Entete_mvts_Code='" + y.getCode() + "'");
            // y's line is recalculated as if x had never existed: stock 5 at its own price of 8.
            assertEquals("5.0 8.0", l.getDouble(1) + " " + l.getDouble(2));
            // Sorted by maj descending, S comes before C, so this reads the S row that the delete
            // leaves.
            assertEquals("S", query(c, "SELECT maj FROM " + ph + ".historique_entete WHERE Code='" + x.getCode() + "' ORDER BY maj DESC").getString(1));
        }
    }

    @Test
    public void stockCheckAnswersForAQuantityAboveTheStock() throws Exception {
        save("10/01/2026", line("N1", "L1", "10/01/2026", 10, 5));
        // Here the database comes before the session; an outgoing S/BL of 15 against a lot of 10
        // is reported negative, while 8 is not.
        IsNegative over = bk53.isNegative_Stock(ph, machine, "N1", 15, "20/01/2026", "L1", "", "S", "BL", "");
        assertTrue(over.isIsNegative());
        assertFalse(bk53.isNegative_Stock(ph, machine, "N1", 8, "20/01/2026", "L1", "", "S", "BL", "").isIsNegative());
    }
}
