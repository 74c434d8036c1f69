package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Objet;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote object behind CMP_Remote that reads movement headers, details and payments. Each call
 * names the host (machine) and the database (db_name), and no method lets an exception through.
 * Failures go to outil.Rapport_Erreur and the caller gets null, a partial or empty list, or "0".
 */
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

    @Override
    public synchronized Entete_Mouvement Get_Total_Global(String machine, String db_name, String code, String Type_M, String Type_bon) throws RemoteException {
        Entete_Mouvement obj = null;
        PreparedStatement st = null;
        try {
            // Quoted once here, because all three statements below reuse this quoted value.
            db_name = quoteIdentifier(db_name);
            Connection cnx = stub.getCnx2(machine);
            ResultSet res = null;

            // Type_M picks which table supplies Raison. "E" uses fournisseur joined on Code, "S"
            // uses client joined on Client_Code, and "A" depends on Type_bon. Any other value
            // prepares no statement, so res stays null and the call returns null through the catch
            // block.
            if (Type_M.equals("E")) {

                // The GROUP BY on Code collapses every matching reglement_bon row into one, so
                // somme is the total paid. The b.* columns then come from one of those grouped
                // rows.
                st = cnx.prepareStatement("SELECT a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, F.Raison   as raison ,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3 ,  a.HT_tva2 ,a.HT_tva3  ,`Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque` FROM " + db_name + ".`entete_mvts` as a left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   left outer join " + db_name + ". `fournisseur`   as F on   a.`Code_FC`=F.Code   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
            } else if (Type_M.equals("S")) {
                st = cnx.prepareStatement("SELECT a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, F.Raison   as raison ,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,  a.tva2 , a.tva3 ,a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque` FROM " + db_name + ".`entete_mvts` as a left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   left outer join " + db_name + ". `client`   as F on   a.`Code_FC`=F.Client_Code   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
            } else if (Type_M.equals("A")) {

                // Only "DF" also joins collaborateur, and only that statement selects cl.Libelle,
                // which is read further down.
                if (Type_bon.equals("DF")) {
                    st = cnx.prepareStatement("SELECT a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, F.Raison   as raison ,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3  ,a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, a.code_D, cl.`Libelle`  FROM " + db_name + ".`entete_mvts` as a left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` left outer join " + db_name + ". `client`   as F on   a.`Code_FC`=F.Client_Code \n" +
                            "LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n" +
                            "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                } else {
                    st = cnx.prepareStatement("SELECT a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, F.Raison   as raison ,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n" +
                            "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, \n" +
                            "`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3 ,a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, \n" +
                            "`Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,\n" +
                            "b.`Banques_Id_Banque`, a.code_D   FROM " + db_name + ".`entete_mvts` as a \n" +
                            "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` \n" +
                            "and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` \n" +
                            "left outer join " + db_name + ". `fournisseur`   as F on   a.`Code_FC`=F.Code  \n" +
                            "WHERE  a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                }
            }
            // Parameter order is the same in all four statements: code, then Type_M, then
            // Type_bon.
            if (st != null) {
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            }
            // Only the first row is read. With no match the method returns null.
            if (res.next()) {
                obj = new Entete_Mouvement();
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                Client cl = new Client();
                cl.setRaison(res.getString("F.Raison"));
                obj.setCli(cl);
                obj.setCode_fc(res.getString("a.Code_FC"));
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                obj.setDate(Format.format_bd("" + res.getDate("a.Date")));
                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);

                Entete_Ref ref = new Entete_Ref();
                // Null dates are turned into "" before formatting, because "" + null would pass
                // the text "null" to Format.format_bd.
                if (res.getDate("Echeance") == null) {
                    ref.setDate_echeance("");
                } else {
                    ref.setDate_echeance(Format.format_bd("" + res.getDate("Echeance")));
                }

                ref.setBC(res.getString("BC"));
                // Date_BC is read as a string and kept as stored, unlike the other dates, which go
                // through format_bd.
                if (res.getString("Date_BC") == null) {
                    ref.setDate_BC("");
                } else {
                    ref.setDate_BC(res.getString("Date_BC"));
                }

                ref.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") == null) {
                    ref.setDate_ref("");
                } else {
                    ref.setDate_ref(Format.format_bd("" + res.getDate("Date_Ref")));
                }

                ref.setRef(res.getInt("Reference"));

                obj.setRef(ref);
                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("a.Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));

                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));

                //tva2
                mon.setTva2(res.getDouble("a.tva2"));
                //tva3
                mon.setTva3(res.getDouble("a.tva3"));
                //base tva 2
                mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                //base tva 3
                mon.setBase_tva3(res.getDouble("a.HT_tva3"));

                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                //total fixé
                mon.setTotal_fix(res.getDouble("a.total_fix"));
                //tva fixé
                mon.setTva_fix(res.getDouble("a.tva_fix"));

                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));

                obj.setMon(mon);
                obj.setCodeMvtR(res.getString("Facture_"));
                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(outil.Set_Mode_Saisie(res.getString("b.Mode_Reg")));
                if (res.getDate("b.date") == null) {
                    reg.setDate_reg("");
                } else {
                    reg.setDate_reg(Format.format_bd("" + res.getDate("b.date")));
                }
                reg.setCode_piece(res.getString("b.code_piece"));

                if (res.getString("b.Banques_Id_Banque") == null) {
                    reg.setId_Bnk("");
                } else {
                    reg.setId_Bnk(res.getString("b.Banques_Id_Banque"));
                }
// collaborateur
                if (Type_M.equals("A")) {

                    Collaborateur colla = new Collaborateur();
                    if (Type_bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        colla.setLibelle(Format.getChaineWithCharSpecial(res.getString("cl.Libelle")));

                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);

                }

                obj.setReg(reg);
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            // Only the statement is closed here, and any error while closing it is reported, not
            // thrown.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }


    @Override
    public synchronized List<String> Get_Distinct_Ref(String machine, String db_name, String code, String type_mvt, String type_bon) throws RemoteException {

        List<String> l = new ArrayList<>();
        PreparedStatement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            st = stub.getCnx2(machine).prepareStatement("SELECT DISTINCT(`Ref`) FROM " + db_name + ".`detail_mvts` WHERE `Entete_mvts_Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? ORDER BY Ref");
            st.setString(1, code);
            st.setString(2, type_mvt);
            st.setString(3, type_bon);

            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                l.add(rs.getString("Ref"));
            }

            for (int i = 0; i < l.size(); i++) {
                // A Ref such as "12/BL" is read as movement code "12" and Type_bon "BL". It gets "
                // Du: " plus the date of that header, looked up under the same type_mvt. Refs
                // without exactly one '/' are left unchanged, and so are refs whose header is not
                // found.
                String[] split = l.get(i).split("\\/");
                if (split.length == 2) {
                    // This reuses the connection of the first statement. It is closed per
                    // iteration, while st is closed in finally.
                    try (PreparedStatement st_date = st.getConnection().prepareStatement("SELECT date FROM " + db_name + ".`entete_mvts` WHERE `Code` = ? and type_mvt = ? and type_bon = ? ")) {
                        st_date.setString(1, split[0]);
                        st_date.setString(2, type_mvt);
                        st_date.setString(3, split[1]);
                        rs = st_date.executeQuery();
                        if (rs.next()) {
                            String r = l.get(i) + " Du: " + Format.format_bd("" + rs.getDate("date"));
                            l.set(i, r);
                        }
                    }

                }
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return l;
    }

    @Override
    public synchronized List<Objet> Get_Sum_Qte(String machine, String db_name, Detail_mouvement obj) throws RemoteException {

        List<Objet> l = new ArrayList<>();
        PreparedStatement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            Connection cnx = stub.getCnx2(machine);
            String req = "";
            // getLot() must not be null. An empty lot means the lot filter is left out of the
            // query.
            boolean avecLot = !obj.getLot().equals("");
            if (!avecLot) {
                // The GROUP BY on Prix returns one summed quantity for each distinct price of the
                // product in this movement.
                req = "SELECT sum(`Quantite`) As qte, `Prix` FROM " + db_name + ".`detail_mvts` WHERE `Entete_mvts_Code` = ? AND `Produit_Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? GROUP BY `Prix`";
            } else {
                req = "SELECT sum(`Quantite`) As qte, `Prix` FROM " + db_name + ".`detail_mvts` WHERE `Entete_mvts_Code` = ? AND `Produit_Code` = ?  and Lot=? AND `Type_mvt` = ? AND `Type_bon` = ? GROUP BY `Prix`";

            }
            st = cnx.prepareStatement(req);
            // Placeholders are bound in the order they appear in the query. The lot is bound
            // between product and Type_mvt, so the running index keeps the two queries in line.
            int index = 1;
            st.setString(index++, String.valueOf(obj.getCode_mouv()));
            st.setString(index++, String.valueOf(obj.getCode_produit()));
            if (avecLot) {
                st.setString(index++, obj.getLot());
            }
            st.setString(index++, String.valueOf(obj.getType_M()));
            st.setString(index, String.valueOf(obj.getType_B()));
            ResultSet rs = st.executeQuery();

            while (rs.next()) {
                Objet obj_res = new Objet();
                obj_res.setMont1(rs.getDouble("qte"));
                obj_res.setMont2(rs.getDouble("Prix"));
                l.add(obj_res);
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return l;
    }

    @Override
    public Objet Get_Min_Max_Date(String machine, String db_name, String type_mvt, String type_bon, String mode) throws RemoteException {
        Objet obj = null;
        PreparedStatement st = null;
        try {
            db_name = quoteIdentifier(db_name);
            Connection cnx = stub.getCnx2(machine);

            ResultSet rs = null;
            // Only the "entete_mvts" mode runs a query. Any other mode leaves rs null, and the
            // method returns null through the catch block.
            if (mode.equals("entete_mvts")) {
                // With no matching headers, MIN and MAX still return one row whose values are
                // null.
                st = cnx.prepareStatement("SELECT MIN(Date) as min , MAX(Date) as max FROM " + db_name + ".`entete_mvts` WHERE `Type_mvt` = ? AND `Type_bon` = ?");
                st.setString(1, type_mvt);
                st.setString(2, type_bon);
                rs = st.executeQuery();
            }

            if (rs.next()) {
                obj = new Objet(Format.format_bd("" + rs.getDate("min")), Format.format_bd("" + rs.getDate("max")));
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }

    @Override
    public synchronized String getCodeMvtComptoir(String machine, String db_name, String type_mvt, String type_bon) throws RemoteException {
        PreparedStatement st = null;
        // "0" is returned when there are no headers for this pair, because MAX is then null. It is
        // also returned when the query fails.
        String Mvt = "0";
        try {
            db_name = quoteIdentifier(db_name);
            // The cast makes the maximum numeric rather than textual. For codes "9" and "10", a
            // text maximum would be "9", while this gives 10.
            st = stub.getCnx2(machine).prepareStatement("SELECT max(cast(`Code` as UNSIGNED) ) as max FROM " + db_name + ".`entete_mvts` WHERE `Type_mvt`=? and `Type_bon`=?");
            st.setString(1, type_mvt);
            st.setString(2, type_bon);
            ResultSet res1 = st.executeQuery();
            if (res1.next()) {
                String code = res1.getString("max");
                if (code != null) {
                    Mvt = code;

                }
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return Mvt;
    }

    /**
     * The database name is pasted into the SQL text because it cannot be a bound parameter. It is
     * wrapped in backticks, and each backtick inside it is doubled, so a`b becomes `a``b` and
     * stays a single identifier.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

}
