/*
 * Checks how the report service looked up as bk18 turns caller-written SQL into report rows. For
 * each report the test passes a full query and checks the values, order and formatted strings that
 * come back. documents() runs once and builds the company all tests share: BR1, BL1 and BL2 saved
 * through the fixture, plus an invoice line and two payments inserted by SQL. It also builds bl,
 * the join that most sales queries end with. The fields are static and the tests write to the same
 * database (a second client, a closed cash payment, expenses), so rows that one test adds remain
 * for the tests that run after it.
 */
package Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Connexion.StartedServer;
import QuaroRo.Client;
import QuaroRo.Detail_Charge;
import QuaroRo.Entete_Charge;
import QuaroRo.Etat_Creance;
import QuaroRo.Etat_Facture;
import QuaroRo.Etat_Stock_N;
import QuaroRo.Etat_reg;
import QuaroRo.Etat_vente_client;
import QuaroRo.Famille;
import QuaroRo.LesEtat_Entree_Sortie;
import QuaroRo.Objet;
import QuaroRo.Recap_Client;
import QuaroRo.Reglement;

import java.text.DecimalFormat;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * bk18 sales, invoice, receivable and cash reports. Receipt BR1 (P1 10 at 5, P2 4 at 2), deliveries to C1
 * BL1 (05/01, P1 3 at 9.5, paid 20 in cash) and BL2 (06/02, P2 1 at 4, paid 4 by cheque) saved through bk17;
 * invoice F1 of 2 P1 referencing BL1.
 */
public class ReportsSalesTest {

    /**
     * Set once by documents() and shared by every test in the class.
     */
    static CmpFixture co;
    static Etat_Remote etat;
    static String db, bl;

    /**
     * Formats with grouping and two decimals, using the default locale's separators: 13.5 becomes
     * "13.50". Report fields that come back as text are compared with it.
     */
    static String n(double d) {
        return new DecimalFormat("#,##0.00").format(d);
    }

    @BeforeClass
    public static void documents() throws Exception {
        co = new CmpFixture("stock");
        etat = StartedServer.lookup("bk18");
        db = co.db;
        // save returns the code of the document it stored, which each assertion here checks.
        assertEquals("BR1", co.save("BR1", "E", "BR", "02/01/2024", "P1", 10, 5, "P2", 4, 2));
        assertEquals("BL1", co.save("BL1", "S", "BL", "05/01/2024", "P1", 3, 9.5));
        assertEquals("BL2", co.save("BL2", "S", "BL", "06/02/2024", "P2", 1, 4));
        // Only a detail row is written for invoice F1 (2 P1 at 9.5 = 19); its Ref 'BL1/BL' ties it
        // to BL1 for referencedDocuments.
        co.exec("INSERT INTO detail_mvts (Entete_mvts_Code, Produit_Code, Type_mvt, Type_bon, Date, Quantite, Lot, Prix, Valeur, Ref)"
                + " VALUES ('F1', 'P1', 'S', 'F', '2024-01-07', 2, '', 9.5, 19, 'BL1/BL')");
        // Payments: 20 in cash on BL1 on its own day and 4 by cheque CH7 on BL2, each with a time
        // of day.
        co.exec("INSERT INTO reglement_bon (Code_FC, Entete_mvts_Code, Type_Mvts, Type_Bon, Montant_Reg, Mode_Reg, date, Heure, monnaie, code_piece)"
                + " VALUES ('C1', 'BL1', 'S', 'BL', 20, 'Espece', '2024-01-05', '10:00:00', 'DA', ''), ('C1', 'BL2', 'S', 'BL', 4, 'Cheque', '2024-02-06', '11:00:00', 'DA', 'CH7')");
        // Joins each sale line to its header, product and client, and left-joins the trensfert row
        // of the same document, movement, bon type and product to reach its CMP. Only S/BL lines
        // are kept, and the trailing space lets callers append GROUP BY. Sales are BL1 3 × 9.5 =
        // 28.5 and BL2 1 × 4 = 4, 32.5 in all.
        bl = " FROM " + db + ".detail_mvts D JOIN " + db + ".entete_mvts E ON E.Code = D.Entete_mvts_Code AND E.Type_mvt = D.Type_mvt AND E.Type_bon = D.Type_bon"
                + " JOIN " + db + ".produit P ON P.Code = D.Produit_Code JOIN " + db + ".client C ON C.Client_Code = E.Code_FC"
                + " LEFT JOIN " + db + ".trensfert T ON T.Id_Trensfert = D.Entete_mvts_Code AND T.Type_mouv = D.Type_mvt AND T.Type_bon = D.Type_bon AND T.Produit_Code = D.Produit_Code"
                + " WHERE D.Type_mvt = 'S' AND D.Type_bon = 'BL' ";
    }

