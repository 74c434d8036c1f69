/*
 * Drives the purchase and sales payment service bk20 on a PaymentFixture company that holds, for
 * customer C1, a delivery BL1 of 119 and an invoice F1 of 200. Each test starts from its own fresh
 * company and pays, edits or deletes payments. It then checks the customer's delivery or invoice
 * balance through getAnSold, the statement through Get_situation and Get_List, and some rows read
 * straight from SQL. Every expected balance is plain arithmetic on those two totals, so it can be
 * traced from the amounts paid.
 */
package Service;

import static Service.PaymentFixture.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Client;
import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Entete_Achat_vente;
import QuaroRo.Numerotation;
import QuaroRo.Reglement;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** bk20: statements, balances, payments, cheques, advances and store balances of a customer. */
public class PaymentsTest {

    private PaymentFixture f;
    private Achat_Vente_Remote av;

    /**
     * JUnit runs this before each test, so every test gets its own company and service handle.
     */
    @Before
    public void company() throws Exception {
        f = new PaymentFixture("payments");
        av = StartedServer.lookup("bk20");
        f.document("BL1", "S", "BL", "2024-01-10", 119);
        f.document("F1", "S", "F", "2024-01-12", 200);
    }

    /**
     * Gives the open delivery balance of C1 on the sales side. The first test calls it with both
     * values of byDate and expects the same result.
     */
    private double balanceBL(boolean byDate) throws Exception {
        return av.getAnSold(f.machine, f.db, "S", "C1", "", byDate).getA_solde_BL();
    }

    @Test
    public void paymentsOnDocumentsLowerTheBalanceAndShowInTheStatement() throws Exception {
        Entete_Achat_vente s = av.Get_situation(f.machine, f.db, "C1", "S", "Tout", "", "", "Tous", false);
        assertEquals(119, s.getBL(), 0.001);
        assertEquals(200, s.getFacture(), 0.001);
        assertEquals(119, balanceBL(false), 0.001);

        // Puts a stamp amount of 1.5 on BL1; the deletion further down must clear it.
        f.sql("UPDATE entete_mvts SET Timbre = 1.5 WHERE Code = 'BL1'");
        av.Regler_Bon(f.machine, f.db, Arrays.asList(payment("BL1", "S", "BL", 50, "EAT", "2024-01-15")));
        // Two payments go through two entry points, 50 through Regler_Bon and 9 through Regler, so
        // 119 - 59 = 60 remains. The invoice balance stays at 200, and only one history row is
        // written for BL1.
        av.Regler(f.machine, f.db, Arrays.asList(payment("BL1", "S", "BL", 9, "EST", "2024-01-16")), true);
        assertEquals(60, balanceBL(false), 0.001);
        assertEquals(60, balanceBL(true), 0.001);
        assertEquals(200, av.getAnSold(f.machine, f.db, "S", "C1", "", false).getA_solde_F(), 0.001);
        assertEquals(59, av.Get_situation(f.machine, f.db, "C1", "S", "Tout", "", "", "Tous", false).getRegl_facture_BL(), 0.001);
        assertEquals(1, f.number("SELECT count(*) FROM historique_reglement WHERE code_mvt = 'BL1'"), 0);

        List<Detail_Achat_Vente> rows = av.Get_List(f.machine, f.db, "C1", "S", "Tout", "", "", "Tous", false).getL();
        Detail_Achat_Vente bl = rows.stream().filter(r -> r.getCode_facture().equals("BL1")).findFirst().get();
        assertEquals(119, bl.getMontant(), 0.001);
        assertEquals(59, bl.getMon_reg(), 0.001);

        List<Reglement> regs = av.getList_Reglements(f.machine, f.db, "BL1", "S", "BL", "C1");
        assertEquals(2, regs.size());
        Reglement first = regs.stream().filter(r -> r.getMontant_reg() == 50).findFirst().get();
        // Raising the first payment from 50 to 70 gives 119 - 70 - 9 = 40. The date is given again
        // in the quoted form that payment() uses.
        first.setMontant_reg(70);
        first.setDate_reg("'2024-01-15'");
        assertEquals(1, av.Update_Regl_Bon(f.machine, f.db, first));
        assertEquals(40, balanceBL(false), 0.001);

        // Deleting that payment leaves only the 9: 119 - 9 = 110.
        assertEquals(1, av.Supprimer_regl_Bon(f.machine, f.db, first.getId_reg()));
        assertEquals(110, balanceBL(false), 0.001);
        // its last cash payment with stamp gone, the document loses its stamp
        assertEquals(0, f.number("SELECT Timbre FROM entete_mvts WHERE Code = 'BL1'"), 0);
    }

    @Test
    public void supplierBalanceStartsFromItsOpeningBalance() throws Exception {
        // The supplier shares code C1 with the customer and opens at 5, so the purchase side gives
        // 5 + 300 - 50 = 255.
        f.sql("INSERT INTO fournisseur (Code, Raison, An_Solde_Bl) VALUES ('C1', 'Fournisseur', 5)");
        f.document("BR1", "E", "BL", "2024-01-10", 300);
        av.Regler_Bon(f.machine, f.db, Arrays.asList(payment("BR1", "E", "BL", 50, "EST", "2024-01-15")));
        Entete_Achat_vente s = av.Get_situation(f.machine, f.db, "C1", "E", "Tout", "", "", "Tous", false);
        assertEquals(255, s.getA_solde_BL(), 0.001);
        assertEquals(50, s.getRegl_facture_BL(), 0.001);
        assertEquals("Fournisseur", s.getDesignation());
    }

