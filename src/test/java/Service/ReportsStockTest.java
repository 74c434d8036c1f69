package Service;

import static org.junit.Assert.assertEquals;

import Connexion.StartedServer;
import QuaroRo.DetailEtat_Stock;
import QuaroRo.Detail_mouvement;
import QuaroRo.EditionInventaire;
import QuaroRo.Etat_Stock_N;
import QuaroRo.Etat_Trensfert;
import QuaroRo.LesEtat_Entree_Sortie;
import QuaroRo.Lot;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** bk18 stock reports over a receipt BR1 (P1 10 at 5, P2 4 at 2) and a delivery BL1 (P1 3 at 9) saved through bk17. */
public class ReportsStockTest {

    static H10Company co;
    static Etat_Remote etat;

    @BeforeClass
    public static void documents() throws Exception {
        co = new H10Company();
        etat = StartedServer.lookup("bk18");
        assertEquals("BR1", co.save("BR1", "E", "BR", "02/01/2024", "P1", 10, 5, "P2", 4, 2));
        assertEquals("BL1", co.save("BL1", "S", "BL", "05/01/2024", "P1", 3, 9));
    }

    @Test
    public void stockStateAtADate() throws Exception {
        String db = co.db;
        List<Etat_Stock_N> n = etat.getEtat_Stock_N(co.machine, "SELECT p.code, p.Libelle, t.Magasin_dest AS maga,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite, 0)) AS E, SUM(IF(t.Type_mouv='S', t.Quantite, 0)) AS S,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite*t.Prix, 0)) AS Val_E, SUM(IF(t.Type_mouv='S', t.Quantite*t.CMP, 0)) AS Val_S, 0 AS qtei, 0 AS val_i"
                + " FROM " + db + ".produit p JOIN " + db + ".trensfert t ON t.Produit_Code = p.Code WHERE t.Date <= '2024-01-31'"
                + " GROUP BY p.Code, t.Magasin_dest ORDER BY p.Code", false);
        assertEquals(2, n.size());
        assertEquals(7, n.get(0).getQteF(), 1e-9);
        assertEquals(15, n.get(0).getValeurS(), 1e-9);
        assertEquals("01", n.get(0).getCode1());

        List<Etat_Stock_N> d = etat.getEtat_Stock_detaille(co.machine, "SELECT p.code, p.Libelle,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite, 0)) AS E, SUM(IF(t.Type_mouv='S', t.Quantite, 0)) AS S, 0 AS SA, 0 AS SPerso,"
                + " SUM(IF(t.Type_mouv='E', t.Quantite*t.Prix, 0)) AS Val_E, SUM(IF(t.Type_mouv='S', t.Quantite*t.CMP, 0)) AS Val_S,"
                + " 0 AS val_SAV, 0 AS val_Sperso, 0 AS qtei, 0 AS val_i"
                + " FROM " + db + ".produit p JOIN " + db + ".trensfert t ON t.Produit_Code = p.Code WHERE t.Date <= '2024-01-03'"
                + " GROUP BY p.Code ORDER BY p.Code", false);
        assertEquals(10, d.get(0).getQteF(), 1e-9);
        assertEquals(4, d.get(1).getQteF(), 1e-9);

        List<EditionInventaire> pv = etat.GetEtat_Stock_Prix_Vente(co.machine, "SELECT p.Code AS code, p.Libelle AS libelle, p.Emplacement AS emp,"
                + " p.Stock AS qte, 9 AS p1 FROM " + db + ".produit p ORDER BY p.Code");
        assertEquals(7, pv.get(0).getQte_theo(), 1e-9);
        assertEquals(9, pv.get(0).getPrix_theo(), 1e-9);

        co.exec("INSERT INTO lots (Produit_Code, Lot, Date_Fab, Date_Per, Prix_Ach, Prix_1, Prix_2, Prix_3, Prix_4, Prix_5, Prix_gros, Prix_det, PPA, SGP)"
                + " VALUES ('P1', 'L1', '2024-01-01', '2025-01-01', 5, 9, 0, 0, 0, 0, 0, 0, 0, 0)");
        List<Lot> lots = etat.Etat_Lot(co.machine, "SELECT l.Produit_Code AS code, p.Libelle, l.lot, l.Date_Fab, l.Date_Per, p.Stock AS stock, l.Prix_1"
                + " FROM " + db + ".lots l JOIN " + db + ".produit p ON p.Code = l.Produit_Code");
        assertEquals(1, lots.size());
        assertEquals("L1", lots.get(0).getNumLot());
        assertEquals("01/01/2025", lots.get(0).getDatePrem());
        assertEquals(9, lots.get(0).getPrix1(), 1e-9);
    }