    @Test
    public void salesAnalysis() throws Exception {
        // The client row gets an empty third column that the query does not select, so code, name,
        // blank, total, stamp and TTC follow in that order.
        List<Object[]> cl = etat.getListEtat_Client(co.machine, "SELECT E.Code_FC, C.Raison, SUM(D.Valeur) AS sommeTotal, 0 AS sommeTimbre, SUM(D.Valeur) AS sommeTTC"
                + bl + "GROUP BY E.Code_FC", true);
        assertArrayEquals(new Object[]{"C1", "Client 1", "", 32.5, 0.0, 32.5}, cl.get(0));
        // The replacements rename the aliases D and P to detail and Pro, the names this query uses
        // for its columns.
        List<Object[]> art = etat.getListEtat_Article(co.machine, "SELECT detail.Produit_Code, Pro.Libelle, SUM(detail.Quantite) AS qte, SUM(detail.Valeur) AS valeur, detail.T_TVA"
                + bl.replace(" D ", " detail ").replace("D.", "detail.").replace(" P ", " Pro ").replace("P.", "Pro.") + "GROUP BY detail.Produit_Code ORDER BY detail.Produit_Code", true);
        assertEquals(2, art.size());
        assertArrayEquals(new Object[]{"P1", "Produit P1", 3.0, 28.5, 0.0}, art.get(0));

        // v_cmp is 3 × 5 = 15 from BR1's cost; the 90 % is the 4.5 margin over the cost of 5, not
        // over the price of 9.5. The row comes back with two empty leading columns.
        List<Object[]> marge = etat.getEtat_Vente(co.machine, "SELECT D.Produit_Code AS prod, P.Libelle AS lib_P, SUM(D.Quantite) AS qte, SUM(D.Valeur) AS valeur,"
                + " SUM(D.UG) AS somme_UG, SUM(D.Quantite * T.CMP) AS v_cmp" + bl + "GROUP BY D.Produit_Code ORDER BY D.Produit_Code", false, "S", false);
        // P1: 3 sold at 9.5 that cost 5: 4.5 a unit, 13.5 in all, 90 %
        assertArrayEquals(new Object[]{"", "", "P1", "Produit P1", 3.0, n(9.5), n(5), n(4.5), n(90), n(13.5), n(28.5)}, marge.get(0));
        // Cost of goods out: 3 units at an average CMP of 5 give 15.
        List<Object[]> sortie = etat.getEtat_Vente_Sortie(co.machine, "SELECT D.Produit_Code, P.Libelle, SUM(D.Quantite) AS qte, AVG(T.CMP) AS valeur"
                + bl + "GROUP BY D.Produit_Code ORDER BY D.Produit_Code", false);
        assertArrayEquals(new Object[]{"", "", "P1", "Produit P1", n(3), n(5), n(15)}, sortie.get(0));

        // P1's recap quantity comes out as the 3 units sold.
        List<Etat_Stock_N> recap = etat.Get_RecapVente(co.machine, "SELECT D.Produit_Code, P.Libelle AS libelle, E.Code_FC AS code_FC, C.Raison AS raison,"
                + " '' AS Famille_Code, '' AS lib_famille, 0 AS UC, D.Prix AS prix, SUM(D.Quantite) AS Vrac_sortie, 0 AS vrac_avoir, 0 AS Colis_sortie, 0 AS Colis_avoir,"
                + " 0 AS UG" + bl + "GROUP BY D.Produit_Code ORDER BY D.Produit_Code", "S", false);
        assertEquals(3, recap.get(0).getQteF(), 1e-9);
        // P2's row: 1 sold for 4 that cost 2 on BR1.
        List<Object[]> conso = etat.getChiffre_Consommation(co.machine, "SELECT P.Code AS code, P.Libelle, SUM(D.Valeur) AS some, SUM(D.Quantite * T.CMP) AS some_consoma"
                + bl + "GROUP BY P.Code ORDER BY P.Code", true);
        assertArrayEquals(new Object[]{"P2", "Produit P2", 4.0, 2.0}, conso.get(1));
        // the total row of a rollup has no code: it shows the placeholder, not the code of the row before
        assertArrayEquals(new Object[]{"---", "---", 32.5, 17.0}, etat.getChiffre_Consommation(co.machine, "SELECT P.Code AS code, P.Libelle, SUM(D.Valeur) AS some,"
                + " SUM(D.Quantite * T.CMP) AS some_consoma" + bl + "GROUP BY P.Code WITH ROLLUP", true).get(2));
        // Grouped by month, January holds BL1 and February BL2, so the second row is month 2 with
        // sales 4 and cost 2.
        List<Objet> ca = etat.Etat_chiffre_Affaire(co.machine, "SELECT MONTH(D.Date) AS mois, SUM(D.Valeur) AS valeur1, SUM(D.Quantite * T.CMP) AS consomation1,"
                + " 0 AS valeur2, 0 AS consomation2" + bl + "GROUP BY MONTH(D.Date) ORDER BY mois");
        assertEquals(2, ca.size());
        assertEquals("2", ca.get(1).getCh1());
        assertEquals(4, ca.get(1).getMont1(), 1e-9);
        assertEquals(2, ca.get(1).getMont2(), 1e-9);
        // P1 is sold only to C1, so one row comes back with its 3 units.
        assertEquals(3, etat.getListProduitAvecFC(co.machine, "SELECT D.Produit_Code AS produit_code, P.Libelle AS libelle, P.Reference, E.Code_FC AS code_FC, C.Raison AS raison,"
                + " SUM(D.Quantite) AS qte, D.Prix AS prix" + bl + "GROUP BY D.Produit_Code, E.Code_FC ORDER BY D.Produit_Code").get(0).getQuantite(), 1e-9);
    }