    @Test
    public void oneChequeOverTwoDocumentsIsFoundAndChanged() throws Exception {
        // One cheque CH001 pays 100 on F1 and 50 on BL1, and both rows carry the cheque total of
        // 150 as Montant_avance.
        Reglement onF = payment("F1", "S", "F", 100, "C", "2024-01-20");
        Reglement onBL = payment("BL1", "S", "BL", 50, "C", "2024-01-20");
        for (Reglement r : Arrays.asList(onF, onBL)) {
            r.setCode_piece("CH001");
            r.setBanque_client("BNA");
            r.setDate_echeance_date("2024-02-01");
            r.setMontant_avance(150);
        }
        av.Regler_Bon(f.machine, f.db, Arrays.asList(onF, onBL));
        // The partial number CH0 finds both rows, and getBon_Cheque from the F1 payment reaches
        // the BL1 one too. The invoice balance drops to 200 - 100 = 100.
        assertEquals(2, av.getCheque(f.machine, f.db, "CH0", "S", "C1").size());
        assertEquals(2, av.getBon_Cheque(f.machine, f.db, onF).size());
        assertEquals(100, av.getAnSold(f.machine, f.db, "S", "C1", "", false).getA_solde_F(), 0.001);

        // Changing the F1 payment to a transfer dated 25/01/2024 changes both rows of the cheque,
        // and the date is stored as 2024-01-25.
        onF.setMod_reg("VIR");
        onF.setDate_reg("25/01/2024");
        assertTrue(av.Update_Cheque_Reglement(f.machine, f.db, onF));
        assertEquals(2, f.number("SELECT count(*) FROM reglement_bon WHERE Mode_Reg = 'VIR' AND date = '2024-01-25'"), 0);
    }

    @Test
    public void advancesAndTreasuryMovesAndStoreBalances() throws Exception {
        // Counter passed in for advance numbering (type R, last 1). The autonum check below
        // expects Last_M still at 1 after two inserts.
        Numerotation num = new Numerotation();
        num.setType_M("R");
        num.setType_B("#");
        num.setLast_M(1);
        Reglement advance = payment("", "S", "BL", 30, "EST", "2024-01-18");
        advance.setId_reg("1");
        advance.setType_Reg("Avance");
        advance.setObs("");
        advance.setMotif("");
        // An advance of 30 with id 1 lowers the delivery balance to 119 - 30 = 89.
        assertEquals(1, av.Insert_Reglement(f.machine, f.db, advance, null, "Avance", true, num));
        assertEquals(30, av.getAvance(f.machine, f.db, "1", "C1", "S").getMontant_reg(), 0.001);
        assertEquals(1, av.getList_Avance(f.machine, f.db, "C1", "S", "BL").size());
        assertEquals("1", av.get_Max_Code_Avance(f.machine, f.db, "C1", "S"));
        assertEquals(89, balanceBL(false), 0.001);
        advance.setMontant_reg(40);
        // Inserting again with the same id and 40 replaces the amount instead of adding to it,
        // giving 119 - 40 = 79, while the history keeps both entries.
        assertEquals(1, av.Insert_Reglement(f.machine, f.db, advance, null, "Avance", true, num));
        assertEquals(79, balanceBL(false), 0.001);
        assertEquals(2, f.number("SELECT count(*) FROM historique_reglement WHERE code_mvt = '1'"), 0);
        assertEquals(1, f.number("SELECT Last_M FROM autonum WHERE Type_M = 'R'"), 0);

        // Removing advance 1 of C1 brings the balance back to 119.
        av.Supprimer(f.machine, f.db, "1", "C1", "S");
        assertNull(av.getAvance(f.machine, f.db, "1", "C1", "S"));
        assertEquals(119, balanceBL(false), 0.001);

        Reglement out = payment("", "E", "", 500, "Versement", "2024-01-19");
        Reglement in = payment("", "S", "", 500, "Versement", "2024-01-19");
        for (Reglement r : Arrays.asList(out, in)) {
            r.setId_reg("V1");
            r.setFc_code("01");
            r.setObs("");
            r.setMotif("");
        }
        // A cash transfer of 500 passes an outgoing (E) and an incoming (S) payment with the same
        // id, and both rows are written.
        av.Insert_Reglement(f.machine, f.db, out, in, "Versement", false, num);
        assertEquals(2, f.number("SELECT count(*) FROM reglement WHERE Id_Reg = 'V1' AND Montant = 500"), 0);

        // Writes balances SB 119 and SF 200 for the sales side through Update; Solde_BL takes the
        // SB value.
        Client c = new Client();
        c.setCode("C1");
        c.setSB(119);
        c.setSF(200);
        assertEquals(1, av.Update(f.machine, f.db, "S", c));
        assertEquals(119, f.number("SELECT Solde_BL FROM client WHERE Client_Code = 'C1'"), 0.001);
    }
}
