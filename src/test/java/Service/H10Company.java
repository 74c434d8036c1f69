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

/** Test support for reports, production and inventory: a company with its settings file, products P1 and P2, store 02, supplier F1, client C1, and documents saved through bk17. */
final class H10Company {

    final String db;
    final String machine;
    final String path;
    final Objet_Parametrage para;
    final CMP_Remote cmp;

    H10Company() throws Exception {
        db = StartedServer.newCompany("h10");
        machine = StartedServer.<Connexion_Remote>lookup("bk").connect(db);
        Para_Coms_Remote settings = StartedServer.lookup("bk3");
        path = "C:\\IDWEB\\IDCOMS\\" + db + "\\" + db + ".xml";
        settings.Create_File_Para(path);
        para = settings.Read_File_Para(path);
        cmp = StartedServer.lookup("bk17");
        Produit_Remote produits = StartedServer.lookup("bk5");
        for (String code : new String[]{"P1", "P2"}) {
            Produit p = new Produit();
            p.setCode(code);
            p.setLibelle("Produit " + code);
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

    /** Saves a document through bk17 and returns its code; lines are triples product, quantity, price. */
    String save(String code, String typeMvt, String typeBon, String date, Object... lines) throws Exception {
        Entete_Mouvement e = new Entete_Mouvement();
        e.setCode(code);
        e.setType_mvt(typeMvt);
        e.setType_bon(typeBon);
        e.setDate(date);
        e.setHeure("'10:00:00'");
        e.setCode_magasin("01");
        e.setCode_fc(typeMvt.equals("E") || typeMvt.equals("A") ? "F1" : "C1");
        Entete_Observation obs = new Entete_Observation();
        obs.setObjet("");
        obs.setObser("");
        e.setObs(obs);
        Entete_Ref er = new Entete_Ref();
        er.setBC("");
        er.setNum_ref("");
        e.setRef(er);
        e.setCodeMvtR("");
        e.setCode_D("");
        e.setUser("admin");
        e.setMachine("pc");
        Entete_Montant mon = new Entete_Montant();
        double total = 0;
        for (int i = 0; i < lines.length; i += 3) {
            total += ((Number) lines[i + 1]).doubleValue() * ((Number) lines[i + 2]).doubleValue();
        }
        mon.setTotal_fix(total);
        mon.setTTC_FIX(total);
        e.setMon(mon);
        e.setImpo(new Entete_Importation());
        e.setCol(new Collaborateur());
        e.setCli(new Client());
        e.setClient_2(new Client__2());
        e.setAncien_base_FA("");
        List<Detail_mouvement> l = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 3) {
            Detail_mouvement d = new Detail_mouvement();
            d.setCode_mouv(code);
            d.setType_M(typeMvt);
            d.setType_B(typeBon);
            d.setDate(date);
            d.setCode_produit((String) lines[i]);
            d.setLibelle("Produit " + lines[i]);
            d.setQuantite(((Number) lines[i + 1]).doubleValue());
            d.setPrix(((Number) lines[i + 2]).doubleValue());
            d.setValeur(d.getQuantite() * d.getPrix());
            d.setLot("");
            d.setRef("");
            d.setType_Mvt_Ref("");
            d.setPerissable_produit("0");
            d.setGest(true);
            d.setCode_unite("");
            d.setID_Produit("");
            d.setCodeEnteteProduction("");
            l.add(d);
        }
        e.setL(l);
        return cmp.Update_Entete_Mvt(machine, db, para, null, e, "", false, 0, false, 2, false, false);
    }

    /** One value from the company database. */
    double num(String sql) throws Exception {
        try (Connection c = StartedServer.sql()) {
            c.setCatalog(db);
            ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getDouble(1) : Double.NaN;
        }
    }

    void exec(String sql) throws Exception {
        try (Connection c = StartedServer.sql()) {
            c.setCatalog(db);
            c.createStatement().execute("SET sql_mode = ''");
            c.createStatement().executeUpdate(sql);
        }
    }
}
