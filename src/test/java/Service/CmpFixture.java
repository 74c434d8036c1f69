/*
 * Builds a fresh company for the costing tests. It writes a settings file through bk3 and reads it
 * back, then adds two stock-managed products, a second store, supplier F1 and customer C1 through
 * the remote services. Tests build documents line by line with bon and save them through bk17's
 * Update_Entete_Mvt. They then read stock and average cost straight from the product table with
 * num. Every helper works on the one database and session that the constructor creates.
 */
package Service;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Client;
import QuaroRo.Client__2;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Importation;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Produit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Test support for bk17/bk22, reports, production and inventory: a company with its settings, products P1 and P2, and documents built as the client builds them. */
final class CmpFixture {

    final String db;
    final String machine;
    final String path;
    final Objet_Parametrage para;
    /**
     * The service through which every save goes.
     */
    final CMP_Remote cmp;

    CmpFixture() throws Exception {
        this("cmp");
    }

    /**
     * The prefix names the new company, so each fixture gets its own database.
     */
    CmpFixture(String prefix) throws Exception {
        db = StartedServer.newCompany(prefix);
        machine = StartedServer.<Connexion_Remote>lookup("bk").connect(db);
        Para_Coms_Remote settings = StartedServer.lookup("bk3");
        // The settings file sits in a folder named after the company, and Create_File_Para must
        // run before Read_File_Para can load it.
        path = "C:\\IDWEB\\IDCOMS\\" + db + "\\" + db + ".xml";
        settings.Create_File_Para(path);
        para = settings.Read_File_Para(path);
        cmp = StartedServer.lookup("bk17");
        Produit_Remote produits = StartedServer.lookup("bk5");
        for (String code : new String[]{"P1", "P2"}) {
            Produit p = new Produit();
            p.setCode(code);
            p.setLibelle("Produit " + code);
            // Both products are marked as managed in stock.
            p.setGest(true);
            p.setSub("");
            p.setNature_prod("Marchandise");
            produits.Ajouter(machine, p, db, false, false);
        }
        StartedServer.<Magasin_Remote>lookup("bk10").Ajouter(machine, "02", "Depot", "", "", db);
        Client f = new Client();
        f.setCode("F1");
        f.setRaison("Fournisseur 1");
        StartedServer.<Fournisseur_Remote>lookup("bk6").Ajouter(machine, f, db);
        Client c = new Client();
        c.setCode("C1");
        c.setRaison("Client 1");
        StartedServer.<Client_Remote>lookup("bk4").Ajouter(machine, c, db);
    }

    /** A document; lines are triples product, quantity, price. */
    Entete_Mouvement bon(String code, String typeMvt, String typeBon, String date, Object... lines) {
        Entete_Mouvement e = new Entete_Mouvement();
        e.setCode(code);
        e.setType_mvt(typeMvt);
        e.setType_bon(typeBon);
        e.setDate(date);
        e.setHeure("'10:00:00'");
        e.setCode_magasin("01");
        // E and A documents go to supplier F1 and every other type to customer C1, and the name
        // placed on the header is just that code.
        e.setCode_fc(typeMvt.equals("E") || typeMvt.equals("A") ? "F1" : "C1");
        Entete_Observation obs = new Entete_Observation();
        obs.setObjet("");
        obs.setObser("");
        e.setObs(obs);
        Entete_Ref ref = new Entete_Ref();
        ref.setBC("");
        ref.setNum_ref("");
        ref.setDate_BC("");
        ref.setDate_echeance("");
        ref.setDate_ref("");
        e.setRef(ref);
        e.setMon(new Entete_Montant());
        e.setImpo(new Entete_Importation());
        Collaborateur col = new Collaborateur();
        col.setCode("");
        col.setLibelle("");
        e.setCol(col);
        Client cli = new Client();
        cli.setRaison(e.getCode_fc());
        e.setCli(cli);
        Client__2 c2 = new Client__2();
        c2.setCode("");
        c2.setRaison("");
        e.setClient_2(c2);
        e.setCodeMvtR("");
        e.setCode_D("");
        e.setDocumentsAttaches("");
        e.setCodeProduit("");
        e.setUser("test");
        e.setMachine("poste1");
        e.setAncien_base_FA("");
        List<Detail_mouvement> l = new ArrayList<>();
        // Lines come in triples, so the count must be a multiple of three: "P1", 10, 5 gives a
        // line worth 50, and a trailing product without its price throws an index error.
        for (int i = 0; i < lines.length; i += 3) {
            l.add(line(code, typeMvt, typeBon, date, (String) lines[i], ((Number) lines[i + 1]).doubleValue(), ((Number) lines[i + 2]).doubleValue()));
        }
        e.setL(l);
        return e;
    }

    /**
     * Every optional text field is set to an empty string, and the product is marked as not
     * perishable.
     */
    static Detail_mouvement line(String code, String typeMvt, String typeBon, String date, String produit, double qte, double prix) {
        Detail_mouvement d = new Detail_mouvement();
        d.setCode_mouv(code);
        d.setType_M(typeMvt);
        d.setType_B(typeBon);
        d.setDate(date);
        d.setCode_produit(produit);
        d.setLibelle("Produit " + produit);
        d.setQuantite(qte);
        d.setPrix(prix);
        d.setValeur(qte * prix);
        d.setLot("");
        d.setRef("");
        d.setType_Mvt_Ref("");
        d.setPerissable_produit("0");
        d.setGest(true);
        d.setCode_unite("");
        d.setID_Produit("");
        d.setCodeEnteteProduction("");
        return d;
    }

    String save(Entete_Mouvement e) throws Exception {
        // Saves with the fixture's settings and fixed options, and returns the code of the saved
        // document.
        return cmp.Update_Entete_Mvt(machine, db, para, null, e, "", false, 0, false, 2, false, false);
    }

    /** Saves a document with its totals and returns its code; lines are triples product, quantity, price. */
    String save(String code, String typeMvt, String typeBon, String date, Object... lines) throws Exception {
        Entete_Mouvement e = bon(code, typeMvt, typeBon, date, lines);
        double total = 0;
        for (Detail_mouvement d : e.getL()) {
            total += d.getValeur();
        }
        // The fixed total and the fixed TTC are both the plain sum of the line values, with no
        // tax: 10 at 5 plus 2 at 7.5 gives 65.
        e.getMon().setTotal_fix(total);
        e.getMon().setTTC_FIX(total);
        return save(e);
    }

    /** One value from the company database, e.g. "select Stock from produit where Code='P1'". */
    double num(String sql) throws Exception {
        try (Connection c = StartedServer.sql()) {
            // setCatalog points the connection at the company, so queries can name tables without
            // the database.
            c.setCatalog(db);
            ResultSet rs = c.createStatement().executeQuery(sql);
            // Returns NaN rather than 0 when no row matches, so a missing product is not read as
            // zero stock.
            return rs.next() ? rs.getDouble(1) : Double.NaN;
        }
    }

    void exec(String sql) throws Exception {
        try (Connection c = StartedServer.sql()) {
            c.setCatalog(db);
            c.createStatement().executeUpdate(sql);
        }
    }

    double stock(String produit) throws Exception {
        return num("select Stock from produit where Code='" + produit + "'");
    }

    double cmpOf(String produit) throws Exception {
        return num("select CMP from produit where Code='" + produit + "'");
    }
}
