package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Client;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Lot;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Produit;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    Para_Coms_Imp para_Coms_Imp = new Para_Coms_Imp();

    @Override
    public synchronized String get_DFRefBSN(String machine, String db_name, String codeBSN) throws RemoteException {
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT entete_mvts_code FROM "
                    + " (SELECT * FROM " + db_name + ".`detail_mvts` WHERE type_bon = 'DF' and type_mvt='A' and ref = ? ) as tmp1 "
                    + " left outer join " + db_name + ".`bon_besoin` as tmp2 on tmp1.ref = concat(tmp2.code,'/BSN') ");
            st.setString(1, codeBSN + "/BSN");
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                return rs.getString("entete_mvts_code");
            }
            return "";
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public synchronized int insert_tmp(String machine, String db_name, String code) throws RemoteException {
        int res = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate("INSERT INTO " + db_name + ".`bon_tmp`(`code`, `date`, `code_demand`, `lib_demand`, `code_produit`, `libelle`, `Qte`, `stock`, `code_maga`, `qte_diff`) "
                    + " SELECT `code`, `date`, `code_demand`, `lib_demand`, `code_produit`, `libelle`, `Qte`, `stock`, `code_maga`, `qte_diff` FROM "
                    + " (SELECT * from " + db_name + ".bon_besoin) as tmp\n"
                    + " where not exists (select  code , `code_produit` from " + db_name + ".bon_besoin where tmp.`code` = `code` and tmp.`code_produit` = `code_produit`)");
        } catch (Exception E) {
            outil.Rapport_Erreur(E);
            res = -1;
            E.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception E) {
                    outil.Rapport_Erreur(E);
                    E.printStackTrace();
                }
            }
        }
        return res;
    }

    @Override
    public synchronized Entete_Mouvement Get_Bon_tmp(String machine, String req) throws RemoteException {
        Entete_Mouvement obj = null;
        List<Detail_mouvement> list = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            if (!req.trim().equals("")) {
                ResultSet rs = st.executeQuery(req);
                int co = 0;
                while (rs.next()) {
                    if (co == 0) {
                        obj = new Entete_Mouvement();
                        obj.setCode(rs.getString("code"));
                        obj.setCode_D(rs.getString("lib_demand"));
                        obj.setCode_fc(rs.getString("code_demand"));
                        obj.setDate(Format.format_bd("" + rs.getDate("date")));
                    }
                    Detail_mouvement obj1 = new Detail_mouvement();
                    obj1.setCode_produit(rs.getString("code_produit"));
                    obj1.setLibelle(rs.getString("libelle"));
                    obj1.setQuantite(rs.getDouble("Qte"));
                    obj1.setStock(rs.getDouble("stock"));
                    obj1.setRef(rs.getString("code_maga"));
                    obj1.setQte_sub(rs.getDouble("qte_diff"));
                    list.add(obj1);
                    co++;
                }
                if (!list.isEmpty()) {
                    obj.setL(list);
                }
            }
        } catch (Exception E) {
            outil.Rapport_Erreur(E);
            E.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception E) {
                    outil.Rapport_Erreur(E);
                    E.printStackTrace();
                }
            }
        }
        return obj;
    }

    @Override
    public synchronized int update_tmp(String machine, String req) throws RemoteException {
        int res = 0;
        Statement st = null;
        try {
            System.out.println("\n\n\n" + req + "\n\n\n");
            st = stub.getCnx2(machine).createStatement();
            st.executeUpdate(req);
            res = 1;
        } catch (Exception E) {
            outil.Rapport_Erreur(E);
            res = -1;
            E.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception E) {
                    outil.Rapport_Erreur(E);
                    E.printStackTrace();
                }
            }
        }
        return res;
    }

    @Override
    public synchronized double Get_SommeCMP(String machine, String db_name, String code, String type_M, String type_Bon) throws RemoteException {
        PreparedStatement st = null;
        double somme = 0;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT sum((`Quantite` /ifnull(Facture, 1) ) *`Cmp`) as somme \n"
                    + "FROM " + db_name + ".`trensfert` AS a \n"
                    + "left outer join " + db_name + ".`produit_conditionnement` as p on a.`Produit_Code`=p.Produit_Code\n"
                    + "left outer join " + db_name + ".`conditionnement` as c on c.`Code`=`Connditionnement_Code` \n"
                    + "WHERE   a.`Id_Trensfert` = ? AND a.`Type_mouv`=? and a.`Type_bon`=?");
            st.setString(1, code);
            st.setString(2, type_M);
            st.setString(3, type_Bon);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                somme = Math.round(rs.getDouble("somme") * 100.0) / 100.0;
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return somme;
    }

    @Override
    public List<Entete_Mouvement> Get_BL_Not_Ref(String machine, String db_name, Entete_Mouvement obj) throws RemoteException {
        List<Entete_Mouvement> l = new ArrayList<>();
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT `Code`, `Code_FC`,Libelle_Client, `Date`, `total_fix`,  `Timbre`,`tva_fix`, `TTC_FIX` "
                    + "FROM " + db_name + ".`entete_mvts` "
                    + "WHERE `Ref_Code` = '' AND type_mvt = ? AND type_bon = 'BL' ");
            st.setString(1, obj.getType_mvt());
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Entete_Mouvement obj_res = new Entete_Mouvement();
                obj_res.setCode(rs.getString("Code"));
                obj_res.setCode_fc(rs.getString("Code_FC"));
                Client obj_cl = new Client();
                obj_cl.setDesc(Format.getChaineWithCharSpecial(rs.getString("Libelle_Client")));
                obj_res.setCli(obj_cl);
                obj_res.setDate(Format.format_bd(rs.getString("Date")));
                Entete_Montant obj_Mont = new Entete_Montant();
                obj_Mont.setTotal_fix(rs.getDouble("total_fix"));
                obj_Mont.setTimbre(rs.getDouble("Timbre"));
                obj_Mont.setTva_fix(rs.getDouble("tva_fix"));
                obj_Mont.setTTC_FIX(rs.getDouble("TTC_FIX"));
                obj_res.setMon(obj_Mont);
                l.add(obj_res);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return l;
    }

    @Override
    public List<Detail_mouvement> Get_BL_Selectionner_Autre_Dossier(String machine,String db_name_Select, String type_mvt, String code_Select, String path) throws RemoteException {
        List<Detail_mouvement> l = new ArrayList<>();
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name_Select + ".`detail_mvts` AS a \n"
                    + "\n"
                    + "left outer join " + db_name_Select + ".produit AS b  \n"
                    + "on  a.`Produit_Code` =b.Code \n"
                    + "\n"
                    + "left outer join " + db_name_Select + ".`produit_conditionnement` as p \n"
                    + "on a.`Produit_Code`=p.Produit_Code \n"
                    + "\n"
                    + "left outer join " + db_name_Select + ".`conditionnement` as c \n"
                    + "on c.`Code`=`Connditionnement_Code`\n"
                    + "\n"
                    + "left outer join " + db_name_Select + ".lots as l \n"
                    + "on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n"
                    + "\n"
                    + "LEFT OUTER JOIN " + db_name_Select + ".`produit_unite` \n"
                    + "ON b.`Code`=`produit_unite`.`Produit_Code` \n"
                    + "\n"
                    + "WHERE `Type_mvt` = ?  AND `Type_bon` = 'BL' AND (" + code_Select.replace("code", "`Entete_mvts_Code`") + ")\n"
                    + "\n"
                    + "ORDER BY indice_auto  ");
            st.setString(1, type_mvt);
            ResultSet res = st.executeQuery();

            Objet_Parametrage parametrage = para_Coms_Imp.Read_File_Para(path);
            int nbreDecimal = 2;
            if (!type_mvt.equals("S") && !type_mvt.equals("V")) {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalAchat();
            } else {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalVente();
            }

            String format_qte = outil.FormatDicimal(nbreDecimal);
            String format_prix = outil.FormatDicimal(parametrage.getParametrage().getNbr_decimal_prix_fact());
            while (res.next()) {
                Detail_mouvement obj_detail = new Detail_mouvement();
                Lot pro = new Lot();
                obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                obj_detail.setCode_unite(Format.getString(res.getString("unite_mesure.Code")));
                obj_detail.setLibelle_unite(Format.getString(res.getString("unite_mesure.Libelle")));
                obj_detail.setCode_produit(res.getString("Produit_Code"));
                obj_detail.setLibelle(Format.getChaineWithCharSpecial(res.getString("a.Libelle")));
                obj_detail.setDescription_produit(Format.getChaineWithCharSpecial(res.getString("Description")));
                obj_detail.setLibelle_AR(res.getString("Lib_Ar"));
                obj_detail.setDescription_AR(res.getString("description_AR"));
                obj_detail.setType_M(res.getString("Type_mvt"));
                obj_detail.setType_B(res.getString("Type_bon"));
                obj_detail.setDate(Format.format_bd("" + res.getDate("Date")));
                obj_detail.setQuantite(res.getDouble("Quantite"));
                obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));

                obj_detail.setLot(res.getString("Lot"));

                obj_detail.setPrix(res.getDouble("Prix"));
                obj_detail.setPrix_decimal_format(outil.Format_Dicimal_double(obj_detail.getPrix(), format_prix));

                obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));

                obj_detail.setValeur(res.getDouble("Valeur"));
                obj_detail.setValeur_decimal_format(outil.Format_Dicimal_double(obj_detail.getValeur(), format_prix));

                obj_detail.setT_tva(res.getDouble("T_TVA"));
                obj_detail.setTva(res.getDouble("TVA"));
                obj_detail.setCmp(res.getDouble("Cmp"));
                obj_detail.setStock(res.getDouble("Stock"));
                obj_detail.setNum_entre(res.getInt("Num_Entree"));
                obj_detail.setRef(res.getString("Ref"));
                obj_detail.setUG(res.getDouble("UG"));
                obj_detail.setUG_decimal(outil.Format_Dicimal_double(obj_detail.getUG(), format_qte));
                obj_detail.setRabais(res.getDouble("RABAIS"));
                obj_detail.setID_Produit(res.getString("ID_Produit"));
                obj_detail.setFacteur(1);
                pro.setNumLot(res.getString("Lot"));

                if (res.getDate("Date_Fab") != null) {
                    pro.setDateFabrication(Format.format_bd("" + res.getDate("Date_Fab")));
                } else {
                    pro.setDateFabrication("  /  /    ");
                }
                if (res.getDate("Date_Per") != null) {
                    pro.setDatePrem(Format.format_bd("" + res.getDate("Date_Per")));
                } else {
                    pro.setDatePrem("  /  /    ");
                }
                pro.setPpa(res.getDouble("PPA"));
                pro.setSpg(res.getDouble("SGP"));
                pro.setPrixDetail(res.getDouble("Prix_det"));
                obj_detail.setUC(1.0);
                if (!Format.getString(res.getString("Facteur")).equals("") && res.getInt("Facteur") != 0) {
                    obj_detail.setFacteur(res.getInt("Facteur"));
                }
                if (!Format.getString(res.getString("Facture")).equals("")) {
                    obj_detail.setUC(res.getDouble("Facture"));
                }
                obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                obj_detail.setColis(obj_detail.getQuantite() / obj_detail.getUC());
                obj_detail.setVrac(obj_detail.getQuantite() % obj_detail.getUC());

                obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), format_qte));
                obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), format_qte));
                obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), format_qte));
                obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur());
                obj_detail.setPro(pro);

                obj_detail.setType_Mvt_Ref(res.getString("Type_Mvt_ref"));
                obj_detail.setF_Is_Ref(res.getBoolean("Fact_Is_Bool"));
                obj_detail.setMvt_Ref_Is_Bool(res.getBoolean("Mvt_Ref_Is_Bool"));
                obj_detail.setPrix_ttc(res.getDouble("prix_ttc"));

                obj_detail.setPrix_devise(res.getDouble("prix_devise"));
                obj_detail.setCoef(res.getDouble("coef"));
                obj_detail.setDroit_douan(res.getDouble("droit_douan"));
                obj_detail.setVal_s_douan(res.getDouble("Val_S_Douan"));

                obj_detail.setMon_dd(res.getDouble("Mont_DD"));
                obj_detail.setValeur_DD(res.getDouble("Valeur_apres_D"));
                obj_detail.setFrais_approch(res.getDouble("Fais_Approch"));

                obj_detail.setPoid(res.getDouble("poid"));
                obj_detail.setVolume(res.getDouble("volume"));

                if (type_mvt.equals("E") || type_mvt.equals("A")) {
                    Produit p = new Produit();
                    p.setCode(obj_detail.getCode_produit());
                    p.setRef(res.getString("b.Reference"));
                    p.setPrix(obj_detail.getPrix());
                    obj_detail.setProduit(p);
                }
                l.add(obj_detail);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
        return l;
    }

    @Override
    public void Update_Ref_Code_BL_With_Actuel_Code(String machine,String dbname,String code, String type_mvt, String code_Select_Update) throws RemoteException {
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("UPDATE " + dbname + ".`entete_mvts` \n"
                    + "SET `Ref_Code` = ? WHERE type_mvt = ? AND type_bon = 'BL' AND (" + code_Select_Update + ") ");
            st.setString(1, code);
            st.setString(2, type_mvt);
            st.executeUpdate();
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        }
    }

}