    @Test
    public void invoiceRegisters() throws Exception {
        // Splits each document's payments into cash and cheque; the inner join on it keeps only
        // documents that have a payment.
        String reg = "(SELECT Entete_mvts_Code, SUM(IF(Mode_Reg = 'Espece', Montant_Reg, 0)) AS esp, SUM(IF(Mode_Reg = 'Cheque', Montant_Reg, 0)) AS chq FROM "
                + db + ".reglement_bon GROUP BY Entete_mvts_Code) R";
        // mont_terme is what is left unpaid, for BL1 28.5 − 20 − 0 = 8.5; the cash and cheque
        // amounts come back as strings formatted like n.
        List<Etat_Facture> f = etat.getFacture(co.machine, "SELECT E.Code, E.Date, E.Type_bon, E.Code_FC, E.Libelle_Client AS lib, E.Total, E.Timbre, E.TTC, E.Remise,"
                + " '' AS code_piece, NULL AS DD, R.esp AS mont_espece, E.TTC - R.esp - R.chq AS mont_terme, R.chq AS mont_cheque, 0 AS tva1, 0 AS tva2, 0 AS tva3,"
                + " E.Net_HT AS net_ht, E.Magasin_Code AS code_maga, 0 AS HT_tva2, 0 AS HT_tva3, E.total_march, E.total_prod, '0' AS autre_tax FROM " + db + ".entete_mvts E JOIN " + reg
                + " ON R.Entete_mvts_Code = E.Code WHERE E.Type_bon = 'BL' ORDER BY E.Code");
        assertEquals(2, f.size());
        assertEquals(n(20), f.get(0).getMont_espece());
        assertEquals(n(4), f.get(1).getMont_cheque());

        // Left-joining headers to clients keeps clients with no BL, whose sums are NULL; C2, added
        // next, is such a client.
        String cli = "SELECT C.Nis AS NIS, E.Magasin_Code, '' AS Libelle, E.Code_FC, C.Raison, C.Adresse, C.Reg_Com, C.Iden_Fic, C.Art_imp, SUM(E.Total) AS Net_HT,"
                + " SUM(E.TVA) AS TVA, SUM(E.Timbre) AS Tim, SUM(E.TTC) AS TT, C.Wilaya AS wilaya, SUM(E.Total) AS t FROM " + db + ".client C LEFT JOIN " + db + ".entete_mvts E"
                + " ON E.Code_FC = C.Client_Code AND E.Type_bon = 'BL' GROUP BY C.Client_Code ORDER BY C.Client_Code";
        co.exec("INSERT INTO client (Client_Code, Raison) VALUES ('C2', 'Client 2')");
        List<Etat_vente_client> vc = etat.getEtat_Vente_Client(co.machine, cli);
        assertEquals(32.5, vc.get(1).getTotal(), 1e-9);
        // the 104 statement leaves out clients with nothing sold
        List<Etat_vente_client> c104 = etat.getEtat_Client_104(co.machine, cli);
        assertEquals(1, c104.size());
        assertEquals("Client 1", c104.get(0).getRaison());

        // Only BL1's header is read, and the invoice number and date are constants in the query;
        // mont8 is BL1's 28.5.
        List<Etat_Facture> bons = etat.getBon_Detail(co.machine, "SELECT E.Code AS code, E.Date AS date, 'F1' AS code_f, '2024-01-07' AS date_f, E.Code_FC AS cl,"
                + " E.Libelle_Client AS lib_cl, 0 AS tva_17, 0 AS tva_7, E.TVA AS tva, E.Total AS t_fix, 0 AS pres, E.Timbre, E.Remise, E.TTC_FIX AS ttc_fix, 0 AS taux1, 0 AS taux2"
                + " FROM " + db + ".entete_mvts E WHERE E.Code = 'BL1'");
        assertEquals("BL1", bons.get(0).getCode_Fact());
        assertEquals(28.5, bons.get(0).getMont8(), 1e-9);
    }

