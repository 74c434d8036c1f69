package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Objet_Parametrage;

import static Service.SavedDocuments.exec;
import static Service.SavedDocuments.one;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecalculationTest {

    private String db;
    private String m;
    private Objet_Parametrage para;
    private Recalculer_BD_Remote recalc;

    /** P1: in 10 at 100 on 05/01, out 4 at 150 on 10/01, in 6 at 200 on 15/01. */
    private void company() throws Exception {
        db = StartedServer.newCompany("h11");
        m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(db);
        para = SavedDocuments.settings(db);
        SavedDocuments.fixtures(db);
        SavedDocuments.save(m, db, para, "BR1", "E", "BR", "F1", "05/01/2026", 10, 100);
        SavedDocuments.save(m, db, para, "BL1", "S", "BL", "C1", "10/01/2026", 4, 150);
        SavedDocuments.save(m, db, para, "BR2", "E", "BR", "F1", "15/01/2026", 6, 200);
        recalc = StartedServer.lookup("bk24");
    }

    @Test
    public void stockAndAverageCostComeBackToWhatTheDocumentsGive() throws Exception {
        company();
        assertEquals(1, recalc.Triggers_Alone(m, db, null));
        assertEquals("18", one("SELECT COUNT(*) FROM information_schema.triggers WHERE trigger_schema = '" + db + "'"));

        // the delivery is changed and the product figures spoiled behind the server's back
        exec("UPDATE " + db + ".detail_mvts SET Quantite = 8 WHERE Entete_mvts_Code = 'BL1'",
                "UPDATE " + db + ".produit SET Stock = 99, CMP = 1, Prix_Achat = 1");
        assertEquals(1, recalc.Recalculer(m, db, para));
        assertEquals("8", one("SELECT CONCAT(Quantite) FROM " + db + ".trensfert WHERE Id_Trensfert = 'BL1'"));
        // 2 left at 100, then 6 at 200: (200 + 1200) / 8
        assertEquals("175", one("SELECT CONCAT(CMP) FROM " + db + ".trensfert WHERE Id_Trensfert = 'BR2'"));
        assertEquals(1, recalc.recalculer_stock(m, db));
        assertEquals("8 175 200", one("SELECT CONCAT_WS(' ', Stock, CMP, Prix_Achat) FROM " + db + ".produit WHERE Code = 'P1'"));

        exec("UPDATE " + db + ".trensfert SET CMP = 1");
        assertEquals(1, recalc.Recalculer_produit(m, "P1", "", db, para));
        assertEquals("175", one("SELECT CONCAT(CMP) FROM " + db + ".trensfert WHERE Id_Trensfert = 'BR2'"));
        assertEquals("175", one("SELECT CONCAT(CMP) FROM " + db + ".produit WHERE Code = 'P1'"));
    }
}