    @Test
    public void entryAndExitJournals() throws Exception {
        String db = co.db;
        String from = " FROM " + db + ".detail_mvts D JOIN " + db + ".entete_mvts E ON E.Code = D.Entete_mvts_Code AND E.Type_mvt = D.Type_mvt AND E.Type_bon = D.Type_bon"
                + " JOIN " + db + ".produit P ON P.Code = D.Produit_Code";
        List<LesEtat_Entree_Sortie> e = etat.getEtat_(co.machine, "SELECT D.Produit_Code, P.Libelle, SUM(D.Quantite) AS Somme_qte,"
                + " SUM(D.Valeur) AS Somme_Valeur, E.Magasin_Code" + from + " WHERE D.Type_mvt = 'E' GROUP BY D.Produit_Code ORDER BY D.Produit_Code", "E", false, false);
        assertEquals(2, e.size());
        assertEquals(50, e.get(0).getValeur(), 1e-9);
        assertEquals(5, e.get(0).getPrix(), 1e-9);
        assertEquals("Magasin", e.get(0).getLabel1());

        List<DetailEtat_Stock> de = etat.getDetailEtat(co.machine, "SELECT D.Produit_Code, P.Libelle, D.Entete_mvts_Code, D.Quantite, D.Prix, D.Valeur AS Valeur,"
                + " D.Date, D.Type_Bon, E.Magasin_Code" + from + " WHERE D.Type_mvt = 'S'", "S", false, false);
        assertEquals(1, de.size());
        assertEquals("Magasin", de.get(0).getLabel1());
        assertEquals(27, de.get(0).getValeur(), 1e-9);

        List<DetailEtat_Stock> df = etat.getDetailFact(co.machine, "SELECT tmp.code, tmp.type_bon, tmp.prod, tmp.date, tmp.lib_P, tmp.valeur, tmp.prix, tmp.Qte FROM"
                + " (SELECT D.Entete_mvts_Code AS code, D.Type_bon AS type_bon, D.Produit_Code AS prod, D.Date AS date, P.Libelle AS lib_P, D.Valeur AS valeur,"
                + " D.Prix AS prix, D.Quantite AS Qte" + from + " WHERE D.Type_mvt = 'S') tmp", "S", true);
        assertEquals(3, df.get(0).getQte(), 1e-9);
        assertEquals(0, df.get(0).getValeur(), 1e-9);

        List<Detail_mouvement> bons = etat.getBons(co.machine, "SELECT E.Magasin_Code, E.Code_FC, E.Libelle_Client AS libelle_client, D.entete_mvts_code, D.type_mvt,"
                + " D.type_bon, D.date, D.Produit_Code, P.Libelle, D.quantite, D.prix, D.prix_ttc, D.lot, D.t_tva, NULL AS Date_Fab, NULL AS Date_Per"
                + from + " ORDER BY D.Date, D.Produit_Code", "E", false);
        assertEquals(3, bons.size());
        assertEquals("BL1", bons.get(2).getCode_mouv());
        assertEquals(9, bons.get(2).getPrix(), 1e-9);

        List<Etat_Trensfert> tr = etat.getEtat_Stock_Transfert(co.machine, "SELECT SUM(A.Quantite) AS Somme_Qte, SUM(A.Quantite*A.CMP) AS Somme_Valeur, A.Produit_Code,"
                + " P.Libelle, A.Magasin_Dest, A.Magasin_Source FROM " + db + ".trensfert A JOIN " + db + ".produit P ON P.Code = A.Produit_Code"
                + " WHERE A.Type_mouv = 'S' GROUP BY A.Produit_Code");
        assertEquals(15, tr.get(0).getValeur(), 1e-9);
    }
}
