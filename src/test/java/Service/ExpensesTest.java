/*
 * Exercises the remote expense service looked up as bk33 on a PaymentFixture database. The static
 * helpers build catalogue entries, voucher lines and voucher headers, and the first test drives
 * catalogue saves, voucher saves, renumbering, deletion and product links in one ordered sequence.
 * It checks both returned values and raw rows read through the fixture. The numbered save adds the
 * second header that the header count of 2 depends on, and CH1 is removed only at the very end.
 * The second test shows that a header date and its line dates are stored apart.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Charge_Obj;
import QuaroRo.Detail_Charge;
import QuaroRo.Entete_Charge;
import QuaroRo.Numerotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** bk33: the expense catalogue, expense vouchers and the charges of a product. */
public class ExpensesTest {

    /**
     * Builds a catalogue entry of type G. The product-link step passes an empty label because
     * there the object only names the charge.
     */
    private static Charge_Obj charge(String id, String libelle) {
        Charge_Obj c = new Charge_Obj();
        c.setId_charge(id);
        c.setLibelle(libelle);
        c.setType_charge("G");
        return c;
    }

    /**
     * Fixes every field except charge and amount, so lines differ only by those and by the label
     * derived from the charge, e.g. line("CH1", 300) gets "ligne CH1".
     */
    private static Detail_Charge line(String charge, double amount) {
        Detail_Charge d = new Detail_Charge();
        d.setId_charge(charge);
        d.setMont(amount);
        d.setBanque("01");
        d.setMode_regl("EST");
        d.setCode_fc("COL1");
        d.setDate("10/01/2024");
        d.setLibelle("ligne " + charge);
        d.setType_charge("G");
        return d;
    }

    /**
     * The header amount is the sum of its lines, e.g. 300 and 200 give the 500 checked after the
     * first save. The lines are copied into a new ArrayList.
     */
    private static Entete_Charge voucher(String code, Detail_Charge... lines) {
        Entete_Charge e = new Entete_Charge();
        e.setCode(code);
        e.setCode_FC("COL1");
        e.setType_mvt("E");
        e.setType_bon("charge");
        e.setDate("10/01/2024");
        e.setLib_Code_FC("Collaborateur");
        e.setList_detail(new ArrayList<>(Arrays.asList(lines)));
        e.setMont(Arrays.stream(lines).mapToDouble(Detail_Charge::getMont).sum());
        return e;
    }

    @Test
    public void catalogueVouchersAndProductCharges() throws Exception {
        PaymentFixture f = new PaymentFixture("payments");
        Charge_Remote ch = StartedServer.lookup("bk33");
        String m = f.machine, db = f.db;

        // The catalogue is counted before any save, so the check holds whatever the fixture
        // already holds. Three saves add only two entries because the second CH1 save updates the
        // first.
        int before = ch.Get_List_Charge(m, db).size();
        assertEquals(1, ch.update_charge(m, db, charge("CH1", "Loyer")));
        assertEquals(1, ch.update_charge(m, db, charge("CH2", "Electricite")));
        assertEquals(1, ch.update_charge(m, db, charge("CH1", "Loyer bureau")));
        assertEquals(before + 2, ch.Get_List_Charge(m, db).size());
        assertEquals("Loyer bureau", ch.Get_Charge(m, db, "CH1").getLibelle());
        assertEquals("Loyer bureau", ch.Get_Charge(m, db, "CH1", "G").getLibelle());

        // With a null numbering, the save keeps the voucher's own code and returns it.
        assertEquals("1", ch.Save_Charge(m, db, voucher("1", line("CH1", 300), line("CH2", 200)), null, ""));
        Entete_Charge saved = ch.Get_Entete(m, db, "1");
        assertEquals(500, saved.getMont(), 0.001);
        assertEquals(2, saved.getList_detail().size());
        // saving again replaces the lines
        assertEquals("1", ch.Save_Charge(m, db, voucher("1", line("CH1", 350)), null, ""));
        assertEquals(1, ch.Get_Entete(m, db, "1").getList_detail().size());
        // The raw header row shows 350 from the single remaining line: the resave replaced 500
        // rather than adding to it.
        assertEquals(350, f.number("SELECT Montant FROM entete_charge WHERE Code = '1'"), 0.001);

        // With numbering type Charge and N_c set to 4, the save ignores the code TMP and returns
        // 0001. The autonum counter for Charge then reads 1.
        Numerotation num = new Numerotation();
        num.setType_M("Charge");
        num.setType_B("");
        num.setN_c(4);
        assertEquals("0001", ch.Save_Charge(m, db, voucher("TMP", line("CH2", 80)), num, ""));
        assertEquals(80, ch.Get_Entete(m, db, "0001").getMont(), 0.001);
        assertEquals(1, f.number("SELECT Last_M FROM autonum WHERE Type_M = 'Charge'"), 0);
        // Exactly the headers "1" and "0001" are expected.
        assertEquals(2, ch.Get_List_Entete_Chrage(m, db).size());

        // The test expects 2 from deleting voucher 1, which at this point has one header and one
        // line; no line rows for it remain afterwards.
        assertEquals(2, ch.Delete_Charge(m, db, "1"));
        assertNull(ch.Get_Entete(m, db, "1"));
        assertEquals(0, f.number("SELECT count(*) FROM det_charge WHERE IdDet_Charge = '1'"), 0);

        // Links CH2 to product P1 with amount 12.5 and rate 3. Listing P1 then returns that single
        // link with its amount.
        Charge_Obj onProduct = charge("CH2", "");
        onProduct.setCode_prod("P1");
        onProduct.setMon(12.5);
        onProduct.setTaux(3);
        assertTrue(ch.insertChargeProduit(m, db, Arrays.asList(onProduct)));
        List<Charge_Obj> ofP1 = ch.get_List_Produit(m, db, "P1");
        assertEquals(1, ofP1.size());
        assertEquals(12.5, ofP1.get(0).getMon(), 0.001);

        // CH1 is removed only after the voucher that used it has been deleted.
        assertEquals(1, ch.Supprimer(m, db, "CH1"));
        assertNull(ch.Get_Charge(m, db, "CH1"));
    }

    @Test
    public void voucherKeepsItsDateAndTheLinesTheirs() throws Exception {
        // The line is dated 14/01 and the header 15/01, so each date read back shows where it was
        // stored.
        PaymentFixture f = new PaymentFixture("expenses");
        Charge_Remote ch = StartedServer.lookup("bk33");
        Detail_Charge d = line("CH1", 100);
        d.setDate("14/01/2024");
        Entete_Charge e = voucher("DC1", d);
        e.setDate("15/01/2024");
        assertEquals("DC1", ch.Save_Charge(f.machine, f.db, e, null, ""));
        Entete_Charge saved = ch.Get_Entete(f.machine, f.db, "DC1");
        assertEquals("15/01/2024", saved.getDate());
        assertEquals("14/01/2024", saved.getList_detail().get(0).getDate());
    }
}
