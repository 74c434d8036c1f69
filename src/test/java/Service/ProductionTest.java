/*
 * Checks the production service bk31, plus the capacity report of bk18, on one company shared by
 * every test of the class. billOfMaterials runs once before all tests: it creates finished product
 * P3, records its two components and saves receipt BR1 dated 02/01/2024, which brings the stock
 * the plans draw on. Each test asks for the component lists of a run of P3 and checks the needed
 * quantity, available stock and unit price of each component. Because the company is shared, the
 * production PR1 saved by one test stays for the others, while the capacity report stops at
 * 10/01/2024, before that production.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Detail_mouvement;
import QuaroRo.EtatProductionGlobal;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.ProductionParametre;
import QuaroRo.Production_Obj;
import QuaroRo.Production_sub;
import QuaroRo.Produit;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** bk31 production of P3 from P1 (2 a unit) and P2 (1 a unit), after a receipt of P1 10 at 5 and P2 4 at 2. */
public class ProductionTest {

    static CmpFixture co;
    static Production_Remote prod;

    /**
     * A mandatory component line: fils is needed qte times per unit of mere.
     */
    static Obj_Nomenclature component(String mere, String fils, double qte) {
        Obj_Nomenclature n = new Obj_Nomenclature();
        n.setCode_mere(mere);
        n.setCode_fils(fils);
        n.setQuantite(qte);
        n.setOblig(true);
        n.setTypeProduit("");
        return n;
    }

    @BeforeClass
    public static void billOfMaterials() throws Exception {
        co = new CmpFixture("stock");
        prod = StartedServer.lookup("bk31");
        Produit_Remote produits = StartedServer.lookup("bk5");
        Produit p = new Produit();
        p.setCode("P3");
        p.setLibelle("Produit fini");
        p.setGest(true);
        p.setSub("");
        p.setNature_prod("Produit fini");
        // P3 is created with stock management on. saveMonoClature then records P1 twice and P2
        // once per unit.
        produits.Ajouter(co.machine, p, co.db, false, false);
        produits.saveMonoClature(co.machine, co.db, component("P3", "P1", 2));
        produits.saveMonoClature(co.machine, co.db, component("P3", "P2", 1));
        // The receipt is dated 02/01/2024, which is why a run planned on 01/01/2024 finds no
        // stock.
        assertEquals("BR1", co.save("BR1", "E", "BR", "02/01/2024", "P1", 10, 5, "P2", 4, 2));
    }

    /**
     * Run parameters: product P3 in store 01 at the given dd/MM/yyyy date, which is the date stock
     * is counted at.
     */
    static ProductionParametre run(String date) {
        ProductionParametre p = new ProductionParametre();
        p.setCode("P3");
        p.setCodeMagasin("01");
        p.setDate(date);
        return p;
    }

    @Test
    public void pickAProductAndPlanARun() throws Exception {
        // Only P3 has a bill of materials, and it is the one product returned for the search "P".
        List<Produit> nome = prod.Get_List_nome(co.machine, co.db, "P");
        assertEquals(1, nome.size());
        assertEquals("P3", nome.get(0).getCode());

        // Rows come P1 then P2. P1 needs 2 a unit and has 10 in stock at price 5; P2 has 4.
        List<Production_Obj> l = prod.getListProduction(co.machine, co.db, run("10/01/2024"));
        assertEquals(2, l.size());
        assertEquals("P1", l.get(0).getCode());
        assertEquals(2, l.get(0).getQte_A(), 1e-9);
        assertEquals(10, l.get(0).getQte_D(), 1e-9);
        assertEquals(5, l.get(0).getPrix_unitaire(), 1e-9);
        assertEquals(4, l.get(1).getQte_D(), 1e-9);
        // before the receipt there is nothing to produce with
        assertEquals(0, prod.getListProduction(co.machine, co.db, run("01/01/2024")).get(0).getQte_D(), 1e-9);

        // The lot-aware list gives the same two rows, with P2's unit price of 2 from the receipt.
        List<Production_Obj> lots = prod.getlistProductionWithLot(co.machine, co.db, run("10/01/2024"));
        assertEquals(2, lots.size());
        assertEquals(2, lots.get(1).getPrix_unitaire(), 1e-9);

        // Get_List_Sub also takes the settings and a count of 1, and returns one row per
        // component, P1 first.
        List<Production_sub> sub = prod.Get_List_Sub(co.machine, co.db, co.para, run("10/01/2024"), 1);
        assertEquals(2, sub.size());
        assertEquals(10, sub.get(0).getQte_D(), 1e-9);
        assertEquals(5, sub.get(0).getPrix_unitaire(), 1e-9);
    }

