/*
 * Checks the service looked up as bk52 that spreads one cheque over several documents of customer
 * C1. Before each test, company() builds a new fixture with invoices F1 (100) and F2 (80) and
 * credit note FA1 (20). open() shows what is still owed on each document, and on() and cheque()
 * build a payment line and the cheque that carries those lines.
 */
package Service.Reglement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Detail_Achat_Vente;
import QuaroRo.Reglement;
import QuaroRo.ReglementGlobale;
import Service.PaymentFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

/** bk52: one payment spread over several documents of a customer. */
public class GroupedPaymentsTest {

    private PaymentFixture f;
    private IReglement rg;

    @Before
    public void company() throws Exception {
        f = new PaymentFixture("payments");
        rg = StartedServer.lookup("bk52");
        f.document("F1", "S", "F", "2024-01-05", 100);
        f.document("F2", "S", "F", "2024-01-06", 80);
        f.document("FA1", "S", "FA", "2024-01-07", 20);
    }

    /**
     * Keys the unpaid documents by code with what remains on each; a fully paid document drops out
     * of the map, and the credit note shows a negative rest.
     */
    private Map<String, Double> open() throws Exception {
        return rg.getListFactureNonRegler(f.machine, f.db, "C1", "S", "F").stream()
                .collect(Collectors.toMap(Detail_Achat_Vente::getCode_facture, Detail_Achat_Vente::getReste));
    }

    private static Reglement on(String doc, double amount) {
        Reglement r = new Reglement();
        r.setCode_facture(doc);
        r.setType_bon("F");
        r.setMontant_reg(amount);
        r.setHeure("'10:00:00'");
        return r;
    }

    private static ReglementGlobale cheque(double amount, double rest, Reglement... lines) {
        ReglementGlobale g = new ReglementGlobale();
        g.setCodeFc("C1");
        g.setTypeMvt("S");
        g.setTypeBon("F");
        g.setDate("15/01/2024");
        g.setDateEcheance("15/02/2024");
        g.setCodePiece("CH9");
        g.setBanqueClient("BNA");
        g.setCodeBanqueOuCaisse("01");
        g.setModeReglement("C");
        g.setMontantCheque(amount);
        g.setReste(rest);
        // The lines are copied into an ArrayList because List.of gives a list that cannot be
        // changed.
        g.setReglementBons(new ArrayList<>(List.of(lines)));
        return g;
    }

    @Test
    public void oneChequeOverTwoInvoicesIsSavedBrowsedChangedAndDeleted() throws Exception {
        assertEquals(Map.of("F1", 100.0, "F2", 80.0, "FA1", -20.0), open());

        // 150 is split as 100 on F1 and 50 on F2, so F1 is closed and F2 keeps 30; each line takes
        // the cheque's date, stored as 2024-01-15.
        ReglementGlobale saved = rg.saveReglementGlobale(f.machine, f.db, cheque(150, 0, on("F1", 100), on("F2", 50)));
        assertTrue(saved.getId() > 0);
        assertEquals(Map.of("F2", 30.0, "FA1", -20.0), open());
        assertEquals(2, f.number("SELECT count(*) FROM reglement_bon WHERE idReglementGlobale = " + saved.getId() + " AND date = '2024-01-15'"), 0);

        assertEquals(1, rg.getListReglementByClient(f.machine, f.db, "C1", "S").size());
        ReglementGlobale read = rg.getReglementGlobaleById(f.machine, f.db, saved.getId());
        assertEquals(150, read.getMontantCheque(), 0.001);
        List<Reglement> lines = rg.getReglementBonsByReglementGlobale(f.machine, f.db, read);
        assertEquals(2, lines.size());

        // Saving the read cheque again with a new piece code rewrites that code on both of its
        // lines.
        read.setCodePiece("CH10");
        read.setReglementBons(lines);
        rg.saveReglementGlobale(f.machine, f.db, read);
        assertEquals(2, f.number("SELECT count(*) FROM reglement_bon WHERE code_piece = 'CH10'"), 0);

        assertTrue(rg.deleteReglement(f.machine, f.db, saved.getId()));
        assertNull(rg.getReglementGlobaleById(f.machine, f.db, saved.getId()));
        assertEquals(Map.of("F1", 100.0, "F2", 80.0, "FA1", -20.0), open());
    }

    @Test
    public void automaticAllocationPaysTheOldestInvoicesFirst() throws Exception {
        // A 120 cheque is saved with all 120 unallocated; automatic allocation pays F1, dated
        // first, in full, puts 20 on F2 leaving 60, leaves FA1 alone and brings the cheque's rest
        // to 0.
        ReglementGlobale g = rg.saveReglementGlobale(f.machine, f.db, cheque(120, 120));
        assertTrue(rg.reglementAutomatique(f.machine, f.db, "C1", "S"));
        assertEquals(Map.of("F2", 60.0, "FA1", -20.0), open());
        assertEquals(0, rg.getReglementGlobaleById(f.machine, f.db, g.getId()).getReste(), 0.001);
    }

    @Test
    public void aChequeWhoseLinesFailIsNotKeptWithoutThem() throws Exception {
        // A line with no time does not save, and the whole cheque is then rejected: null comes
        // back and no reglementglobale row remains.
        Reglement noTime = on("F1", 100);
        noTime.setHeure(null);
        assertNull(rg.saveReglementGlobale(f.machine, f.db, cheque(100, 0, noTime)));
        assertEquals(0, f.number("SELECT count(*) FROM reglementglobale"), 0);
    }
}
