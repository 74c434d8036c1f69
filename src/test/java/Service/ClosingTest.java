/*
 * Checks bk23, which sets and clears two independent closing flags, Clot and Clot_D, on document
 * headers. It also reads closed documents back through SQL that the caller supplies, and closes
 * old documents in bulk. The company gets its settings and fixtures from SavedDocuments, then a
 * purchase receipt and two deliveries are saved, one of them dated today.
 */
package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Etat_Facture;
import QuaroRo.Objet_Parametrage;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClosingTest {

    /**
     * SQL for one document joined to its customer, which keeps the row only while the given flag
     * is 1, so a reopened document yields an empty list.
     */
    private static String select(String db, String clot, String code) {
        return "SELECT E.Code, E.Date, E.Type_bon, E.Code_FC, C.Raison, E.Total, E.TVA, E.Timbre, E.TTC, E.Clot, E.Clot_D FROM " + db
                + ".entete_mvts E, " + db + ".client C WHERE E.Code_FC = C.Client_Code AND E.Code = '" + code + "' AND E." + clot + " = 1";
    }

    @Test
    public void closesAndReopensDocumentsAndClosesTheOldOnes() throws Exception {
        String db = StartedServer.newCompany("yearend");
        String m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(db);
        Objet_Parametrage para = SavedDocuments.settings(db);
        SavedDocuments.fixtures(db);
        SavedDocuments.save(m, db, para, "BR1", "E", "BR", "F1", "05/01/2026", 10, 100);
        SavedDocuments.save(m, db, para, "BL1", "S", "BL", "C1", "10/01/2026", 4, 150);
        // BL2 carries today's date and is the only document that the bulk closing below leaves
        // open.
        SavedDocuments.save(m, db, para, "BL2", "S", "BL", "C1", new SimpleDateFormat("dd/MM/yyyy").format(new Date()), 1, 150);
        Cloturer_Remote clot = StartedServer.lookup("bk23");

        assertEquals(1, clot.Cloturer(m, db, "Clot", "BL1", "S", "BL", true));
        assertTrue(clot.isCloturer(m, db, "Clot", "BL1", "S", "BL"));
        // Closing Clot leaves Clot_D at 0.
        assertFalse(clot.isCloturer(m, db, "Clot_D", "BL1", "S", "BL"));
        List<Etat_Facture> l = clot.getFacture(m, select(db, "Clot", "BL1"));
        assertEquals(1, l.size());
        assertTrue(l.get(0).isClot());

        assertEquals(1, clot.Cloturer(m, db, "Clot_D", "BL1", "S", "BL", true));
        assertTrue(clot.isCloturer(m, db, "Clot_D", "BL1", "S", "BL"));
        assertTrue(clot.getFacture_D(m, select(db, "Clot_D", "BL1")).get(0).isClot());
        // Passing false clears Clot on BL1.
        assertEquals(1, clot.Cloturer(m, db, "Clot", "BL1", "S", "BL", false));
        assertFalse(clot.isCloturer(m, db, "Clot", "BL1", "S", "BL"));
        assertTrue(clot.getFacture(m, select(db, "Clot", "BL1")).isEmpty());

        // With 30, the bulk closing closes BR1 and closes BL1 again, and it returns 1 even though
        // two documents end up closed.
        assertEquals(1, clot.Cloturer_Bons(m, db, "Clot", 30));
        try (ResultSet r = StartedServer.sql().createStatement().executeQuery("SELECT Code FROM " + db + ".entete_mvts WHERE Clot = 1 ORDER BY Code")) {
            StringBuilder closed = new StringBuilder();
            while (r.next()) {
                closed.append(r.getString(1)).append(' ');
            }
            assertEquals("BL1 BR1 ", closed.toString());
        }
    }
}