    @Test
    public void oneOffBillOfMaterials() throws Exception {
        // Stores a one-off bill under the key PRX, answered with the string "true". The run by
        // that key lists only P1 at 3 a unit, leaving aside the saved bill with its P2 line.
        assertEquals("true", prod.insertIntoNomenClatureTmp(co.machine, co.db, "PRX", Arrays.asList(component("P3", "P1", 3))));
        List<Production_Obj> l = prod.Get_List_ProductionAuto_JpanelCmp(co.machine, co.db, "PRX", "P3", "10/01/2024", "01");
        assertEquals(1, l.size());
        assertEquals(3, l.get(0).getQte_A(), 1e-9);
        assertEquals(10, l.get(0).getQte_D(), 1e-9);
        assertEquals(5, l.get(0).getPrix_unitaire(), 1e-9);
    }

    @Test
    public void checkASavedProduction() throws Exception {
        // PR1 is stored as two BPR documents sharing one code. The outgoing one consumes 2 P1 at 5
        // and 1 P2 at 2; the incoming one produces 1 P3 at 12 = 2 x 5 + 1 x 2.
        assertEquals("PR1", co.save("PR1", "S", "BPR", "12/01/2024", "P1", 2, 5, "P2", 1, 2));
        assertEquals("PR1", co.save("PR1", "E", "BPR", "12/01/2024", "P3", 1, 12));
        assertTrue(prod.Tester_Existance_Bon(co.machine, co.db, "PR1"));
        assertFalse(prod.Tester_Existance_Bon(co.machine, co.db, "PR2"));

        // The consultation starts from the outgoing half of PR1 and lists its components with
        // needed quantity and price.
        Detail_mouvement d = new Detail_mouvement();
        d.setCode_mouv("PR1");
        d.setType_M("S");
        d.setType_B("BPR");
        List<Production_Obj> l = prod.Get_List_Consultation(co.machine, co.db, co.para, d, "P3");
        assertEquals(2, l.size());
        assertEquals("P1", l.get(0).getCode());
        assertEquals(2, l.get(0).getQte_A(), 1e-9);
        assertEquals(5, l.get(0).getPrix_unitaire(), 1e-9);
        // stock of P1 before this production
        assertEquals(10, l.get(0).getQte_D(), 1e-9);
        // stock of P1 on movements dated before the last one up to 31/01, the production
        assertEquals(10, prod.Get_Stock(co.machine, co.db, "31/01/2024", "P1", "#"), 1e-9);
    }

    @Test
    public void productionCapacityReport() throws Exception {
        Etat_Remote etat = StartedServer.lookup("bk18");
        // The report covers 01/01 to 10/01/2024, so the stock it reads excludes PR1, dated 12/01.
        List<EtatProductionGlobal> l = etat.getEtatProductionGlobal(co.machine, co.db, "01/01/2024", "10/01/2024");
        assertEquals(1, l.size());
        assertEquals("P3", l.get(0).getCode());
        // P1 10 / 2 and P2 4 / 1: four units, each costing 2 x 5 + 1 x 2
        assertEquals(4, l.get(0).getQteDisponible(), 1e-9);
        assertEquals(12, l.get(0).getPrixRevient(), 1e-9);
    }
}
