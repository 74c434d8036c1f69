/*
 * Runs the year-end rollover service bk48 from one freshly built company into another and checks
 * what the new year inherits. Both tests first fill the old company through SavedDocuments with a
 * receipt from supplier F1 and a delivery to customer C1 worth 600. They then call
 * Nouvelle_Exercice with the old and new schema names, the old connection and the new year's
 * settings. The first test builds those settings from the old XML file through bk3, and checks
 * numbering, treasury, parties, lots and stock. The second reuses the old settings object with
 * detail transfer switched on, and checks how a partly paid delivery is carried over.
 */
package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Objet_Parametrage;

import static Service.SavedDocuments.exec;
import static Service.SavedDocuments.one;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewFiscalYearTest {

    @Test
    public void newYearCarriesNumberingTreasuryPartiesProductsAndCountedStock() throws Exception {
        // Each newCompany call creates a separate schema. m is the connection opened on the old
        // one, and it is also passed when the service works on the new one.
        String old = StartedServer.newCompany("yearend");
        String m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(old);
        Objet_Parametrage para = SavedDocuments.settings(old);
        SavedDocuments.fixtures(old);
        SavedDocuments.save(m, old, para, "BR1", "E", "BR", "F1", "05/01/2026", 10, 100);
        SavedDocuments.save(m, old, para, "BL1", "S", "BL", "C1", "10/01/2026", 4, 150);
        // Sets up the old-year state the rollover must handle: counter 7 with automatic numbering
        // on, one bank, one cash box, one lot at purchase price 90, an opening stock of 5 at 90,
        // and a count of 5.5 physical against 6 theoretical.
        exec("UPDATE " + old + ".autonum SET Auto = 1, Last_M = 7 WHERE Type_M = 'E' AND Type_B = 'BR'",
                "INSERT INTO " + old + ".banques (Id_Banque, Libelle) VALUES ('B1', 'Banque 1')",
                "INSERT INTO " + old + ".caisses (id_caisse, libelle, Compte_c) VALUES ('K1', 'Caisse 1', '')",
                "INSERT INTO " + old + ".lots (Produit_Code, Lot, Prix_Ach) VALUES ('P1', 'L1', 90)",
                "INSERT INTO " + old + ".inventaire_debut (Magasin_Code, Produit_Code, Lot, Qte, Prix) VALUES ('01', 'P1', 'L1', 5, 90)",
                "INSERT INTO " + old + ".inventaire_fin (Magasin_Code, Produit_Code, Lot, Qte_Theo, Qte_Phys, Prix_Theo, Prix_Phys) VALUES ('01', 'P1', '', 6, 5.5, 100, 100)");

        String neu = StartedServer.newCompany("yearend");
        Para_Coms_Remote settings = StartedServer.lookup("bk3");
        // Settings live in a per-company XML file named after the company. Create_File_Para writes
        // the new one from the old file with exercise 2027 and answers 1.
        String path = "C:\\IDWEB\\IDCOMS\\" + neu + "\\" + neu + ".xml";
        assertEquals(1, settings.Create_File_Para(path, "C:\\IDWEB\\IDCOMS\\" + old + "\\" + old + ".xml", "2027"));
        Objet_Parametrage next = settings.Read_File_Para(path);
        assertEquals("2027", next.getInfo_General().getExercice());

        Nouvelle_Exercice_Remote year = StartedServer.lookup("bk48");
        assertEquals(1, year.Nouvelle_Exercice(old, neu, m, next));
        // The automatic flag survives the rollover while the counter restarts at 0.
        assertEquals("1 0", one("SELECT CONCAT_WS(' ', Auto, Last_M) FROM " + neu + ".autonum WHERE Type_M = 'E' AND Type_B = 'BR'"));
        // CONCAT_WS skips NULLs, so a missing bank or cash box would shorten the string instead of
        // failing the query.
        assertEquals("B1 K1", one("SELECT CONCAT_WS(' ', (SELECT Id_Banque FROM " + neu + ".banques WHERE Id_Banque = 'B1'), (SELECT id_caisse FROM " + neu + ".caisses WHERE id_caisse = 'K1'))"));
        // closing balance of the old year opens the new one
        assertEquals("600 600", one("SELECT CONCAT_WS(' ', An_Solde_Bl, Solde_BL) FROM " + neu + ".client WHERE Client_Code = 'C1'"));
        assertEquals("F1", one("SELECT Code FROM " + neu + ".fournisseur WHERE Code = 'F1'"));
        assertEquals("L1 90", one("SELECT CONCAT_WS(' ', Lot, Prix_Ach) FROM " + neu + ".lots WHERE Produit_Code = 'P1'"));
        // counted inventory becomes the opening stock
        assertEquals("01 5.5 100", one("SELECT CONCAT_WS(' ', Magasin_Code, Qte, Prix) FROM " + neu + ".inventaire_debut WHERE Produit_Code = 'P1'"));
        assertEquals("5.5", one("SELECT CONCAT(Stock) FROM " + neu + ".produit WHERE Code = 'P1'"));

        // Update_Soldes_Zero with "C" targets customer balances. It answers 2 here, and both
        // balance columns of C1 go to 0.
        assertEquals(2, year.Update_Soldes_Zero(m, neu, "C"));
        assertEquals("0 0", one("SELECT CONCAT_WS(' ', An_Solde_Bl, Solde_BL) FROM " + neu + ".client WHERE Client_Code = 'C1'"));
        // Delete_All_Inventaires answers 1 and leaves inventaire_debut empty.
        assertEquals(1, year.Delete_All_Inventaires(m, neu));
        assertEquals("0", one("SELECT COUNT(*) FROM " + neu + ".inventaire_debut"));
    }

    @Test
    public void withTransferTheOpenDocumentsCarryTheBalances() throws Exception {
        String old = StartedServer.newCompany("yearend");
        String m = ((Connexion_Remote) StartedServer.lookup("bk")).connect(old);
        Objet_Parametrage para = SavedDocuments.settings(old);
        SavedDocuments.fixtures(old);
        SavedDocuments.save(m, old, para, "BR1", "E", "BR", "F1", "05/01/2026", 10, 100);
        SavedDocuments.save(m, old, para, "BL1", "S", "BL", "C1", "10/01/2026", 4, 150);
        // Marks 200 of the 600 delivery as paid, which leaves 400 open.
        exec("UPDATE " + old + ".entete_mvts SET Montant_Reg_reg = 200 WHERE Code = 'BL1'");
        String neu = StartedServer.newCompany("yearend");
        para.getParametrage().setTransfert_detail(true);
        para.getParametrage().setSuffixe("");
        para.getInfo_General().setExercice("2026");
        // The carried header is expected with code 2026_BL1 (exercise, underscore, old code) and
        // TTC 400 = 600 - 200. The client opens at 200, so 200 + 400 gives back the old 600.
        assertEquals(1, ((Nouvelle_Exercice_Remote) StartedServer.lookup("bk48")).Nouvelle_Exercice(old, neu, m, para));
        // the unpaid part of the delivery is carried as an open document of the new year
        assertEquals("2026_BL1 C1 400 1", one("SELECT CONCAT_WS(' ', Code, Code_FC, TTC, calculer) FROM " + neu + ".entete_mvts"));
        // opening balance and carried document together give the old closing balance
        assertEquals("200 600", one("SELECT CONCAT_WS(' ', An_Solde_Bl, Solde_BL) FROM " + neu + ".client WHERE Client_Code = 'C1'"));
    }
}
