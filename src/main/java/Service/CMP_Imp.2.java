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
import QuaroRo.Objet_Parametrage;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    Para_Coms_Imp para_Coms_Imp = new Para_Coms_Imp();

    /*********************************************************
     **  liste des references par code financier.
     *********************************************************/
    @Override
    public synchronized List<Entete_Mouvement> Get_List_Ref(String machine, String db_name, String path, String Type_Mvt, String Type_Bon, Objet obj_) throws RemoteException {

        List<Entete_Mouvement> CodeMvt = new ArrayList<Entete_Mouvement>();
        PreparedStatement st = null;
        try {
            ResultSet res = null;
            String req = "";
            String sql = null;
            List<Object> reqParams = new ArrayList<Object>();
            if (obj_ != null) {
                req = "AND a.Code LIKE ? ";
                reqParams.add(obj_.getCh1() + "%");
                if (outil.format(obj_.getCh2()) != null) {
                    req = req + "AND a.Date >= " + outil.format(obj_.getCh2()) + " ";
                }
                if (outil.format(obj_.getCh3()) != null) {
                    req = req + "AND a.Date <= " + outil.format(obj_.getCh3()) + " ";
                }
                if (!obj_.getCh4().equals("")) {
                    req = req + "AND a.`Code_FC` = ? ";
                    reqParams.add(obj_.getCh4());

                }
            }
            if (Type_Mvt.equals("E")) {
                sql = ("SELECT a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`  "
                        + "FROM " + db_name + ".`entete_mvts` as a left outer join "
                        + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` "
                        + "and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   "
                        + "WHERE a.`Type_mvt`=? and a.`Type_bon`=? " + req + " group by `Code` order by a.Date ASC");

            } else if (Type_Mvt.equals("S") || Type_Mvt.equals("V")) {
                sql = ("SELECT   a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`   "
                        + "FROM " + db_name + ".`entete_mvts` as a left outer join "
                        + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` "
                        + "and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   "
                        + "WHERE a.`Type_mvt`=? and a.`Type_bon`=?  " + req + " group by `Code` order by a.Date ASC");
            } else if (Type_Mvt.equals("A")) {
                if (Type_Bon.equals("DF")) {
                    sql = ("SELECT    a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, a.code_D, cl.`Libelle`"
                            + "  FROM " + db_name + ".`entete_mvts` as a left outer join "
                            + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` "
                            + "and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                            + "LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n"
                            + "WHERE a.`Type_mvt`=? and a.`Type_bon`=? " + req + " group by `Code` order by a.Date ASC");
                } else {
                    sql = ("SELECT a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n"
                            + "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, \n"
                            + "`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, \n"
                            + "`Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,\n"
                            + "b.`Banques_Id_Banque`, a.code_D "
                            + " FROM " + db_name + ".`entete_mvts` as a \n"
                            + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` \n"
                            + "and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` \n"
                            + "WHERE  a.`Type_mvt`=? and a.`Type_bon`=? " + req + "  group by `Code` order by a.Date ASC");
                }

            }
            if (sql != null) {
                List<Object> params = new ArrayList<Object>();
                params.add(Type_Mvt);
                params.add(Type_Bon);
                params.addAll(reqParams);
                st = prepare(st, machine, sql, params.toArray());
                res = st.executeQuery();
            }
            while (res.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                obj.setCode_fc(res.getString("a.Code_FC"));
                Client cl = new Client();
                cl.setRaison(outil.getChaineWithCharSpecial(res.getString("lib")));
                obj.setCli(cl);
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));

                if (res.getDate("a.Date") != null) {
                    obj.setDate(outil.format_bd(res.getDate("a.Date") + ""));
                } else {
                    obj.setDate("");
                }

                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);

                Entete_Ref ref = new Entete_Ref();
                if (res.getDate("Echeance") != null) {
                    ref.setDate_echeance(outil.format_bd(res.getDate("Echeance") + ""));
                } else {
                    ref.setDate_echeance("");
                }
                ref.setBC(res.getString("BC"));
                if (res.getString("Date_BC") != null) {
                    ref.setDate_BC(res.getString("Date_BC"));
                } else {
                    ref.setDate_BC("");
                }
                ref.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") != null) {
                    ref.setDate_ref(outil.format_bd(res.getDate("Date_Ref") + ""));
                } else {
                    ref.setDate_ref("");
                }
                ref.setRef(res.getInt("Reference"));
                obj.setRef(ref);

                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));
                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTotal_fix(res.getDouble("a.total_fix"));
                mon.setTva_fix(res.getDouble("a.tva_fix"));
                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));
                mon.setMontant_remise(res.getDouble("a.Montant_Remise"));
                obj.setMon(mon);

                obj.setCodeMvtR(res.getString("Facture_"));

                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(res.getString("b.Mode_Reg"));
                if (res.getDate("b.date") != null) {
                    reg.setDate_reg(outil.format_bd(res.getDate("b.date") + ""));
                } else {
                    reg.setDate_reg("");
                }
                reg.setCode_piece(res.getString("b.code_piece"));
                reg.setId_Bnk(res.getString("b.Banques_Id_Banque"));
                obj.setReg(reg);

                if (Type_Mvt.equals("A")) {

                    Collaborateur colla = new Collaborateur();
                    if (Type_Bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        if (obj.getCode_D().equals("")) {
                            colla.setLibelle("");
                        } else {
                            colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                        }
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);
                }

                CodeMvt.add(obj);

            }
            Objet_Parametrage para = para_Coms_Imp.Read_File_Para(path);
            int nbreDecimal = 2;
            if (Type_Mvt.equals("S") || Type_Mvt.equals("V")) {
                nbreDecimal = para.getParametrage().getNbreDecimalVente();
            } else {
                nbreDecimal = para.getParametrage().getNbreDecimalAchat();
            }
            for (int i = 0; i < CodeMvt.size(); i++) {
                st = prepare(st, machine, "SELECT `Type_mvt`, `Type_bon`, `Entete_mvts_Code`, `Produit_Code`, lot, ifnull(sum(`Quantite`),0) as Qte_I\n"
                        + "FROM " + db_name + ".`detail_mvts`\n"
                        + "WHERE Entete_mvts_Code = ? AND type_mvt = ? AND type_bon = ? \n"
                        + "GROUP BY `Type_mvt`, `Type_bon`, `Entete_mvts_Code`, `Produit_Code`, lot ",
                        CodeMvt.get(i).getCode(), CodeMvt.get(i).getType_mvt(), CodeMvt.get(i).getType_bon());
                res = st.executeQuery();

                List<Detail_mouvement> l = new ArrayList<Detail_mouvement>();
                while (res.next()) {
                    Detail_mouvement obj = new Detail_mouvement();
                    obj.setCode_produit(res.getString("Produit_Code"));
                    obj.setLot(res.getString("lot"));
                    obj.setQuantite(res.getDouble("Qte_I"));

                    obj.setQte_decimal_format(outil.formatNombreSelonPara(obj.getQuantite(), nbreDecimal));
                    l.add(obj);
                }

                // quantite restante apres deduction des documents qui referencent celui-ci
                for (int j = 0; j < l.size(); j++) {
                    st = prepare(st, machine, "SELECT `Type_mvt`, `ref`, `Produit_Code`, lot, (?-ifnull(sum(`Quantite`),0) ) as diff\n"
                            + "FROM " + db_name + ".`detail_mvts` \n"
                            + "WHERE ref = ? "
                            + "AND type_mvt = ? and produit_code = ? AND lot = ? \n"
                            + "GROUP BY `Type_mvt`, ref, `Produit_Code`, lot ",
                            String.valueOf(l.get(j).getQuantite()),
                            CodeMvt.get(i).getCode() + "/" + CodeMvt.get(i).getType_bon(),
                            Type_Mvt, l.get(j).getCode_produit(), l.get(j).getLot());
                    res = st.executeQuery();
                    if (res.next()) {
                        double diff = res.getDouble("diff");
                        if (diff > 0) {
                            l.get(j).setQuantite(diff);
                            l.get(j).setQte_decimal_format(outil.formatNombreSelonPara(l.get(j).getQuantite(), nbreDecimal));
                        } else {
                            l.remove(j);
                            j--;
                        }
                    }
                }
                if (l.isEmpty()) {
                    CodeMvt.remove(i);
                    i--;
                }

            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                //on ferme toujours le statement quoi qu'il arrive
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return CodeMvt;
    }

    /*********************************************************
     **  Nombre de produit ainsi que le prix par code financier.
     *********************************************************/
    @Override
    public synchronized List<Detail_mouvement> Get_Count_Prod_Prix_Fr(String machine, String db_name, String type_mvt, String type_bon, String code_fc) throws RemoteException {
        List<Detail_mouvement> l = new ArrayList<Detail_mouvement>();
        PreparedStatement st = null;
        Detail_mouvement obj = null;
        try {
            st = prepare(null, machine, "select count(`Produit_Code`) as cpt, `Produit_Code` , Prix from ("
                    + "\nselect distinct(`Produit_Code`), `Prix`, Entete_mvts_Code  from " + db_name + ".detail_mvts as a, " + db_name + ".entete_mvts as b "
                    + "\nwhere a.`Entete_mvts_Code`=b.code and a.`Type_mvt`=b.`Type_mvt` "
                    + "\nand a.`Type_bon`=b.`Type_bon` "
                    + "\nand b.Code_FC = ? "
                    + "and a.`Type_mvt` = ? and a.`Type_bon`=? ) as tmp"
                    + "\ngroup by `Produit_Code`", code_fc, type_mvt, type_bon);

            ResultSet rs = st.executeQuery();

            while (rs.next()) {
                obj = new Detail_mouvement();
                obj.setCmp(rs.getInt("cpt"));
                obj.setCode_produit(rs.getString("Produit_Code"));
                obj.setPrix(rs.getDouble("Prix"));
                l.add(obj);
            }

            for (int i = 0; i < l.size(); i++) {
                if (l.get(i).getCmp() >= 2) {
                    boolean bol = Compare_Prix(machine, db_name, type_mvt, type_bon, l, code_fc);
                    if (!bol) {
                        // le dernier element, marque ERROR, signale des prix differents
                        obj.setLibelle("ERROR");
                        l.add(obj);
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {
                //on ferme toujours le statement quoi qu'il arrive
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return l;
    }

    public boolean Compare_Prix(String machine, String db_name, String type_mvt, String type_bon, List<Detail_mouvement> l, String code_fc) throws RemoteException {
        PreparedStatement st = null;
        try {
            st = prepare(null, machine, "select count(distinct(`Prix`)) as cpt  from " + db_name + ".detail_mvts as a, " + db_name + ".entete_mvts as b "
                    + "\nwhere a.`Entete_mvts_Code`=b.code and a.`Type_mvt`=b.`Type_mvt` "
                    + "\nand a.`Type_bon`=b.`Type_bon` "
                    + "\nand b.Code_FC = ? "
                    + "and a.`Type_mvt` = ? and a.`Type_bon`=? "
                    + "\nAND `Produit_Code` = ?", code_fc, type_mvt, type_bon, null);

            for (int i = 0; i < l.size(); i++) {
                st.setObject(4, l.get(i).getCode_produit());
                ResultSet rs = st.executeQuery();

                if (rs.next() && rs.getInt("cpt") != 1) {
                    return false;
                }
            }
            return true;

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
            return false;
        } finally {
            try {
                //on ferme toujours le statement quoi qu'il arrive
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
    }

    private PreparedStatement prepare(Statement previous, String machine, String sql, Object... params) throws Exception {
        if (previous != null) {
            previous.close();
        }
        PreparedStatement ps = stub.getCnx2(machine).prepareStatement(sql);
        for (int k = 0; k < params.length; k++) {
            ps.setObject(k + 1, params[k]);
        }
        return ps;
    }

}
