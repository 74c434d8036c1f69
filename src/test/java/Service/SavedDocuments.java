/*
 * Static helpers for the service tests. They build a settings object through bk3, seed a product,
 * a supplier and a client, run SQL on the test's own connection, and save one-line documents
 * through bk17. save checks its own result by counting the stored lines with one(), so a document
 * is known to be written before a test reads reports on it.
 */
package Service;

import Connexion.StartedServer;
import QuaroRo.Client;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Importation;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Objet_Parametrage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Test support: a company with product P1, supplier F1, client C1 and documents saved through bk17. */
final class SavedDocuments {

    private SavedDocuments() {
    }

    /** The settings file of db, made and read by bk3 as the client does. */
    static Objet_Parametrage settings(String db) throws Exception {
        Para_Coms_Remote para = StartedServer.lookup("bk3");
        String path = "C:\\IDWEB\\IDCOMS\\" + db + "\\" + db + ".xml";
        // The old file is deleted first, so Create_File_Para writes fresh defaults and the read
        // returns them.
        new java.io.File(path).delete();
        para.Create_File_Para(path);
        return para.Read_File_Para(path);
    }

    static void fixtures(String db) throws Exception {
        // P1 is stock-managed, has no lots and is at TVA 0, which matches the empty lot and the
        // equal total and TTC that save gives its line.
        exec("INSERT INTO " + db + ".produit (Code, Libelle, Gestion_Stock, Lot, TVA) VALUES ('P1', 'Produit 1', 1, 0, 0)",
                "INSERT INTO " + db + ".fournisseur (Code, Raison) VALUES ('F1', 'Fournisseur 1')",
                "INSERT INTO " + db + ".client (Client_Code, Raison) VALUES ('C1', 'Client 1')");
    }

    /** The first column of the first row of a query on the test's own connection, or null. */
    static String one(String sql) throws Exception {
        try (Connection c = StartedServer.sql(); java.sql.ResultSet r = c.createStatement().executeQuery(sql)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    static void exec(String... sql) throws Exception {
        try (Connection c = StartedServer.sql()) {
            // Statements run in order on one connection; the first one that fails throws, and the
            // rest are not run.
            for (String s : sql) {
                c.createStatement().executeUpdate(s);
            }
        }
    }

    /** Saves a one-line document through bk17's Update_Entete_Mvt; returns its code. */
    static String save(String machine, String db, Objet_Parametrage para, String code, String typeMvt, String typeBon,
                       String fc, String date, double qte, double prix) throws Exception {
        Entete_Mouvement bon = new Entete_Mouvement();
        bon.setCode(code);
        bon.setCode_magasin("01");
        bon.setCode_fc(fc);
        bon.setType_mvt(typeMvt);
        bon.setType_bon(typeBon);
        bon.setDate(date);
        Entete_Observation obs = new Entete_Observation();
        // Header texts the document does not use are set to empty strings.
        obs.setObjet("");
        obs.setObser("");
        bon.setObs(obs);
        bon.setCodeMvtR("");
        bon.setCode_D("");
        bon.setAncien_base_FA("");
        bon.setCodeProduit("");
        bon.setDocumentsAttaches("");
        Entete_Ref ref = new Entete_Ref();
        ref.setBC("");
        ref.setDate_BC("");
        ref.setNum_ref("");
        ref.setDate_echeance("");
        ref.setDate_ref("");
        bon.setRef(ref);
        Entete_Montant mon = new Entete_Montant();
        // At TVA 0 every amount equals qte × prix, for example 10 × 5 = 50.
        mon.setTotal(qte * prix);
        mon.setTotal_fix(qte * prix);
        mon.setTTC(qte * prix);
        mon.setTTC_FIX(qte * prix);
        bon.setMon(mon);
        bon.setImpo(new Entete_Importation());
        bon.setCli(new Client());
        bon.setUser("admin");
        bon.setMachine(machine);
        Detail_mouvement d = new Detail_mouvement();
        d.setCode_mouv(code);
        d.setCode_produit("P1");
        d.setType_M(typeMvt);
        d.setType_B(typeBon);
        d.setDate(date);
        d.setQuantite(qte);
        d.setLot("");
        d.setPrix(prix);
        d.setValeur(qte * prix);
        d.setRef("");
        d.setType_Mvt_Ref("");
        d.setLibelle("Produit 1");
        d.setPerissable_produit("0");
        d.setGest(true);
        d.setUC(1);
        List<Detail_mouvement> l = new ArrayList<>();
        l.add(d);
        bon.setL(l);
        CMP_Remote cmp = StartedServer.lookup("bk17");
        String res = cmp.Update_Entete_Mvt(machine, db, para, null, bon, "", false, 0, false, 2, false, false);
        // A successful save returns the document code; the assertion message names the code that
        // failed.
        assertEquals("save of " + code, code, res);
        // Exactly one detail line must be stored under the code, which confirms that the line, and
        // not only the header, was written.
        assertEquals("lines of " + code, "1", one("SELECT COUNT(*) FROM " + db + ".detail_mvts WHERE Entete_mvts_Code = '" + code + "'"));
        return res;
    }
}