    @Test
    public void referencedDocuments() throws Exception {
        // Only F1's line carries Ref 'BL1/BL', so one group comes back: F1 with 2 units.
        String ref = "SELECT R.Ref, SUM(R.Quantite) AS sum, SUM(R.Valeur) AS sum1, R.Produit_Code, R.Entete_mvts_Code, R.Lot, P.Libelle, SUM(R.Quantite) AS qte FROM "
                + db + ".detail_mvts R JOIN " + db + ".produit P ON P.Code = R.Produit_Code WHERE R.Ref = 'BL1/BL' GROUP BY R.Entete_mvts_Code, R.Produit_Code";
        List<Etat_Facture> r = etat.getBon_referencie(co.machine, ref);
        assertEquals(1, r.size());
        assertEquals("F1", r.get(0).getCode_Fact());
        assertEquals(2, r.get(0).getTaux_Qte(), 1e-9);
        // getList_Bon_referencie collects the values of the column it is given by name, here the
        // single distinct Ref.
        assertEquals("[BL1/BL]", etat.getList_Bon_referencie(co.machine, "SELECT DISTINCT Ref FROM " + db + ".detail_mvts WHERE Ref LIKE '%/BL'", "Ref").toString());
        List<LesEtat_Entree_Sortie> d = etat.Etat_bon_ref_detaille(co.machine, ref);
        assertEquals(2, d.get(0).getQte(), 1e-9);
    }

    @Test
    public void receivablesAndBalances() throws Exception {
        // One row per BL and payment pair, left-joined so that a document without a payment would
        // still appear; age counts days from each document to 2024-03-01. Some columns are given
        // twice under aliases that differ only in case, and the same query feeds both reports
        // below.
        String dues = "SELECT E.Code_FC AS client, E.Code_FC AS Client, C.Raison AS lib, E.Code AS code, E.Code, E.Date AS date1, E.Date AS Date1, E.TTC, R.date AS date2,"
                + " E.Date AS Date2, R.code_piece, R.Mode_Reg AS mode, R.Montant_Reg AS montant_reg, E.Type_bon, E.Type_bon AS type, DATEDIFF('2024-03-01', E.Date) AS age"
                + " FROM " + db + ".entete_mvts E JOIN " + db + ".client C ON C.Client_Code = E.Code_FC LEFT JOIN " + db + ".reglement_bon R ON R.Entete_mvts_Code = E.Code"
                + " WHERE E.Type_bon = 'BL' ORDER BY E.Code";
        List<Etat_reg> regs = etat.getEtat_Vente_reglement(co.machine, dues);
        assertEquals(28.5, regs.get(0).getTTC(), 1e-9);
        assertEquals(20, regs.get(0).getMontant_reg(), 1e-9);
        assertEquals("CH7", regs.get(1).getCode_piece());
        // What is still owed per document: BL1 28.5 − 20 = 8.5, BL2 4 − 4 = 0.
        List<Etat_Creance> creances = etat.getEtat_Creation(co.machine, dues);
        assertEquals(8.5, creances.get(0).getReste(), 1e-9);
        assertEquals(0, creances.get(1).getReste(), 1e-9);
        // 24 is both payments, 20 + 4; the next report splits them into cash and the rest.
        assertEquals(24, etat.getSomme_Montant(co.machine, "SELECT SUM(Montant_Reg) AS somme_Montant FROM " + db + ".reglement_bon"), 1e-9);
        assertArrayEquals(new Object[]{20.0, 4.0}, etat.getReg_Esp_Autre(co.machine, "SELECT SUM(IF(Mode_Reg = 'Espece', Montant_Reg, 0)) AS somme_Esp,"
                + " SUM(IF(Mode_Reg = 'Espece', 0, Montant_Reg)) AS somme_Autre FROM " + db + ".reglement_bon"));
        // C1's opening BL balance of 100 shows in the client row, next to its opening invoice
        // balance of 0.
        co.exec("UPDATE client SET An_Solde_Bl = 100 WHERE Client_Code = 'C1'");
        assertArrayEquals(new Object[]{"C1", "Client 1", 100.0, 0.0}, etat.getClient_Mvts(co.machine, "SELECT Client_Code AS Code_FC, Raison, An_Solde_Bl, An_Solde_F FROM "
                + db + ".client WHERE Client_Code = 'C1'").get(0));

        // Per client, the TTC of its BLs (32.5) and all of its payments (24).
        String solde = "(SELECT E.Code_FC, SUM(E.TTC) AS montant, (SELECT SUM(Montant_Reg) FROM " + db + ".reglement_bon R WHERE R.Code_FC = E.Code_FC) AS reg FROM "
                + db + ".entete_mvts E WHERE E.Type_bon = 'BL' GROUP BY E.Code_FC) S";
        List<Client> credit = etat.Get_Recap_Credit(co.machine, "SELECT C.Client_Code AS code, C.Raison, C.An_Solde_F, C.An_Solde_Bl, C.An_Solde_Bl AS an_solde, S.montant,"
                + " S.reg, 0 AS montant_avoire, 0 AS reg_avoire FROM " + db + ".client C JOIN " + solde + " ON S.Code_FC = C.Client_Code");
        assertEquals(32.5, credit.get(0).getMontant(), 1e-9);
        assertEquals(24, credit.get(0).getMon_reg(), 1e-9);
        List<Recap_Client> colla = etat.Recap_colla(co.machine, "SELECT C.Client_Code AS code, C.Raison AS libelle, C.An_Solde_Bl AS ancienSolde, S.montant AS total,"
                + " 0 AS remise, 0 AS TVA, 0 AS Timbre, S.montant AS TTC, S.reg AS reglement FROM " + db + ".client C JOIN " + solde + " ON S.Code_FC = C.Client_Code");
        assertEquals(32.5, colla.get(0).getNouveaux_Solde(), 1e-9);
        assertEquals(24, colla.get(0).getMontant_Reg(), 1e-9);
    }

    @Test
    public void cashJournalAndClosing() throws Exception {
        // Payments are ordered by date: BL1's 5 January cash payment comes first and BL2's 6
        // February cheque second, with its 11:00:00 time kept.
        List<Reglement> caisse = etat.getListEtat_Caisse(co.machine, "SELECT tmp.*, C.Raison AS raison FROM (SELECT Entete_mvts_Code AS nbon, Code_FC AS code,"
                + " Montant_Reg AS montant, date, Type_Mvts, Type_Bon, Mode_Reg, Heure, code_piece, '' AS obs, 'V' AS type FROM " + db + ".reglement_bon) tmp"
                + " JOIN " + db + ".client C ON C.Client_Code = tmp.code ORDER BY tmp.date", true);
        assertEquals(2, caisse.size());
        assertEquals("BL2", caisse.get(1).getCode_facture());
        assertEquals(4, caisse.get(1).getMontant_reg(), 1e-9);
        assertEquals("11:00:00", caisse.get(1).getHeure());
        // Only the cash payment, 20, is selected.
        List<Reglement> dep = etat.getEtat_Depense(co.machine, "SELECT monnaie, Montant_Reg AS montant, date, Heure, Type_Mvts, Type_Bon, Mode_Reg, '' AS OBS FROM "
                + db + ".reglement_bon WHERE Mode_Reg = 'Espece'");
        assertEquals(20, dep.get(0).getMontant_reg(), 1e-9);

        // Arret_Caisse takes a summary query and a second statement that it also runs. Both
        // documents give 32.5 of sales against 24 paid, leaving 8.5. Afterwards exactly one
        // payment, BL1's cash payment, carries CLOS and keeps it for later tests.
        Etat_Facture arret = etat.Arret_Caisse(co.machine, "SELECT COUNT(*) AS nbre, SUM(E.TTC) AS vente, 0 AS retour, SUM(E.TTC) AS chiffre, SUM(R.Montant_Reg) AS reg,"
                + " 0 AS reg_retour, SUM(E.TTC) - SUM(R.Montant_Reg) AS ecart, SUM(R.Montant_Reg) AS sold_caisse, SUM(E.TTC) - SUM(R.Montant_Reg) AS creance FROM "
                + db + ".entete_mvts E JOIN " + db + ".reglement_bon R ON R.Entete_mvts_Code = E.Code WHERE E.Type_bon = 'BL'",
                "UPDATE " + db + ".reglement_bon SET code_piece = 'CLOS' WHERE Mode_Reg = 'Espece'");
        assertEquals(32.5, arret.getMont4(), 1e-9);
        assertEquals(8.5, arret.getTaux_Qte(), 1e-9);
        assertEquals(1, co.num("SELECT COUNT(*) FROM reglement_bon WHERE code_piece = 'CLOS'"), 1e-9);
    }

    @Test
    public void expenses() throws Exception {
        // Three expenses: two on fuel by K1 (30 in January, 20 in February) and the 100 rent on 31
        // January with no collaborator.
        co.exec("INSERT INTO collaborateur (Code, Libelle) VALUES ('K1', 'Chauffeur'), ('K2', 'Vendeur')");
        co.exec("INSERT INTO charge (Id_Chage, Libelle, Type_charge) VALUES ('CH1', 'Carburant', ''), ('CH2', 'Loyer', '')");
        co.exec("INSERT INTO det_charge (Charge_Id_Charge, Montant, Regle, Mode_Reglement, Code_FC, Date, libelle, type) VALUES"
                + " ('CH1', 30, 1, 'Espece', 'K1', '2024-01-10', '', ''), ('CH1', 20, 1, 'Espece', 'K1', '2024-02-10', '', ''), ('CH2', 100, 1, 'Espece', '', '2024-01-31', '', '')");
        String from = " FROM " + db + ".det_charge d JOIN " + db + ".charge c ON c.Id_Chage = d.Charge_Id_Charge ";
        // Sorted by date, the rent comes second, and its date comes back as dd/MM/yyyy.
        List<Entete_Charge> all = etat.Etat_Charge(co.machine, "SELECT d.Charge_Id_Charge, d.Code_FC, d.Date AS date, d.Montant, c.Libelle AS libelle" + from + "ORDER BY d.Date");
        assertEquals(3, all.size());
        assertEquals(100, all.get(1).getMont(), 1e-9);
        assertEquals("31/01/2024", all.get(1).getDate());
        // K1's two fuel lines add up to one group of 50.
        List<Detail_Charge> k1 = etat.getListDetailChargeParCollaborateur(co.machine, "SELECT MIN(d.Date) AS Date, d.Charge_Id_Charge, c.Libelle AS libelle, SUM(d.Montant) AS mont"
                + from + "WHERE d.Code_FC = 'K1' GROUP BY d.Charge_Id_Charge");
        assertEquals(1, k1.size());
        assertEquals(50, k1.get(0).getMont(), 1e-9);
        // Only collaborators with an expense appear, so K2 is left out.
        List<Famille> cols = etat.getListCollaborateur(co.machine, "SELECT DISTINCT k.Code AS codeColla, k.Libelle AS libColla FROM " + db + ".collaborateur k JOIN "
                + db + ".det_charge d ON d.Code_FC = k.Code");
        assertEquals(1, cols.size());
        assertEquals("Chauffeur", cols.get(0).getLibelle());
        // January expenses are 30 + 100 = 130; the February 20 falls outside the range.
        assertEquals(130, etat.getSommeCharges(co.machine, "SELECT SUM(Montant) AS montant FROM " + db + ".det_charge WHERE Date BETWEEN '2024-01-01' AND '2024-01-31'"), 1e-9);
        // The earliest fuel date comes back as yyyy-MM-dd text, unlike the dd/MM/yyyy dates of
        // Etat_Charge.
        assertEquals("2024-01-10", etat.getDateAcquisition(co.machine, "SELECT MIN(Date) AS date FROM " + db + ".det_charge WHERE Charge_Id_Charge = 'CH1'"));
    }
}
