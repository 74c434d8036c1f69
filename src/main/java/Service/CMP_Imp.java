package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Transfert;
import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import QuaroRo.Client;
import QuaroRo.Collaborateur;
import QuaroRo.Entete_Montant;
import QuaroRo.Entete_Observation;
import QuaroRo.Entete_Ref;
import QuaroRo.Objet;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Reglement;
import QuaroRo.Partie_parametrage;
import QuaroRo.Charge_Obj;
import QuaroRo.Entete_Charge;
import QuaroRo.Numerotation;
import Service.Bon.SaveBonOptimiser;
import QuaroRo.Facture;
import QuaroRo.FicheStock;
import QuaroRo.BonBesoin;
import QuaroRo.Client__2;
import QuaroRo.Entete_Etat_Importation;
import QuaroRo.Entete_Importation;
import QuaroRo.Famille;
import QuaroRo.Lot;
import QuaroRo.Produit;
import QuaroRo.IndexStation;
import java.text.SimpleDateFormat;
import java.util.Date;
import QuaroRo.EnteteMvtsFiltreFamilleSousFamille;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.sql.SQLException;


/**
 * Implémentation de l'interface CMP_Remote pour fournir les services
 * relatifs à la gestion des mouvements (bons, factures, etc.) via RMI.
 */
@SuppressWarnings("serial")
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    Para_Coms_Imp para_Coms_Imp = new Para_Coms_Imp();

    List<Detail_mouvement> L_res= new ArrayList<Detail_mouvement>();

    List<Detail_mouvement> nonDuplicate = new ArrayList<Detail_mouvement>();

    List<Transfert> L_transfert = new ArrayList<Transfert>();
    /**
     * Constructeur par défaut.
     *
     * @throws RemoteException si une erreur de communication RMI survient.
     */
    public CMP_Imp() throws RemoteException {

    }

    private static String quoteSchema(String db_name) {
        return "`" + String.valueOf(db_name).replace("`", "``") + "`";
    }

    /**
     * Indique si le mouvement peut être importé : faux dès que ses détails
     * portent déjà une référence non vide.
     *
     * @return vrai si aucune référence n'est trouvée (ou en cas d'erreur).
     * @throws RemoteException si une erreur RMI survient.
     */
    @Override
    public synchronized boolean addFactImportationCasReference(String machine, String db_name, String code_mvt, String Type_Mvt, String Type_Bon) throws RemoteException {

        boolean Add = true;
        PreparedStatement st = null;

        try {
            Connection conn = this.stub.getCnx2(machine);
            st = conn.prepareStatement("SELECT distinct(ref) FROM "+quoteSchema(db_name)+".`detail_mvts` \n" +
                    "WHERE `Entete_mvts_Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? LIMIT 1  ");
            st.setString(1, code_mvt);
            st.setString(2, Type_Mvt);
            st.setString(3, Type_Bon);
            ResultSet res = st.executeQuery();
            if (res.next()){
                if (!res.getString("ref").equals("")){
                    Add = false;
                }
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }

        return Add;
    }
    @Override
    public synchronized List<Entete_Mouvement> Get_Mvt_Avoir_Par_Client(String machine, String db_name, String type_mvt, String type_bon, String code_FC) throws RemoteException {

        List<Entete_Mouvement> l = new ArrayList<Entete_Mouvement>();
        PreparedStatement st = null;
        try {
            Connection conn = this.stub.getCnx2(machine);
            st = conn.prepareStatement("SELECT code \n" +
                    "FROM "+quoteSchema(db_name)+".`entete_mvts` \n" +
                    "WHERE type_bon = ? and type_mvt = ?\n" +
                    "AND `Code_FC` = ? ");
            st.setString(1, type_bon);
            st.setString(2, type_mvt);
            st.setString(3, code_FC);
            ResultSet rs = st.executeQuery();
            while (rs.next()){
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setCode(rs.getString("code"));
                l.add(obj);
            }
        } catch (Exception e) {

            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e2) {
                    outil.Rapport_Erreur(e2);
                    e2.printStackTrace();
                }
            }
        }
        return l;

    }

    @Override
    public synchronized boolean Is_Bon_Exists(String machine, String db_name, String code, String type_mvt, String type_bon) throws RemoteException {
        PreparedStatement st = null;

        try {
            Connection conn = this.stub.getCnx2(machine);
            st = conn.prepareStatement("SELECT code FROM "+quoteSchema(db_name)+".`entete_mvts` WHERE `Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? ");
            st.setString(1, code);
            st.setString(2, type_mvt);
            st.setString(3, type_bon);
            ResultSet rs = st.executeQuery();
            if (rs.next()){
                return true;
            }

            return false;

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e2) {
                    outil.Rapport_Erreur(e2);
                    e2.printStackTrace();
                }
            }
        }

    }
    @Override
    public synchronized  List<Integer> Notification(String machine, String db_name, boolean notif1, boolean notif2, boolean notif3,boolean notif4, int nbr_jr, String date) throws RemoteException {

        List<Integer> l = new ArrayList<Integer>();
        Statement st = null;
        try {
            Connection conn = this.stub.getCnx2(machine);
            st = conn.createStatement();
            ResultSet rs = null;

            // rupture de stock
            if (notif1){
                rs = st.executeQuery("SELECT Count(`Code`) AS co FROM "+quoteSchema(db_name)+".`produit` WHERE Stock = '0'");
                if (rs.next()){
                    l.add(rs.getInt("co"));
                }else{
                    l.add(0);
                }
            }
            else{
                l.add(0);
            }

            // Stock critique
            if (notif2){
                rs = st.executeQuery("SELECT Count(`Code`) AS co FROM "+quoteSchema(db_name)+".`produit` WHERE Stock < `Alerte` AND stock > '0'");
                if (rs.next()){
                    l.add(rs.getInt("co"));
                }else{
                    l.add(0);
                }
            }
            else{
                l.add(0);
            }

            // Lots
            if (notif3){

                rs = st.executeQuery(
                        "SELECT count(pro)AS co from\n" +
                                "( select tmp.* ,stock from (SELECT `Produit_Code` AS pro, `Lot` AS lot, Date_Per, DATE( DATE_ADD( DATE("+Format.format(date)+" ) , INTERVAL "+nbr_jr+" DAY ) ) \n" +
                                "FROM "+quoteSchema(db_name)+".`lots` \n" +
                                "WHERE DATE(Date_Per) <= DATE( DATE_ADD("+Format.format(date)+" , INTERVAL  "+nbr_jr+" DAY ) )) as tmp \n" +
                                "inner join (  select produit_code , lot , sum(stock) as stock from (select produit_code ,lot , \n" +
                                "sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) -\n" +
                                "sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)) as stock \n" +
                                "from   "+quoteSchema(db_name)+".  detail_mvts as d where lot!=''\n" +
                                "GROUP by Produit_Code , lot \n" +
                                "UNION all \n" +
                                "select Produit_Code, lot ,  sum(qte) as stock  from "+quoteSchema(db_name)+".inventaire_debut \n" +
                                "where lot!='' \n" +
                                "GROUP by Produit_Code , lot ) as tmp \n" +
                                "group by produit_code , lot having stock != 0) as tmpStock on  tmpStock.produit_code = tmp.pro and tmpStock.lot = tmp.lot ) as tmpStock ");

                if (rs.next()){
                    l.add(rs.getInt("co"));
                }
                else {
                    l.add(0);
                }
            }
            else {
                l.add(0);
            }

            // Echeance
            if(notif4){
                rs = st.executeQuery("SELECT Count(tmp.cl) AS co, tmp2.raison AS lib FROM\n" +
                        "(SELECT `Code_FC` AS cl\n" +
                        "FROM "+quoteSchema(db_name)+".`echeance` AS e\n" +
                        "WHERE `Date_Echeance` = "+Format.format(date)+" AND type_mvt = 'S') AS tmp\n" +
                        "INNER JOIN \n" +
                        "(SELECT `Client_Code` AS cl, `Raison` \n" +
                        "FROM "+quoteSchema(db_name)+".`client`)AS tmp2\n" +
                        "ON tmp.cl = tmp2.cl ");

                if (rs.next()){
                    l.add(rs.getInt("co"));
                }else{
                    l.add(0);
                }
            }else {
                l.add(0);
            }


        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e2) {
                    outil.Rapport_Erreur(e2);
                    e2.printStackTrace();
                }
            }
        }
        return l;
    }
    
    @Override
    public synchronized List<Detail_mouvement> Get_List_Detail_Ref( String machine, String db_name, String format_qte, String code, String Type_Mvt, String Type_Bon) throws RemoteException {
        List<Detail_mouvement> list = new ArrayList<>();
        List<Detail_mouvement> list_return = new ArrayList<>();
        PreparedStatement st = null;
        try {
            java.sql.Connection conn = this.stub.getCnx2(machine);
            st = conn.prepareStatement("SELECT `Type_mvt`, `Type_bon`, `Entete_mvts_Code`, `Produit_Code`, b.libelle, a.lot, prix, prix_ttc, T_TVA, UG, rabais, ifnull(sum(`Quantite`),0) as Qte_I, ref\n" +
                    "FROM "+quoteSchema(db_name)+".`detail_mvts` as a,  "+quoteSchema(db_name)+".produit as b\n" +
                    "WHERE a.produit_code = b.code and Entete_mvts_Code = ? AND type_mvt = ? AND type_bon = ? \n" +
                    "GROUP BY `Type_mvt`, `Type_bon`, `Entete_mvts_Code`, `Produit_Code`, a.lot ");
            st.setString(1, code);
            st.setString(2, Type_Mvt);
            st.setString(3, Type_Bon);
            ResultSet res = st.executeQuery();
            while (res.next()){
                Detail_mouvement obj = new Detail_mouvement();
                obj.setCode_produit(res.getString("Produit_Code"));
                obj.setLibelle(res.getString("b.libelle"));
                obj.setLot(res.getString("lot"));
                obj.setQuantite(res.getDouble("Qte_I"));
                obj.setQte_decimal_format(outil.Format_Dicimal_double(obj.getQuantite(), format_qte));
                obj.setPrix(res.getDouble("prix"));
                obj.setPrix_ttc(res.getDouble("prix_ttc"));
                obj.setT_tva(res.getDouble("T_TVA"));
                obj.setUG(res.getDouble("UG"));
                obj.setUG_decimal(outil.Format_Dicimal_double(obj.getUG(), format_qte));
                obj.setRabais(res.getDouble("rabais"));
                obj.setRef(res.getString("ref"));
                list.add(obj);
            }

            // Lignes sans référence : quantité restante par rapport aux mouvements qui référencent ce bon
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRef().equals("") || list.get(i).getRef().equals("null") || list.get(i).getRef().equals("XX/XX")){

                    try (PreparedStatement ps = conn.prepareStatement("SELECT `Type_mvt`, `ref`, `Produit_Code`, lot, ('"+list.get(i).getQuantite()+"'- ifnull(sum(`Quantite`), 0) ) as diff, Facteur\n" +
                            "FROM "+quoteSchema(db_name)+".`detail_mvts` \n" +
                            "WHERE ref = ? AND type_mvt = ? and produit_code = ? AND lot = ? \n")) {
                        ps.setString(1, code+"/"+Type_Bon);
                        ps.setString(2, Type_Mvt);
                        ps.setString(3, list.get(i).getCode_produit());
                        ps.setString(4, list.get(i).getLot());
                        res = ps.executeQuery();
                        if (res.next()) {
                            double diff = res.getDouble("diff");
                            if(diff > 0) {
                                Detail_mouvement o = new Detail_mouvement();
                                o.setCode_produit(list.get(i).getCode_produit());
                                o.setLibelle(list.get(i).getLibelle());
                                o.setLot(list.get(i).getLot());
                                o.setUG(list.get(i).getUG());
                                o.setQuantite(diff);
                                o.setUG_decimal(outil.Format_Dicimal_double(o.getUG(), format_qte));
                                o.setQte_decimal_format(outil.Format_Dicimal_double(o.getQuantite(),format_qte));
                                o.setPrix(list.get(i).getPrix());
                                o.setPrix_ttc(list.get(i).getPrix_ttc());
                                o.setT_tva(list.get(i).getT_tva());
                                o.setRabais(list.get(i).getRabais());
                                o.setRef(list.get(i).getRef());
                                list_return.add(o);
                            }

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
                } catch (Exception e2) {
                    outil.Rapport_Erreur(e2);
                    e2.printStackTrace();
                }
            }
        }
        return list_return;
    }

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
                            + "AND Type_Mvt_ref = ? and produit_code = ? AND lot = ? \n"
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
                CodeMvt.get(i).setL(l);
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
    
    @Override
    public synchronized int Max_num_entree(String machine, String db_name, String code, String lot, String date) throws RemoteException {
        int num = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs;
            String req = "";
            if(Format.getString(date).equals("")){
                if(Format.getString(lot).equals("")){
                    req = "SELECT Max(`Num_Entree`) as max FROM "+db_name+".`detail_mvts` WHERE `Produit_Code`='"+code+"'  and `Type_mvt`='E' ";
                }
                else {
                    req = "SELECT Max(`Num_Entree`) as max FROM "+db_name+".`detail_mvts` WHERE `Produit_Code`='"+code+"'  and `Lot`='"+lot+"'  and `Type_mvt`='E'";
                }          
            }
            else{
                if(Format.getString(lot).equals("")){
                    req = "SELECT Max(`Num_Entree`) as max FROM "+db_name+".`detail_mvts` WHERE `Produit_Code`='"+code+"' and `Date`=(select Max(`Date`) from "+db_name+".`detail_mvts` where `Produit_Code`='"+code+"' and  `Date`<"+date+"   and `Type_mvt`='E') ";
                }
                else {
                    req = "SELECT Max(`Num_Entree`) as max FROM "+db_name+".`detail_mvts` WHERE `Produit_Code`='"+code+"'  and `Lot`='"+lot+"' and `Date`=(select Max(`Date`) from "+db_name+".`detail_mvts` where `Produit_Code`='"+code+"' and `Lot`='"+lot+"' and  `Date`<"+date+"   and `Type_mvt`='E') ";
                }                     
            }
            if(!req.equals("")){
                rs = st.executeQuery(req);
                if(rs.next()){
                    num = rs.getInt("max");
                }
            }
            
            return num;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        } 
        return num;           
    }
    
    @Override
    public synchronized double CMP_Max_Date(String machine, String db_name, String code, String lot, String date) throws RemoteException {
        double CMP = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String req = "";
            ResultSet rs;
            if(Format.getString(lot).equals("")){
                req = "SELECT `Cmp` FROM "+db_name+".`detail_mvts` WHERE `Produit_Code`='"+code+"'"
                        + "  and  `Date`=(select Max(`Date`)  from "+db_name+".`detail_mvts` where `Produit_Code`='"+code+"' and  `Date`<="+date+")    ";
            }
            else {
                req = "SELECT `Cmp` FROM "+db_name+".`detail_mvts`  WHERE `Produit_Code`='"+code+"' and lot= '"+lot+"'"
                        + " and  `Date`=(select Max(`Date`)  from "+db_name+".`detail_mvts` where `Produit_Code`='"+code+"' and  `Date`<="+date+" and lot= '"+lot+"' )   ";
            }
            rs = st.executeQuery(req);
            if(rs.next()){
                CMP = rs.getDouble("Cmp");
            }
            return CMP;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception e) {
                    outil.Rapport_Erreur(e);
                    e.printStackTrace();
                }
            }
        } 
        return CMP;           
    }  
    
    public double Get_Qte_Ref_NotNULL(String machine, String db_name,String code, String type_mvt, String type_bon, String code_prod, String lot){
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT ifnull(sum(`Quantite`), 0) as qte   "
                    + "FROM "+db_name+".`detail_mvts` "
                    + "WHERE `Entete_mvts_Code` = '"+code+"' AND `Type_mvt` = '"+type_mvt+"' "
                    + "AND `Type_bon` = '"+type_bon+"' AND `Produit_Code` = '"+code_prod+"' "
                    + "AND Lot = '"+lot+"' ");
            if(rs.next()){
                return rs.getDouble("qte");
            }
            return 0;
        } catch (Exception ex) { 
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return -1;
    } 
    
    @Override
    public double Get_Qte_Where_It_Ref(String machine, String db_name,String code, String type_mvt, String type_bon, String prod, String lot) throws RemoteException{
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            System.err.println("SELECT ifnull(sum(`Quantite`), 0) as qte\n" +
"FROM "+db_name+".`detail_mvts` WHERE `Type_mvt` = '"+type_mvt+"' AND ref = '"+code+"/"+type_bon+"' AND `Produit_Code` = '"+prod+"' AND Lot = '"+lot+"' ");
            ResultSet rs = st.executeQuery("SELECT ifnull(sum(`Quantite`), 0) as qte\n" +
"FROM "+db_name+".`detail_mvts` WHERE `Type_mvt` = '"+type_mvt+"' AND ref = '"+code+"/"+type_bon+"' AND `Produit_Code` = '"+prod+"' AND Lot = '"+lot+"' ");
            if(rs.next()){
                System.out.println("Service.CMP_Imp.Get_Qte_Where_It_Ref()"+rs.getDouble("qte"));
                return rs.getDouble("qte");
            }
            return 0;
        } catch (Exception ex) { 
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return -1;
    } 
    
    public Detail_mouvement Division_Qte(String machine, String db_name, Detail_mouvement obj){
        Detail_mouvement obj_res = new Detail_mouvement();
        List<Detail_mouvement> l_res1 = new ArrayList<>();
        ResultSet res = null;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            res = st.executeQuery("SELECT * FROM "+db_name+".`detail_mvts` "
                                + "WHERE `Type_mvt`= '"+obj.getType_Mvt_Ref()+"' and (ref = 'XX/XX' or ref = '' or Type_Mvt_ref = 'A' "
                                + "or Type_Mvt_ref = 'V' )and type_bon = '"+obj.getRef().split("\\/")[1]+"' "
                                + "AND Entete_mvts_Code = '"+obj.getRef().split("\\/")[0]+"' AND `Produit_Code` = '"+obj.getCode_produit()+ "' and lot = '"+obj.getLot()+"' ");
            while(res.next()){
                Detail_mouvement obj_d = new Detail_mouvement();
                obj_d.setCode_mouv(res.getString("Entete_mvts_Code"));
                obj_d.setCode_produit(res.getString("Produit_Code"));
                obj_d.setType_M(res.getString("Type_mvt"));
                obj_d.setType_B(res.getString("Type_bon"));
                obj_d.setDate(res.getString("Date"));
                obj_d.setQuantite(res.getDouble("Quantite"));
                obj_d.setTaux_qte(res.getDouble("taux_qte"));
                obj_d.setQte_plus(res.getDouble("qte_plus"));
                obj_d.setLot(res.getString("lot"));
                obj_d.setPrix(res.getDouble("prix"));obj_d.setPrix_ttc(res.getDouble("prix_ttc"));
                obj_d.setValeur(res.getDouble("valeur"));
                obj_d.setT_tva(res.getDouble("T_TVA"));
                obj_d.setTva(res.getDouble("TVA"));
                obj_d.setCmp(res.getDouble("Cmp"));
                obj_d.setStock(res.getDouble("stock"));
                obj_d.setNum_entre(res.getInt("num_entree"));
                obj_d.setUG(res.getDouble("UG"));
                obj_d.setRabais(res.getDouble("rabais"));
                obj_d.setID_Produit(res.getString("ID_Produit"));
                obj_d.setFacteur(res.getInt("Facteur"));
                obj_d.setType_Mvt_Ref(res.getString("Type_Mvt_ref"));
                obj_d.setF_Is_Ref(res.getBoolean("Fact_Is_Bool"));
                obj_d.setMvt_Ref_Is_Bool(res.getBoolean("Mvt_Ref_Is_Bool"));
                obj_d.setLibelle(res.getString("libelle"));
                l_res1.add(obj_d);
            }
            double QTE = 0;
            if(!l_res1.isEmpty()){
                for (int j = 0; j < l_res1.size(); j++) {
                    if(obj.getCode_produit().equals(l_res1.get(j).getCode_produit())&& obj.getLot().equals(l_res1.get(j).getLot())&& !obj.getRef().equals("")){
                        // Quantité restante sur la ligne référencée
                        QTE = l_res1.get(j).getQuantite() - obj.getQuantite();
                        if(QTE>=0){
                            if(QTE==0){
                                st.executeUpdate("UPDATE "+db_name+".`detail_mvts` SET `Ref` = '"+obj.getCode_mouv()+"/"+obj.getType_B()+"', "
                                    + "`Type_Mvt_ref` = '"+obj.getType_M()+"', `Fact_Is_Bool` = 1 "
                                    + "WHERE `Entete_mvts_Code` = '"+obj.getRef().split("\\/")[0]+"' AND `Type_mvt` = '"+obj.getType_Mvt_Ref()+"' "
                                    + "AND `Type_bon` = '"+obj.getRef().split("\\/")[1]+"' AND `Produit_Code` = '"+obj.getCode_produit()+"' AND `Lot` = '"+obj.getLot()+"' ");
                            }
                            else{
                                double val = l_res1.get(j).getPrix() * QTE;
                                double tva= val*(l_res1.get(j).getT_tva()/100);
                                st.executeUpdate("UPDATE "+db_name+".`detail_mvts` SET `Quantite` = '"+QTE+"', valeur = '"+val+"',"
                                        + "tva = '"+tva+"' WHERE `Entete_mvts_Code` = '"+obj.getRef().split("\\/")[0]+"' "
                                        + "AND `Type_mvt` = '"+obj.getType_Mvt_Ref()+"' AND `Type_bon` = '"+obj.getRef().split("\\/")[1]+"' "
                                        + "AND `Produit_Code` = '"+obj.getCode_produit()+"' AND `Lot` = '"+obj.getLot()+"'AND (ref = '' or ref = 'XX/XX')");
                                // On va ensuite écrire ce qui a été consommé dans detail_mouvement
                                  val = l_res1.get(j).getPrix() * obj.getQuantite();
                                  tva= val*(l_res1.get(j).getT_tva()/100);

                                st.executeUpdate( " INSERT INTO "+db_name+".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle` ,prix_ttc)"
                                       + " VALUES ('"+l_res1.get(j).getCode_mouv()+"', '"+l_res1.get(j).getCode_produit()+"', '"+l_res1.get(j).getType_M()+"', '"+l_res1.get(j).getType_B()+"', '"+l_res1.get(j).getDate()+"','"+obj.getQuantite()+"', '"+l_res1.get(j).getLot()+"', "
                                       + "'"+l_res1.get(j).getPrix()+"', '"+val+"', '"+l_res1.get(j).getT_tva()+"', '"+tva+"', '"+l_res1.get(j).getCmp()+"','"+l_res1.get(j).getStock()+"', "
                                       + "'"+l_res1.get(j).getNum_entre()+"', '"+obj.getCode_mouv()+"/"+obj.getType_B()+"', '"+l_res1.get(j).getUG()+"', "
                                       + "'"+l_res1.get(j).getRabais()+"', '"+l_res1.get(j).getID_Produit()+"','"+l_res1.get(j).getFacteur()+"', '0', "
                                       + "'"+obj.getType_M()+"', 1, '"+l_res1.get(j).getLibelle()+"' , '"+(l_res1.get(j).getPrix() * (l_res1.get(j).getT_tva()/100) + l_res1.get(j).getPrix())+"' ) ");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { 
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj_res;
    } 
    
    public int Update_Prix_Cas_Ref(String machine, String db_name, Detail_mouvement obj, Partie_parametrage parametrage){
        int res = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            res = st.executeUpdate("UPDATE "+db_name+".`detail_mvts` "
                            + "SET `Prix` = '"+obj.getPrix()+"' , `Valeur`= Quantite * '"+obj.getPrix()+"', tva = Valeur*(T_TVA/100), `prix_ttc` = ROUND(prix+(prix*(T_TVA/100)),2) "
                            + "WHERE `Entete_mvts_Code` = '"+obj.getRef().split("\\/")[0]+"' AND `Type_mvt`= '"+obj.getType_Mvt_Ref()+"' "
                            + "AND type_bon = '"+obj.getRef().split("\\/")[1]+"' AND `Produit_Code` = '"+obj.getCode_produit()+"' AND lot = '"+obj.getLot()+"' ");
            if(obj.getType_M().equals("E") && obj.getType_Mvt_Ref().equals("E")){
                                  Recalcul_CMP_Chrno(machine, db_name, obj, parametrage); 
            }
            
            obj.setMAJ("M");
            st.executeUpdate("INSERT INTO "+db_name+".`historique_detail`(`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, "
                                                    + "`t_tva`, `num_entree`, `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, "
                                                    + "`qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um) select * from "
                                                    + " (SELECT `Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, "
                                                    + " `T_TVA`,  `Num_Entree`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, `qte_sub`, `Mvt_Ref_Is_Bool` ," + Format.add_date_bd(""+obj.getDate_Saisie())+
                                                    " ,  '"+obj.getUser()+"','"+obj.getMachine()+"','"+obj.getMAJ()+"', ROUND(prix+(prix*(T_TVA/100)),2), codeEnteteProduction, prix_par_colis, um "
                                                    + " FROM "+db_name+".`detail_mvts` "
                                                    + "WHERE `Entete_mvts_Code`= '"+obj.getRef().split("\\/")[0]+"' AND `Produit_Code` = '"+obj.getCode_produit()+"' "
                                                    + " AND `Type_mvt` = '"+obj.getType_Mvt_Ref()+"' AND `Type_bon` = '"+obj.getRef().split("\\/")[1]+"' "
                                                    + "AND  `Lot` = '"+obj.getLot()+"' ) as tmp");
        } catch (Exception ex) {
            res=-1;
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }
    
    public int Traitement_Update_Prix_Cas_Ref(String machine, String db_name, Detail_mouvement obj, Partie_parametrage parametrage){
        int res = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            if(obj.getType_M().equals("E")){
                if(obj.getType_Mvt_Ref().equals("E")){
                    res = Update_Prix_Cas_Ref(machine, db_name, obj, parametrage);
                }
            }
            else if(obj.getType_M().equals("S")){
                if((obj.getType_B().equals("F") || obj.getType_B().equals("FA") || obj.getType_B().equals("BL") || obj.getType_B().equals("BA"))){
                    if(obj.getType_Mvt_Ref().equals("S")){
                        res = Update_Prix_Cas_Ref(machine, db_name, obj, parametrage);
                    }
                }
            }
            
        } catch (Exception e) {
            res = -1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        finally{
            if(st!=null){
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }

    public String get_Num(String machine, Numerotation Num, String BD, String Type_M, String Type_bon, String mode) {
        String code_mvt = "";
        Statement st = null;
        Connection cnx = null;
        try {
            cnx = stub.getCnx2(machine);
            st = cnx.createStatement();
            Num.setLast_M(Num.getLast_M() + 1);
            code_mvt = outil.Format_Code(Format.getString(Num.getPrefix()), Format.getString(Num.getSufix()), Num.getLast_M(), Num.getN_c());
            if (Format.getString(code_mvt).equals("")) {
                int max = 0;
                if (mode.equals("")) {
                    max = new Service.NumerotationAutomatique().get_max(machine, BD, outil.Get_Type_Mouv(Type_M), outil.Get_Type_Bon(Type_bon), Num.getPrefix(), Num.getSufix());

                } else if (mode.equalsIgnoreCase("Charge")) {
                    max = new Service.NumerotationAutomatique().get_maxCharge(machine, BD, Num.getPrefix(), Num.getSufix());

                }
                Num.setLast_M(max);
                code_mvt = get_Num(machine, Num, BD, Type_M, Type_bon, mode);
            } else {

                boolean existe = false;
                if (mode.equals("")) {
                    existe = Is_Bon_Exists(machine, BD, code_mvt, Type_M, Type_bon);
                } else if (mode.equalsIgnoreCase("Charge")) {
                    Charge_implements obj_ = new Charge_implements();
                    Entete_Charge obj = obj_.Get_Entete(machine, BD, code_mvt);
                    if (obj != null) {
                        existe = true;
                    }
                }

                // the code is already taken: restart numbering from the current maximum
                if (existe) {
                    int max = 0;
                    if (mode.equals("")) {
                        max = new Service.NumerotationAutomatique().get_max(machine, BD, outil.Get_Type_Mouv(Type_M), outil.Get_Type_Bon(Type_bon), Num.getPrefix(), Num.getSufix());

                    } else if (mode.equalsIgnoreCase("Charge")) {
                        max = new Service.NumerotationAutomatique().get_maxCharge(machine, BD, Num.getPrefix(), Num.getSufix());

                    }
                    Num.setLast_M(max);
                    code_mvt = get_Num(machine, Num, BD, Type_M, Type_bon, mode);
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
        return code_mvt;
    }

    public String GetCode_Tiers(String machine, String NB, String code, String Type) throws RemoteException {
        String code_tiers = "";
        PreparedStatement st = null;
        try {
            String req = "";
            if (Type.equals("S") || Type.equals("V")) {
                req = "SELECT code_tiers  FROM " + NB + ".`client` where Client_Code = ? limit 1  ";
            } else {
                req = "SELECT code_tiers  FROM " + NB + ".`fournisseur` where Code = ? limit 1  ";
            }
            st = stub.getCnx2(machine).prepareStatement(req);
            st.setString(1, code);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                code_tiers = rs.getString("code_tiers");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

        return code_tiers;
    }

    @Override
    synchronized public String Update_Entete_Mvt(String machine, String db_name, Objet_Parametrage para_xml,
            Numerotation Num, Entete_Mouvement obj, String mode, boolean Calcul_cal, int bol, boolean type_cal, double aroun, boolean perissable,
            boolean isUpdatePrixProduitApresProductionGlobal) throws RemoteException {
        try {
            if (obj.getType_mvt().equalsIgnoreCase("S") && (obj.getType_bon().equalsIgnoreCase("BC")
                    || obj.getType_bon().equalsIgnoreCase("RC")) && Num != null) {
                return new SaveBonOptimiser().saveBonDeComptoir(machine, db_name, para_xml, Num, obj);
            }
            return new SaveBonOptimiser().saveBon(machine, db_name, para_xml, Num, obj, perissable, isUpdatePrixProduitApresProductionGlobal);
        } catch (Exception ex) {
            return "" + ex.getMessage();
        }

    }

    public String get_save_lot(String BD, String ancien_BD, String produit_code, String lot) {
        return "INSERT INTO " + BD + ".`lots` select * from  " + ancien_BD + " .lots where produit_code ='" + Format.escapeText(produit_code) + "' and lot ='" + Format.escapeText(lot) + "'";

    }


    public int Insert_Charge_Import(Connection connection, String machine, String db_name, String code_entete, List<Charge_Obj> l) {

        int result_fin = -1;
        PreparedStatement st = null;

        try {
            String sql = "DELETE FROM " + db_name + ".`charge_import` WHERE `Entete_mvts_Code` = ? ";
            st = connection.prepareStatement(sql);
            st.setString(1, code_entete);
            st.executeUpdate();
            sql = "INSERT INTO " + db_name + ".`charge_import`(`Entete_mvts_Code`, `Libelle_CH`, `Montant_CH`) VALUES (?, ?, ?) ";
            st = connection.prepareStatement(sql);
            for (int i = 0; i < l.size(); i++) {
                st.setString(1, code_entete);
                st.setString(2, l.get(i).getId_charge());
                st.setDouble(3, l.get(i).getMon());
                st.addBatch();
            }
            st.executeBatch();
            result_fin = 1;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return result_fin;
    }

    synchronized public void Recalcul_CMP_Chrno(String machine, String NB, Detail_mouvement obj, Partie_parametrage para) {
        Statement st = null;
        ResultSet res;
        try {
            st = stub.getCnx2(machine).createStatement();
            Connection cnx2 = stub.getCnx2(machine);
            PreparedStatement preparSelect = cnx2.prepareStatement("SELECT a.*   FROM " + NB + ".`trensfert` AS a  where a.`Date`>= " + Format.format(obj.getDate()) + " and `Produit_Code`=? "
                    + " and a.lot = ?  and !(`id_trensfert`=? and  a.`Type_mouv`=?"
                    + "and a.`Type_bon`=?) ORDER BY date ASC, type_Mouv, num_entree ASC ");
            preparSelect.setString(1, obj.getCode_produit());
            preparSelect.setString(2, obj.getLot());
            preparSelect.setString(3, obj.getCode_mouv());
            preparSelect.setString(4, obj.getType_M());
            preparSelect.setString(5, obj.getType_B());
            res = preparSelect.executeQuery();
            List<Detail_mouvement> l = new ArrayList<Detail_mouvement>();
            while (res.next()) {
                Detail_mouvement obj_ = new Detail_mouvement();
                obj_.setCode_mouv(res.getString("id_trensfert"));
                obj_.setCode_produit(res.getString("Produit_Code"));
                obj_.setType_M(res.getString("Type_mouv"));
                obj_.setType_B(res.getString("Type_bon"));
                obj_.setDate(Format.format_bd("" + res.getDate("Date")));
                obj_.setQuantite(res.getDouble("Quantite"));
                obj_.setLot(res.getString("Lot"));
                obj_.setPrix(res.getDouble("Prix"));
                obj_.setCmp(res.getDouble("Cmp"));
                obj_.setNum_entre(res.getInt("Num_Entree"));
                l.add(obj_);
            }
            String sql2 = "UPDATE " + NB + ".`trensfert` SET `CMP`=? WHERE `Id_Trensfert`= ? AND `Type_mouv`= ? AND `Type_bon` = ? AND `Produit_Code` = ? AND `lot` = ? ";
            stub.getCnx2(machine).setAutoCommit(false);
            PreparedStatement prepar2 = stub.getCnx2(machine).prepareStatement(sql2);
            Detail_mouvement obj_;
            boolean faire_recalcul = false;
            for (int i = 0; i < l.size(); i++) {
                if (obj.getType_M().equals("E")) {
                    faire_recalcul = true;
                } else if (obj.getType_M().equals("S")) {
                    // an outgoing movement only needs recalculation if an entry exists from that date on
                    res = st.executeQuery("SELECT type_mouv FROM " + NB + ".`trensfert` WHERE type_mouv = 'E' AND date >= " + Format.format(obj.getDate()) + "");
                    if (res.next()) {
                        faire_recalcul = true;
                    } else {
                        faire_recalcul = false;
                    }
                }
                if (faire_recalcul) {
                    obj_ = this.Calcul_CMP(machine, NB, null, l.get(i), para, l.get(i).getNum_entre());
                    prepar2.setDouble(1, obj_.getCmp());
                    prepar2.setString(2, l.get(i).getCode_mouv());
                    prepar2.setString(3, l.get(i).getType_M());
                    prepar2.setString(4, l.get(i).getType_B());
                    prepar2.setString(5, l.get(i).getCode_produit());
                    prepar2.setString(6, l.get(i).getLot());
                    prepar2.addBatch();
                }
                prepar2.executeBatch();
            }
            stub.getCnx2(machine).commit();
            stub.getCnx2(machine).setAutoCommit(true);
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
            // the session's shared connection goes back to autocommit without this call's updates
            try {
                Connection cnx = stub.getCnx2(machine);
                if (!cnx.getAutoCommit()) {
                    cnx.rollback();
                    cnx.setAutoCommit(true);
                }
            } catch (Exception e) {
                outil.Rapport_Erreur(e);
                e.printStackTrace();
            }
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
    }

    synchronized public Detail_mouvement Calcul_CMP(String machine, String db_name, List<Detail_mouvement> list, Detail_mouvement obj_, Partie_parametrage parametrage, int num_entreee) {
        Detail_mouvement obj = new Detail_mouvement();
        double cmp = 0;
        Statement st = null;
        String date = "";
        double stockmaxdate = 0;
        double CMPmaxdate = 0;
        try {
            st = stub.getCnx2(machine).createStatement();
            boolean fact_non_destock_pas = false;
            SaveBonOptimiser saveBonOptimiser = new SaveBonOptimiser();
            double somme_qt = 0, sommeqt_pris = 0;
            if (obj_ == null) {
                if (list.get(0).getType_B().equals("F") || list.get(0).getType_B().equals("FA")) {
                    if (list.get(0).getType_M().equals("E")) {
                        if (parametrage.getFact_Non_Destock_S().equals("Oui")) {
                            fact_non_destock_pas = true;
                        }
                    } else if (list.get(0).getType_M().equals("S")) {
                        if (parametrage.getFact_Non_Destock().equals("Oui")) {
                            fact_non_destock_pas = true;
                        }
                    }
                }

                date = list.get(0).getDate();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType_M().equals("E") || list.get(i).getType_M().equals("S")) {
                        if ((list.get(i).getType_B().equals("F") || list.get(i).getType_B().equals("FA"))) {
                            if (fact_non_destock_pas == false) {
                                if (list.get(i).getType_Mvt_Ref().equals("A") || list.get(i).getType_Mvt_Ref().equals("V") || list.get(i).getType_Mvt_Ref().equals("")) {
                                    somme_qt += list.get(i).getQuantite();
                                    sommeqt_pris += (list.get(i).getPrix() * list.get(i).getQuantite());
                                }
                            }
                        } else {
                            if (list.get(i).getType_Mvt_Ref().equals("A") || list.get(i).getType_Mvt_Ref().equals("V") || list.get(i).getType_Mvt_Ref().equals("")) {
                                somme_qt += list.get(i).getQuantite();
                                sommeqt_pris += (list.get(i).getPrix() * list.get(i).getQuantite());
                            }
                        }
                    }
                }
                CMPmaxdate = saveBonOptimiser.getCmpMaxDate(machine, db_name, list.get(0).getCode_mouv(), list.get(0).getType_M(), list.get(0).getType_B(), date, list.get(0).getCode_produit(), list.get(0).getLot(), num_entreee);
                if (list.get(0).getType_M().equals("E")) {
                    // weighted average of the previous stock at the previous CMP and the incoming quantities
                    stockmaxdate = getStock_Max_Globale(machine, db_name, list.get(0).getCode_produit(), date, list.get(0).getLot(), list.get(0).getCode_mouv(), list.get(0).getType_M(), list.get(0).getType_B(), "", false, num_entreee);
                    if ((stockmaxdate + somme_qt) != 0) {
                        cmp = ((CMPmaxdate * stockmaxdate) + sommeqt_pris) / (stockmaxdate + somme_qt);
                    } else if (somme_qt != 0) {
                        cmp = sommeqt_pris / somme_qt;
                    }
                } else {
                    cmp = CMPmaxdate;
                }
            } else {
                date = obj_.getDate();
                somme_qt = obj_.getQuantite();
                sommeqt_pris = (obj_.getPrix() * obj_.getQuantite());
                CMPmaxdate = saveBonOptimiser.getCmpMaxDate(machine, db_name, obj_.getCode_mouv(), obj_.getType_M(), obj_.getType_B(), date, obj_.getCode_produit(), obj_.getLot(), num_entreee);
                if (obj_.getType_M().equals("E")) {
                    stockmaxdate = getStock_Max_Globale(machine, db_name, obj_.getCode_produit(), date, obj_.getLot(), obj_.getCode_mouv(), obj_.getType_M(), obj_.getType_B(), "", false, num_entreee);
                    if ((stockmaxdate + somme_qt) != 0) {
                        cmp = ((CMPmaxdate * stockmaxdate) + sommeqt_pris) / (stockmaxdate + somme_qt);

                    } else if (somme_qt != 0) {
                        cmp = sommeqt_pris / somme_qt;
                    }
                } else {
                    cmp = CMPmaxdate;
                }
            }
            obj.setCmp(cmp);
            if (somme_qt != 0) {
                double p = 0;
                if (obj_ == null) {
                    if (list.size() == 1) {
                        p = list.get(0).getPrix();
                    }
                } else {
                    p = obj_.getPrix();
                }
                obj.setPrix((1 / somme_qt) * sommeqt_pris);
                if (Math.round(obj.getPrix() * 100) / 100.0 == Math.round(p * 100) / 100.0) {
                    obj.setPrix(p);
                }
            } else {
                obj.setPrix(sommeqt_pris);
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
	public synchronized int Supprimer(String machine, String BD,Entete_Mouvement obj,boolean bool,String mode,boolean sure_delete, boolean delete_ref, boolean garder_trace, String sup,boolean Calcul_cal,boolean type_cal,double aroun,Partie_parametrage para) throws RemoteException{
		Statement st=null;
		String sql="";
		try{
			double mont = 0;
			double tva = 0;
		    st=stub.getCnx2(machine).createStatement();
		    ResultSet rs = null;
		    boolean isHasRef = false;
		    // clear is_all_ref on the bons referenced by this one
		    PreparedStatement pstmUpdateEntete = stub.getCnx2(machine).prepareStatement("UPDATE "+ BD + ".entete_mvts SET is_all_ref = false WHERE code = ? AND type_mvt = ? AND type_bon = ? "); 
			PreparedStatement pstmUpdateDetail = stub.getCnx2(machine).prepareStatement("UPDATE "+ BD + ".detail_mvts SET is_all_ref = false WHERE entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? ");
			PreparedStatement pstm = stub.getCnx2(machine).prepareStatement("SELECT DISTINCT(ref), type_mvt_ref FROM " + BD + ".detail_mvts WHERE ref LIKE ? AND entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? ");
			pstm.setString(1, "%/%"); pstm.setString(2, obj.getCode()); pstm.setString(3, obj.getType_mvt()); pstm.setString(4, obj.getType_bon());
			System.out.println("\n\nService.CMP_Imp.Supprimer() = " + pstm.toString() + "\n\n");
			rs = pstm.executeQuery();
			while(rs.next()){ 
				pstmUpdateEntete.setString(1, rs.getString("ref").split("\\/")[0]);
				pstmUpdateEntete.setString(2, rs.getString("type_mvt_ref"));
				pstmUpdateEntete.setString(3, rs.getString("ref").split("\\/")[1]);
				System.out.println("\n\npstmUpdateEntete = " + pstmUpdateEntete.toString() + "\n\n");
				pstmUpdateEntete.addBatch();
				pstmUpdateDetail.setString(1, rs.getString("ref").split("\\/")[0]);
				pstmUpdateDetail.setString(2, rs.getString("type_mvt_ref"));
				pstmUpdateDetail.setString(3, rs.getString("ref").split("\\/")[1]);
				pstmUpdateDetail.addBatch();
			}
			pstmUpdateEntete.executeBatch(); pstmUpdateDetail.executeBatch();
			
			if(obj!=null){
				if(sure_delete==false){
					Retour_BL(machine, BD, obj);
					String typeMvt = obj.getType_mvt();
					if(obj.getType_bon().equals("F")){
						if((obj.getType_mvt().equals("E")&&para.getFact_Non_Destock_S().equalsIgnoreCase("Oui"))){
							typeMvt = "A";
						}else if((obj.getType_mvt().equals("S")&&para.getFact_Non_Destock().equalsIgnoreCase("Oui"))){
							typeMvt = "V";
						}
					}
					PreparedStatement pstmRef = stub.getCnx2(machine).prepareStatement("SELECT * FROM "+ BD + ".`detail_mvts` WHERE Ref = ? AND `Type_mvt` = ?  ");
					pstmRef.setString(1, obj.getCode()+"/"+obj.getType_bon());
					pstmRef.setString(2, typeMvt);
				    rs=pstmRef.executeQuery();
				    if(rs.next()){
					return 0;
				    }
				}
			    if(delete_ref==true){
			    st=stub.getCnx2(machine).createStatement();
			    if(!obj.getL().isEmpty()){
				    stub.executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`\n (`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, \n"
								+ " `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, \n "
								+ " `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um) \n "
								+ " select * from  \n "
								+ " (SELECT `Entete_mvts_Code` , `Produit_Code` , `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`,  `T_TVA`, \n  "
								+ " `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, \n "
								+ " `qte_sub`, `Mvt_Ref_Is_Bool` ,  "+outil.add_date_bd(""+obj.getL().get(0).getDate_Saisie())+" as date_saisie , \n  "
								+" ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um \n  "
						    		+ " FROM "+ BD + ". `detail_mvts` WHERE `Type_mvt` = ? AND `Ref` = ?  ) as tmp",
						    		obj.getL().get(0).getUser(), outil.getChaineWithoutCharSpecial(obj.getL().get(0).getMachine()),
						    		obj.getType_mvt(), obj.getCode()+"/"+obj.getType_bon()) ;	
			    }
				stub.executerRequete(machine, "DELETE FROM "+ BD + ".`detail_mvts` where\n"
							+ "`Type_mvt` = ? AND `Ref` = ? ", obj.getType_mvt(), obj.getCode()+"/"+obj.getType_bon()) ;
				if(obj.getType_bon().equals("F")){
					if(!obj.getL().isEmpty()){
						stub.executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`\n"
								+ " (`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, \n"
								+ "  `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, \n"
								+ " `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um)"
								+ " \n select * from \n  (SELECT tmp.c  as Entete_mvts_Code, tmp.`Produit_Code` as Produit_Code ,"
								+ " tmp.type_mvt as Type_mvt , tmp.t as type_bon, d.date  as date , Quantite as Quantite ,tmp.lot as lot, tmp.prix as prix , d.t_tva  as t_tva , d.`Ref`, d.`UG`,d. `RABAIS`, d.`ID_Produit`,d. `Facteur`, d.`Type_Mvt_ref`, d.`Fact_Is_Bool`, d.`libelle`, \n"
								+ " d.`qte_sub`,d.`Mvt_Ref_Is_Bool` ,   "+outil.add_date_bd(""+obj.getL().get(0).getDate_Saisie())+"  as date_saisie , \n  ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um \n"
								+ " FROM  "+ BD + ". detail_mvts as d \n"
								+ " INNER JOIN \n"
								+ " (SELECT DISTINCT(ref), client.SPLIT_STRING('/',Ref,1) as c, type_mvt, \n client.SPLIT_STRING('/',Ref,2) as t , Produit_Code, lot, prix \n"
								+ " FROM "+ BD + ". `detail_mvts` \n"
								+ " WHERE `Entete_mvts_Code` = ?   and `Type_mvt` =  ? AND type_bon = ? AND `Fact_Is_Bool` = '1') AS  tmp ON d.`Entete_mvts_Code`=tmp.c AND d.`Type_mvt`=? AND d.`Type_bon`=tmp.t AND d.`Produit_Code` = tmp.`Produit_Code` \n"
								+ "  AND d.lot = tmp.lot AND d.prix = tmp.prix\n"
								+ "  ORDER BY d.date ) as tmp2",
								obj.getL().get(0).getUser(), outil.getChaineWithoutCharSpecial(obj.getL().get(0).getMachine()),
								obj.getCode(), obj.getType_mvt(), obj.getType_bon(), obj.getType_mvt()) ;
					
					}
					stub.executerRequete(machine, "DELETE FROM "+ BD + ".detail_mvts using "+ BD + ". detail_mvts \n"
							+"INNER JOIN (SELECT \n" + 
							"tmp.c, tmp.type_mvt, tmp.t, tmp.`Produit_Code`, tmp.lot, tmp.prix\n" + 
							"FROM "+ BD + ".detail_mvts as d \n" + 
							"INNER JOIN \n" + 
							"(SELECT DISTINCT(ref), client.SPLIT_STRING('/',Ref,1) as c, type_mvt, client.SPLIT_STRING('/',Ref,2) as t , Produit_Code, lot, prix \n" + 
							"FROM "+ BD + ".`detail_mvts` WHERE `Entete_mvts_Code` = ? and `Type_mvt` = ? AND type_bon = ? AND `Fact_Is_Bool` = '1') AS tmp\n" + 
							"ON d.`Entete_mvts_Code`=tmp.c AND d.`Type_mvt`=? AND d.`Type_bon`=tmp.t AND d.`Produit_Code` = tmp.`Produit_Code` AND d.lot = tmp.lot AND d.prix = tmp.prix\n" + 
							"ORDER BY d.date ) as tmp2\n" + 
							"   ON detail_mvts.`Entete_mvts_Code`=tmp2.c AND detail_mvts.`Type_mvt`=tmp2.type_mvt AND detail_mvts.type_bon = tmp2.t AND detail_mvts.`Produit_Code` = tmp2.`Produit_Code` AND detail_mvts.lot = tmp2.lot AND detail_mvts.prix = tmp2.prix ",
							obj.getCode(), obj.getType_mvt(), obj.getType_bon(), obj.getType_mvt()) ;
					
				 }
			    }
			}
		    if(sup.equals("sup")){
		    	if(obj.getType_bon().equals("BRS")&&obj.getType_mvt().equals("V")){
					stub.executerRequete(machine, "DELETE FROM "+ BD + ".`reservation` WHERE `Code`=? AND type_bon = ? ", obj.getCode(), obj.getType_bon());
				}
				if(obj.getType_mvt().equals("E") && obj.getType_bon().equals("FAI") && obj.getRef() != null) {
					this.delete_fact_Bon_commande(machine, BD, obj.getRef().getNum_ref());
				}
			}
			
			st=stub.getCnx2(machine).createStatement();
			if(bool==true){
	    		stub.executerRequete(machine, "DELETE FROM "+ BD + ".`reglement_bon` WHERE `Entete_mvts_Code` = ? and `Type_Mvts` = ? and type_bon = ? ", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
				if(!obj.getL().isEmpty()){
					stub.executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`(`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`, `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um) "
				+"select * from  (SELECT `Entete_mvts_Code` , `Produit_Code` , `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`,  `T_TVA`,   "
				+"`Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, `qte_sub`, `Mvt_Ref_Is_Bool` ,"+outil.add_date_bd(""+obj.getL().get(0).getDate_Saisie())+"  ,  ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um "
		        +" FROM "+ BD + ".`detail_mvts` WHERE `Entete_mvts_Code`= ? AND `Type_mvt` = ? AND `Type_bon` = ? ) as tmp",
		        obj.getL().get(0).getUser(), outil.getChaineWithoutCharSpecial(obj.getL().get(0).getMachine()),
		        obj.getCode(), obj.getType_mvt(), obj.getType_bon()) ;
				}
	    		
	    		sql="delete from "+ BD + ".entete_mvts , "+ BD + ".detail_mvts   using "+ BD + ".entete_mvts left outer JOIN "+ BD + ".detail_mvts  ON entete_mvts.`Code`= detail_mvts.Entete_mvts_Code  and entete_mvts.`Type_mvt`=detail_mvts.Type_mvt  and entete_mvts.`Type_bon`=detail_mvts.Type_bon where (entete_mvts.`Code`=?  and entete_mvts.`Type_mvt`=? and entete_mvts.`Type_bon`=?)";
	    	
	    	}
	    	else{
	    		if (garder_trace==true){
		    	stub.executerRequete(machine, "UPDATE "+ BD + ".`entete_mvts` SET ttc = '0', ttc_fix = '0', tva='0', tva_fix = '0', total='0', total_fix='0' where `Code` = ? and `Type_mvt` = ? AND type_bon = ? ", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
		    	}
		    	if(!obj.getL().isEmpty()){
					stub.executerRequete(machine, "INSERT INTO "+ BD + ".`historique_detail`(`Entete_mvts_code`, `produit_code`, `type_mvt`, `type_bon`, `Date`, `Quantite`, `lot`, `prix`, `t_tva`,  `ref`, `ug`, `rabais`, `id_produit`, `facteur`, `typ_mvt_ref`, `fact_is_bool`, `libelle`, `qte_sub`, `mvt_ref_is_bool`, `date_saisie`, `user`, `machine`, `MAJ`, prix_ttc, codeEnteteProduction, prix_par_colis, um) "
					+"select * from  (SELECT `Entete_mvts_Code` , `Produit_Code` , `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`,  `T_TVA`,   "
					+"`Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, `qte_sub`, `Mvt_Ref_Is_Bool` ,"+outil.add_date_bd(""+obj.getL().get(0).getDate_Saisie())+"  ,  ? as user, ? as machine,'S', prix_ttc, codeEnteteProduction, prix_par_colis, um "
			        +" FROM "+ BD + ".`detail_mvts` WHERE `Entete_mvts_Code`= ? AND `Type_mvt` = ? AND `Type_bon` = ? ) as tmp",
			        obj.getL().get(0).getUser(), outil.getChaineWithoutCharSpecial(obj.getL().get(0).getMachine()),
			        obj.getCode(), obj.getType_mvt(), obj.getType_bon()) ;
		    	}
		    	sql="DELETE FROM  "+BD+".detail_mvts "
		    			+" where (`Entete_mvts_Code`=?  and `Type_mvt`=? and `Type_bon`=?)";
		    }
			obj.setMAJ("S");
            this.insertEnteteBonHistorique(stub.getCnx2(machine), BD, machine, obj);
	        stub.executerRequete(machine, "Delete from  "+ BD + ".detail_Qte where code =? and  `Type_mvt`=? and  `Type_bon`=?", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
			int res=0;
			st=stub.getCnx2(machine).createStatement();
			res=stub.executerRequete(machine, sql, obj.getCode(), obj.getType_mvt(), obj.getType_bon());
			if(!obj.getType_mvt().equals("A") && !obj.getType_mvt().equals("V")){
			res=stub.executerRequete(machine, "DELETE FROM "+BD+".`trensfert` WHERE `Id_Trensfert`=? and `Type_mouv`=? and `Type_bon`=? ", obj.getCode(), obj.getType_mvt(), obj.getType_bon());
			
			if(res>=1){
				String supp="supp";
				if(mode.equals("Chronologique")){
					for(int i=0;i<obj.getL().size();i++){
						 Recalcul_CMP_Chrno(machine,BD,obj.getL().get(i), para);
					}
				}
			}
			}
			if(obj.getType_mvt().equals("E") && obj.getType_bon().equals("BPR")){
				stub.executerRequete(machine, "UPDATE "+BD+".`detail_mvts` SET `codeEnteteProduction` = '' WHERE `codeEnteteProduction` = ? AND type_mvt = 'S' ", obj.getCode());
			}
			if(obj.getType_mvt().equals("V") && obj.getType_bon().equals("FP") ){
				stub.executerRequete(machine, "DELETE FROM "+ BD + ".`reservation` where\n"
						+ "`Type_bon` = ? AND `Code` = ? ", obj.getType_bon(), obj.getCode()) ;
			}
			return 1;
		}
		catch (Exception e)
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return -1;
		}
		finally
		{
			if (st != null)
			{
				try
				{
					st.close();
				}catch (Exception ex)
				{
					outil.Rapport_Erreur(ex);
		            ex.printStackTrace();
				}
			}
		}
		
	}
	@Override
	public synchronized boolean delete_fact_Bon_commande(String machine,String BD,String Bon_commande) throws RemoteException{
		Statement st=null;
		try
		{
		    PreparedStatement ps=stub.getCnx2(machine).prepareStatement("UPDATE "+BD+". `etat_importation` SET `date_livre`='1200-01-01',`code_facture_Importation`='' WHERE code =?  ");
		    st=ps;
		    ps.setString(1, Bon_commande);
	    	ps.executeUpdate();
			return true;
		}
		catch (Exception e)
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (st != null)
			{
				try
				{
					st.close();
				}catch (Exception ex)
				{
					outil.Rapport_Erreur(ex);
		            ex.printStackTrace();
				}
			}
		}
	}
	public List<Transfert> Tester_Stock_Ref(String machine,String db_name,String code,String type_mvt,String type_bon) throws RemoteException{
		List<Transfert> list = new ArrayList<Transfert>();
		Statement st = null;
		try
		{
			PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT *  "
					+ "FROM "+db_name+".`detail_mvts` as a "
				     + "RIGHT outer join "+db_name+".trensfert as b on a.Entete_mvts_Code=b.Id_Trensfert and a.type_mvt=b.Type_mouv and a.type_bon=b.type_bon "
						+ "WHERE a.`Type_mvt` = ? and a.ref = ? and (a.Type_Mvt_ref != 'A' and a.Type_Mvt_ref != 'V' and a.Type_Mvt_ref != 'XX')");
			st = ps;
			ps.setString(1, type_mvt);
			ps.setString(2, code+"/"+type_bon);
		   ResultSet	rs = ps.executeQuery(); 
		    while(rs.next()){
		    	Transfert obj = new Transfert();
		    	obj.setId(rs.getString("Id_Trensfert"));
		    	obj.setTypeB(rs.getString("b.type_bon"));
		    	obj.setTypeM(rs.getString("Type_mouv"));
		    	obj.setMagasin_Dest(rs.getString("Magasin_dest"));
		    	obj.setMagsin_s(rs.getString("Magasin_Source"));
		    	obj.setCode_pro(rs.getString("b.Produit_Code"));
		    	obj.setLot(rs.getString("b.lot"));
		    	obj.setDate(rs.getString("b.date"));
		    	obj.setQte(rs.getDouble("a.Quantite"));
		    	list.add(obj);
		    }
		}
		catch (Exception e)
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		}
		finally
		{
			if (st != null)
			{
				try
				{
					st.close();
				}catch (Exception ex)
				{
					outil.Rapport_Erreur(ex);
		            ex.printStackTrace();
				}
			}
		}
		return list;
	}

    // archives the transfer in the history table, then deletes it
    @Override
    public synchronized int Supprimer_transfert(String machine, String BD, String Code, Transfert Obj) throws RemoteException {
        int result = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            BD = quoteIdentifier(BD);
            if (Obj != null) {
                String sql = "INSERT INTO " + BD + ".`historique_transfert`(`Id_Transfert`, `type_mvt`, `type_bon`, `produit_code`, `lot`, `Magasin_Src`, `Magasin_Des`, `Qte`, `CMP`, `Date`, `Qte_Src`, `Qte_Des`, `Ref`, `Date_Saisie`, `User`, `Mahcine`, `MAJ`) \n"
                        + "SELECT `Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`, `Magasin_Source`, `Magasin_dest`, `Quantite`, `CMP`, `Date`, `Quantite_Source`, `Quantite_Dest`, `Ref` ,\n"
                        + outil.add_date_bd("" + Obj.getDate_Saisie()) + ", ?,\n ?, ?\n"
                        + "FROM " + BD + ".`trensfert` WHERE `Id_Trensfert` = ? AND `Type_mouv` = 'T' ";
                stub.executerRequete(machine, sql, "" + Obj.getUser(), "" + Obj.getMachine(), "" + Obj.getMAJ(), Code);
            }

            stub.executerRequete(machine, "DELETE FROM " + BD + ".`trensfert` WHERE `Id_Trensfert`= ?  and `Type_mouv`='T'", Code);
            result = 1;

        } catch (Exception e) {
            result = -1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return result;

    }

    // les anciens entrées quantité
    @Override
    public synchronized Detail_mouvement getQtepre(String machine, String NB, String codeE, String type_m, String type_b, String code_pro, String lot) throws RemoteException {
        double qte = 0;
        String lotCasFifo = "";
        String req = "";
        Statement st = null;
        Detail_mouvement obj = new Detail_mouvement();
        try {

            st = stub.getCnx2(machine).createStatement();
            if (Format.getString(lot).equals("")) {
                req = "SELECT lot , sum(`Quantite`) as Quantite FROM " + NB + ".`detail_mvts` WHERE `Entete_mvts_Code`='" + codeE + "' and `Type_mvt`='" + type_m + "' and `Type_bon`='" + type_b + "' and if(Facteur=0   or   Facteur =1    or Facteur is null  ,  `Produit_Code`='" + code_pro + "',`ID_Produit` ='" + code_pro + "')";
            } else {
                req = "SELECT lot , sum(`Quantite`) as   Quantite   FROM   " + NB + ".`detail_mvts` WHERE `Entete_mvts_Code`='" + codeE + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "' and if(Facteur=0 or   Facteur =1   or Facteur is null   ,  `Produit_Code`='" + code_pro + "',`ID_Produit` ='" + code_pro + "')and `Lot`='" + lot + "'";
            }
            System.out.println("\n\n"+req+"\n\n");
            ResultSet res = st.executeQuery(req);

            if (res.next()) {
                qte = res.getDouble("Quantite");
                lotCasFifo = res.getString("lot");
            }
            obj.setQuantite(qte);
            obj.setLot(lotCasFifo);
        } catch (Exception e) {
            
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

    public synchronized double getCMP_MaxNum_produit_recalcul(String machine, String Code_Produit, String lot, String date, String NB, String code_entet, String type_m, String type_b) throws RemoteException {  // calcule de cmp applique sur le dernier entree 
        String req = "";
        double cmp = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String Sql_Diff_S = "";

            if (type_m.equals("S") || type_m.equals("V")) {
                Sql_Diff_S = "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` \n"
                        + "                        where `Produit_Code`='" + Code_Produit + "' AND lot = '" + lot + "' and `Type_mvt`='E' \n"
                        + "                        and  `Date`<= " + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' \n"
                        + "                        and `Type_mvt`='" + type_m + "' and `Type_bon`='" + type_b + "')  )  ";

            } else {
                Sql_Diff_S = "and `Num_Entree` < (select DISTINCT(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' AND lot = '" + lot + "' and  `Date` = " + Format.format(date) + " and (`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "')  ) ";
            }

            if (Format.getString(lot).equals("")) {
                req = "SELECT `Cmp` FROM " + NB + ".`detail_mvts` WHERE `Produit_Code`='" + Code_Produit + "'  and "
                        + "`Date`=(select Max(`Date`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and  `Date`<=" + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "') "
                        + "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and `Type_mvt`='E' and  `Date`<=" + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "')))    "
                        + Sql_Diff_S + "  ";
                if (type_m.equals("E")) {
                    req = req + "and num_entree != '0' ";
                }
            } else {

                req = "SELECT `Cmp` FROM " + NB + ".`detail_mvts` WHERE `Produit_Code`='" + Code_Produit + "' and  `lot`='" + lot + "' and `Date`=(select Max(`Date`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and  `lot`='" + lot + "' and  `Date`<=" + Format.format(date) + "and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "')  "
                        + "and `Num_Entree`= (select Max(`Num_Entree`) from " + NB + ".`detail_mvts` where `Produit_Code`='" + Code_Produit + "' and  `lot`='" + lot + "' and `Type_mvt`='E' and  `Date`<=" + Format.format(date) + " and !(`Entete_mvts_Code`='" + code_entet + "' and `Type_mvt`='" + type_m + "'and `Type_bon`='" + type_b + "'))) " + Sql_Diff_S + " ";
                if (type_m.equals("E")) {
                    req = req + "and num_entree != '0' ";
                }
            }
            req = req + "order by num_entree DESC ";

            ResultSet rs = st.executeQuery(req);

            if (rs.next()) {
                cmp = rs.getDouble("Cmp");
            } else {

                String sql = "";

                if (Format.getString(lot).equals("")) {
                    sql = "SELECT Sum(Prix*Qte)/Sum(Qte)  as Prix  FROM " + NB + ".`inventaire_debut` WHERE `Produit_Code`='" + Code_Produit + "'  ";
                } else {
                    sql = "SELECT Prix FROM " + NB + ".`inventaire_debut` WHERE `Produit_Code`='" + Code_Produit + "'  and  `Lot`='" + lot + "' ";
                }

                ResultSet set = st.executeQuery(sql);

                if (set.next()) {
                    cmp = set.getDouble("Prix");
                }
            }
       
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } 
        finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }

        return cmp;

    }

    @Override
    public synchronized double getCMP_MaxNum_Produit_Before_Insert_Inventaire_Fin(
            String machine,
            String db_name,
            String produit_code,
            String lot,
            String date) throws RemoteException {

        double cmp = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String req = "SELECT tmp.`Entete_mvts_Code` AS code, tmp.type_mvt AS type_mvt, tmp.type_bon AS type_bon, tmp.cmp AS cmp, tmp.date AS date , d.num_entree FROM (SELECT `Entete_mvts_Code`, type_mvt, type_bon, cmp, date FROM " + db_name + ".`detail_mvts` WHERE produit_code = '" + produit_code + "' "
                    + "and lot = '" + lot + "' AND date = (SELECT Max(`Date`) FROM " + db_name + ".`detail_mvts` WHERE `Produit_Code`='" + produit_code + "' AND lot = '" + lot + "' "
                    + "AND date <= " + Format.format(date) + " )) AS tmp INNER JOIN (SELECT Max(`Num_Entree`) as num_entree, date, Entete_mvts_Code, type_mvt, type_bon FROM " + db_name + ".detail_mvts "
                    + "WHERE `Produit_Code`= '" + produit_code + "' AND lot = '" + lot + "' GROUP BY Entete_mvts_Code, type_mvt, type_bon ) AS d \n"
                    + "ON tmp.Entete_mvts_Code = d.`Entete_mvts_Code` AND tmp.type_mvt = d.type_mvt AND tmp.type_bon = d.type_bon AND tmp.date = d.date ";

            ResultSet rs = st.executeQuery(req);
            if (rs.next()) {
                cmp = rs.getDouble("cmp");
            } else {

                String sql = "";

                if (Format.getString(lot).equals("")) {
                    sql = "SELECT Sum(Prix*Qte)/Sum(Qte) AS Prix  FROM " + db_name + ".`inventaire_debut` WHERE `Produit_Code`='" + produit_code + "'  ";
                } else {
                    sql = "SELECT Prix FROM " + db_name + ".`inventaire_debut` WHERE `Produit_Code`='" + produit_code + "'  and  `Lot`='" + lot + "' ";
                }

                ResultSet set = st.executeQuery(sql);

                if (set.next()) {
                    cmp = set.getDouble("Prix");
                }
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

        return cmp;

    }

    @Override
    public synchronized List<Detail_mouvement> getList_produit(String machine, String Code_Produit, String date, String NB, String CodeM, String type_m, String type_b) throws RemoteException {
        List<Detail_mouvement> res = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String sql = "SELECT * FROM " + NB + ".`detail_mvts` WHERE  date >=" + date + " AND `Produit_Code` = '" + Code_Produit + "'"
                    + "and !(`Entete_mvts_Code`='" + CodeM + "' and `Type_mvt`='" + type_m + "' and `Type_bon`='" + type_b + "') ";
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                res.add(new Detail_mouvement(rs.getString("Entete_mvts_Code"), rs.getString("Produit_Code"), rs.getString("Type_mvt"), rs.getString("Type_bon"), rs.getString("Date"), rs.getDouble("Quantite"), rs.getString("Lot"), rs.getDouble("Prix"), rs.getDouble("Valeur"), rs.getDouble("T_TVA"), rs.getDouble("TVA"), rs.getDouble("Cmp"), rs.getDouble("Stock"), rs.getInt("Num_Entree"), rs.getString("Ref"), rs.getDouble("UG"), rs.getDouble("RABAIS")));

            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

        return res;

    }

    @Override
    public synchronized int Insert_transfert(String machine, Transfert tran, String NB) throws RemoteException {
        String req1, req2;
        int res = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            req1 = "INSERT INTO " + NB + ".`trensfert`(`Id_Trensfert`, `Type_mouv`, `Type_bon`, `Produit_Code`, `lot`, `Magasin_Source`, `Magasin_dest`, `Quantite`, `CMP`, `Date`, `Quantite_Source`, `Quantite_Dest`, num_entree) VALUES "
                    + "('" + tran.getId() + "' ,'" + tran.getTypeM() + "','" + tran.getTypeB() + "' ,'" + tran.getCode_pro() + "', "
                    + "'" + tran.getLot() + "' ,'" + tran.getMagsin_s() + "' ,'" + tran.getMagasin_Dest() + "' ,'" + tran.getQte() + "' , '" + tran.getCMP() + "' , "
                    + "" + Format.format(tran.getDate()) + " ,'" + tran.getQte_s() + "' ,'" + tran.getQte_dest() + "', '0')";
            res = st.executeUpdate(req1);

            // Partie 2 Historiques de transfert
            req2 = ("INSERT INTO   " + NB + ".`historique_transfert`(`Id_Transfert`, `type_mvt`, `type_bon`, `produit_code`, `lot`, `Magasin_Src`, `Magasin_Des`,"
                    + " `Qte`, `CMP`, `Date`, `Qte_Src`, `Qte_Des`, `Ref`, `Date_Saisie`, `User`, `Mahcine`, `MAJ`)"
                    + " VALUES ('" + tran.getId() + "' ,'" + tran.getTypeM() + "','" + tran.getTypeB() + "', '" + tran.getCode_pro() + "', "
                    + "'" + tran.getLot() + "' , '" + tran.getMagsin_s() + "' ,'" + tran.getMagasin_Dest() + "' , '" + tran.getQte() + "' , '" + tran.getCMP() + "' , "
                    + Format.format(tran.getDate()) + " ,'" + tran.getQte_s() + "' , '" + tran.getQte_dest() + "', '', " + Format.add_date_bd("" + tran.getDate_Saisie())
                    + ",'" + tran.getUser() + "',\n'" + tran.getMachine() + "','" + tran.getMAJ() + "'  ) ");

            st.executeUpdate(req2);
        } catch (Exception e) {
            res = -1;
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return res;
    }

    @Override
    public synchronized List<Transfert> list_Produit_transfert(String machine, String NB, Transfert obj) throws RemoteException {
        List<Transfert> lis = new ArrayList<>();
        PreparedStatement st = null;
        ResultSet res;
        String sql = "";

        try {
            String lot = outil.getString(obj.getLot());

            boolean avecDate = !outil.getString(obj.getDate()).equals("");
            if (avecDate) {
                sql = "and Date >= ?";
            }

            // The date filter is optional. The counter i shifts every later placeholder when the
            // date is bound. The given store is matched as either source or destination. The
            // movement given by id, type and bon is excluded.
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + nomBase(NB) + ".`trensfert` WHERE  `Produit_Code`=? and `lot`=? "
                    + sql + " and (`Magasin_Source` = ? " + "or `Magasin_dest` = ?)"
                    + "and !(`Id_Trensfert`= ?  and `Type_mouv`=?  and  `Type_bon`=?)"
                    + "order by date");
            int i = 1;
            st.setString(i++, obj.getCode_pro());
            st.setString(i++, lot);
            if (avecDate) {
                st.setString(i++, valeurDate(outil.format(obj.getDate())));
            }
            st.setString(i++, obj.getMagasin_Dest());
            st.setString(i++, obj.getMagasin_Dest());
            st.setString(i++, obj.getId());
            st.setString(i++, obj.getTypeM());
            st.setString(i++, obj.getTypeB());
            res = st.executeQuery();
            Transfert transfert;
            while (res.next()) {
                transfert = new Transfert(res.getString("Id_Trensfert"),
                        res.getString("Produit_Code"), res.getString("Magasin_Source"),
                        res.getString("Magasin_dest"), res.getDouble("Quantite"),
                        res.getDouble("CMP"), res.getString("Date"));
                transfert.setTypeM(res.getString("Type_mouv"));
                transfert.setTypeB(res.getString("Type_bon"));
                transfert.setQte_dest(res.getDouble("Quantite_Dest"));
                transfert.setQte_s(res.getDouble("Quantite_Source"));
                lis.add(transfert);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            // Closing the statement also closes its result set.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return lis;
    }

    @Override
    public synchronized boolean Existe_Transfert(String machine, String Code, String NB) throws RemoteException {
        boolean Existe = false;
        PreparedStatement st = null;
        ResultSet res;
        String sql = "";
        try {
            sql = "SELECT * FROM " + nomBase(NB) + ".`trensfert` WHERE `Id_Trensfert`= ?  and  `Type_mouv`='T' ";
            st = stub.getCnx2(machine).prepareStatement(sql);
            st.setString(1, Code);

            res = st.executeQuery();

            // Any row of type T with this id counts. An error leaves the result false.
            if (res.next()) {
                Existe = true;
            }
        } catch (Exception e) {

            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return Existe;
    }

    @Override
    public synchronized List<Transfert> getTransfert(String machine, String Code, String NB, String path) throws RemoteException {
        List<Transfert> lis = new ArrayList<>();
        Transfert transfert = null;
        PreparedStatement st = null;
        ResultSet res;
        String sql = "";

        try {

            // The left joins keep transfer rows that have no product, lot or packaging. A product
            // with several packaging rows yields the transfer once per row.
            sql = "SELECT `Id_Trensfert`, `Type_mouv`, `Type_bon`, t.`Produit_Code`, t.`lot`, "
                    + " `Magasin_Source`, `Magasin_dest`, `Quantite`, t.`CMP`, `Date`,"
                    + " `Quantite_Source`, `Quantite_Dest`,p.`Libelle` , Date_Per , Facture, facteur\n"
                    + "FROM " + nomBase(NB) + ".`trensfert` as t\n"
                    + "left outer JOIN " + nomBase(NB) + ".`produit` as p on t.`Produit_Code`=`Code` \n"
                    + "left outer join " + nomBase(NB) + ".lots as l on l.`Produit_Code` = t.Produit_Code and l.`Lot`=t.lot\n"
                    + "left outer join " + nomBase(NB) + ".`produit_conditionnement` as pc on pc.`Produit_Code`=t.Produit_Code\n"
                    + "left outer join " + nomBase(NB) + ".`conditionnement` as c on c.`Code`=pc.`Connditionnement_Code`\n"
                    + "WHERE   `Id_Trensfert`= ?  and  `Type_mouv`='T' ";

            st = stub.getCnx2(machine).prepareStatement(sql);
            st.setString(1, Code);

            res = st.executeQuery();

            // Settings are read once, before the loop, and supply the decimal counts.
            Objet_Parametrage objet_Parametrage = para_Coms_Imp.Read_File_Para(path);

            while (res.next()) {
                transfert = new Transfert(res.getString("Id_Trensfert"),
                        res.getString("Produit_Code"), res.getString("Magasin_Source"),
                        res.getString("Magasin_dest"), res.getDouble("Quantite"),
                        res.getDouble("CMP"), outil.format_bd(res.getString("Date")));
                transfert.setTypeM(res.getString("Type_mouv"));
                transfert.setTypeB(res.getString("Type_bon"));
                transfert.setQte_dest(res.getDouble("Quantite_Dest"));
                transfert.setQte_s(res.getDouble("Quantite_Source"));
                transfert.setLibelle(Format.getChaineWithCharSpecial(res.getString("Libelle")));
                transfert.setLot(res.getString("t.lot"));

                // Ref holds the lot's expiry date, or "" when it is null.
                if (res.getDate("Date_Per") != null) {
                    transfert.setRef(outil.format_bd("" + res.getDate("Date_Per")));
                } else {
                    transfert.setRef("");
                }

                int uc = 1;
                int fac = 1;
                // Empty or zero Facteur stays 1, so the quantity is never divided by zero.
                if (!outil.getString(res.getString("Facteur")).equals("") && res.getInt("Facteur") != 0) {
                    fac = res.getInt("Facteur");
                }

                if (!outil.getString(res.getString("Facture")).equals("")) {
                    uc = res.getInt("Facture");
                }

                transfert.setMAJ(String.valueOf(uc));
                // Machine is computed from the undivided quantity before Qte is scaled. Quantite
                // 25 with Facture 12 gives "2", and with Facteur 5 Qte becomes 5.0.
                transfert.setMachine(String.valueOf(((int) transfert.getQte() / uc)));

                transfert.setQte(transfert.getQte() / fac);

                transfert.setQteFormatDecimal(outil.formatNombreSelonPara(transfert.getQte(), objet_Parametrage.getParametrage().getNbreDecimalAchat()));

                transfert.setPrixFormatDecimal(outil.formatNombreSelonPara(transfert.getCMP(), objet_Parametrage.getParametrage().getNbr_decimal_prix_fact()));

                // Value uses the scaled quantity, so 5.0 at CMP 4 gives 20.
                double valeur = transfert.getQte() * transfert.getCMP();

                transfert.setValeurFormatDecimal(outil.formatNombreSelonPara(valeur, objet_Parametrage.getParametrage().getNbr_decimal_prix_fact()));

                lis.add(transfert);
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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

        return lis;
    }

    @Override
    public synchronized boolean isDisponibleTransfert(String machine, String id, String CodeMagasin, String code,
            String lot, String date, double Qte, String db_name) throws RemoteException {
        boolean isDisponible = false;
        double stock = 0;

        try {
            /*stock du magasin source du transfert, stock du debut compris, sans le transfert lui-meme*/
            stock = getStock_Max_Magasin(machine, db_name, code, CodeMagasin, date, lot, id, "T", "", "", 2);

            // Equality counts as available.
            if (stock - Qte >= 0) {
                isDisponible = true;
            }

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return isDisponible;
    }

    @Override
    public synchronized boolean isNegative_Stock(Objet_Parametrage para, String machine, String db_name, String code, double qte, String code_mag, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        boolean bol = false;

        ResultSet rs;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);

            // An entry is negated so that subtracting qte below adds it to stock. An E of 14
            // against 13 gives 27, which is not negative.
            if (type_m.equals("E")) {
                qte = -qte;
            }

            lot = outil.getString(lot);

            int nbreDecimal = 2;
            // Rounding follows the sale decimals for S and V, and the purchase decimals otherwise.
            // The default of 2 is always overwritten.
            if (type_m.equals("S") || type_m.equals("V")) {
                nbreDecimal = para.getParametrage().getNbreDecimalVente();
            } else {
                nbreDecimal = para.getParametrage().getNbreDecimalAchat();
            }

            // The sum has five parts: direct entries minus exits (empty source, this store as
            // destination), incoming transfers, outgoing transfers as negatives, opening
            // inventory, and reservations as negatives. Reservations are matched on product and
            // lot only, not on store. The first three parts skip the movement being checked. For
            // example, entries 10, exits 2, in 5, out 3, opening 4 and reserved 1 give 13. An S of
            // 14 leaves -1, so the result is true.
            st = cnx.prepareStatement("SELECT ROUND(SUM(tmp.qte), " + nbreDecimal + ") - '" + qte + "' AS qte FROM\n"
                    + "(SELECT \n"
                    + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"
                    + "FROM " + nomBase(db_name) + ".`trensfert` \n"
                    + "WHERE Magasin_source = '' AND Magasin_dest = ? \n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n\n"
                    + "UNION All\n\n"
                    + "\n"
                    + "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM " + nomBase(db_name) + ".`trensfert` \n"
                    + "WHERE Magasin_source !='' AND Magasin_dest = ?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n\n"
                    + "union all \n\n"
                    + "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM " + nomBase(db_name) + ".`trensfert` \n"
                    + "WHERE Magasin_source =?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) GROUP BY produit_code, lot\n\n"
                    + "\nUNION ALL\n\n"
                    /*recuperation des quantite du debut*/
                    + "SELECT ifnull(Sum(qte),0) as qte \n"
                    + "FROM " + nomBase(db_name) + ".`inventaire_debut` \n"
                    + "WHERE Magasin_Code=? \n"
                    + "and `Produit_Code`=? "
                    + "AND lot = ? "
                    + "\n\nUNION ALL\n\n"
                    /*Recuperation du reserver*/
                    + "SELECT -ifnull(sum(`qte`),0) as qte \n"
                    + "FROM " + nomBase(db_name) + ".`reservation` \n"
                    + "WHERE `code_produit`=? "
                    + "AND lot = ? \n\n"
                    + ") AS tmp");
            // The 23 values must follow placeholder order: three blocks of store, product, lot,
            // id, type and bon, then opening (store, product, lot), then reservation (product,
            // lot).
            st.setString(1, code_mag);
            st.setString(2, code);
            st.setString(3, lot);
            st.setString(4, id);
            st.setString(5, type_m);
            st.setString(6, type_b);
            st.setString(7, code_mag);
            st.setString(8, code);
            st.setString(9, lot);
            st.setString(10, id);
            st.setString(11, type_m);
            st.setString(12, type_b);
            st.setString(13, code_mag);
            st.setString(14, code);
            st.setString(15, lot);
            st.setString(16, id);
            st.setString(17, type_m);
            st.setString(18, type_b);
            st.setString(19, code_mag);
            st.setString(20, code);
            st.setString(21, lot);
            st.setString(22, code);
            st.setString(23, lot);

            rs = st.executeQuery();

            if (rs.next()) {
                if (rs.getDouble("qte") < 0) {
                    bol = true;
                }
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return bol;
    }

    private static String nomBase(String nom) {
        // Quotes the schema name as an identifier and doubles any backtick so the name cannot end
        // the quoting. A null name becomes `null`.
        return "`" + String.valueOf(nom).replace("`", "``") + "`";
    }

    /**
     * Null becomes "". Surrounding spaces and one enclosing pair of single quotes are removed, so
     * " 'abc' " gives "abc". A lone "'" is kept.
     */
    private static String valeurDate(String valeur) {
        String v = valeur == null ? "" : valeur.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1);
        }
        return v;
    }

    public synchronized boolean isNegative_Stock_before(String machine, String db_name, String code, double qte, String code_mag, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        boolean bol = false;
        double some_e = 0, somme_s = 0, some_TS = 0, Some_TD = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            String sql = "";
            if (outil.getString(lot).equals("")) {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) as some_e , "
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0) as some_s ,"
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T'   ,`Quantite`,0)),0) as some_TS ,"
                        + " ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some_TD"
                        + " FROM " + db_name + ".`trensfert` WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "'  "
                        + "and `Date` <= " + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')  "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";

            } else {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) as some_e ,"
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0) as some_s ,"
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T'  ,`Quantite`,0)),0) as some_TS ,"
                        + " ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some_TD"
                        + " FROM " + db_name + ".`trensfert` WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "' and lot='" + lot + "'  "
                        + "and `Date` <=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            ResultSet rs = st.executeQuery(sql);
            if (rs.next()) {
                some_e = rs.getDouble("some_e");
                somme_s = rs.getDouble("some_s");
                some_TS = rs.getDouble("some_TS");
                Some_TD = rs.getDouble("some_TD");
                if (outil.getString(lot).equals("")) {
                    rs = st.executeQuery("SELECT ifnull(Sum(qte),0) as qte FROM " + db_name + ".`inventaire_debut` WHERE Magasin_Code='" + code_mag + "' and `Produit_Code`='" + code + "'  ");
                } else {
                    rs = st.executeQuery("SELECT ifnull(Sum(qte),0) as qte FROM " + db_name + ".`inventaire_debut` WHERE Magasin_Code='" + code_mag + "' and `Produit_Code`='" + code + "'  and  `Lot`='" + lot + "' ");
                }
                if (rs.next()) {
                    some_e += rs.getDouble("qte");
                }
            }
            double s = 0;
            if (outil.getString(lot).equals("")) {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) - "
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0)  - "
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T' ,`Quantite`,0)),0) + "
                        + "ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some"
                        + "     FROM " + db_name + ".`trensfert`"
                        + "   WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "' "
                        + "   and `Date` >" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')  "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            } else {
                sql = "select ifnull(sum(if (`Type_mouv`='E' ,`Quantite`,0)),0) - "
                        + "ifnull(sum(if(`Type_mouv`='S' ,`Quantite`,0)),0) - "
                        + "ifnull(sum(if (`Magasin_Source`='" + code_mag + "'  and  `Type_mouv`='T'  ,`Quantite`,0)),0) + "
                        + "ifnull(sum(if (`Magasin_dest`='" + code_mag + "' "
                        + " and `Type_mouv`='T' ,`Quantite`,0)),0) as some "
                        + "      FROM " + db_name + ".`trensfert` WHERE (`Magasin_dest`='" + code_mag + "' or `Magasin_Source`='" + code_mag + "') and `Produit_Code`='" + code + "' and lot='" + lot + "' "
                        + "   and `Date` >" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and  (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            rs = st.executeQuery(sql);
            if (rs.next()) {
                s = rs.getDouble("some");
            }
            ResultSet rs1 = st.executeQuery("SELECT ifnull(sum(`qte`),0) as qte FROM " + db_name + ".`reservation` WHERE `code_produit`='" + code + "' and `lot`='" + outil.getString(lot) + "'");
            double somme_resr = 0;
            if (rs1.next()) {
                somme_resr = rs1.getDouble("qte");
            }

            // An entry adds to the stock, so its quantity counts negatively here
            if (type_m.equals("E")) {
                qte = -qte;
            }
            // Stock up to the date plus later movements, less the moved and reserved quantities, rounded to 2 decimals
            if ((Math.round((some_e - somme_s - some_TS + Some_TD - qte + s - somme_resr) * 100.0) / 100.0) < 0) {
                bol = true;
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return bol;
    }

    @Override
    public synchronized boolean isNegative_StockGloble(String machine, String db_name, String code, double qte, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        boolean bol = false;
        double some_e = 0, somme_s = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = null;
            String sql = "";
            if (outil.getString(lot).equals("")) {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s FROM " + db_name + ".`trensfert`  "
                        + "WHERE `Produit_Code`='" + code + "'  and `Date` <=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";

            } else {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,sum(if(`Type_mouv`='S',`Quantite`,0)) as some_s FROM " + db_name + ".`trensfert`  "
                        + "WHERE `Produit_Code`='" + code + "' and lot='" + lot + "'  and `Date` <=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            rs = st.executeQuery(sql);
            if (rs.next()) {
                some_e = rs.getDouble("some_e");
                somme_s = rs.getDouble("some_s");
                rs = st.executeQuery("SELECT Sum(qte)  as qte  FROM " + db_name + ".`inventaire_debut` WHERE  `Produit_Code`='" + code + "'  and  `Lot`='" + lot + "' ");
                if (rs.next()) {
                    some_e += rs.getDouble("qte");
                }
            }
            double s = 0;
            if (outil.getString(lot).equals("")) {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) - sum(if(`Type_mouv`='S',`Quantite`,0)) as some  FROM " + db_name + ".`trensfert` "
                        + "WHERE `Produit_Code`='" + code + "'  and `Date` >=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            } else {
                sql = "select sum(if (`Type_mouv`='E',`Quantite`,0)) - sum(if(`Type_mouv`='S',`Quantite`,0)) as some  FROM " + db_name + ".`trensfert` "
                        + "WHERE `Produit_Code`='" + code + "' and lot='" + lot + "'  and `Date` >=" + outil.format(date) + " and !(`Id_Trensfert`= '" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            }
            rs = st.executeQuery(sql);
            if (rs.next()) {
                s = rs.getDouble("some");
            }
            ResultSet rs1 = st.executeQuery("SELECT sum(`qte`) as qte  FROM " + db_name + ".`reservation` WHERE `code_produit`='" + code + "' and `lot`='" + outil.getString(lot) + "'");
            double somme_resr = 0;
            if (rs1.next()) {
                somme_resr = rs1.getDouble("qte");
            }
            if ((some_e - somme_s - qte - s - somme_resr) < 0) {
                bol = true;
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return bol;
    }

    @Override
    public synchronized double getQtepre_Tran(String machine, String NB, String codeE, String code_pro, String lot) throws RemoteException {
        Statement st = null;
        double qte = 0;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet res = st.executeQuery("SELECT SUM(`Quantite`) AS qte  FROM " + NB + ".`trensfert` "
                    + "WHERE `Id_Trensfert`='" + codeE + "' and `Type_mouv`='T' and `Produit_Code`='" + code_pro + "' and `lot`='" + lot + "'");
            if (res.next()) {
                qte = res.getDouble("qte");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return qte;
    }

    @Override
    public synchronized double getStock_Max_Magasin(String machine, String db_name, String code, String code_mag,
            String date, String lot, String id, String type_m, String type_b, String type, double nbreDecimal)
            throws RemoteException {
        double Stock = 0;
        double some_e = 0, somme_s = 0, some_TS = 0, Some_TD = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            lot = outil.getString(lot);
            String SQL = "";
            System.out.println(" type "+type);
            // FIFO and LIFO count every lot of the product; other types count only the given lot
            if (type.equals("FIFO") || type.equals("LIFO")) {
                SQL = "SELECT  ROUND(IFNULL(SUM(tmp.qte) ,  0), "+nbreDecimal+")  AS somme FROM\n"
                        + "\n"
                        + "(SELECT \n"
                        + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source = '' AND Magasin_dest = '" + code_mag + "' \n"
                        + "AND Produit_Code = '" + code + "'  \n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "UNION All\n"
                        + "\n"
                        + "SELECT SUM(`Qte`) AS qte\n"
                        + "FROM " + db_name + ".`inventaire_debut` \n"
                        + "WHERE Produit_Code = '" + code + "'   AND magasin_code ='" + code_mag + "'\n"
                        + "GROUP BY `Produit_Code`, `Lot`\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source !='' AND Magasin_dest = '" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  \n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source ='" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  \n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot) AS tmp";
            } else {
                SQL = "SELECT ROUND(IFNULL(SUM(tmp.qte) ,  0), "+nbreDecimal+") AS somme FROM\n"
                        + "\n"
                        + "(SELECT \n"
                        + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source = '' AND Magasin_dest = '" + code_mag + "' \n"
                        + "AND Produit_Code = '" + code + "'  and  `Lot`='" + lot + "'\n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "UNION All\n"
                        + "\n"
                        + "SELECT SUM(`Qte`) AS qte\n"
                        + "FROM " + db_name + ".`inventaire_debut` \n"
                        + "WHERE Produit_Code = '" + code + "'  and  `Lot`='" + lot + "' AND magasin_code ='" + code_mag + "'\n"
                        + "GROUP BY `Produit_Code`, `Lot`\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source !='' AND Magasin_dest = '" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  and  `Lot`='" + lot + "'\n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot\n"
                        + "\n"
                        + "union all \n"
                        + "\n"
                        + "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                        + "FROM " + db_name + ".`trensfert` \n"
                        + "WHERE Magasin_source ='" + code_mag + "'\n"
                        + "AND Produit_Code = '" + code + "'  and  `Lot`='" + lot + "'\n"
                        + "\n"
                        + "AND !(`Id_Trensfert` ='" + id + "'  and `Type_mouv`='" + type_m + "'  and  `Type_bon`='" + type_b + "')\n"
                        + "GROUP BY produit_code, lot) AS tmp";
            }
            System.out.println(" SQL"+SQL);
            ResultSet rs = st.executeQuery(SQL);
            if (rs.next()) {
                Stock = rs.getDouble("somme");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return Stock;
    }

  @Override
     public synchronized double getStockSansInventaire(String machine,String db_name, String code, String code_mag, String lot,String type,double nbreDecimal) throws RemoteException {
        double Stock = 0;
          PreparedStatement prepar = null;
        try {

            lot=outil.getString(lot);
            String SQL="";
            System.out.println(" type "+type);
            // FIFO and LIFO products are counted over all lots, the others for the given lot only
            boolean parLot = !type.equals("FIFO")&&!type.equals("LIFO");
            if(parLot)
            {
             SQL =" SELECT ROUND(IFNULL(SUM(tmp.qte) ,  0),"+nbreDecimal+") AS somme FROM\n" +
                     "\n" +
                     "(SELECT \n" +
                     "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source = '' AND Magasin_dest = ? \n" +
                     "AND Produit_Code = ?  and  `Lot`=?\n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source !='' AND Magasin_dest = ?\n" +
                     "AND Produit_Code = ?  and  `Lot`=?\n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source =?\n" +
                     "AND Produit_Code = ?  and  `Lot`=?\n" +
                     "\n" +
                     "GROUP BY produit_code, lot) AS tmp ";
            }
            else SQL=" SELECT ROUND(IFNULL(SUM(tmp.qte) ,  0),"+nbreDecimal+") AS somme FROM\n" +
                     "\n" +
                     "(SELECT \n" +
                     "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source = '' AND Magasin_dest = ? \n" +
                     "AND Produit_Code = ? \n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source !='' AND Magasin_dest = ?\n" +
                     "AND Produit_Code = ?  \n" +
                     "\n" +
                     "GROUP BY produit_code, lot\n" +
                     "\n" +
                     "union all \n" +
                     "\n" +
                     "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n" +
                     "FROM "+db_name+".`trensfert` \n" +
                     "WHERE Magasin_source =?\n" +
                     "AND Produit_Code = ?  \n" +
                     "\n" +
                     "GROUP BY produit_code, lot) AS tmp ";

            prepar = stub.getCnx2(machine).prepareStatement(SQL);
            // each of the three sub-queries takes the store, the product and, if filtered, the lot
            int index = 1;
            for (int i = 0; i < 3; i++) {
                prepar.setString(index++, code_mag);
                prepar.setString(index++, code);
                if (parLot) {
                    prepar.setString(index++, lot);
                }
            }
            ResultSet rs = prepar.executeQuery();

            if (rs.next()) {
                Stock = rs.getDouble("somme");
            }
        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (prepar != null) {
                try {
                    prepar.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }

        return Stock;
    }
 
  
   public synchronized double getStock_Max_Globale_Wrong(String machine,String db_name,String code, String date, String lot, String id, String type_m, String type_b,String type_gestion,boolean recalcul) throws RemoteException {
        
        double Stock = 0;
        PreparedStatement st =null;
        String sql="";
        List<String> params = new ArrayList<String>();
        
        
        try {
            lot=outil.getString(lot).trim();
            date= outil.format(date);
            String Sql_E ="";
            String Sql_Diff_S = "";
            String lot_req = "";
            boolean parLot = !type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO");
            
            if(parLot)
            {
                lot_req = " AND Lot = ?";
            } 
            
            if(!id.trim().equals("")&&!type_m.equals("S")&&!type_m.equals("V")){
                if(recalcul){
                             Sql_Diff_S = "AND  d.num_entree < (  SELECT  distinct num_entree   from "+db_name+".detail_mvts where `Produit_Code`=?  "+lot_req+" and `Date` = "+ date +" \n" +
                                "and (`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? ) ) ";
                 }
             if(type_m.equals("E")){
              Sql_E = "and num_entree != '0'";
             }
            }
            
            params.add(code);
            if(parLot) params.add(lot);
            params.add(code);
            if(parLot) params.add(lot);
            params.add(id);
            params.add(type_m);
            params.add(type_b);
            if(!Sql_Diff_S.isEmpty())
            {
                params.add(code);
                if(parLot) params.add(lot);
                params.add(id);
                params.add(type_m);
                params.add(type_b);
            }
            sql = "select sum(qte) as stock from (SELECT ifnull(sum(`Qte` ),0) as qte \n" +
                    "FROM "+db_name+".`inventaire_debut`  WHERE `Produit_Code`=? "+lot_req+"\n" +
                    "union all\n" +
                    "select ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0) as qtte \n"
                    + "from "+db_name+". detail_mvts  as d \n"
                    + "where `Produit_Code`=? "+lot_req+"  and `Date` <= "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )  "+Sql_Diff_S+" "+Sql_E+" \n"
                    + ")as tmp";
            
            st=stub.getCnx2(machine).prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                st.setString(i + 1, params.get(i));
            }
            ResultSet set= st.executeQuery();
            if(set.next())
              {
                  Stock=set.getDouble("stock");
              }
            
        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally{
            if(st!=null)
            {
                try {
                    st.close();
                } catch (Exception ex) {
                      outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
            
        }
        return Stock;
        
    }
      @Override
     public synchronized double getStock_Max_Globale(String machine, String db_name, String code, String date, String lot, String id, String type_m, String type_b, String type_gestion, boolean recalcul, int num_entree) throws RemoteException {
         try {
             
             return new SaveBonOptimiser().getStockMaxDate(machine, db_name, id, type_m, type_b, date, code, lot, num_entree);
         } catch (Exception e) {
             outil.Rapport_Erreur(e);
             e.printStackTrace();
         }
         return 0;
     }
    
    public synchronized double getStock_Max_Globale_before(String machine,String db_name,String code, String date, String lot, String id, String type_m, String type_b,String type_gestion,boolean recalcul) throws RemoteException {
        
        double Stock = 0;
        String sql="";
        PreparedStatement st =null;
        List<String> params = new ArrayList<String>();
        List<String> diffParams = new ArrayList<String>();
        try {
            lot=outil.getString(lot).trim();
            date= outil.format(date);
            String Sql_E ="";
            String Sql_Diff_S = "";
            String lot_req = "";
            
            if(!type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO"))
            {
                lot_req = " AND Lot = ?";
            }
            if(!id.trim().equals("")&&!type_m.equals("S")&&!type_m.equals("V")){
                if(recalcul)
                {
             Sql_Diff_S = "AND  d.num_entree < (  SELECT  distinct num_entree from "+db_name+".detail_mvts where `Produit_Code`=?  "+lot_req+" and `Date` = "+ date +" \n" +
                                "and (`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? ) ) ";
             diffParams.add(code);
             if(!lot_req.isEmpty()) diffParams.add(lot);
             diffParams.add(id);
             diffParams.add(type_m);
             diffParams.add(type_b);
             if(type_m.equals("E")){
              Sql_E = "and num_entree != '0'";
               }
                }
            }
             // stock per lot, except for FIFO and LIFO products which are counted over all lots
             if(!type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO"))
            {
            sql ="select sum(stock) as stock from\n" +
                    "(SELECT ifnull(sum(i.qte),0) + ifnull(sum(qtte),0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+". detail_mvts  as d \n" +
                    "where `Produit_Code`=? AND Lot = ? and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
            "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +" "+Sql_Diff_S+" "+Sql_E+" and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    " and d.produit_code = ? AND d.lot = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp \n" +
                    "\n" +
                    "right outer join "+db_name+". inventaire_debut  as i on  tmp.code = i.produit_code and tmp.lot = i.lot\n" +
                    "WHERE tmp.code is null and i.`Produit_Code`=? and i.lot = ? \n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
                    "\n" +
                    "SELECT  ifnull(sum(qtte),0)+ ifnull(i.qte,0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+" . detail_mvts  as d \n" +
                    "where `Produit_Code`=? AND Lot = ? and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
                    "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +" "+Sql_Diff_S+" "+Sql_E+"  and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    "and d.produit_code = ? and d.lot = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp2 LEFT OUTER JOIN "+db_name+". inventaire_debut  as i on  tmp2.code = i.produit_code and tmp2.lot = i.lot\n" +
                    "WHERE tmp2.code=? and tmp2.lot = ? \n" +
                    " )  as tmp1  ";
            }
            else
            {
                
                
            sql ="select sum(stock) as stock from\n" +
                    "(SELECT ifnull(sum(i.qte),0) + ifnull(sum(qtte),0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+". detail_mvts  as d \n" +
                    "where `Produit_Code`=?    and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
           "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +"  "+Sql_Diff_S+"  "+Sql_E+" and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    "and d.produit_code = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp \n" +
                    "\n" +
                    "right outer join "+db_name+". inventaire_debut  as i on  tmp.code = i.produit_code \n" +
                    "WHERE tmp.code is null and i.`Produit_Code`=? \n" +
                    "\n" +
                    "union all\n" +
                    "\n" +
                    "\n" +
                    "SELECT  ifnull(sum(qtte),0)+ ifnull(i.qte,0) as stock FROM\n" +
                    "(\n" +
                    "select `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte \n" +
                    "from "+db_name+" . detail_mvts  as d \n" +
                    "where `Produit_Code`=?    and `Date` < "+ date +"  and !(`Entete_mvts_Code`=?   and `Type_mvt`=?  and `Type_bon`=? )\n" +
                    "\n" +
                    "union ALL\n" +
                    "\n" +
           "SELECT `Produit_Code` as code ,`Lot` as lot , ifnull(sum(if(d.`Type_mvt`='E' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='A' ) , `Quantite`,0)) ,0)  - ifnull (sum(if(d.`Type_mvt`='S' and (d.Type_Mvt_ref is null or trim(d.Type_Mvt_ref)='' or d.Type_Mvt_ref ='null' OR d.Type_Mvt_ref='V' ) , `Quantite`,0)),0)  as qtte  from "+db_name+".detail_mvts as d where d.date = "+ date +" "+Sql_Diff_S+"  "+Sql_E+"  and !(`Entete_mvts_Code`=? and `Type_mvt`=?  and `Type_bon`=? )  " +
                    " and d.produit_code = ? \n" +
                    "\n" +
                    ")\n" +
                    "AS tmp2 LEFT OUTER JOIN "+db_name+". inventaire_debut  as i on  tmp2.code = i.produit_code \n" +
                    "WHERE tmp2.code=? \n" +
                    " )  as tmp1  ";
            }
             boolean parLot = !type_gestion.equals("FIFO")&&!type_gestion.equals("LIFO");
             // both halves of the union take the same values in the same order
             for (int k = 0; k < 2; k++) {
                 params.add(code);
                 if(parLot) params.add(lot);
                 params.add(id);
                 params.add(type_m);
                 params.add(type_b);
                 params.addAll(diffParams);
                 params.add(id);
                 params.add(type_m);
                 params.add(type_b);
                 params.add(code);
                 if(parLot) params.add(lot);
                 params.add(code);
                 if(parLot) params.add(lot);
             }
             st=stub.getCnx2(machine).prepareStatement(sql);
             for (int i = 0; i < params.size(); i++) {
                 st.setString(i + 1, params.get(i));
             }
             ResultSet set= st.executeQuery();
              if(set.next())
              {
                  Stock=set.getDouble("stock");
              }
              
            

        } catch (Exception e) {
              outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally{
            if(st!=null)
            {
                try {
                    st.close();
                } catch (Exception ex) {
                      outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
      return Stock;
    }
	
	@Override
	public synchronized double get_Diff_QteInitial_Et_QteRef_Magasin(String machine,String db_name,String code_Mag,String date ,String code,String type_mvt,String type_bon,String ref,String type_mvt_ref,String code_prod,String lot) throws RemoteException{
		String Sql;
		double qte=0;
		PreparedStatement st=null;
		
		try{
			String[] refParts=ref.split("\\/");
			String refCode=refParts[0];
			String refBon=refParts[1];
			
			Sql="SELECT (tmp1.QteI-tmp2.QteRef) AS diff from "+db_name+".detail_mvts as d   inner join\n"
					+ "(SELECT `Entete_mvts_Code`, d.`Type_mvt`, d.`Type_bon`, ifnull(sum(`Quantite`),0) as QteI \n"
					+ "FROM "+db_name+".`detail_mvts` as d   inner join "+db_name+".entete_mvts as e\n"
					+ "ON e.code=d.`Entete_mvts_Code` AND e.type_mvt=d.type_mvt AND e.type_bon=d.type_bon\n"
					+ "WHERE `Produit_Code` = ? AND lot = ? AND `Entete_mvts_Code` = ? AND d.type_bon = ? AND d.`Type_mvt` = ? AND e.Magasin_Code = ? AND d.date <= "+outil.format(date)+") AS tmp1 \n"
					+ "on d.`Entete_mvts_Code`=tmp1.`Entete_mvts_Code` AND d.`Type_mvt`=tmp1.`Type_mvt` AND d.`Type_bon`=tmp1.`Type_bon`\n"
					+ "\n"
					+ "inner join\n"
					+ "(SELECT `Entete_mvts_Code`, d.`Type_mvt`, d.`Type_bon`, ifnull(sum(`Quantite`),0) as QteRef \n"
					+ "FROM "+db_name+".`detail_mvts` as d  inner join "+db_name+".entete_mvts as e\n"
					+ "ON e.code=d.`Entete_mvts_Code` AND e.type_mvt=d.type_mvt AND e.type_bon=d.type_bon\n"
					+ "WHERE `Produit_Code` = ? AND lot = ? AND ref = ? \n"
					+ "AND `Type_Mvt_ref` = ?\n"
					+ "AND !(`Entete_mvts_Code` = ? AND d.type_bon = ? AND d.`Type_mvt` = ? ) AND e.Magasin_Code = ? AND d.date <= "+ outil.format(date)+
					" ) AS tmp2 \n"
							+ "on d.`Entete_mvts_Code`=? AND d.`Type_mvt`=? AND d.`Type_bon`=?\n"
							+ "order by d.date\n";

			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, code_prod);
			st.setString(2, lot);
			st.setString(3, refCode);
			st.setString(4, refBon);
			st.setString(5, type_mvt_ref);
			st.setString(6, code_Mag);
			st.setString(7, code_prod);
			st.setString(8, lot);
			st.setString(9, ref);
			st.setString(10, type_mvt_ref);
			st.setString(11, code);
			st.setString(12, type_bon);
			st.setString(13, type_mvt);
			st.setString(14, code_Mag);
			st.setString(15, refCode);
			st.setString(16, type_mvt_ref);
			st.setString(17, refBon);
			ResultSet rs= st.executeQuery();
			if(rs.next()){
				qte=rs.getDouble("diff");
			}
			st.close();
			Sql="SELECT Sum(qte) as qte FROM "+db_name+".`inventaire_debut` WHERE Magasin_Code=? and `Produit_Code`=?  and  `Lot`=? ";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, code_Mag);
			st.setString(2, code_prod);
			st.setString(3, lot);
			rs= st.executeQuery();
			if(rs.next()){
				qte+=rs.getDouble("qte");
			}
		}catch(Exception e){
			outil.Rapport_Erreur(e);e.printStackTrace();
		}finally {
			if(st!=null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);e.printStackTrace();
				}
			}
		}
		return qte;
	}
	@Override
	public synchronized double get_Diff_QteInitial_Et_QteRef_Global(String machine,String db_name,String date ,String code,String type_mvt,String type_bon,String ref,String type_mvt_ref,String code_prod,String lot) throws RemoteException{
		String Sql;
		double qte=0;
		PreparedStatement st=null;
		
		try{
			String trimmedProd=code_prod.trim();
			String[] refParts=ref.split("\\/");
			String refCode=refParts[0];
			String refBon=refParts[1];
			
			Sql="SELECT (tmp1.QteI-tmp2.QteRef) AS diff FROM "+db_name+".detail_mvts as d   inner join\n"
					+ "(SELECT `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, ifnull(sum(`Quantite`),0) as QteI FROM "+db_name+".`detail_mvts`    WHERE `Produit_Code` = ? AND lot = ? AND ref = '' AND `Entete_mvts_Code` = ? AND type_bon = ? AND `Type_mvt` = ? AND date <= "+outil.format(date)+") AS tmp1 \n"
					+ "on d.`Entete_mvts_Code`=tmp1.`Entete_mvts_Code` AND d.`Type_mvt`=tmp1.`Type_mvt` AND d.`Type_bon`=tmp1.`Type_bon`\n"
					+ "\n"
					+ "inner join\n"
					+ "(SELECT `Entete_mvts_Code`, `Type_mvt`, `Type_bon`, ifnull(sum(`Quantite`),0) as QteRef FROM "+db_name+".`detail_mvts`   WHERE `Produit_Code` = ? AND lot = ? AND ref = ? \n"
					+ "AND `Type_Mvt_ref` = ?\n"
					+ "AND !(`Entete_mvts_Code` = ? AND type_bon = ? AND `Type_mvt` = ?) AND date <= "+ outil.format(date)+
					") AS tmp2 \n"
							+ "on d.`Entete_mvts_Code`=? AND d.`Type_mvt`=? AND d.`Type_bon`=?\n"
							+ "order by d.date ";

			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, trimmedProd);
			st.setString(2, lot);
			st.setString(3, refCode);
			st.setString(4, refBon);
			st.setString(5, type_mvt_ref);
			st.setString(6, code_prod);
			st.setString(7, lot);
			st.setString(8, ref);
			st.setString(9, type_mvt_ref);
			st.setString(10, code);
			st.setString(11, type_bon);
			st.setString(12, type_mvt);
			st.setString(13, refCode);
			st.setString(14, type_mvt_ref);
			st.setString(15, refBon);
			ResultSet rs= st.executeQuery();
			if(rs.next()){
				qte=rs.getDouble("diff");
			}
			st.close();
			Sql="SELECT Sum(qte) as qte   FROM "+db_name+".`inventaire_debut` WHERE `Produit_Code`=?  and  `Lot`=? ";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setString(1, code_prod);
			st.setString(2, lot);
			rs= st.executeQuery();
			if(rs.next()){
				qte+=rs.getDouble("qte");
			}
		}catch(Exception e){
			outil.Rapport_Erreur(e);e.printStackTrace();
		}finally {
			if(st!=null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);e.printStackTrace();
				}
			}
		}
		return qte;
	}
	
	@Override
	public synchronized List<Facture> get_List_Produit_CMP(String machine,String NB,Detail_mouvement obj) throws RemoteException{
		List<Detail_mouvement>lisdetail=null;
		Detail_mouvement detail=null;
		List<Facture>facN=new ArrayList<Facture>();
      	Facture fac;
		List<Facture>res=new ArrayList<Facture>();
		PreparedStatement st=null;
		Entete_Mouvement entete ;
		Entete_Montant obj1 ;
		Entete_Ref obj2 ;
		Entete_Observation obj3;
		String Sql="";
		try {
		if(outil.getString(obj.getDate()).equals("")) {	Sql="SELECT `Entete_mvts_Code`, `Produit_Code`, a.`Type_mvt`,a. `Type_bon`, a.`Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, a.`TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`,`Code`, `Magasin_Code`, `Code_FC`, b.`Type_mvt`, b.`Type_bon`, b.`Date`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, b.`TVA`, `Timbre`, `TTC_FIX`, `Reference`    FROM "+NB+".`detail_mvts` as a inner join "+NB+".`entete_mvts`as b on a.`Entete_mvts_Code`=b.`Code`  and a.`Type_mvt`=b.`Type_mvt` and a.`Type_bon`=b.`Type_bon` where  `Produit_Code`=?";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setObject(1, obj.getCode_produit());
		}
		else	{	Sql="SELECT `Entete_mvts_Code`, `Produit_Code`, a.`Type_mvt`,a. `Type_bon`, a.`Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, a.`TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`,`Code`, `Magasin_Code`, `Code_FC`, b.`Type_mvt`, b.`Type_bon`, b.`Date`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, b.`TVA`, `Timbre`, `TTC_FIX`, `Reference`  FROM "+NB+".`detail_mvts` as a   inner join "+NB+".`entete_mvts`as b on a.`Entete_mvts_Code`=b.`Code`  and a.`Type_mvt`=b.`Type_mvt` and a.`Type_bon`=b.`Type_bon` where a.`Date`>= "+outil.format(obj.getDate())+" and `Produit_Code`=? AND lot = ? and !(`Entete_mvts_Code`=? and  a.`Type_mvt`=? and a.`Type_bon`=?)";
			st = stub.getCnx2(machine).prepareStatement(Sql);
			st.setObject(1, obj.getCode_produit());
			st.setObject(2, obj.getLot());
			st.setObject(3, obj.getCode_mouv());
			st.setObject(4, obj.getType_M());
			st.setObject(5, obj.getType_B());
		}
		ResultSet rs= st.executeQuery();
		while(rs.next()){
			fac=new Facture();
			entete =new Entete_Mouvement();
			entete.setCode(rs.getString("Code"));
			entete.setCode_magasin(rs.getString("Magasin_Code"));
			entete.setCode_fc(rs.getString("Code_FC"));
			entete.setType_mvt(rs.getString("b.Type_mvt"));
			entete.setType_bon(rs.getString("b.Type_bon"));
			entete.setDate(outil.format_bd(""+rs.getDate("b.Date")));
			
			obj3=new Entete_Observation();
			obj3.setObjet( rs.getString("Objet"));
			obj3.setObser(rs.getString("Obs"));
			obj2=new Entete_Ref();
			obj2.setDate_echeance(outil.format_bd(""+rs.getDate("Echeance")));
			obj2.setBC(rs.getString("BC"));
			obj2.setDate_BC(rs.getString("Date_BC"));
			obj2.setRef(rs.getInt("Reference"));
			obj2.setNum_ref(rs.getString("Num_Ref"));
			obj2.setDate_ref(outil.format_bd(""+rs.getDate("Date_Ref")));
			obj1=new Entete_Montant();
			obj1.setRemise(rs.getDouble("Remise"));
			obj1.setTX_remise(rs.getDouble("TX_Remise"));
			obj1.setS_TVA(rs.getBoolean("S_TVA"));
			obj1.setGarantie(rs.getDouble("Garantie"));
			obj1.setTVA(rs.getDouble("b.TVA"));
			obj1.setTotal(rs.getDouble("Total"));
			obj1.setTTC_FIX(rs.getDouble("TTC_FIX"));
			obj1.setTimbre(rs.getDouble("Timbre"));
			
			entete.setMon(obj1);
			entete.setRef(obj2);
			entete.setObs(obj3);
			
			detail=new Detail_mouvement();
			    lisdetail=new ArrayList<Detail_mouvement>();
			detail.setCode_mouv(rs.getString("Entete_mvts_Code"));
			detail.setCode_produit(rs.getString("Produit_Code"));
			detail.setType_M(rs.getString("a.Type_mvt"));
			detail.setType_B(rs.getString("a.Type_bon"));
			detail.setDate(outil.format_bd(""+rs.getDate("b.Date")));
			detail.setQuantite(rs.getDouble("Quantite"));
			detail.setLot(rs.getString("Lot"));
			detail.setPrix(rs.getDouble("Prix"));
			detail.setValeur(rs.getDouble("Valeur"));
			detail.setT_tva(rs.getDouble("T_TVA"));
			detail.setTva(rs.getDouble("b.TVA"));
			detail.setCmp(rs.getDouble("Cmp"));
			detail.setStock(rs.getDouble("Stock"));
			detail.setNum_entre(rs.getInt("Num_Entree"));
			detail.setRef(rs.getString("Ref"));
			detail.setUG(rs.getDouble("UG"));
			detail.setRabais(rs.getDouble("RABAIS"));
			
			fac.setEntet(entete);
			lisdetail.add(detail);
			fac.setLisDetail(lisdetail);
			res.add(fac);
		}
		// merge the detail lines of rows sharing the same movement header
		if(!res.isEmpty()){
			facN.add(res.get(0));
			res.remove(0);
			for(int j=0;j<facN.size();j++){
			for(int i=0;i<res.size();i++){
				if((res.get(i).getEntet().getCode().equals(facN.get(j).getEntet().getCode()))&&(res.get(i).getEntet().getType_mvt().equals(facN.get(j).getEntet().getType_mvt()))&&(res.get(i).getEntet().getType_bon().equals(facN.get(j).getEntet().getType_bon()))){
					facN.get(j).getLisDetail().addAll(res.get(i).getLisDetail());
					res.remove(i);i--;
				}
			}
			// the first row of another header starts the next invoice
			if(!res.isEmpty()){facN.add(res.get(0));res.remove(0);}
		}
		
		}
		}catch (Exception e) {
			outil.Rapport_Erreur(e);e.printStackTrace();
		}finally {
			if(st!=null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);e.printStackTrace();
				}
			}
		}
		return facN;
	}

	
	@Override
	public synchronized List<FicheStock> getFicheStock(String machine,String Sql,boolean prix_achat,boolean masquerPrixDeVente) throws RemoteException{
		List<FicheStock>lis=new ArrayList<FicheStock>();
		Statement st=null;
		try {
			st = stub.getCnx2(machine).createStatement();
if(Sql!=null&&!Sql.equals("")){
ResultSet rs= st.executeQuery(Sql);
			
			while(rs.next()){
				FicheStock f=new FicheStock(rs.getString("T.Id_Trensfert"),rs.getString("T.Type_mouv"),rs.getString("T.Type_bon"),"",rs.getString("T.Produit_Code"),rs.getString("T.Date"),0,rs.getDouble("T.Prix"),rs.getDouble("T.CMP"),rs.getString("T.lot"),rs.getString("L.Date_Per"));
				if(rs.getString("T.Type_mouv").equals("T")){
					f.setCodeTires(rs.getString("T.Magasin_Source"));
					f.setCode_magasin(rs.getString("T.Magasin_dest"));
					f.setCMP(rs.getDouble("T.CMP"));
					f.setPrix(f.getCMP());
					f.setQte(rs.getDouble("T.Quantite"));
				}else{
					f.setCodeTires(rs.getString("E.Code_FC"));
					f.setCode_magasin(rs.getString("E.Magasin_Code"));
					f.setQte(rs.getDouble("T.Quantite"));
				}
				if(prix_achat&& f.getType_m().equals("E")){
					f.setCMP(0);
					f.setPrix(0);
				}
				else if(masquerPrixDeVente)f.setPrix(0);
					
					lis.add(f);

			    }
}
			}catch (Exception e) {
				outil.Rapport_Erreur(e);e.printStackTrace();
			}finally {
				if(st!=null) {
					try {
						st.close();
					} catch (Exception e) {
						outil.Rapport_Erreur(e);e.printStackTrace();
					}
				}
			}

		
		return lis;
	}

	@Override
	public synchronized String getMinDate(String machine,String db_name) throws RemoteException{
		String Sql="";
		String date=null;
		Statement st=null;
		try {
			st = stub.getCnx2(machine).createStatement();
			Sql="SELECT Min(`Date`) as date   FROM "+db_name+".`detail_mvts`";
			ResultSet res=st.executeQuery( Sql);
			while(res.next()){
				date=res.getString("date");
if(date!=null)				date=outil.format_bd(date);
			}
			}catch (Exception e) {
				outil.Rapport_Erreur(e);e.printStackTrace();
			}finally {
				if(st!=null) {
					try {
						st.close();
					} catch (Exception e) {
						outil.Rapport_Erreur(e);e.printStackTrace();
					}
				}
			}

		return date;
	}

	/**
	 * Looks up the display name of the party for a movement type. E reads the supplier Raison, S
	 * the client Raison and T the store Libelle. Any other type leaves sql empty. The result stays
	 * "" unless a row is read, and every exception is reported and swallowed.
	 */
	@Override
	public synchronized String getLibelle(String machine, String NB, String type_M, String Code)
			throws RemoteException {
		String Libelle = "";

		String sql = "";

		PreparedStatement st = null;

		try {
			if (type_M.equals("E")) {
				sql = "SELECT  `Raison`FROM " + quoteIdentifier(NB) + ".`fournisseur` WHERE `Code`=?";
			} else if (type_M.equals("S")) {
				sql = "SELECT  `Raison` FROM " + quoteIdentifier(NB) + ".`client` WHERE `Client_Code`=?";
			} else if (type_M.equals("T")) {
				sql = "SELECT `Libelle` FROM " + quoteIdentifier(NB) + ".`magasin` WHERE `Code`=?";
			}
			st = stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, Code);
			ResultSet res = st.executeQuery();
			// If several rows match, the last one wins.
			while (res.next()) {
				if (type_M.equals("T")) {
					Libelle = outil.getChaineWithCharSpecial(res.getString("Libelle"));
				} else {
					Libelle = outil.getChaineWithCharSpecial(res.getString("Raison"));
				}
			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {

			if (st != null)
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}

		}

		return Libelle;

	}

	/**
	 * Builds a header holding the detail lines of the referenced bon, each with the quantity still
	 * available to take over. With bol true the header row must exist; otherwise null is returned
	 * and no lines are loaded. On any exception, whatever obj holds so far is returned.
	 */
	@Override
	public synchronized Entete_Mouvement Get_With_Code_JPanel_Ref(String machine, String db_name,
			Objet_Parametrage para, String code, String Type_M, String Type_bon, boolean bol, String bon_commande,
			String code_mag, String codeBonActuel, String typeMvtActuel, String typeBonActuel, boolean isSoustre)
			throws RemoteException {
		Entete_Mouvement obj = null;

		ResultSet res = null;
		PreparedStatement st = null;
		System.err.println("hereeeeeeeeeeeeeeeeee");

		try {
			Connection cnx = stub.getCnx2(machine);
			if (bol) {
				st = cnx.prepareStatement(
						"SELECT a.`Montant_Remise`,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
								+ ", `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`  "
								+ ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` "
								+ ",`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, taux_qte "
								+ "FROM " + quoteIdentifier(db_name) + ".`entete_mvts` as a "
								+ "WHERE a.Code = ? " + "AND a.`Type_mvt`=? "
								+ "and a.`Type_bon`=?  group by `Code` " + "order by a.Date ASC");
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				res = st.executeQuery();
				System.err.println(
						"SELECT a.`Montant_Remise`,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
								+ ", `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`  "
								+ ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` "
								+ ",`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, taux_qte "
								+ "FROM " + db_name + ".`entete_mvts` as a "
								+ "WHERE a.Code = '" + code + "' " + "AND a.`Type_mvt`='" + Type_M + "' "
								+ "and a.`Type_bon`='" + Type_bon + "'  group by `Code` " + "order by a.Date ASC");

				while (res.next()) {

					obj = new Entete_Mouvement();
					Entete_Ref ref = new Entete_Ref();
					ref.setBC(outil.getString(res.getString("BC")));
					if (res.getString("Date_BC") == null) {
						ref.setDate_BC("");
					} else {
						ref.setDate_BC(res.getString("Date_BC"));
					}

					ref.setNum_ref(res.getString("Num_Ref"));
					obj.setRef(ref);
				}

			}
			if ((obj != null) || !bol) {
				if (obj == null) {
					obj = new Entete_Mouvement();
				}
				List<Detail_mouvement> l = new ArrayList<Detail_mouvement>();

				boolean isGetStock = false;
				String typeMvtRef = Type_M;
				// When invoices do not move stock (F or FA bons), earlier takeovers are counted
				// against type A for E, or V for S, instead of the bon's own type. Only the S case
				// also caps availability by store stock.
				if (Type_M.equals("E") && para.getParametrage().getFact_Non_Destock_S().equalsIgnoreCase("Oui")
						&& (Type_bon.equalsIgnoreCase("F") || Type_bon.equalsIgnoreCase("FA"))) {
					typeMvtRef = "A";
				} else if (Type_M.equals("S") && para.getParametrage().getFact_Non_Destock().equalsIgnoreCase("Oui")
						&& (Type_bon.equalsIgnoreCase("F") || Type_bon.equalsIgnoreCase("FA"))) {
					typeMvtRef = "V";
					isGetStock = true;
				}

				// Closing the first statement also closes its result set before st is reused.
				if (st != null) {
					st.close();
				}
				// quantité disponible : quantité du bon moins les quantités déjà reprises en référence
				st = cnx.prepareStatement(
						"SELECT  d.`Produit_Code` , d.`Lot`, d.`Prix`, d.`T_TVA`,  d.`UG`, d.`RABAIS`, d.`Libelle`, d.UC, Quantite , "
								+ "(d.Quantite-ifnull(d2.qte,0)) AS dispo, Taxe_produit " + "FROM\n"
								+ "(SELECT `Produit_Code` , `Lot`, Quantite, `Prix`, `T_TVA`, `UG`, `RABAIS`, `Libelle`, `UC`, Taxe_produit \n"
								+ "FROM " + quoteIdentifier(db_name) + ".`detail_mvts` \n" + "WHERE `Entete_mvts_Code` = ?"
								+ " AND type_mvt = ? " + "AND type_bon = ?"
								+ ") AS d\n" + "LEFT OUTER JOIN "
								+ "(SELECT sum(`Quantite`) AS qte, `Produit_Code`, `Lot`\n" + "FROM " + quoteIdentifier(db_name)
								+ ".`detail_mvts` \n" + "where ref = ? "
								+ "and type_mvt_ref = ? \n"
								+ "group by `Produit_Code`, `Lot`\n" + ")AS d2\n"
								+ "ON d.`Produit_Code`=d2.`Produit_Code` and d.lot = d2.lot  ");
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				// Lines that took over this bon carry ref "code/Type_bon", e.g. "12/F".
				st.setString(4, code + "/" + Type_bon);
				st.setString(5, typeMvtRef);
				res = st.executeQuery();

				System.out.println(
						"SELECT  d.`Produit_Code` , d.`Lot`, d.`Prix`, d.`T_TVA`,  d.`UG`, d.`RABAIS`, d.`Libelle`, d.UC, Quantite , "
								+ "(d.Quantite-ifnull(d2.qte,0)) AS dispo, Taxe_produit " + "FROM\n"
								+ "(SELECT `Produit_Code` , `Lot`, Quantite, `Prix`, `T_TVA`, `UG`, `RABAIS`, `Libelle`, `UC`, Taxe_produit \n"
								+ "FROM " + db_name + ".`detail_mvts` \n" + "WHERE `Entete_mvts_Code` = '" + code + "'"
								+ " AND type_mvt = '" + Type_M + "' " + "AND type_bon = '" + Type_bon + "'"
								+ ") AS d\n" + "LEFT OUTER JOIN "
								+ "(SELECT sum(`Quantite`) AS qte, `Produit_Code`, `Lot`\n" + "FROM " + db_name
								+ ".`detail_mvts` \n" + "where ref = '" + code + "/" + Type_bon + "' "
								+ "and type_mvt_ref = '" + typeMvtRef + "' \n"
								+ "group by `Produit_Code`, `Lot`\n" + ")AS d2\n"
								+ "ON d.`Produit_Code`=d2.`Produit_Code` and d.lot = d2.lot  ");

				// qteBonActuel stays 0 unless isSoustre is set.
				double stock = 0, qteBonActuel = 0;
				int nbreDecimal = 2;

				// Sale decimals for S or V, purchase decimals otherwise; only the stock lookup
				// uses them.
				if (Type_M.equals("S") || Type_M.equals("V")) {
					nbreDecimal = para.getParametrage().getNbreDecimalVente();
				} else {
					nbreDecimal = para.getParametrage().getNbreDecimalAchat();
				}

				while (res.next()) {
					Detail_mouvement obj_detail = new Detail_mouvement();

					obj_detail.setCode_produit(res.getString("d.Produit_Code"));
					obj_detail.setLot(res.getString("d.Lot"));
					obj_detail.setPrix(res.getDouble("d.Prix"));
					obj_detail.setT_tva(res.getDouble("d.T_TVA"));
					obj_detail.setUG(res.getDouble("d.ug"));
					obj_detail.setRabais(res.getDouble("d.rabais"));
					obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("d.Libelle")));
					obj_detail.setUC(res.getDouble("d.uc"));
					obj_detail.setQuantite(res.getDouble("Quantite"));
					// The current bon's quantity of this product and lot is added back to the line's
					// availability.
					if (isSoustre) {
						qteBonActuel = getQteInitialByBonDeRef(machine, db_name, code, typeMvtRef, Type_bon,
								codeBonActuel, typeMvtActuel, typeBonActuel, obj_detail.getCode_produit(), obj_detail.getLot());
					}
					// si facturation non déstock
					if (isGetStock) {

						stock = getStock_Max_Magasin(machine, db_name, obj_detail.getCode_produit(), code_mag, "",
								obj_detail.getLot(), code, Type_M, Type_bon,
								para.getParametrage().getType_Gest_Lot(), nbreDecimal);
						// Availability is min(stock, dispo) plus qteBonActuel. With stock 3 and
						// dispo 5 it is 3 + qteBonActuel.
						if (stock < res.getDouble("dispo")) {
							obj_detail.setQte_dispo(stock + qteBonActuel);
						} else {
							obj_detail.setQte_dispo(res.getDouble("dispo") + qteBonActuel);
						}
					} else {
						// dispo is the bon quantity minus the sum already referenced, or the full
						// quantity when nothing matched the left join. For example, 10 - 4 gives
						// 6.
						obj_detail.setQte_dispo(res.getDouble("dispo") + qteBonActuel);
					}

					obj_detail.setTaxe_produit(res.getBoolean("Taxe_produit"));

					l.add(obj_detail);
				}

				obj.setL(l);
			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null)
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}

		}

		return obj;

	}

	/**
	 * Not synchronized, unlike the two other methods. Returns one BonBesoin per row, and an empty
	 * list when nothing matches or an error is reported.
	 */
	@Override
	public List<BonBesoin> Get_With_Code_JPanel_RefBSN(String machine, String db_name, String code)
			throws RemoteException {
		BonBesoin obj = null;
		List<BonBesoin> ListBSN = new ArrayList<BonBesoin>();

		ResultSet res = null;
		PreparedStatement st = null;

		try {
			st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + quoteIdentifier(db_name) + ".`bon_besoin`  WHERE code = ?"
					+ "  order by date ASC");
			st.setString(1, code);

			res = st.executeQuery();

			while (res.next()) {

				obj = new BonBesoin();
				obj.setCodeBSN(res.getString("code"));
				obj.setCodeProduit(res.getString("code_produit"));
				obj.setLibelle(res.getString("libelle"));
				obj.setQte(res.getDouble("Qte"));
				obj.setQteLivrée(res.getDouble("qte_livre"));
				obj.setQteStock(res.getDouble("stock"));

				ListBSN.add(obj);
			}

		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally {
			if (st != null)
				try {
					st.close();
				} catch (Exception ex) {
					outil.Rapport_Erreur(ex);
					ex.printStackTrace();
				}

		}

		return ListBSN;

	}

    /**
     * The method is synchronized, so concurrent remote calls on this object run one at a time.
     */
    @Override
    public synchronized Entete_Mouvement Get_With_Code(String machine, String db_name, Partie_parametrage parametrage, String code, String Type_M, String Type_bon, boolean bol,String bon_commande,boolean isOrder_Alphabiteque ) throws RemoteException {
        Entete_Mouvement obj = null;
         ResultSet res = null;
  
   
        PreparedStatement st=null;
        try {
              // The database name is quoted once, before any query is built. Every table reference
              // below is concatenated from this quoted form, not bound as a parameter.
              db_name = quoteIdentifier(db_name);
   
              Connection cnx = stub.getCnx2(machine);

            if (bol) {

                if (Type_M.equals("E")) {

                    st = cnx.prepareStatement("SELECT a.*, mag.libelle as libMag FROM (SELECT a.`Montant_Remise`"
                            + ",a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.Total_net "
                            + ", a.`Magasin_Code`"
                            + ",a.Libelle_Client as lib"
                            + ",  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`"
                            + ",a.`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
                            + ", `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                            + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`  "
                            + ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` ,`Total_devise`, `Taux_Change`"
                            + ", `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`"
                            + ",`date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa"
                            + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                            + " , code_tiers  "
                            + " , codeProduit , quantiteProduire "
                            + " ,   prixProduitUnitaire , date_saisie"
                            + " FROM " + db_name + ".`entete_mvts` as a WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                            + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                    st.setString(1, code);
                    st.setString(2, Type_M);
                    st.setString(3, Type_bon);
                    res = st.executeQuery();
                }
                else if (Type_M.equals("S") || Type_M.equals("V")) {

                    // Prints the same SQL text that is prepared below, with the placeholders
                    // unbound.
                    System.err.println("SELECT a.*, mag.libelle "
                            + "as libMag FROM (SELECT  a.`Montant_Remise` "
                            + ", a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                            + ", a.`Magasin_Code` "
                            + ",a.Libelle_Client as lib"
                            + ", a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`"
                            + ",`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
                            + ",`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                            + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                            + ",`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, `Taux_Change`"
                            + ", `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`"
                            + ",`date_reg`,`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa"
                            + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                            + " ,  code_tiers"
                            + " , codeProduit , quantiteProduire  "
                            + " ,   prixProduitUnitaire , date_saisie "
                            + "FROM " + db_name + ".`entete_mvts` as a WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                            + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");

                    st = cnx.prepareStatement("SELECT a.*, mag.libelle "
                            + "as libMag FROM (SELECT  a.`Montant_Remise` "
                            + ", a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                            + ", a.`Magasin_Code` "
                            + ",a.Libelle_Client as lib"
                            + ", a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`"
                            + ",`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT "
                            + ",`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                            + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                            + ",`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, `Taux_Change`"
                            + ", `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`"
                            + ",`date_reg`,`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa"
                            + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                            + " ,  code_tiers"
                            + " , codeProduit , quantiteProduire  "
                            + " ,   prixProduitUnitaire , date_saisie "
                            + "FROM " + db_name + ".`entete_mvts` as a WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                            + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                    st.setString(1, code);
                    st.setString(2, Type_M);
                    st.setString(3, Type_bon);
                    res = st.executeQuery();

                }
                else if (Type_M.equals("A")) {

                 
                    // DF documents additionally join collaborateur on code_D, so the collaborator
                    // label can be read at 304.
                    if (Type_bon.equals("DF"))
                    {
                        st = cnx.prepareStatement("SELECT a.*, mag.libelle "
                                + "as libMag FROM( "
                                + "SELECT   a.`Montant_Remise`, a.Net_HT "
                                + ",  a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                                + ", a.`Magasin_Code`"
                                + ",a.Libelle_Client as lib"
                                + ",  "
                                + " a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`"
                                + ",  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                                + ", `Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_` ,`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`"
                                + ", `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`, `date_reg`,`code_piece_reg`, `Banques_Id_Banque_reg`"
                                + ", a.code_D, cl.`Libelle`, taux_qte"
                                + " , `code_cl_2`, `lib_cl_2`"
                                + ", `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                                + ", code_tiers "
                                + " , codeProduit , quantiteProduire   "
                                + " ,   prixProduitUnitaire , date_saisie"
                                + " FROM " + db_name + ".`entete_mvts` as a "
                                + "LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n"
                                + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC) AS a "
                                + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                        st.setString(1, code);
                        st.setString(2, Type_M);
                        st.setString(3, Type_bon);
                        res = st.executeQuery();
                    }
                    else
                    {
                        String Select="";
                        String req="";
                        String where="";
                          // BCMI orders join etat_Importation to expose shipping, customs and
                          // delivery dates and the linked import invoice code.
                          if (Type_bon.equals("BCMI"))
                          {
                              Select=" ,imp.`date_Embarque`, imp.`date_Sous_douane`, imp.`date_livre`, imp.`code_facture_Importation`";
                              
                             req=" left outer join  "+db_name+" .etat_Importation  as imp  on   imp.code = a. code ";
                              
                          }
                          // The filter keeps orders whose import invoice code is empty or equal to
                          // bon_commande. It refers to the imp alias, which exists only when the
                          // BCMI join above was added. An order with no etat_Importation row gives
                          // NULL there and matches neither test. bon_commande must not be null,
                          // because equals is called on it.
                          if (!bon_commande.equals(""))
                          {
                              
                              where=" AND (imp.`code_facture_Importation` ='' or  imp.`code_facture_Importation`=?)";
                          }
                        st = cnx.prepareStatement("SELECT mag.libelle "
                                + "as libMag, a.* FROM (SELECT  a.`Montant_Remise` "
                                + ", a.Net_HT, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net "
                                + ", a.`Magasin_Code`"
                                + ", a.Libelle_Client as lib"
                                + ",   a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, "
                                + "\na.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, "
                                + "a.`Remise`, `TX_Remise`, `Garantie`, "
                                + "\n`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`,"
                                + " a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`"
                                + ", `Timbre`,a.`TTC_FIX`,a. `TTC`, `Reference`, "
                                + "\n`Facture_` , `Total_devise`, `Taux_Change`, "
                                + "`Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`,"
                                + " `Frais_apprcohe`, (`Montant_Reg_reg`) as somme, `Mode_Reg_reg`,`date_reg`,  `code_piece_reg`,"
                                + "\n`Banques_Id_Banque_reg`, a.code_D,"
                                + " taux_qte, "
                                + "`code_cl_2`, `lib_cl_2`, "
                                + "`Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache"
                                + ", code_tiers "
                                + " , codeProduit , quantiteProduire  "
                                + " ,   prixProduitUnitaire , date_saisie  "+Select+""
                                + " FROM " + db_name + ".`entete_mvts` as a \n"
                                +req
                                + "WHERE  a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? "+where+" "
                                + "group by `Code` order by a.Date ASC) AS a "
                                + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code ");
                        st.setString(1, code);
                        st.setString(2, Type_M);
                        st.setString(3, Type_bon);
                        // Parameter 4 is bound only when the import-invoice filter was appended,
                        // so the placeholder count matches the SQL text.
                        if (!bon_commande.equals(""))
                        {
                            st.setString(4, bon_commande);
                        }
                        res = st.executeQuery();
                      
                    }


                }

                // WHERE a.Code = ? together with GROUP BY Code yields at most one row, so obj
                // stays null when no header matches. The left join to magasin keeps the header
                // even when its store is missing, and libMag is then null.
                while (res.next()) {
                    obj = new Entete_Mouvement();
                    Famille magasin = new Famille();
                    magasin.setCode(res.getString("a.Magasin_Code"));
                    magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
                    obj.setMagasin(magasin);
                    Client__2 client_2 = new Client__2();
                    client_2.setCode(outil.getString(res.getString("code_cl_2")));
                    client_2.setRaison(outil.getChaineWithCharSpecial(outil.getString(res.getString("lib_cl_2"))));
                    obj.setClient_2(client_2);
                    obj.setTaux_qte(res.getDouble("taux_qte"));
                    obj.setCode(res.getString("a.Code"));
                    obj.setCode_magasin(res.getString("a.Magasin_Code"));
                    Client cl = new Client();
                    obj.setCode_fc(res.getString("a.Code_FC"));
                    cl.setRaison(outil.getChaineWithCharSpecial(res.getString("lib")));
                    obj.setCli(cl);
                    obj.setType_mvt(res.getString("a.Type_mvt"));
                    obj.setType_bon(res.getString("a.Type_bon"));
                    obj.setDate(outil.format_bd(res.getDate("a.Date") + ""));

                    Entete_Observation obs = new Entete_Observation();
                    obs.setObjet(res.getString("a.Objet"));
                    obs.setObser(res.getString("a.Obs"));
                    obj.setObs(obs);

                    Entete_Ref ref = new Entete_Ref();
                    // Null dates and references are turned into empty strings so that callers
                    // never receive null for these fields.
                    if (res.getDate("Echeance") == null) {
                        ref.setDate_echeance("");
                    } else {
                        ref.setDate_echeance(outil.format_bd(res.getDate("Echeance") + ""));
                    }
                    ref.setBC(outil.getString(res.getString("BC")));
                    if (res.getString("Date_BC") == null) {
                        ref.setDate_BC("");
                    } else {
                        ref.setDate_BC(res.getString("Date_BC"));
                    }
                    ref.setNum_ref(res.getString("Num_Ref"));
                    if (res.getDate("Date_Ref") == null) {
                        ref.setDate_ref("");
                    } else {
                        ref.setDate_ref(outil.format_bd(res.getDate("Date_Ref") + ""));
                    }
                    ref.setRef(res.getInt("Reference"));
                    obj.setRef(ref);

                    Entete_Montant mon = new Entete_Montant();
                    mon.setS_TVA(res.getBoolean("S_TVA"));
                    mon.setRemise(res.getDouble("a.Remise"));
                    mon.setTX_remise(res.getDouble("TX_Remise"));
                    mon.setGarantie(res.getDouble("Garantie"));
                    mon.setTotal(res.getDouble("a.Total"));
                    mon.setNet_ht(res.getDouble("a.Net_HT"));
                    mon.setTVA(res.getDouble("a.TVA"));
                    mon.setTva2(res.getDouble("a.tva2"));
                    mon.setTva3(res.getDouble("a.tva3"));
                    mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                    mon.setBase_tva3(res.getDouble("a.HT_tva3"));
                    mon.setTimbre(res.getDouble("Timbre"));
                    mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                    mon.setTTC(res.getDouble("a.TTC"));
                    mon.setTotal_fix(res.getDouble("a.total_fix"));
                    mon.setTva_fix(res.getDouble("a.tva_fix"));
                    mon.setTaxe1(res.getDouble("a.Taxe1"));
                    mon.setTaxe2(res.getDouble("a.Taxe2"));
                    mon.setTaxe3(res.getDouble("a.Taxe3"));
                    mon.setTotal_HTaxe1(res.getDouble("a.Total_net"));
                    mon.setMontant_remise(res.getDouble("a.Montant_Remise"));
                    mon.setMont_marchandise(res.getDouble("total_march"));
                    mon.setMont_production(res.getDouble("total_prod"));
                    obj.setMon(mon);

                    obj.setCodeMvtR(res.getString("Facture_"));
                    // ancien_base_fa is kept only for FA and BA documents.
                    if (obj.getType_bon().equals("FA") || obj.getType_bon().equals("BA")) {
                        obj.setAncien_base_FA(res.getString("ancien_base_fa"));
                    }

                    Reglement reg = new Reglement();
                    reg.setMontant_reg(res.getDouble("somme"));
                    reg.setMod_reg(outil.Set_Mode_Saisie(res.getString("Mode_Reg_reg")));
                    if (res.getDate("date_reg") == null) {
                        reg.setDate_reg("");
                    } else {
                        reg.setDate_reg(outil.format_bd(res.getDate("date_reg") + ""));
                    }
                    reg.setCode_piece(res.getString("code_piece_reg"));
                    if (res.getString("Banques_Id_Banque_reg") == null) {
                        reg.setId_Bnk("");
                    } else {
                        reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
                    }

                    // For type A, the collaborator comes from the collaborateur join on code_D,
                    // and that join exists only in the DF query. Other A documents get a blank
                    // collaborator. All other types use the Colla_Code and libelle_colla stored on
                    // the header.
                    if (Type_M.equals("A")) {
                        Collaborateur colla = new Collaborateur();
                        if (Type_bon.equals("DF")) {
                            obj.setCode_D(res.getString("a.code_D"));
                            colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                        } else {
                            obj.setCode_D("");
                            colla.setLibelle("");
                        }
                        obj.setCol(colla);
                    } else {
                        Collaborateur colla = new Collaborateur();
                        obj.setCode_D(res.getString("Colla_Code"));
                        colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("libelle_colla")));
                        obj.setCol(colla);
                    }

                    obj.setCodeProduit(res.getString("codeProduit"));
                    obj.setQuantiteProduire(res.getDouble("quantiteProduire"));
                    obj.setPrixProduitUnitaire(res.getDouble("prixProduitUnitaire"));

                    Entete_Importation obj4 = new Entete_Importation();
                    obj4.setTotal_devise(res.getDouble("Total_devise"));
                    obj4.setTaux_change(res.getDouble("Taux_Change"));
                    obj4.setRemise(res.getDouble("Remise_impo"));
                    obj4.setFret(res.getDouble("Fret"));
                    obj4.setVal_Douan(res.getDouble("Valeur_SD"));
                    obj4.setDroit_douan(res.getDouble("Drois_Douane"));
                    obj4.setFrais_approche(res.getDouble("Frais_apprcohe"));
                    obj.setReg(reg);
                    obj.setImpo(obj4);

                    // The etat_Importation columns are selected only in the BCMI branch, so they
                    // can be read only under this same condition.
                    if (Type_M.equals("A") && Type_bon.equals("BCMI")) {
                        Entete_Etat_Importation obj_Etat_I = new Entete_Etat_Importation();
                        obj_Etat_I.setCode_Facture_Imporataion(res.getString("code_facture_Importation"));
                        obj_Etat_I.setCode_commande(obj.getCode());
                        obj_Etat_I.setDate_commande(obj.getDate());
                        obj_Etat_I.setDate_Embar(outil.format_bd(res.getDate("date_Embarque") + ""));
                        obj_Etat_I.setDate_Sous_Douane(outil.format_bd(res.getDate("date_Sous_douane") + ""));
                        obj_Etat_I.setDate_Livre(outil.format_bd(res.getDate("date_livre") + ""));
                        obj.setObj_etat(obj_Etat_I);
                    }

                    obj.setDocumentsAttaches(outil.getChaineWithCharSpecial(res.getString("document_attache")));
                    obj.setCode_tiers(res.getString("code_tiers"));
                    // If the driver cannot convert date_saisie, the literal zero timestamp is used
                    // instead. A NULL column does not reach the catch: string concatenation turns
                    // it into the text "null".
                    try {
                        obj.setDate_Saisie("" + res.getTimestamp("date_saisie"));
                    } catch (Exception e) {
                        obj.setDate_Saisie("0000-00-00 00:00:00");
                    }
                    System.err.println("after here done !!!");
                }

            }

            // Lines are read when the header was found, or when the header lookup was skipped
            if (obj != null || !bol) {

                if (obj == null) {
                    obj = new Entete_Mouvement();
                }

                // Import charges are loaded only for E/FAI documents. Charge rows are joined
                // through Libelle_CH and limited to Type_charge 'I'.
                if (Type_M.equals("E") && Type_bon.equals("FAI")) {
                    // st is reused for each query. Closing the previous statement also closes its
                    // ResultSet before res is reassigned.
                    if (st != null) {
                        st.close();
                    }
                    st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`charge_import` as i\n"
                            + "INNER JOIN " + db_name + ".charge as c \n"
                            + "ON i.`Libelle_CH`=c.Id_Chage AND c.Type_charge = 'I'\n"
                            + "WHERE `Entete_mvts_Code` = ?");
                    st.setString(1, String.valueOf(obj.getCode()));
                    res = st.executeQuery();
                    List<Charge_Obj> L_charge = new ArrayList<>();
                    while (res.next()) {
                        Charge_Obj ob = new Charge_Obj();
                        ob.setId_charge(res.getString("c.Id_Chage"));
                        ob.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                        ob.setMon(res.getDouble("Montant_CH"));
                        L_charge.add(ob);
                    }
                    obj.setL_Charge(L_charge);
                }

                List<Detail_mouvement> l = new ArrayList<>();
                       // By default lines come in indice_auto order. The alphabetical option sorts
                       // by line label, then by lot.
                       String Order_by=" ORDER BY indice_auto ";           
           
                    if (isOrder_Alphabiteque)
                    {
                        Order_by=" ORDER BY a.Libelle asc ,a.lot asc ";
                    }
                    

                // The previous statement is closed here for the same reason, whichever branch ran
                // before.
                if (st != null) {
                    st.close();
                }
                st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`detail_mvts` AS a \n"
                        + "left outer join " + db_name + ".produit AS b  on  a.`Produit_Code` =b.Code \n"
                        + "left outer join " + db_name + ".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n"
                        + " LEFT OUTER JOIN " + db_name + ".`produit_unite` ON b.`Code`=`produit_unite`.`Produit_Code`"
                        + " LEFT OUTER JOIN " + db_name + ".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code "
                        + " WHERE   `Entete_mvts_Code` =? AND `Type_mvt` =?  AND `Type_bon` =?  "+Order_by);
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            
                        
                // Sales types S and V use the sales decimal setting, and every other type uses the
                // purchase setting, so the initial 2 is always replaced.
                int nbreDecimal = 2;
                if (Type_M.equals("S") || Type_M.equals("V")) {
                    nbreDecimal = parametrage.getNbreDecimalVente();
                } else {
                    nbreDecimal = parametrage.getNbreDecimalAchat();
                }
                // Quantities, colis, vrac, UG and UC use the movement-type decimals. Price and
                // value use the invoice price decimals.
                String format_qte = outil.FormatDicimal(nbreDecimal);
                String format_prix = outil.FormatDicimal(parametrage.getNbr_decimal_prix_fact());
                while (res.next()) {
                    Detail_mouvement obj_detail = new Detail_mouvement();
                    Lot pro = new Lot();
                    obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                    obj_detail.setCode_unite(outil.getString(res.getString("um")));
                    obj_detail.setLibelle_unite(
                            outil.getString(res.getString("unite_mesure.libelle")));
                    obj_detail.setCode_produit(res.getString("Produit_Code"));
                    obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("a.Libelle")));
                    obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("Description")));

                    obj_detail.setLibelle_AR(res.getString("Lib_Ar"));
                    obj_detail.setDescription_AR(res.getString("description_AR"));

                    obj_detail.setType_M(res.getString("Type_mvt"));
                    obj_detail.setType_B(res.getString("Type_bon"));
                    obj_detail.setDate(outil.format_bd(res.getDate("Date") + ""));
                    obj_detail.setQuantite(res.getDouble("Quantite"));
                    obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                    obj_detail.setQte_plus(res.getDouble("qte_plus"));
                    // This value is overwritten at 505 once the quantity has been divided by
                    // Facteur and its sign set. Only that later value survives.
                    obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                    obj_detail.setLot(res.getString("Lot"));
                    obj_detail.setPrix(res.getDouble("Prix"));

                    obj_detail.setPrix_decimal_format(outil.Format_Dicimal_double(obj_detail.getPrix(), format_prix));

                    obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
                    obj_detail.setValeur(res.getDouble("Valeur"));

                    obj_detail.setType_art(res.getString("type_art"));
                    obj_detail.setValeur_decimal_format(outil.Format_Dicimal_double(obj_detail.getValeur(), format_prix));

                    obj_detail.setT_tva(res.getDouble("T_TVA"));
                    obj_detail.setTva(res.getDouble("TVA"));

                    obj_detail.setCmp(res.getDouble("Cmp"));
                    obj_detail.setStock(res.getDouble("Stock"));
                    obj_detail.setRef(res.getString("Ref"));
                    obj_detail.setUG(res.getDouble("UG"));

                    obj_detail.setUG_decimal(outil.Format_Dicimal_double(obj_detail.getUG(), format_qte));

                    obj_detail.setRabais(res.getDouble("RABAIS"));
                    obj_detail.setID_Produit(res.getString("ID_Produit"));
                    obj_detail.setTaxe_produit(res.getBoolean("taxe_produit"));
                    obj_detail.setTotat_Htaxe1(res.getDouble("valeur_net"));
                    obj_detail.setPerissable_produit(res.getString("perissable"));
                    // Cmp and quantity are each rounded to two decimals before they are
                    // multiplied. This uses the raw stored quantity, before the factor division
                    // and before the sign flip. For example, Cmp 12.345 becomes 12.35, quantity
                    // 3.004 becomes 3.00, and the result is 37.05.
                    obj_detail.setValeur_cmp((Math.round(obj_detail.getCmp() * 100) / 100.0) * Math.round(obj_detail.getQuantite() * 100) / 100.0);
                    // Facteur starts at 1 and is replaced only by a non-zero column value, so the
                    // division at 489 is never by zero.
                    obj_detail.setFacteur(1);
                    pro.setNumLot(res.getString("Lot"));

                    // Missing lot dates are shown as an empty date mask rather than left null.
                    if (res.getDate("Date_Fab") != null) {
                        pro.setDateFabrication(outil.format_bd(res.getDate("Date_Fab") + ""));
                    } else {
                        pro.setDateFabrication("  /  /    ");
                    }
                    if (res.getDate("Date_Per") != null) {
                        pro.setDatePrem(outil.format_bd(res.getDate("Date_Per") + ""));
                    } else {
                        pro.setDatePrem("  /  /    ");
                    }
                    pro.setPpa(res.getDouble("PPA"));
                    pro.setSpg(res.getDouble("SGP"));

                    pro.setPrixDetail(res.getDouble("Prix_det"));

                    obj_detail.setUC(res.getDouble("UC"));

                    if (!outil.getString(res.getString("Facteur")).equals("")) {
                        if (res.getInt("Facteur") != 0) {
                            obj_detail.setFacteur(res.getInt("Facteur"));
                        }
                    }

                    // Quantities are stored in base units and shown per Facteur. Price is
                    // multiplied by the same factor at 508, so the line value is unchanged. For
                    // example, Quantite 24, Facteur 12 and Prix 1.5 give quantity 2 and price 18,
                    // and 24 × 1.5 = 2 × 18 = 36.
                    obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                    obj_detail.setColis(res.getDouble("Colis"));
                    obj_detail.setVrac(res.getDouble("Vrac"));

                    // Lines of RS, BA and FA documents are shown with negated quantities. Colis
                    // and Vrac are negated only when Facteur is 1.
                    if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")) {

                        obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                        if (obj_detail.getFacteur() == 1) {
                            obj_detail.setColis(obj_detail.getColis() * -1);
                            obj_detail.setVrac(obj_detail.getVrac() * -1);
                        }
                    }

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
                    obj_detail.setVolume(res.getDouble("a.volume"));
                    // For BCMI, customs duty, weight and volume come from the product record
                    // instead of the line.
                    if (Type_M.equals("A") && Type_bon.equals("BCMI")) {
                        obj_detail.setDroit_douan(res.getDouble("DD"));
                        obj_detail.setPoid(res.getDouble("poids"));
                        obj_detail.setVolume(res.getDouble("b.volume"));
                    }

                    obj_detail.setGest(res.getBoolean("Gestion_Stock"));
                    Produit p = new Produit();

                    p.setNature_prod(res.getString("b.nature_prod"));
                    p.setRef(res.getString("b.Reference"));
                    p.setDescription_AR(res.getString("b.description_AR"));

                    p.setAnnee_edition(res.getInt("Annee_Edition"));
                    // Only E and A documents carry the product code, the already factor-scaled
                    // price and the five price levels. For other types these fields of p are left
                    // unset.
                    if (Type_M.equals("E") || Type_M.equals("A")) {
                        p.setCode(obj_detail.getCode_produit());
                        p.setPrix(obj_detail.getPrix());
                        p.setP1(res.getDouble("b.prix1"));
                        p.setP2(res.getDouble("b.prix2"));
                        p.setP3(res.getDouble("b.prix3"));
                        p.setP4(res.getDouble("b.prix4"));
                        p.setP5(res.getDouble("b.prix5"));
                    }
                    obj_detail.setProduit(p);

                    obj_detail.setMarge_U(res.getDouble("Marge_U"));
                    obj_detail.setTotal_Marge(res.getDouble("Total_Marge"));
                    obj_detail.setTaux_Marge(res.getDouble("Taux_Marge"));

                    obj_detail.setTaxe_prix1(res.getDouble("a.taxe_prix"));
                    obj_detail.setTaxe_prix2(res.getDouble("a.taxe2_prix"));
                    obj_detail.setTaxe_produit(res.getBoolean("taxe_produit"));

                    obj_detail.setPrixAchatNature(res.getDouble("prix_achat_nat"));

                    obj_detail.setCodeEnteteProduction(res.getString("codeEnteteProduction"));

                    obj_detail.setPrixParColis(res.getDouble("prix_par_colis"));
                    System.out.println(" obj_detail .getPrix "+obj_detail.getPrix());
                    l.add(obj_detail);

                }

                obj.setL(l);
            }
        }
        catch (Exception ex) {
            // Exceptions are reported and swallowed. The caller then gets whatever obj holds at
            // that point: null, or a header without its lines if the failure came later.
            outil.Rapport_Erreur(ex);

            ex.printStackTrace();
        }
        finally {
            // Only the last statement is still open here, since earlier ones were closed before st
            // was reused. The connection from getCnx2 is not closed in this method.
            if (st != null) {
                try {
                    st.close();
                }
                catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }

    
   /**
    * Loads a movement header (when bol is set) plus its detail lines for one code, movement type
    * and bon type. Calls are serialized on this instance, and the fields stub, outil and
    * para_Coms_Imp are shared across calls.
    */
   @Override
    public synchronized Entete_Mouvement Get_With_Code_Ref(String machine, String db_name,String Path, String code, String Type_M, String Type_bon, String ref_, boolean bol,boolean isOrder_Alphabiteque) throws RemoteException {    
        Entete_Mouvement obj = null;
        PreparedStatement st = null;
        ResultSet res = null;
        try {
            // db_name is spliced into the SQL text as an identifier, so it is wrapped in backticks
            // with inner backticks doubled. A null name throws here and ends in the catch below.
            db_name = quoteIdentifier(db_name);
            Connection cnx = stub.getCnx2(machine);
            if (bol) {
                if (Type_M.equals("E")) {
                    st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3, `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                } else {
                    // S and V movements share one header query; the line above only logs it.
                    if (Type_M.equals("S") || Type_M.equals("V")) {
                        System.err.println("** Get_With_Code_Ref **  SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3,  `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte  FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = '" + code + "' AND a.`Type_mvt`='" + Type_M + "' and a.`Type_bon`='" + Type_bon + "' group by `Code` order by a.Date ASC");
                        st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3,  `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte  FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                    } else if (Type_M.equals("A")) {
                        // DF bons also join collaborateur through code_D to get the collaborator
                        // label.
                        if (Type_bon.equals("DF")) {
                            st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3,  `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte, a.code_D, cl.`Libelle`  FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n" + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                        } else {
                            st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n"
                                    + "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, \n"
                                    + "`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2 , a.tva3, `Timbre`,a. `TTC_FIX`, `Reference`, \n"
                                    + "`Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,\n"
                                    + "b.`Banques_Id_Banque`, taux_qte,  a.code_D   FROM " + db_name + ".`entete_mvts` as a    \n"
                                    + "LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` \n"
                                    + "and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` \n"
                                    + "WHERE  a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=? group by `Code` order by a.Date ASC");
                        }
                    }
                }
                // Every header variant binds the same three parameters in the same order: code,
                // Type_M, Type_bon.
                if (st != null) {
                    st.setString(1, code);
                    st.setString(2, Type_M);
                    st.setString(3, Type_bon);
                    res = st.executeQuery();
                }
                // The GROUP BY on Code folds all joined payment rows into one row. somme is then
                // the total of Montant_Reg, and the other b. columns come from one of those rows.
                while (res.next()) {
                    obj = new Entete_Mouvement();
                    obj.setTaux_qte(res.getDouble("taux_qte"));
                    obj.setCode(res.getString("a.Code"));
                    obj.setCode_magasin(res.getString("a.Magasin_Code"));
                    Famille magasin = new Famille();
                    magasin.setCode(res.getString("a.Magasin_Code"));
                    magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
                    obj.setMagasin(magasin);
                    Client cl = new Client();
                    cl.setRaison(res.getString("Lib"));
                    obj.setCli(cl);
                    obj.setCode_fc(res.getString("a.Code_FC"));

                    obj.setType_mvt(res.getString("a.Type_mvt"));
                    obj.setType_bon(res.getString("a.Type_bon"));
                    obj.setDate(outil.format_bd("" + res.getDate("a.Date")));
                    Entete_Observation obs = new Entete_Observation();
                    obs.setObjet(res.getString("a.Objet"));
                    obs.setObser(res.getString("a.Obs"));
                    obj.setObs(obs);
                    Entete_Ref ref = new Entete_Ref();
                    // Null dates are mapped to an empty string because concatenating "" with a
                    // null date would give the text null.
                    if (res.getDate("Echeance") == null) {
                        ref.setDate_echeance("");
                    } else {
                        ref.setDate_echeance(outil.format_bd("" + res.getDate("Echeance")));
                    }

                    ref.setBC(res.getString("BC"));
                    if (res.getString("Date_BC") == null) {
                        ref.setDate_BC("");
                    } else {
                        ref.setDate_BC(res.getString("Date_BC"));
                    }
                    ref.setNum_ref(res.getString("Num_Ref"));
                    if (res.getDate("Date_Ref") == null) {
                        ref.setDate_ref("");
                    } else {
                        ref.setDate_ref(outil.format_bd("" + res.getDate("Date_Ref")));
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
                    mon.setTva2(res.getDouble("a.tva2"));
                    mon.setTva3(res.getDouble("a.tva3"));
                    mon.setTimbre(res.getDouble("Timbre"));
                    mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                    mon.setTotal_fix(res.getDouble("a.total_fix"));
                    mon.setTva_fix(res.getDouble("a.tva_fix"));
                    mon.setTaxe1(res.getDouble("a.Taxe1"));
                    mon.setTaxe2(res.getDouble("a.Taxe2"));
                    mon.setTaxe3(res.getDouble("a.Taxe3"));

                    obj.setMon(mon);
                    obj.setCodeMvtR(res.getString("Facture_"));
                    Reglement reg = new Reglement();
                    // somme is SQL NULL when the bon has no payment, and getDouble then returns 0.
                    reg.setMontant_reg(res.getDouble("somme"));
                    reg.setMod_reg(outil.Set_Mode_Saisie(res.getString("b.Mode_Reg")));
                    if (res.getDate("b.date") == null) {
                        reg.setDate_reg("");
                    } else {
                        reg.setDate_reg(outil.format_bd("" + res.getDate("b.date")));
                    }
                    reg.setCode_piece(res.getString("b.code_piece"));

                    if (res.getString("b.Banques_Id_Banque") == null) {
                        reg.setId_Bnk("");
                    } else {
                        reg.setId_Bnk(res.getString("b.Banques_Id_Banque"));
                    }
                    // Only the A queries select code_D, and only the DF variant joins
                    // collaborateur. Reading cl.Libelle for any other bon would fail because the
                    // column is absent.
                    if (Type_M.equals("A")) {
                        Collaborateur colla = new Collaborateur();
                        if (Type_bon.equals("DF")) {
                            obj.setCode_D(res.getString("a.code_D"));
                            colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                        } else {
                            obj.setCode_D("");
                            colla.setLibelle("");
                        }
                        obj.setCol(colla);

                    }
                    obj.setReg(reg);
                }
            }

            // With bol false the header query is skipped, and an empty Entete_Mouvement carrying
            // only detail lines is returned. With bol true and no header row, obj stays null,
            // details are not loaded and the method returns null.
            if (obj != null || !bol) {
                if (obj == null) {
                    obj = new Entete_Mouvement();
                }
                List<Detail_mouvement> l = new ArrayList<>();
                List<Produit> list_produit = new ArrayList<>();
                // Default order is indice_auto. The alphabetical option sorts by product label,
                // then lot. Only these two fixed literals are appended to the SQL.
                String Order_by=" ORDER BY indice_auto ";
                if(isOrder_Alphabiteque){
                   Order_by=" ORDER BY a.Libelle asc ,a.lot asc ";
                }
                // The header statement is closed before st is reused. The finally block only
                // closes the statement st holds at that point.
                if (st != null) {
                    st.close();
                }
                st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`detail_mvts` AS a left outer join  "+db_name+".produit AS b  on  a.`Produit_Code` = b.Code  left outer join "+db_name+".`produit_conditionnement` as p on a.`Produit_Code`=p.Produit_Code\n" +
"left outer join "+db_name+".`conditionnement` as c on c.`Code`=`Connditionnement_Code` left outer join "+db_name+".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot LEFT OUTER JOIN " + db_name + ".produit_unite ON a.produit_code = produit_unite.Produit_Code LEFT OUTER JOIN " + db_name + ".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code  WHERE   `Entete_mvts_Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? AND Ref = ?"+Order_by);
                // Only the detail lookup trims code; the header query matches code as given.
                st.setString(1, code.trim());
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                st.setString(4, String.valueOf(ref_));
                res = st.executeQuery();
                
                // The parameter file is read on every call. Sales bons (S, V) use the sales
                // decimal count and every other type uses the purchase one, so the initial 2 is
                // always overwritten.
                Objet_Parametrage parametrage = para_Coms_Imp.Read_File_Para(Path);
                int nbreDecimal=2;
                if(Type_M.equals("S") || Type_M.equals("V"))
                nbreDecimal=parametrage.getParametrage().getNbreDecimalVente();
                else
                      nbreDecimal=parametrage.getParametrage().getNbreDecimalAchat();   
                String Qte_format=outil.FormatDicimal(nbreDecimal);
                outil.FormatDicimal(parametrage.getParametrage().getNbr_decimal_prix_fact());
             
                
                while (res.next()) {
                    Detail_mouvement obj_detail = new Detail_mouvement();
                    obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                    obj_detail.setCode_produit(res.getString("Produit_Code"));
                    obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("Libelle")));
                    obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("Description")));
                    obj_detail.setCode_unite(outil.getString(res.getString("unite_mesure.Code")));
                    obj_detail.setLibelle_unite(outil.getString(res.getString("unite_mesure.Libelle")));
                    obj_detail.setLibelle_AR(res.getString("Lib_Ar"));
                    obj_detail.setDescription_AR(res.getString("description_AR"));
                    obj_detail.setType_M(res.getString("Type_mvt"));
                    obj_detail.setType_B(res.getString("Type_bon"));
                    obj_detail.setDate(outil.format_bd("" + res.getDate("Date")));
                    obj_detail.setQuantite(res.getDouble("Quantite"));
                    obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                    obj_detail.setQte_plus(res.getDouble("qte_plus"));
                    obj_detail.setLot(res.getString("Lot"));
                    obj_detail.setPrix(res.getDouble("Prix"));
                    obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
                    obj_detail.setValeur(res.getDouble("Valeur"));
                    obj_detail.setT_tva(res.getDouble("T_TVA"));
                    obj_detail.setTva(res.getDouble("TVA"));
                    obj_detail.setCmp(res.getDouble("Cmp"));
                    obj_detail.setStock(res.getDouble("Stock"));
                    obj_detail.setRef(res.getString("Ref"));
                    obj_detail.setRef_produit(res.getString("Ref_produit"));
                    obj_detail.setUG(res.getDouble("UG"));
                    obj_detail.setRabais(res.getDouble("RABAIS"));
                    obj_detail.setID_Produit(res.getString("ID_Produit"));
                    obj_detail.setType_art(res.getString("type_art"));
                    obj_detail.setTaxe_prix1(res.getDouble("a.taxe_prix"));
                    obj_detail.setTaxe_prix2(res.getDouble("a.taxe2_prix"));
                    // Cmp and the raw stored quantity are each rounded to 2 decimals before
                    // multiplying. For example, Cmp 12.345 becomes 12.35 and quantity 3.004
                    // becomes 3.0, so Valeur_cmp is 37.05. This uses the quantity before the
                    // Facteur division below.
                    double CMP_Detail=Math.round(obj_detail.getCmp() *100.0);
                    CMP_Detail /=100.0;
                    double QTE_detail=Math.round(obj_detail.getQuantite() * 100.0);
                    QTE_detail /=100.0;
                    obj_detail.setValeur_cmp(CMP_Detail * QTE_detail);
                    obj_detail.setUC(1);
                    // Facteur is taken only when the column text is non-empty and its value
                    // non-zero; otherwise the detail keeps its own default.
                    if (!outil.getString(res.getString("Facteur")).equals("")) {
                    if(res.getInt("Facteur")!=0)
                        obj_detail.setFacteur(res.getInt("Facteur"));
                    }
                    // UC was set to 1 above, so without a packaging value Colis equals the
                    // quantity and Vrac is its remainder modulo 1.
                    if (!outil.getString(res.getString("Facture")).equals("")) {
                        obj_detail.setUC(res.getDouble("Facture"));
                    }
                   
                    // Quantities are stored in base units and shown per Facteur. For example, 24
                    // with Facteur 12 gives 2, and Prix is scaled by the same factor. Colis is
                    // plain double division and is not floored: 30 with UC 12 gives Colis 2.5 and
                    // Vrac 6.
                    obj_detail.setQuantite(obj_detail.getQuantite()/obj_detail.getFacteur());
                    obj_detail.setColis(obj_detail.getQuantite() /obj_detail.getUC());
                    obj_detail.setVrac(obj_detail.getQuantite() % obj_detail.getUC());
                    obj_detail.setPrix(obj_detail.getPrix()*obj_detail.getFacteur());
                    // For bons RS, BA and FA the quantity is shown negative. Colis and Vrac are
                    // negated only when Facteur is 1, so with any other factor they keep their
                    // sign.
                    if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")) {
                        obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                        if(obj_detail.getFacteur()==1){
                           obj_detail.setColis(obj_detail.getColis()* -1); 
                           obj_detail.setVrac(obj_detail.getVrac()* -1);
                        }
                    }
                       // Colis, UC, quantity and Vrac all use the quantity decimal format chosen
                       // above.
                       obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), Qte_format));
                    obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), Qte_format));
                    obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), Qte_format));
                    obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(),Qte_format));
                    
                    Lot pro = new Lot();
                    pro.setNumLot(res.getString("Lot"));
                    // A missing lot date is shown as a blank date mask instead of an empty string.
                    if(res.getDate("Date_Fab")!=null)
                    pro.setDateFabrication(outil.format_bd("" + res.getDate("Date_Fab")));
                    else
                    pro.setDateFabrication("  /  /    ");
                    if(res.getDate("Date_Per")!=null)
                    pro.setDatePrem(outil.format_bd("" + res.getDate("Date_Per")));
                      else
                    pro.setDatePrem("  /  /    ");
                    pro.setPpa(res.getDouble("PPA"));
                    pro.setSpg(res.getDouble("SGP"));
                    pro.setPrixDetail(res.getDouble("Prix_det"));
                    obj_detail.setPro(pro);
                    Produit obj_prod = new Produit();
                    obj_prod.setDescription_AR(res.getString("b.description_AR"));
                    obj_prod.setAnnee_edition(res.getInt("Annee_Edition")); 
                    obj_prod.setRef(res.getString("Reference"));
                    obj_detail.setProduit(obj_prod);
                    l.add(obj_detail);
                }
                obj.setL(l);
            }
        } catch (Exception ex) {
            // Any exception, including a null db_name, is reported and swallowed. The caller then
            // gets null, or a header without its detail list if the failure came after the header
            // was read.
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }finally{
            // Closing the statement also closes its ResultSet. The connection comes from stub and
            // is left open here.
            if(st!=null){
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

    /**
     * Loads a movement header by its code, together with its detail lines and
     * its transfer records.
     */
    @Override
    public synchronized Entete_Mouvement Get_With_Code_Cumul(String machine, String db_name, String Path, String code, String Type_M, String Type_bon, boolean isOrder_Alphabiteque) throws RemoteException {
        Entete_Mouvement obj = null;
        ResultSet res = null;
        PreparedStatement st = null;
        try {
            // A schema name cannot be bound with "?", so it is quoted here before being pasted
            // into all three queries.
            db_name = quoteIdentifier(db_name);
            Connection cnx = stub.getCnx2(machine);
            // Only "E", "S", "V" and "A" prepare a statement. Any other value leaves st and res
            // null, so the loop below fails and the catch returns null.
            if (Type_M.equals("E")) {
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,  a.tva2 , a.tva3 , a.HT_tva2 ,a.HT_tva3  ,`Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte , `Colla_Code`, `libelle_colla` FROM "
                        + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC"
                );

            } else if (Type_M.equals("S") || Type_M.equals("V")) {

                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`,a.tva2  , a.tva3, a.HT_tva2 ,a.HT_tva3  ,`Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte , `Colla_Code`, `libelle_colla`  FROM "
                        + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon`   WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
            } else if (Type_M.equals("A")) {

                // Only this variant joins collaborateur through code_D. Its label is read only
                // when Type_bon is "DF".
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte,  a.code_D, cl.`Libelle`  , `Colla_Code`, `libelle_colla` FROM "
                        + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` LEFT OUTER JOIN "
                        + "" + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n"
                        + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
            }

            // All header queries take the same three values
            if (st != null) {
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            }

            // If no header matches, obj stays null and the call to obj.setL further down throws;
            // the catch then returns null.
            while (res.next()) {
                obj = new Entete_Mouvement();

                Famille magasin = new Famille();

                magasin.setCode(res.getString("a.Magasin_Code"));
                magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
                obj.setMagasin(magasin);

                obj.setTaux_qte(res.getDouble("taux_qte"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                Client cl = new Client();
                cl.setRaison(res.getString("Lib"));
                obj.setCli(cl);
                obj.setCode_fc(res.getString("a.Code_FC"));

                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));

                obj.setDate(outil.format_bd("" + res.getDate("a.Date")));

                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);

                Entete_Ref ref = new Entete_Ref();

                // Null dates become "" so that the "" + date concatenation never produces the text
                // "null".
                if (res.getDate("Echeance") == null) {
                    ref.setDate_echeance("");
                } else {
                    ref.setDate_echeance(outil.format_Null_bd("" + res.getDate("Echeance")));
                }
                ref.setBC(res.getString("BC"));

                if (res.getString("Date_BC") == null) {
                    ref.setDate_BC("");
                } else {
                    ref.setDate_BC(res.getString("Date_BC"));
                }
                ref.setNum_ref(res.getString("Num_Ref"));

                if (res.getDate("Date_Ref") == null) {
                    ref.setDate_ref("");
                } else {
                    ref.setDate_ref(outil.format_bd("" + res.getDate("Date_Ref")));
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
                mon.setTva2(res.getDouble("a.tva2"));
                mon.setTva3(res.getDouble("a.tva3"));
                mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                mon.setBase_tva3(res.getDouble("a.HT_tva3"));

                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));

                mon.setTotal_fix(res.getDouble("a.total_fix"));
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
                    reg.setDate_reg(outil.format_bd("" + res.getDate("b.date")));
                }
                reg.setCode_piece(res.getString("b.code_piece"));
                if (res.getString("b.Banques_Id_Banque") == null) {
                    reg.setId_Bnk("");
                } else {
                    reg.setId_Bnk(res.getString("b.Banques_Id_Banque"));
                }
                // Purchase headers other than "DF" get a blank collaborator. Every other type uses
                // the Colla_Code and libelle_colla stored on the header.
                if (Type_M.equals("A")) {
                    Collaborateur colla = new Collaborateur();
                    if (Type_bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);

                } else {
                    Collaborateur colla = new Collaborateur();
                    obj.setCode_D(res.getString("Colla_Code"));
                    colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("libelle_colla")));
                    obj.setCol(colla);
                }

                obj.setReg(reg);

            }
            List<Detail_mouvement> l = new ArrayList<>();
            List<Transfert> l1 = new ArrayList<>();
            Objet_Parametrage parametrage = para_Coms_Imp.Read_File_Para(Path);
            // This default of 2 is always overwritten: "S" and "V" use the sales setting, every
            // other type uses the purchase setting.
            int nbreDecimal = 2;
            if ((Type_M.equals("S") || Type_M.equals("V"))) {

                nbreDecimal = parametrage.getParametrage().getNbreDecimalVente();

            } else {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalAchat();

            }
            String Qte_format = outil.FormatDicimal(nbreDecimal);
            outil.FormatDicimal(parametrage.getParametrage().getNbr_decimal_prix_fact());
            // Default order is insertion order; the alphabetical option sorts by label, then by
            // lot.
            String Order_by = " ORDER BY indice_auto ";
            if (isOrder_Alphabiteque) {
                Order_by = " ORDER BY a.Libelle asc ,a.lot asc ";
            }

            // This closes the header statement before st is reused. The finally block only closes
            // whichever statement was prepared last.
            st.close();
            // Rows sharing product, lot and price collapse into one line, with Valeur, UG and
            // RABAIS summed. T_TVA and TVA are averaged over their non-null values, or 0 when
            // there are none.
            st = cnx.prepareStatement("SELECT b.Description,b.Lib_Ar,b.description_AR, b.Reference, Annee_Edition , \n"
                    + " `Entete_mvts_Code`, a.`Produit_Code`, `Type_mvt`, a.`Type_bon`, a.`Date`, \n"
                    + "t.quantite As qte, a.`Lot`, \n"
                    + "t. Prix, sum(`Valeur`) as Valeur, \n"
                    + "if(count(`T_TVA`)>0,sum(`T_TVA`)/count(`T_TVA`), 0) as T_TVA, \n"
                    + "if (count(a.`TVA`)>0,sum(a.`TVA`)/count(a.`TVA`), 0) as TVA, t. Cmp,  taux_qte, qte_plus ,"
                    + "  `Num_Entree`, a.`Ref`,sum(`UG`) as UG , sum(`RABAIS`) as rabais, `ID_Produit`, a.`Facteur`, b.Libelle,Facture, l.*  , unite_mesure.Libelle,  unite_mesure.Code  \n"
                    + "FROM " + db_name + ".`detail_mvts` AS a  \n"
                    + "left outer join " + db_name + " .trensfert as t on "
                    + " `Id_Trensfert` =Entete_mvts_Code and "
                    + "  `Type_mouv` = `Type_mvt` and a.`Type_bon` = t.Type_bon and "
                    + " t.`Produit_Code` = a.Produit_Code and "
                    + " t.`lot` = a.lot \n"
                    + "left outer join " + db_name + ".produit AS b on  a.`Produit_Code` = b.Code \n"
                    + "left outer join " + db_name + ".`produit_conditionnement` as p on a.`Produit_Code`=p.Produit_Code\n"
                    + "left outer join " + db_name + ".`conditionnement` as c on c.`Code`=`Connditionnement_Code`  "
                    + "left outer join " + db_name + ".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n"
                    + "LEFT OUTER JOIN " + db_name + ".`produit_unite` ON b.`Code`=`produit_unite`.`Produit_Code` \n"
                    + "LEFT OUTER JOIN " + db_name + ".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code  WHERE `Type_mvt` = ? AND a.`Type_bon` = ? AND Entete_mvts_Code = ? \n"
                    + "GROUP BY a.`Produit_Code`, a.`Lot`, `Prix` " + Order_by
            );
            st.setString(1, Type_M);
            st.setString(2, Type_bon);
            st.setString(3, code);
            res = st.executeQuery();
            while (res.next()) {

                Detail_mouvement obj_detail = new Detail_mouvement();
                obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                obj_detail.setQte_plus(res.getDouble("qte_plus"));
                obj_detail.setCode_unite(outil.getString(res.getString("unite_mesure.Code")));
                obj_detail.setLibelle_unite(outil.getString(res.getString("unite_mesure.Libelle")));

                obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                obj_detail.setCode_produit(res.getString("a.Produit_Code"));
                obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("b.Libelle")));
                obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("b.Description")));
                obj_detail.setLibelle_AR(res.getString("b.Lib_Ar"));
                obj_detail.setDescription_AR(res.getString("b.description_AR"));
                obj_detail.setType_M(res.getString("Type_mvt"));

                obj_detail.setType_B(res.getString("Type_bon"));
                obj_detail.setDate(outil.format_bd("" + res.getDate("Date")));
                obj_detail.setQuantite(res.getDouble("qte"));
                obj_detail.setLot(res.getString("Lot"));
                obj_detail.setPrix(res.getDouble("Prix"));
                obj_detail.setValeur(res.getDouble("Valeur"));
                obj_detail.setT_tva(res.getDouble("T_TVA"));
                obj_detail.setTva(res.getDouble("TVA"));

                obj_detail.setCmp(res.getDouble("Cmp"));
                obj_detail.setNum_entre(res.getInt("Num_Entree"));
                obj_detail.setRef(res.getString("Ref"));
                obj_detail.setUG(res.getDouble("UG"));
                obj_detail.setRabais(res.getDouble("RABAIS"));
                obj_detail.setID_Produit(res.getString("ID_Produit"));
                // Cost and quantity are each rounded to 2 decimals before multiplying, using the
                // raw quantity from before the Facteur division. Example: cmp 12.346 becomes
                // 12.35, qty 2.004 becomes 2.0, giving 24.7.
                obj_detail.setValeur_cmp(Math.round(obj_detail.getCmp() * 100.0) / 100.0 * Math.round(obj_detail.getQuantite() * 100.0) / 100.0);

                // UC starts at 1 and is replaced by the Facture column only when that column is
                // non-empty.
                obj_detail.setUC(1);

                // Facteur is taken only when non-empty and non-zero, so the division at the
                // quantity conversion never uses 0 from the row.
                if (!outil.getString(res.getString("Facteur")).equals("") && res.getInt("Facteur") != 0) {
                    obj_detail.setFacteur(res.getInt("Facteur"));
                }
                if (!outil.getString(res.getString("Facture")).equals("")) {
                    obj_detail.setUC(res.getDouble("Facture"));
                }
                // A Facture of 0 is reset to 1 so that the division and modulo below stay finite.
                if (obj_detail.getUC() == 0.0) {
                    obj_detail.setUC(1);
                }

                // Quantity is divided by Facteur and price is multiplied by it, so quantity times
                // price is unchanged. Example: qty 24, Facteur 12, price 1.5 becomes qty 2 and
                // price 18.
                obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                // Colis is a double division, so it can be fractional, while vrac is the
                // remainder. Example: qty 25, UC 12 gives colis 2.0833 and vrac 1.
                obj_detail.setColis(obj_detail.getQuantite() / obj_detail.getUC());
                obj_detail.setVrac(obj_detail.getQuantite() % obj_detail.getUC());
                obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur());
                // For these bon types the quantity is negated after conversion. Colis and vrac are
                // negated only when Facteur is 1.
                if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA") || Type_bon.equals("FAST") || Type_bon.equals("BAST")) {

                    obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                    if (obj_detail.getFacteur() == 1) {
                        obj_detail.setColis(obj_detail.getColis() * -1);
                        obj_detail.setVrac(obj_detail.getVrac() * -1);
                    }
                }

                // All four quantities, UC included, use the decimal count chosen above for sales
                // or purchases.
                obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), Qte_format));
                obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), Qte_format));
                obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), Qte_format));
                obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), Qte_format));

                Lot pro = new Lot();

                pro.setNumLot(res.getString("Lot"));
                // Lots is an outer join, so lot dates can be null. A blank date mask stands in for
                // them.
                if (res.getDate("Date_Fab") != null) {
                    pro.setDateFabrication(outil.format_bd("" + res.getDate("Date_Fab")));
                } else {
                    pro.setDateFabrication("  /  /    ");
                }
                if (res.getDate("Date_Per") != null) {
                    pro.setDatePrem(outil.format_bd("" + res.getDate("Date_Per")));
                } else {
                    pro.setDatePrem("  /  /    ");
                }
                // PPA, SGP and Prix_det come from the l.* columns and read as 0 when no lot row
                // matched.
                pro.setPpa(res.getDouble("PPA"));
                pro.setSpg(res.getDouble("SGP"));
                pro.setPrixDetail(res.getDouble("Prix_det"));

                obj_detail.setPro(pro);

                Produit produit = new Produit();
                produit.setRef(res.getString("b.Reference"));
                produit.setDescription_AR(res.getString("b.description_AR"));
                produit.setAnnee_edition(res.getInt("Annee_Edition"));
                obj_detail.setProduit(produit);

                l.add(obj_detail);
            }
            obj.setL(l);

            st.close();
            st = cnx.prepareStatement("SELECT * FROM " + db_name + ".`trensfert` WHERE `Id_Trensfert`=?  "
                    + "and  `Type_mouv`=? and  `Type_bon`=? ");
            // The transfer lookup binds the trimmed code, unlike the two earlier queries.
            st.setString(1, code.trim());
            st.setString(2, Type_M);
            st.setString(3, Type_bon);
            ResultSet rs1 = st.executeQuery();

            while (rs1.next()) {
                String Id_Trensfert = rs1.getString("Id_Trensfert");
                String Produit_Code = rs1.getString("Produit_Code");
                String Magasin_Source = rs1.getString("Magasin_Source");
                String Magasin_Dest = rs1.getString("Magasin_dest");
                double Quantite = rs1.getDouble("Quantite");
                double CMP = rs1.getDouble("CMP");
                // The date is formatted the same way as on the header and detail lines.
                Transfert obj1 = new Transfert(Id_Trensfert, Produit_Code, Magasin_Source, Magasin_Dest, Quantite, CMP, "" + outil.format_bd("" + rs1.getDate("Date")));
                obj1.setTypeM(rs1.getString("Type_mouv"));
                obj1.setTypeB(rs1.getString("Type_bon"));
                obj1.setQte_dest(rs1.getDouble("Quantite_Dest"));
                obj1.setQte_s(rs1.getDouble("Quantite_Source"));
                l1.add(obj1);
            }

            obj.setL_transf(l1);

        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            try {

                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Loads one bon header for code, Type_M and Type_bon, then its detail lines filtered on ref_.
     * Every exception is reported and swallowed, so the caller gets null when no header row
     * matched, or a header without its detail list when a later step failed, rather than an error.
     */
    @Override
    public synchronized Entete_Mouvement Get_With_Code_Cumul_Ref(String machine, String db_name, String Path, String code, String Type_M, String Type_bon, String ref_,boolean isOrder_Alphabiteque) throws RemoteException {

        Entete_Mouvement obj = null;
        ResultSet res = null;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // The database name is concatenated into the SQL text as an identifier, so it is
            // wrapped in backticks with inner backticks doubled.
            db_name = quoteIdentifier(db_name);

            if (Type_M.equals("E")) {
                // group by Code folds every reglement_bon row of the bon into one row, with somme
                // as the total of Montant_Reg. The other b columns come from just one of those
                // payment rows.
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,a.`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte"
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`=b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "  WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            } else if (Type_M.equals("S") || Type_M.equals("V")) {
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte "
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`="
                        + "b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "  WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
                // Prints the S/V query to standard error with the values written inline. This text
                // is only logged; the statement above is what runs.
                System.err.println("** Get_With_Code_Cumul_Ref ** SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte "
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`="
                        + "b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "  WHERE a.Code = '" + code + "' AND a.`Type_mvt`='" + Type_M + "' and a.`Type_bon`='" + Type_bon + "'  group by `Code` order by a.Date ASC");
            } else if (Type_M.equals("A")) {
                st = cnx.prepareStatement("SELECT mag.libelle as libMag, a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`,"
                        + " a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, "
                        + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2, a.tva3, a.HT_tva2 ,a.HT_tva3  , `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, "
                        + "sum(`Montant_Reg`) as somme, b.`Mode_Reg`,b.`date`,b.`code_piece`,b.`Banques_Id_Banque`, taux_qte, a.code_D, cl.`Libelle` "
                        + " FROM " + db_name + ".`entete_mvts` as a LEFT OUTER JOIN " + db_name + ".magasin AS mag ON a.Magasin_Code = mag.code "
                        + "left outer join " + db_name + ". `reglement_bon` as b on a.`Code`="
                        + "b.`Entete_mvts_Code` and a.`Code_FC`=b.`Code_FC` and a.`Type_mvt`=b.`Type_Mvts` and a.`Type_bon`=b.`Type_Bon` "
                        + "LEFT OUTER JOIN " + db_name + ".collaborateur AS cl ON a.`code_D` = cl.Code\n"
                        + "WHERE a.Code = ? AND a.`Type_mvt`=? and a.`Type_bon`=?  group by `Code` order by a.Date ASC");
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
            }

            // Each row replaces obj, so only the last row is kept. The grouping by Code normally
            // leaves a single row.
            while (res.next()) {

                obj = new Entete_Mouvement();
                obj.setTaux_qte(res.getDouble("taux_qte"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                Famille magasin = new Famille();
                magasin.setCode(res.getString("a.Magasin_Code"));
                magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
                obj.setMagasin(magasin);

                Client cl = new Client();
                cl.setRaison(res.getString("Lib"));
                obj.setCli(cl);
                obj.setCode_fc(res.getString("a.Code_FC"));
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                obj.setDate(outil.format_bd("" + res.getDate("a.Date")));

                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);

                Entete_Ref ref = new Entete_Ref();
                // Null dates become empty strings. Concatenating a null would otherwise pass the
                // text "null" to the formatter.
                if (res.getDate("Echeance") == null) {
                    ref.setDate_echeance("");
                } else {
                    ref.setDate_echeance(outil.format_Null_bd("" + res.getDate("Echeance")));
                }
                ref.setBC(res.getString("BC"));
                if (res.getString("Date_BC") == null) {
                    ref.setDate_BC("");
                } else {
                    ref.setDate_BC(res.getString("Date_BC"));
                }
                ref.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") == null) {
                    ref.setDate_ref("");
                } else {
                    ref.setDate_ref(outil.format_bd("" + res.getDate("Date_Ref")));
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
                mon.setTva2(res.getDouble("a.tva2"));
                mon.setTva3(res.getDouble("a.tva3"));
                mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                mon.setBase_tva3(res.getDouble("a.HT_tva3"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTotal_fix(res.getDouble("a.total_fix"));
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
                    reg.setDate_reg(outil.format_bd("" + res.getDate("b.date")));
                }
                reg.setCode_piece(res.getString("b.code_piece"));
                if (res.getString("b.Banques_Id_Banque") == null) {
                    reg.setId_Bnk("");
                } else {
                    reg.setId_Bnk(res.getString("b.Banques_Id_Banque"));
                }

                // code_D and cl.Libelle are selected only by the "A" query, so reading them for
                // another Type_M would fail. Within "A", only DF bons take their values; the
                // others get empty strings.
                if (Type_M.equals("A")) {
                    Collaborateur colla = new Collaborateur();
                    if (Type_bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);
                }
                obj.setReg(reg);
            }

            Detail_mouvement obj_detail = null;
            List<Detail_mouvement> l = new ArrayList<>();
            Objet_Parametrage parametrage = null;
            // Lines follow their insertion index by default. With the flag set, they are ordered
            // by product label, then by lot.
            String Order_by = " ORDER BY indice_auto ";
            if (isOrder_Alphabiteque) {
                Order_by = " ORDER BY a.Libelle asc ,a.lot asc ";
            }

            // The first statement is closed here because st is reassigned, and the finally block
            // closes only the last one. Closing it also closes its result set.
            st.close();
            // Detail lines are grouped per product. Quantite, Valeur, Stock, UG and RABAIS are
            // summed, while Prix, T_TVA, TVA and Cmp are averaged over their non-null values, or 0
            // when all are null. For example, lines with qte 3 and 5 at Prix 10 and 14 give qte 8
            // and Prix 12. Lines of one product with different lots collapse into one row carrying
            // a single Lot. l.* supplies Date_Fab, Date_Per, PPA, SGP and Prix_det, which are read
            // below.
            st = cnx.prepareStatement("SELECT b.Description,b.Lib_Ar,b.description_AR, Annee_Edition, b.Reference, `Entete_mvts_Code`, a.`Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, Sum(`Quantite`) As qte, a.`Lot`, if (count(`Prix`)>0,sum(`Prix`)/count(`Prix`), 0) as Prix,"
                    + " sum(`Valeur`) as Valeur, if (count(`T_TVA`)>0,sum(`T_TVA`)/count(`T_TVA`), 0) as T_TVA, "
                    + "if (count(a.`TVA`)>0,sum(a.`TVA`)/count(a.`TVA`), 0) as TVA, if (count(a.`Cmp`)>0,sum(a.`Cmp`)/count(a.`Cmp`), 0) as Cmp, Sum(b.`Stock`) As Stock, "
                    + " `Ref`, sum(`UG`) as UG, sum(`RABAIS`) as rabais , `ID_Produit`, a.`Facteur`, b.Libelle,Facture, l.*, taux_qte, qte_plus "
                    + " FROM " + db_name + ".`detail_mvts` AS a left outer join  " + db_name + ".produit AS b on  a.`Produit_Code` = b.Code "
                    + "left outer join " + db_name + ".`produit_conditionnement` as p on a.`Produit_Code`=p.Produit_Code\n"
                    + "left outer join " + db_name + ".`conditionnement` as c on c.`Code`=`Connditionnement_Code` left outer join " + db_name + ".lots as l on a.`Produit_Code`=l.Produit_Code  and a.`Lot`=l.Lot \n"
                    + "WHERE `Entete_mvts_Code` = ? AND `Type_mvt` = ? AND `Type_bon` = ? \n"
                    + "AND ref = ? group by a.Produit_Code " + Order_by);
            // The code is trimmed for the detail query only; the header query uses it as given.
            st.setString(1, code.trim());
            st.setString(2, Type_M);
            st.setString(3, Type_bon);
            st.setString(4, ref_);
            res = st.executeQuery();
            // The parameter file at Path is read on every call. S and V bons use the sales decimal
            // count, and every other type uses the purchase count.
            parametrage = para_Coms_Imp.Read_File_Para(Path);

            int nbreDecimal = 2;
            if (Type_M.equals("S") || Type_M.equals("V")) {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalVente();
            } else {
                nbreDecimal = parametrage.getParametrage().getNbreDecimalAchat();
            }
            String Qte_format = outil.FormatDicimal(nbreDecimal);

            while (res.next()) {
                obj_detail = new Detail_mouvement();
                Produit obj_prod = new Produit();
                obj_prod.setDescription_AR(res.getString("b.description_AR"));
                obj_prod.setAnnee_edition(res.getInt("Annee_Edition"));
                obj_prod.setRef(res.getString("b.Reference"));
                obj_detail.setProduit(obj_prod);

                obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                obj_detail.setCode_produit(res.getString("a.Produit_Code"));
                obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("b.Libelle")));
                obj_detail.setDescription_produit(outil.getChaineWithCharSpecial(res.getString("b.Description")));
                obj_detail.setLibelle_AR(res.getString("b.Lib_Ar"));
                obj_detail.setDescription_AR(res.getString("b.description_AR"));

                obj_detail.setType_M(res.getString("Type_mvt"));
                obj_detail.setType_B(res.getString("Type_bon"));
                if (res.getDate("Date") != null) {
                    obj_detail.setDate(outil.format_bd("" + res.getDate("Date")));
                } else {
                    obj_detail.setDate("  /  /    ");
                }

                obj_detail.setQuantite(res.getDouble("qte"));
                obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                obj_detail.setQte_plus(res.getDouble("qte_plus"));
                obj_detail.setLot(res.getString("Lot"));

                obj_detail.setPrix(res.getDouble("Prix"));
                obj_detail.setValeur(res.getDouble("Valeur"));
                obj_detail.setT_tva(res.getDouble("T_TVA"));
                obj_detail.setTva(res.getDouble("TVA"));
                obj_detail.setCmp(res.getDouble("Cmp"));
                obj_detail.setStock(res.getDouble("Stock"));
                obj_detail.setRef(res.getString("Ref"));
                obj_detail.setUG(res.getDouble("UG"));
                obj_detail.setRabais(res.getDouble("RABAIS"));
                obj_detail.setID_Produit(res.getString("ID_Produit"));

                // UC defaults to 1 and is replaced by Facture when that column is non-empty.
                // Facteur is set only when the column is non-empty and non-zero.
                obj_detail.setUC(1);
                if (!outil.getString(res.getString("Facteur")).equals("")) {
                    if (res.getInt("Facteur") != 0) {
                        obj_detail.setFacteur(res.getInt("Facteur"));
                    }
                }
                if (!outil.getString(res.getString("Facture")).equals("")) {
                    obj_detail.setUC(res.getDouble("Facture"));
                }

                // The order matters: quantity is divided by Facteur first, and colis and vrac are
                // taken from that result, then the price is scaled back by Facteur. For example,
                // qte 26 with Facteur 1 and UC 6 gives Colis 26/6 ≈ 4.33, Vrac 26 % 6 = 2, and
                // Prix unchanged.
                obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur()); // c pour calculer la qte en piéces séparé 
                obj_detail.setColis(obj_detail.getQuantite() / obj_detail.getUC()); // c bech nfasséér el qtés for liste
                obj_detail.setVrac(obj_detail.getQuantite() % obj_detail.getUC()); /// c bech njéb el reste bach ne7seb bih el qte heb
                obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur()); // c bech ne7seb el prix heb 

                // Return-type bons are read with a negative quantity. Colis and vrac are negated
                // only when Facteur is 1; with any other factor they keep their positive sign
                // while the quantity is negative.
                if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA") || Type_bon.equals("FAST") || Type_bon.equals("BAST")) { /// ******* bon retour   ************
                    obj_detail.setQuantite(obj_detail.getQuantite() * -1);
                    if (obj_detail.getFacteur() == 1) {
                        obj_detail.setColis(obj_detail.getColis() * -1); /// c bech e7sébli colis
                        obj_detail.setVrac(obj_detail.getVrac() * -1); /// c bech n7sébli vrac 
                    }
                }
                // Formatting happens after the sign change, so the formatted strings carry the
                // same sign as the numbers.
                obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), Qte_format));
                obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), Qte_format));
                obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), Qte_format));
                obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), Qte_format));

                Lot pro = new Lot();
                pro.setNumLot(res.getString("Lot"));
                // A missing lot date is shown as the blank mask "  /  /    ", the same form used
                // for the line date.
                if (res.getDate("Date_Fab") != null) {
                    pro.setDateFabrication(outil.format_bd("" + res.getDate("Date_Fab")));
                } else {
                    pro.setDateFabrication("  /  /    ");
                }

                if (res.getDate("Date_Per") != null) {
                    pro.setDatePrem(outil.format_bd("" + res.getDate("Date_Per")));
                } else {
                    pro.setDatePrem("  /  /    ");
                }
                pro.setPpa(res.getDouble("PPA"));
                pro.setSpg(res.getDouble("SGP"));
                pro.setPrixDetail(res.getDouble("Prix_det"));

                obj_detail.setPro(pro);
                // Lines without a movement code are left out of the list.
                if (obj_detail.getCode_mouv() != null) {
                    l.add(obj_detail);
                }
            }

            obj.setL(l);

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
	public synchronized List<Entete_Mouvement> getMvt_Date(String machine, String db_name,String Type_Mvt,String Type_Bon, Objet obj_,boolean bon_commande_imporation, String code_maga)throws RemoteException {
		List<Entete_Mouvement> CodeMvt = new ArrayList<Entete_Mouvement>();
		PreparedStatement st = null;
		try {
			System.err.println("******************> "+Type_Mvt);
			ResultSet res = null;

			String req = "";
			// values bound, in order, to the placeholders of the query
			List<String> params = new ArrayList<String>();
			if(obj_ != null){
				if(obj_.getCh1() != null) {
					req = "AND a.Code LIKE ? ";
					params.add(obj_.getCh1()+"%");
					if(obj_.getCh2() != null && outil.format(obj_.getCh2()) != null) {
						req +="AND a.Date >= "+outil.format(obj_.getCh2())+" ";
					}
					if(obj_.getCh3() != null && outil.format(obj_.getCh3()) != null) {
						req +="AND a.Date <= "+outil.format(obj_.getCh3())+" ";
					}
					System.err.println("===="+obj_.getCh4()+"======");
					if(!obj_.getCh4().trim().equals("")){
						req +="AND a.`Code_FC` = ? ";
						params.add(obj_.getCh4());
					}
				}
				if(!obj_.getDate_1().equals("") && !obj_.getDate_2().equals("")) {
					req += " and  a.date between   "+outil.format(obj_.getDate_1())+"  and   "+outil.format(obj_.getDate_2())+" ";
				}
			}
				if(!code_maga.trim().equals("")){
					req +="  and  magasin_code =?";
					params.add(code_maga);
				}
			// the movement and voucher types come before the filters of req
			params.add(0, Type_Bon);
			params.add(0, Type_Mvt);


			if(Type_Mvt.equals("E") || Type_Mvt.equals("S") || Type_Mvt.equals("V")) {
				st = stub.getCnx2(machine).prepareStatement("SELECT   a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, \n" + 
						"a.`Code`, a.`Magasin_Code`,a.Libelle_Client AS lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n" + 
						"a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, \n" + 
						"`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,\n" + 
						"a. `TTC_FIX`, `Reference`, `Facture_`, \n" + 
						"montant_reg_reg AS somme, `Mode_Reg_reg`, `date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache  ,code_tiers, is_all_ref FROM "+db_name+".`entete_mvts` as a \n" + 
						"WHERE a.`Type_mvt`=? and a.`Type_bon`=? "+req+" \n" + 
						"group by `Code` \n" + 
						"order by a.Date ASC   ,cast(a.`Code` as UNSIGNED) ASC ");
			}

			else if(Type_Mvt.equals("A")) {
				if(Type_Bon.equals("DF")) {
					st = stub.getCnx2(machine).prepareStatement("SELECT    a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`,a.Libelle_Client as lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, `Facture_`, (`Montant_Reg_reg`) as somme, `Mode_Reg_reg`,`date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.code_D, cl.`Libelle`, a.ttc, document_attache  ,code_tiers, is_all_ref FROM "+db_name+".`entete_mvts` as a LEFT OUTER JOIN "+db_name+".collaborateur AS cl ON a.`code_D` = cl.Code\n" + 
							"WHERE a.`Type_mvt`=? and a.`Type_bon`=? "+req+" group by `Code` order by a.Date  ASC  ,cast(a.`Code` as UNSIGNED) ASC");
				}else {
					String Left_outer_join = "";
					String where = "";
					if(bon_commande_imporation == true) {
						Left_outer_join=" left outer join "+db_name+".etat_importation  as t on  t.code = a.code\n" ;
						where="  and (t.`code_facture_Importation` is null or t.`code_facture_Importation`='') ";
					}

					st = stub.getCnx2(machine).prepareStatement("SELECT a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`, a.`Magasin_Code`, a.Libelle_Client AS lib, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n" + 
							"a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, `Garantie`, \n" + 
							"`BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,a. `TTC_FIX`, `Reference`, \n" + 
							"`Facture_` , a.code_D, (`Montant_Reg_reg` ) AS somme, `Mode_Reg_reg`,`date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache ,code_tiers, is_all_ref FROM "+db_name+".`entete_mvts` as a "
							+ Left_outer_join
							+ "WHERE  a.`Type_mvt`=? and a.`Type_bon`=? "+req+" "+where+" group by `Code` order by a.Date ASC  ,cast(a.`Code` as UNSIGNED) ASC ");
				}
			}else if(Type_Mvt.equals("T")) {
				st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name
						+ ".`trensfert` AS a WHERE `Type_mouv`='T' group by `Id_Trensfert` order by Date ASC   ,cast(a.`Id_Trensfert` as UNSIGNED) ASC ");
				params.clear();
			}

			if(st != null) {
				for(int i = 0; i < params.size(); i++) {
					st.setString(i + 1, params.get(i));
				}
				res = st.executeQuery();
			}


			while(res.next()) {

				if(Type_Mvt.equals("S") && Type_Bon.equals("BSN")) {
					BonBesoin bonBesoin = new BonBesoin();
					bonBesoin.setCodeBSN(res.getString("code"));
					bonBesoin.setCode_DF(res.getString("code_demand"));
					bonBesoin.setCodeProduit(res.getString("code_produit"));
					bonBesoin.setLibelle(res.getString("libelle"));
					bonBesoin.setQte(res.getDouble("Qte"));
					bonBesoin.setQteLivrée(res.getDouble("qte_livre"));
					System.err.println("hereooo");
				}else {
					Entete_Mouvement obj = new Entete_Mouvement();

					obj.setIsAllRef(res.getBoolean("is_all_ref"));
					obj.setDocumentsAttaches(outil.getChaineWithCharSpecial(res.getString("document_attache")));

					obj.setCode_tiers(res.getString("code_tiers"));
					obj.setCode(res.getString("a.Code"));
					obj.setCode_magasin(res.getString("a.Magasin_Code"));
					obj.setCode_fc(res.getString("a.Code_FC"));
					Client cl = new Client();
					cl.setRaison(outil.getChaineWithCharSpecial(res.getString("lib")));
					obj.setCli(cl);
					obj.setType_mvt(res.getString("a.Type_mvt"));
					obj.setType_bon(res.getString("a.Type_bon"));
					if(res.getDate("a.Date")!= null) {
						obj.setDate(outil.format_bd(""+res.getDate("a.Date")));
					}else {
						obj.setDate("");
					}
					Entete_Observation obs = new Entete_Observation();
					obs.setObjet(res.getString("a.Objet"));
					obs.setObser(res.getString("a.Obs"));

					obj.setObs(obs);
					Entete_Ref ref = new Entete_Ref();
					if(res.getDate("Echeance")!= null)
						ref.setDate_echeance(outil.format_bd(""+res.getDate("Echeance")));
					else
						ref.setDate_echeance("");

					ref.setBC(res.getString("BC"));
					if(res.getString("Date_BC")!= null)
						ref.setDate_BC(res.getString("Date_BC"));
					else
						ref.setDate_BC("");
					ref.setNum_ref(res.getString("Num_Ref"));
					if(res.getDate("Date_Ref")!= null)
						ref.setDate_ref(outil.format_bd(""+res.getDate("Date_Ref")));
					else
						ref.setDate_ref("");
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
					mon.setTTC(res.getDouble("a.ttc"));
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
					reg.setMod_reg(res.getString("Mode_Reg_reg"));
					if(res.getDate("date_reg")!= null)
						reg.setDate_reg(outil.format_bd(""+res.getDate("date_reg")));
					else
						reg.setDate_reg("");
					reg.setCode_piece(res.getString("code_piece_reg"));
					reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
					obj.setReg(reg);

					if(Type_Mvt.equals("A")){
						Collaborateur colla = new Collaborateur();
						if(Type_Bon.equals("DF")) {	
							obj.setCode_D(res.getString("a.code_D"));
							if(obj.getCode_D().equals("")) {
								colla.setLibelle("");
							}else {
								colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("cl.Libelle")));
							}
						}else {
							obj.setCode_D("");
							colla.setLibelle("");
						}
						obj.setCol(colla);
					}

					CodeMvt.add(obj);
				}

			}
			
			
		} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			
				return CodeMvt;

			}


		@Override
		public synchronized double getPrix(String machine, String NB,String Type_Mvt,String Type_Bon,String CodeMvt,String Codeproduit, String Lot)throws RemoteException {
			double prix = 0;
			String Req = "";

			PreparedStatement st = null;
			try {
				boolean sansLot = outil.getString(Lot).equals("");

				if (sansLot) {
					Req = "SELECT Prix FROM "+NB+". `detail_mvts` as a, "+NB+".`entete_mvts` as c WHERE  a.`Entete_mvts_Code`= c.`code`  and a.`Type_mvt`= c.`Type_mvt`  and a.`Type_bon`=c.`Type_bon` and a.`Entete_mvts_Code`=? and a.`Type_mvt`=? and  a.`Type_bon`=? and if(a.Facteur = 0  or  a.Facteur =1  or  a.Facteur is NULL ,a.`Produit_Code`= ?,a.ID_Produit =?)";
				}else {
					Req = "SELECT Prix FROM "+NB+". `detail_mvts` as a, "+NB+".`entete_mvts` as c WHERE  a.`Entete_mvts_Code`= c.`code`  and a.`Type_mvt`= c.`Type_mvt`  and a.`Type_bon`=c.`Type_bon` and a.`Entete_mvts_Code`=? and a.`Type_mvt`=? and  a.`Type_bon`=? and if(a.Facteur = 0  or  a.Facteur =1  or  a.Facteur is NULL ,a.`Produit_Code`= ?,a.ID_Produit =?) and a.Lot=?";
				}

				st = stub.getCnx2(machine).prepareStatement(Req);
				st.setString(1, CodeMvt);
				st.setString(2, Type_Mvt);
				st.setString(3, Type_Bon);
				st.setString(4, Codeproduit);
				st.setString(5, Codeproduit);
				if (!sansLot) {
					st.setString(6, Lot);
				}

				ResultSet res = st.executeQuery();
				while (res.next()) {
					prix = res.getDouble("Prix");
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return prix;
		}

		@Override
		public synchronized List<String> getListProduit_Mvt(String machine, String NB,String CodeMvt,String TypeMvt,String TypeBon)throws RemoteException {
			List<String> lis = new ArrayList<String>();
			PreparedStatement st = null;
			try {
				String req = "";
				req = "SELECT `Produit_Code`,Libelle ,`Quantite` FROM "+NB+".`detail_mvts`   left outer join "+NB+".`produit`  "
						+ " on  `Produit_Code`=`Code` "
						+ "   WHERE    `Entete_mvts_Code`=? and `Type_mvt`=? and `Type_bon`=?";
				st = stub.getCnx2(machine).prepareStatement(req);
				st.setString(1, CodeMvt);
				st.setString(2, TypeMvt);
				st.setString(3, TypeBon);
				ResultSet res = st.executeQuery();
				while (res.next()) {					
					lis.add(res.getString("Produit_Code")+" "+outil.getChaineWithCharSpecial(res.getString("Libelle")));
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return lis;
		}

		@Override
		public synchronized double getPrixAchat(String machine, String code,String Lot, String NB) throws RemoteException {
			double prix = 0;
			PreparedStatement st = null;
			try {

				String rq = "";
				if (outil.getString(Lot).equals("")) {
					rq = "SELECT `Prix` FROM "+NB+".`trensfert` WHERE `Produit_Code`=? "
							+ " and `Date`=(select Max(`Date`) from "+NB+".`trensfert` where `Produit_Code`=? and ( `Type_mouv`='E') "
							+ "  ) "
							+ "  and `Num_Entree`= (select Max(`Num_Entree`) from "+NB+". `trensfert` where `Produit_Code`=?  and ( `Type_mouv`='E') )";
					st = stub.getCnx2(machine).prepareStatement(rq);
					st.setString(1, code);
					st.setString(2, code);
					st.setString(3, code);
				}else {
					rq = "SELECT `Prix` FROM "+NB+".`trensfert` WHERE `Produit_Code`=? and  `lot`=? "
							+ "and `Date`=(select Max(`Date`) from "+NB+".`trensfert` where `Produit_Code`=? and  `lot`=? and ( `Type_mouv`='E') "
							+ "   ) "
							+ " and `Num_Entree`= (select Max(`Num_Entree`) from "+NB+". `trensfert` where `Produit_Code`=?  and  `lot`=? "
							+ " and ( `Type_mouv`='E') )  ";
					st = stub.getCnx2(machine).prepareStatement(rq);
					st.setString(1, code);
					st.setString(2, Lot);
					st.setString(3, code);
					st.setString(4, Lot);
					st.setString(5, code);
					st.setString(6, Lot);
				}

				ResultSet res = st.executeQuery();
				while (res.next()) {
					prix = res.getDouble("Prix");
				}
				if (prix == 0.0) {
					boolean avecLot = !Lot.isEmpty();
					if (avecLot) {
						rq = "SELECT * FROM  "+NB+". `inventaire_debut` WHERE `Produit_Code`=?  and `Lot`=? ";
					}else {
						rq = "SELECT * FROM  "+NB+". `inventaire_debut` WHERE `Produit_Code`=? ";
					}
					st.close();
					st = stub.getCnx2(machine).prepareStatement(rq);
					st.setString(1, code);
					if (avecLot) {
						st.setString(2, Lot);
					}
					res = st.executeQuery();
					if (res.next()) {
						prix = res.getDouble("Prix");
					}
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return prix;
		}

		@Override
		public synchronized double getstock_Max(String machine, String code,String NB) throws RemoteException {
			double prix = 0;
			PreparedStatement st = null;
			try {

				String rq = "SELECT `Stock` FROM "+NB+". `detail_mvts`   "
						+ "WHERE `Date` =(select max(`Date`)from detail_mvts where `Produit_Code`=?) "
						+ " and `Produit_Code`=?";
				st = stub.getCnx2(machine).prepareStatement(rq);
				st.setString(1, code);
				st.setString(2, code);

				ResultSet res = st.executeQuery();
				while (res.next()) {
					prix = res.getDouble("Stock");
				}

			} catch(Exception e){
				outil.Rapport_Erreur(e);

				e.printStackTrace();
			}finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						outil.Rapport_Erreur(ex);
						ex.printStackTrace();
					}

				}
			}
			return prix;
		}

    @Override
    public synchronized double getStock_Max_Recalculer(String machine, String db_name, String code, String date, String lot, String id, String type_m, String type_b) throws RemoteException {
        double Stock =0;
        double some_e=0;
        double somme_s=0;
        String sql="";
       
       
        Statement st=null;
        try {
            st=stub.getCnx2(machine).createStatement();
            
            if(outil.getString(lot).equals("")){
        
                sql="select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,"
                        + "sum(if(`Type_mouv`='S' and `Date` < "+date+"  ,`Quantite`,0)) as some_s "
                        + "FROM "+db_name+".`trensfert` "
                        + "WHERE `Produit_Code`='"+code+"'  and `Date` <="+date+" and !(`Id_Trensfert`= '"+id+"'  and `Type_mouv`='"+type_m+"'  and  `Type_bon`='"+type_b+"') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
          
        } else {
               
                sql="select sum(if (`Type_mouv`='E',`Quantite`,0)) as some_e ,"
                        + "sum(if(`Type_mouv`='S' and `Date` < "+date+",`Quantite`,0)) as some_s "
                        + "FROM "+db_name+".`trensfert` "
                        + "WHERE `Produit_Code`='"+code+"' and lot='"+lot+"'  and `Date` <="+date+" and !(`Id_Trensfert`= '"+id+"'  and `Type_mouv`='"+type_m+"'  and  `Type_bon`='"+type_b+"') "
                        + " and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            
        }
         
            ResultSet rs =st.executeQuery(sql);

            if (rs.next()) {
                some_e=rs.getDouble("some_e");
                somme_s=rs.getDouble("some_s");
            }
            
            // opening inventory counts as an entry
            rs =st.executeQuery("SELECT Sum(qte)  as qte   FROM "+db_name+".`inventaire_debut` WHERE `Produit_Code`='"+code+"'  and  `Lot`='"+lot+"' ");
            
            if(rs.next()){
                
                some_e+=rs.getDouble("qte");
                            }
            
          Stock=some_e-somme_s;
          
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
         
        
        
        return Stock;
    }

    public synchronized double getStock_Max_Globale_REF(String machine,String db_name, String code, String date, String lot,String code_maga) throws RemoteException{
        double Stock =0;
       
       
       String sql="";
        Statement st=null;
        try {
            st=stub.getCnx2(machine).createStatement();
            
        if(code_maga.equals("")){
             if(outil.getString(lot).equals("")){
                         
                            sql= "select Stock  FROM "+db_name+".`detail_mvts` WHERE `Produit_Code`='"+code+"'  and `Date` =(select Max(`Date`) from "+db_name+".`detail_mvts` "
                        + "where `Produit_Code`='"+code+"' and  `Date`<="+outil.format(date)+")"
                        + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2') ";
                        
                     
                       
        } else {
            
                           sql= "select Stock  FROM "+db_name+".`detail_mvts` "
                        + "WHERE `Produit_Code`='"+code+"' and lot='"+lot+"' and `Date` =(select Max(`Date`) from "+db_name+".`detail_mvts` "
                                    + "where `Produit_Code`='"+code+"' and lot='"+lot+"' and  `Date`<="+outil.format(date)+")"
                        + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
            
        }
        } else {
              if(outil.getString(lot).equals("")){
                         
                            sql="select \n"
                        + "(if (`Magasin_Source`='"+code_maga+"'  ,`Quantite_Source`,null)) as S , \n(if (`Magasin_dest`='"+code_maga+"' ,`Quantite_Dest`,null)) as D "
                        + "FROM "+db_name+".`trensfert` WHERE (`Magasin_dest`='"+code_maga+"' or `Magasin_Source`='"+code_maga+"')"
                        + "and `Produit_Code`='"+code+"' and \n`Date` =(select Max(`Date`) from "+db_name+".trensfert "
                        + "where `Produit_Code`='"+code+"' and\n`Date` <="+outil.format(date)+" )\n"
                    + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
                } else {
       
              
                    sql="select \n(if (`Magasin_Source`='"+code_maga+"'  ,`Quantite_Source`,null)) as S , \n(if (`Magasin_dest`='"+code_maga+"' ,`Quantite_Dest`,null)) as D "
                        + "FROM "+db_name+".`trensfert` WHERE (`Magasin_dest`='"+code_maga+"' or `Magasin_Source`='"+code_maga+"')"
                        + "and `Produit_Code`='"+code+"' and lot='"+lot+"'  and \n`Date` =(select Max(`Date`) from "+db_name+".trensfert "
                        + "where `Produit_Code`='"+code+"' and\n`Date` <="+outil.format(date)+" )\n"
                    + "and (type_bon!='FP' and type_bon!='FR' and type_bon!='BRS' and type_bon!='BS1' and type_bon!='BS2')";
        }
                    
        }            
           
     
            ResultSet rs =st.executeQuery(sql);

            if (rs.next()) {
                if(code_maga.equals("")){
                Stock=rs.getDouble("Stock");
            } else {
                
                      if( rs.getDouble("S")!=0)
                        Stock=rs.getDouble("S");
                      else
                        Stock=rs.getDouble("D");
                      
                            
            }
            }
          
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
         
        return Stock;
    }

    
     @Override
    public double Dernier_Prix_R(String machine,String db_name, String code_produit, String code_fc) throws RemoteException {
        Statement st=null;
       
        double prix=0;
        
        try {
            st=stub.getCnx2(machine).createStatement();
            

            ResultSet rs = st.executeQuery("SELECT prix , t.date ,t.`Type_mvt`,t.`Type_bon` , e.code_fc FROM "+db_name+".detail_mvts as t inner join \n" +
                    "(SELECT max(tmp.date)  as max , produit_code , code_fc \n" +
                    "FROM "+db_name+".`detail_mvts`  as tmp  \n" +
                    "inner join "+db_name+".entete_mvts as d  on tmp.`Entete_mvts_Code` =d.`code`  and d.`Type_mvt` = tmp.`Type_mvt` and d.`Type_bon` = tmp .`Type_bon`\n" +
                    "WHERE  (d.`Type_mvt`='S' or d.`Type_mvt`='V') and \n" +
                    "tmp.`Produit_Code`='"+code_produit+"'  and  d.code_FC= '"+code_fc+"') "
                            + " as tmp1 on tmp1.max = t.date and tmp1.produit_code = t.produit_code \n" +
                    "inner join "+db_name+".entete_mvts as e on t.`Entete_mvts_Code` =e.`code`  and e.`Type_mvt` = t.`Type_mvt` and e.`Type_bon` = t .`Type_bon` and tmp1.code_fc= e.code_fc \n" +
                    "where prix !=0 ");
            while (rs.next()) {                
                prix=rs.getDouble("Prix");
                
            }
            
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                    st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        
        return prix;
   }

    @Override
    public synchronized double Get_DernierPrix(String machine,String db_name, Detail_mouvement obj, String code_fc) {
        double prix=0;
        Statement st=null;
        
        try {
            st=stub.getCnx2(machine).createStatement();
            
            String req="";
            String type_mouv="";
            
            if(obj.getType_M().equals("A") || obj.getType_M().equals("E"))
                type_mouv="E";
            else if(obj.getType_M().equals("S") || obj.getType_M().equals("V"))
                type_mouv="S";
           // leave the current movement out of the search
           if(!obj.getCode_mouv().equals(""))
               req="and !(a.`Code`='"+obj.getCode_mouv()+"' and a.`Type_mvt`='"+obj.getType_M()+"' and a.`Type_bon`='"+obj.getType_B()+"')";
         
            ResultSet rs =st.executeQuery("SELECT b.prix FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "left outer join (SELECT Max(b.date) as max , a.`Type_mvt`,a.`Type_bon` ,a.`Code` FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"'  "
                        + "and a.`Type_mvt`='"+type_mouv+"'  "+req+") as tmp on tmp.max =b.date \n" +
                        " left outer join (SELECT Max(a.`Heure`) as heure  FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"'  "
                        + "and a.`Type_mvt`='"+type_mouv+"'  "+req+" "
                                + "and a.date = (SELECT Max(b.date) as max \n" +
                        "FROM "+db_name+".`entete_mvts` as a\n" +
                        "left outer join "+db_name+".detail_mvts as b \n" +
                        "on a.`Code`=b.Entete_mvts_Code and a.`Type_mvt`=b.Type_mvt and a.`Type_bon`=b.Type_bon\n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"'  "
                        + "and a.`Type_mvt`='"+type_mouv+"'  \n" +
                        "and !(a.`Code`='"+obj.getCode_mouv()+"' and a.`Type_mvt`='"+obj.getType_M()+"' and a.`Type_bon`='"+obj.getType_B()+"')) )"
                      + "as tmp1 on a.`Heure`=tmp1.`Heure` \n" +
                        "where a.`Code_FC` ='"+code_fc+"' and b.Produit_Code='"+obj.getCode_produit()+"' and b.lot='"+obj.getLot()+"' "
                                + "and b.date = tmp.max "+req+" and a.heure=tmp1.heure ");

            if (rs.next()) {
                prix=rs.getDouble("prix");
            }
                

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }finally{
            try {
                if(st!=null)
                st.close();
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
        return prix;
    }
   

  public double GetQte_Ref(String machine,String db_name, Detail_mouvement obj){
        double somme=0;
        Statement st=null;
          try {
              st=stub.getCnx2(machine).createStatement();
              ResultSet rs = st.executeQuery("SELECT ifnull(sum(Quantite),0) as qte FROM "+db_name+".`detail_mvts`" +
                      " WHERE `Type_mvt` = 'S' and ref = '"+obj.getCode_mouv()+"/"+obj.getType_B()+"' and Produit_Code = '"+obj.getCode_produit()+"' and `Lot` = '"+obj.getLot()+"' and `Prix` = '"+obj.getPrix()+"' ");
            if (rs.next()) {                
                somme=rs.getDouble("qte");
                
            }
          } catch (Exception e) {
              outil.Rapport_Erreur(e);
              e.printStackTrace();
          }finally{
              try {
                  if(st!=null)
                  st.close();
              } catch (Exception ex) {
                  outil.Rapport_Erreur(ex);
                  ex.printStackTrace();
              }
          }
        
        return somme;
  
  }
    public int Add_Reservation(String machine,String db_name, Detail_mouvement obj,String type_bon){
        int res=0;
        Statement st=null;
          try {
              st=stub.getCnx2(machine).createStatement();
              res = st.executeUpdate("INSERT INTO "+db_name+".`reservation`(`Code`,`type_bon`, `code_produit`, `lot`, `qte`) " +
                              " select * from  (select '"+obj.getCode_mouv()+"' AS a, '"+type_bon+"' AS t, '"+obj.getCode_produit()+"' AS b,'"+obj.getLot()+"' AS c,'"+obj.getQuantite()+"' AS d)as tmp " +
                            "where not exists(select * from "+db_name+".reservation where `Code`='"+obj.getCode_mouv()+"'  and `code_produit`='"+obj.getCode_produit()+"' " +
                    "and `type_bon`='"+type_bon+"' and `lot` ='"+obj.getLot()+"')");
            
            // reservation already exists: update it with the quantity not yet delivered
            if(res==0){
                double somme=obj.getQuantite()-GetQte_Ref(machine,db_name, obj);
                
                res=st.executeUpdate("UPDATE "+db_name+".`reservation` SET `qte`='"+somme+"' WHERE `Code` ='"+obj.getCode_mouv()+"'  and `code_produit` ='"+obj.getCode_produit()+"' and `lot` ='"+obj.getLot()+"'");
                
            }
            
          } catch (Exception e) {
            outil.Rapport_Erreur(e);
              e.printStackTrace();
          }finally{
              try {
                  if(st!=null)
                  st.close();
              } catch (Exception ex) {
                  outil.Rapport_Erreur(ex);
                  ex.printStackTrace();
              }
          }
        
        return res;
  
  }

    public void Retour_BL(String machine, String BD, Entete_Mouvement obj) {
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            List l = new ArrayList();
            List<Detail_mouvement> l_prod = new ArrayList<>();
            for (int i = 0; i < obj.getL().size(); i++) {
                if (!l.contains(obj.getL().get(i).getCode_produit())) {
                    l.add(obj.getL().get(i).getCode_produit());
                    Detail_mouvement det = new Detail_mouvement();
                    det.setCode_produit(obj.getL().get(i).getCode_produit());
                    det.setLot(obj.getL().get(i).getLot());
                    l_prod.add(det);
                }
            }
            PreparedStatement sel = cnx.prepareStatement("SELECT sum(`Quantite`) as qte, `Entete_mvts_Code`,`Date`,`Prix`,`T_TVA`, `UG`,`RABAIS`,`ID_Produit`,`Facteur`,`indice_auto`,`libelle`,`Mvt_Ref_Is_Bool` "
                    + "FROM  " + BD + ".`detail_mvts`  WHERE Ref = ? "
                    + " AND `Type_mvt` = ? AND `Type_bon`='F' AND `Fact_Is_Bool`='1' AND `Produit_Code`= ?"
                    + " AND lot= ? group by `Entete_mvts_Code`");
            st = sel;
            try (PreparedStatement upd = cnx.prepareStatement("UPDATE " + BD + ".`detail_mvts` SET  `Quantite` = `Quantite`+ ? , `Valeur` =`Quantite` * `Prix` , `TVA` = `Valeur` * `T_TVA` / 100\n"
                    + "where  `Entete_mvts_Code` = ?  and `Type_mvt`= ? "
                    + " and `Type_bon`='F' and `Produit_Code`= ? and lot = ? "
                    + " and `Ref` =''");
                    PreparedStatement ins = cnx.prepareStatement("INSERT INTO  " + BD + ".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, "
                            + "`Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Stock`, `Num_Entree`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, "
                            + "`indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`) "
                            + "VALUES (?,?,?,'F',?,"
                            + "?,?,?,"
                            + "? , ?,?,?,"
                            + "?,?,'',?,"
                            + "?,?, ?,"
                            + "?,'',false,?,'0',?)")) {
            for (int j = 0; j < l_prod.size(); j++) {

                List<Detail_mouvement> list = new ArrayList<>();
                sel.setString(1, obj.getCode() + "/" + obj.getType_bon());
                sel.setString(2, String.valueOf(obj.getType_mvt()));
                sel.setString(3, String.valueOf(l_prod.get(j).getCode_produit()));
                sel.setString(4, String.valueOf(l_prod.get(j).getLot()));
                ResultSet rs = sel.executeQuery();
                while (rs.next()) {
                    Detail_mouvement obj1 = new Detail_mouvement();
                    obj1.setCode_mouv(rs.getString("Entete_mvts_Code"));
                    obj1.setDate("" + rs.getDate("Date"));
                    obj1.setPrix(rs.getDouble("Prix"));
                    obj1.setQuantite(rs.getDouble("qte"));
                    obj1.setValeur(obj1.getQuantite() * obj1.getPrix());
                    obj1.setT_tva(rs.getDouble("T_TVA"));
                    obj1.setTva(obj1.getT_tva() / 100 * obj1.getValeur());
                    obj1.setUG(rs.getDouble("UG"));
                    obj1.setRabais(rs.getDouble("RABAIS"));
                    obj1.setID_Produit(rs.getString("ID_Produit"));
                    obj1.setFacteur(rs.getInt("Facteur"));
                    obj1.setIndice_auto(rs.getInt("indice_auto"));
                    obj1.setLibelle(rs.getString("libelle"));
                    obj1.setMvt_Ref_Is_Bool(rs.getBoolean("Mvt_Ref_Is_Bool"));
                    list.add(obj1);
                }
                for (int k = 0; k < list.size(); k++) {
                    upd.setString(1, String.valueOf(list.get(k).getQuantite()));
                    upd.setString(2, String.valueOf(list.get(k).getCode_mouv()));
                    upd.setString(3, String.valueOf(obj.getType_mvt()));
                    upd.setString(4, String.valueOf(l_prod.get(j).getCode_produit()));
                    upd.setString(5, String.valueOf(l_prod.get(j).getLot()));
                    int res = upd.executeUpdate();
                    if (res == 0) {
                        ins.setString(1, String.valueOf(list.get(k).getCode_mouv()));
                        ins.setString(2, String.valueOf(l_prod.get(j).getCode_produit()));
                        ins.setString(3, String.valueOf(obj.getType_mvt()));
                        ins.setString(4, String.valueOf(list.get(k).getDate()));
                        ins.setString(5, String.valueOf(list.get(k).getQuantite()));
                        ins.setString(6, String.valueOf(l_prod.get(j).getLot()));
                        ins.setString(7, String.valueOf(list.get(k).getPrix()));
                        ins.setString(8, String.valueOf(list.get(k).getValeur()));
                        ins.setString(9, String.valueOf(list.get(k).getT_tva()));
                        ins.setString(10, String.valueOf(list.get(k).getTva()));
                        ins.setString(11, String.valueOf(list.get(k).getCmp()));
                        ins.setString(12, String.valueOf(list.get(k).getStock()));
                        ins.setString(13, String.valueOf(list.get(k).getNum_entre()));
                        ins.setString(14, String.valueOf(list.get(k).getUG()));
                        ins.setString(15, String.valueOf(list.get(k).getRabais()));
                        ins.setString(16, String.valueOf(list.get(k).getID_Produit()));
                        ins.setString(17, String.valueOf(list.get(k).getFacteur()));
                        ins.setString(18, String.valueOf(list.get(k).getIndice_auto()));
                        ins.setString(19, String.valueOf(list.get(k).getLibelle()));
                        ins.setBoolean(20, list.get(k).isMvt_Ref_Is_Bool());
                        ins.executeUpdate();

                    }
                }
            }
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
    }

    /////////////Trensfert
    @Override
    public synchronized List<Transfert> Get_Transfert(String machine, String db_name, String magasin_source, String magasin_des) throws RemoteException {
        List<Transfert> list = new ArrayList<>();
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            List<String> params = new ArrayList<>();
            String req = "";

            req = "SELECT `Id_Trensfert` , `Date` , sum(`Quantite` * cmp) as val, `Magasin_Source` ,`Magasin_dest` , m.Libelle as a1  , mm. Libelle as a2   "
                    + "FROM " + db_name + ".`trensfert` t left outer join  " + db_name + ". magasin as m on t.`Magasin_Source`= m.Code\n"
                    + "left outer join  " + db_name + ".magasin as mm on t.`Magasin_dest`= mm.Code   WHERE   `Type_mouv`='T'  ";

            if (!magasin_source.trim().equals("")) {
                req += "  and  Magasin_Source = ? ";
                params.add(magasin_source);
            }

            if (!magasin_des.trim().equals("")) {
                req += "    AND `Magasin_dest` = ?  ";
                params.add(magasin_des);
            }
            req += " group by Id_Trensfert";
            PreparedStatement ps = cnx.prepareStatement(req);
            st = ps;
            for (int i = 0; i < params.size(); i++) {
                ps.setString(i + 1, params.get(i));
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Transfert obj = new Transfert();
                obj.setId(rs.getString("Id_Trensfert"));
                obj.setDate(Format.format_bd("" + rs.getDate("Date")));
                obj.setCMP(rs.getDouble("val"));
                obj.setMagsin_s(rs.getString("Magasin_Source"));
                obj.setMagasin_Dest(rs.getString("Magasin_dest"));
                obj.setLibelle(Format.getChaineWithoutCharSpecial(rs.getString("a1")));
                obj.setRef(Format.getChaineWithoutCharSpecial(rs.getString("a2")));
                list.add(obj);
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
        return list;
    }

    @Override
    public synchronized List<Transfert> Search_Transfert(String machine, String db_name, String code) throws RemoteException {
        List<Transfert> list = new ArrayList<>();
        Statement st = null;
        try {
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT `Id_Trensfert`,`Date` , sum(`Quantite` * cmp) as val,`Magasin_Source`,`Magasin_dest`    "
                    + "FROM " + db_name + ".`trensfert` WHERE `Type_mouv` ='T' AND (`Id_Trensfert` like ?  ) \n"
                    + "group by `Id_Trensfert`");
            st = ps;
            ps.setString(1, "%" + code + "%");

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                Transfert obj = new Transfert();
                obj.setId(rs.getString("Id_Trensfert"));
                obj.setDate(Format.format_bd("" + rs.getDate("Date")));
                obj.setCMP(rs.getDouble("val"));
                obj.setMagsin_s(rs.getString("Magasin_Source"));
                obj.setMagasin_Dest(rs.getString("Magasin_dest"));
                list.add(obj);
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
        return list;
    }

    // /////////////////////////Debut Get_Count_Bon
    @Override
    public synchronized int Get_Count_Bon(String machine, String db_name) throws RemoteException {
        int co = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT count(code) as co   FROM " + db_name + ".`entete_mvts`    WHERE (`Type_bon` !='BC' AND `Type_bon` !='RC' )");
            if (rs.next()) {
                co = rs.getInt("co");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return co;
    }

    @Override
    public synchronized int Get_Count_Comptoir(String machine, String db_name) throws RemoteException {
        int co = 0;
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT count(distinct(`Date`)) as co    FROM " + db_name + ".`entete_mvts` WHERE (`Type_bon` ='BC' OR `Type_bon` ='RC' )");
            if (rs.next()) {
                co = rs.getInt("co");
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return co;
    }

    @Override
    public synchronized List<Entete_Mouvement> GetList_Besoin(String machine, String db_name) throws RemoteException {
        List<Entete_Mouvement> list = new ArrayList<>();
        Statement st = null;
        try {
            st = stub.getCnx2(machine).createStatement();
            ResultSet rs = st.executeQuery("SELECT distinct(`code`),`date`,`code_demand`,`lib_demand`   "
                    + "FROM " + db_name + ".`bon_besoin` ");

            while (rs.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setCode(rs.getString("code"));
                obj.setDate(Format.format_bd("" + rs.getDate("date")));
                obj.setCode_fc(rs.getString("code_demand"));
                obj.setCode_D(rs.getString("lib_demand"));
                list.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
        return list;
    }

    @Override
    public synchronized Entete_Mouvement Get_Bon_Besoin(String machine, String db_name, String code) throws RemoteException {
        Entete_Mouvement obj = null;
        List<Detail_mouvement> list = new ArrayList<>();
        Statement st = null;
        try {
            PreparedStatement ps = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + db_name + ".`bon_besoin` WHERE `code` = ?");
            st = ps;
            ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            int co = 0;
            while (rs.next()) {
                if (co == 0) {
                    obj = new Entete_Mouvement();
                    obj.setCode(code);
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
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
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
    public synchronized int Update_Besoin(String machine, String db_name, Entete_Mouvement obj) throws RemoteException {
        Statement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            PreparedStatement del = cnx.prepareStatement("DELETE FROM " + db_name + ".`bon_besoin` where `code` = ?");
            st = del;
            del.setString(1, String.valueOf(obj.getCode()));
            del.executeUpdate();
            // the old lines' reservations go with them
            try (PreparedStatement delRes = cnx.prepareStatement("DELETE FROM " + db_name + ".`reservation` where `code` = ? and type_bon = 'BB' ")) {
                delRes.setString(1, String.valueOf(obj.getCode()));
                delRes.executeUpdate();
            }
            try (PreparedStatement insBesoin = cnx.prepareStatement("INSERT INTO " + db_name + ".`bon_besoin`(`code`, `date`, `code_demand`, `lib_demand`, `code_produit`, `libelle`, `Qte` , stock ,code_maga ,qte_diff) "
                    + "VALUES (?," + Format.format(obj.getDate()) + ",?, ?,?,?,? , ? , ? , ?)");
                    PreparedStatement insRes = cnx.prepareStatement("INSERT INTO " + db_name + ".`reservation`(`code`, `type_bon`, `code_produit`, `lot`, `qte`) "
                            + "VALUES (?, 'BB' ,?, '' , ?  )")) {
                for (int i = 0; i < obj.getL().size(); i++) {
                    Detail_mouvement det = obj.getL().get(i);
                    insBesoin.setString(1, String.valueOf(obj.getCode()));
                    insBesoin.setString(2, String.valueOf(obj.getCode_fc()));
                    insBesoin.setString(3, String.valueOf(obj.getCode_D()));
                    insBesoin.setString(4, String.valueOf(det.getCode_produit()));
                    insBesoin.setString(5, String.valueOf(Format.getChaineWithoutCharSpecial(det.getLibelle())));
                    insBesoin.setString(6, String.valueOf(det.getQuantite()));
                    insBesoin.setString(7, String.valueOf(det.getStock()));
                    insBesoin.setString(8, String.valueOf(det.getRef()));
                    insBesoin.setString(9, String.valueOf(det.getQte_sub()));
                    insBesoin.executeUpdate();
                    insRes.setString(1, String.valueOf(obj.getCode()));
                    insRes.setString(2, String.valueOf(det.getCode_produit()));
                    insRes.setString(3, String.valueOf(det.getQuantite()));
                    insRes.executeUpdate();
                }
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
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
        return 1;
    }

    @Override
    public synchronized int delete_besoin(String machine, String db_name, String code, boolean bool, Partie_parametrage para, String numDF) throws RemoteException {
        int res = 0;
        Statement st = null;
        boolean type_cal = para.getCalcul_TVA().equals("ARROUNDI") ? true : false;
        double p = para.getNombre_dicimal_calcul_tva();
        try {
            Connection cnx = stub.getCnx2(machine);
            Entete_Mouvement obj =Get_With_Code(machine, db_name, para, numDF, "A", "DF", true, "", false) ;
            PreparedStatement delBesoin = cnx.prepareStatement("DELETE FROM " + db_name + ".`bon_besoin` where  `code` = ?");
            st = delBesoin;
            delBesoin.setString(1, code);
            res = delBesoin.executeUpdate();
            try (PreparedStatement delRes = cnx.prepareStatement("DELETE FROM " + db_name + ".`reservation` where  `code` = ? and type_bon = 'BB' ")) {
                delRes.setString(1, code);
                res = delRes.executeUpdate() == 1 ? 2 : 1;
            }
            res = Supprimer(machine, db_name, obj, bool, "", false, true, !bool, "sup", para.isCalcul_cal(), type_cal, p, para) == 1 ? 3 : 2;

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = -1;
            e.printStackTrace();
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
        return res;
    }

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
                    + " where not exists (select  code , `code_produit` from " + db_name + ".bon_tmp where tmp.`code` = `code` and tmp.`code_produit` = `code_produit`)");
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
     
     public int Insert_Importer_BL_Autre_Dossier_Entete( String machine ,  String db_name , String db_name_Select , Entete_Mouvement obj , String code_Select)  throws RemoteException
     {
         int  rep  = -1 ;
         Statement st = null ; 
         try 
         {
            st = stub.getCnx2(machine).createStatement() ; 
            String  req = "INSERT INTO "+db_name+".`entete_mvts`(`Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`,`Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`,`TTC`, `Reference`,`Facture_`, `code_D`, `Code_Marche`,`Colla_Code`,`Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`,`Montant_Remise`, `total_fix`, `tva_fix` , `Total_devise`, `Taux_Change`, `Remise_impo`,  `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`) select * from ("
                    + "select'"+obj.getCode()+"' as `Code`,'"+obj.getCode_magasin()+"'as `Magasin_Code`,'"
                         + ""+obj.getCode_fc()+"'as `Code_FC`,'"+obj.getType_mvt()+"' as `Type_mvt`,'"+obj.getType_bon()+"' as `Type_bon`"
                         + ","+outil.format(obj.getDate())+" as `Date`,"+obj.getHeure()+" as `Heure`,'"+obj.getObs().getObjet()+"' as `Objet`"
                          + ",'"+obj.getObs().getObser()+"' as `Obs`,"+outil.format(obj.getRef().getDate_echeance())+" as `Echeance`,"+obj.getMon().getS_TVA()+" as `S_TVA`,"
                          + "'"+obj.getMon().getRemise()+"' as `Remise`,'"+obj.getMon().getTX_remise()+"' as `TX_Remise`,"
                             + "'"+obj.getMon().getGarantie()+"' as `Garantie`,'"+obj.getRef().getBC()+"' as `BC`,'"+obj.getRef().getDate_BC()+"' as `Date_BC`,"
                                + "'"+obj.getRef().getNum_ref()+"' as `Num_Ref`,"+outil.format(obj.getRef().getDate_ref())+" as `Date_Ref`,"
                                   + "'"+obj.getMon().getTotal_fix()+"' as `Total`,'"+obj.getMon().getTva_fix()+"' as `TVA`,"
                                      + "'"+obj.getMon().getTimbre()+"' as `Timbre`,'"+obj.getMon().getTTC_FIX()+"' as `TTC`,"
                                         + "'"+obj.getMon().getTTC_FIX()+"' as `TT`,"
                                          + "'"+obj.getRef().getRef()+"' as `Reference`,"
                                          + "'"+obj.getCodeMvtR()+"' as `Facture_`,  "
                                          + "'"+obj.getCode_D()+"' as `code_D`, "
                                          + "'"+obj.getCode_Marche()+"' as `Code_Marche` , "
                                          + "'"+obj.getCol().getCode()+"' as `Colla_Code` , "
                                          + "'"+outil.getChaineWithoutCharSpecial(obj.getCli().getRaison())+"' as `Libelle_Client`, "
                                          + "'"+obj.getMon().getTaxe1()+"' As Taxe1, "
                                          + "'"+obj.getMon().getTaxe2()+"' As Taxe2, "
                                          + "'"+obj.getMon().getTaxe3()+"' As Taxe3, "
                                          + "'"+obj.getMon().getMontant_remise()+"' As montant_remise , "
                                          + "'"+obj.getMon().getTotal_fix()+"' AS total_ref,  "
                                          + "'"+obj.getMon().getTva_fix()+"' AS tva_ref ,  "
                                          + "'"+obj.getImpo().getTotal_devise()+"' as total_dev ,"
                                          + "'"+obj.getImpo().getTaux_change()+"' as taux_change, "
                                          + "'"+obj.getImpo().getRemise()+"' as remise_D,"
                                          + "'"+obj.getImpo().getFret()+"' as Fret, "
                                          + "'"+obj.getImpo().getVal_Douan()+"' as val_douane , "
                                          + "'"+obj.getImpo().getDroit_douan()+"' as droit_D, "
                                          + "'"+obj.getImpo().getFrais_approche()+"' as frais_ap"
                                          + ")"
                               + "as tmp "
                    + "where not exists (select `Code`,`Type_mvt`,`Type_bon` from "+db_name+".`entete_mvts` where "
                                    + "code ='"+obj.getCode()+"'  and `Type_mvt`='"+obj.getType_mvt()+"' and `Type_bon`='"+obj.getType_bon()+"' )";
            rep = st.executeUpdate(req) ;
            // Nothing inserted: the header already exists, so update it instead
            if (rep == 0)
            {
             req = "UPDATE "+db_name+".`entete_mvts` SET `Magasin_Code`='"+obj.getCode_magasin()+"',`Code_FC`='"+obj.getCode_fc()+"',"
                                   + "`Date`="+outil.format(obj.getDate())+","
                                 + "`Heure`="+obj.getHeure()+","
                                   + "`Objet`='"+obj.getObs().getObjet()+"',`Obs`='"+obj.getObs().getObser()+"',"
                                      + "`Echeance`="+outil.format(obj.getRef().getDate_echeance())+","
                                         + "`S_TVA`="+obj.getMon().getS_TVA()+",`Remise`='"+obj.getMon().getRemise()+"',"
                                            + "`TX_Remise`='"+obj.getMon().getTX_remise()+"',`Garantie`='"+obj.getMon().getGarantie()+"',"
                                                + "`BC`='"+obj.getRef().getBC()+"',`Date_BC`='"+obj.getRef().getDate_BC()+"',"
                                                    + "`Num_Ref`='"+obj.getRef().getNum_ref()+"',"
                                                      + "`Date_Ref`="+outil.format(obj.getRef().getDate_ref())+","
                                                        + "`Total_FIX`='"+obj.getMon().getTotal_fix()+"',`TVA_FIX`='"+obj.getMon().getTva_fix()+"',"
                                                           + "`Timbre`='"+obj.getMon().getTimbre()+"',`TTC_FIX`='"+obj.getMon().getTTC_FIX()+"',"
                                                              + "`Reference`='"+obj.getRef().getRef()+"',`Facture_`='"+obj.getCodeMvtR()+"',  "
                                                                 + "code_D = '"+obj.getCode_D()+"',"
                                                                    + " Code_Marche = '"+obj.getCode_Marche()+"'    ,"
                                                                       + " Libelle_Client = '"+outil.getChaineWithoutCharSpecial(obj.getCli().getRaison())+"'"
                                                                    + " , Taxe1 = '"+obj.getMon().getTaxe1()+"', Taxe2 = '"+obj.getMon().getTaxe2()+"' "
                                                                        + ", Taxe3 =  '"+obj.getMon().getTaxe3()+"',"
                                                                            + "`TTC`='"+obj.getMon().getTTC_FIX()+"',"
                                                                                + "`total` = '"+obj.getMon().getTotal_fix()+"' , "
                                                                                + "`tva` = '"+obj.getMon().getTva_fix()+"' ,  "
                                                                                + "`Montant_Remise` = '"+obj.getMon().getMontant_remise()+"' "
                                                                                + ", `Total_devise`='"+obj.getImpo().getTotal_devise()+"',"
                                                                                    + "`Taux_Change`='"+obj.getImpo().getTaux_change()+"',"
                                                                                    + "`Remise_impo`='"+obj.getImpo().getRemise()+"',"
                                                                                       + "`Fret`='"+obj.getImpo().getFret()+"',"
                                                                                       + "`Valeur_SD`='"+obj.getImpo().getVal_Douan()+"',"
                                                                                       + "`Drois_Douane`='"+obj.getImpo().getDroit_douan()+"',"
                                                                                       + "`Frais_apprcohe`='"+obj.getImpo().getFrais_approche()+"'"
                                                                                + "WHERE `Code`='"+obj.getCode()+"' and  `Type_mvt`='"+obj.getType_mvt()+"' and `Type_bon`='"+obj.getType_bon()+"' ";
                        rep = st.executeUpdate(req) ;
           }
           
           // Totals of the invoice are the sums of the selected delivery notes
           req = "UPDATE "+db_name+".`entete_mvts` AS e\n"
                    + "INNER JOIN\n"
                    + "(SELECT  '"+obj.getCode()+"' AS code, '"+obj.getType_mvt()+"' AS type_mvt, 'F' AS type_bon, SUM(`Total`) AS total, SUM(`TVA`) As tva, SUM(`Timbre`) AS timbre, \n"
                    + "SUM(`TTC_FIX`) AS ttc_fix, SUM(`TTC`) AS ttc, \n"
                    + "SUM(`Taxe1`) As taxe1, SUM(`Taxe2`) AS taxe2, SUM(`Taxe3`) As taxe3, \n"
                    + "SUM(`Montant_Remise`) AS mont_remise, SUM(`total_fix`) as total_fix, SUM(`tva_fix`) as tva_fix, \n"
                    + "SUM(`Total_devise`)as total_devis, SUM(`Taux_Change`) as taux_echange, SUM(`Remise_impo`) as remise_impo, \n"
                    + "SUM(`Fret`) as fret, SUM(`Valeur_SD`) as val_dd, SUM(`Drois_Douane`) as dd, SUM(`Frais_apprcohe`) as frais\n"
                    + "\n"
                    + "FROM "+db_name_Select+".`entete_mvts` \n"
                    + "\n"
                    + "WHERE type_mvt = '"+obj.getType_mvt()+"' AND type_bon = 'BL'\n"
                    + "AND ("+code_Select+" )) AS tmp\n"
                    + "\n"
                    + "ON e.code = tmp.code AND e.type_mvt = tmp.type_mvt AND e.type_bon = tmp.type_bon\n"
                    + "\n"
                    + "SET e.Total = tmp.Total, e.tva = tmp.tva, e.timbre = tmp.timbre, \n"
                    + "e.ttc_fix = tmp.ttc_fix, e.ttc = tmp.ttc,\n"
                    + "e.taxe1 = tmp.taxe1, e.taxe2 = tmp.taxe2, e.taxe3 = tmp.taxe3,\n"
                    + "e.`Montant_Remise` = tmp.mont_remise, e.`total_fix` = tmp.total_fix, e.`tva_fix` = tmp.tva_fix, \n"
                    + "e.`Total_devise`=tmp.total_devis, e.`Taux_Change`=tmp.taux_echange, e.`Remise_impo`=tmp.remise_impo, \n"
                    + "e.`Fret`=tmp.fret, e.`Valeur_SD`=tmp.val_dd, e.`Drois_Douane`=tmp.dd, e.Frais_apprcohe=tmp.frais ";
        
           st.executeUpdate(req) ;
         }
         catch (Exception e) 
         {
             outil.Rapport_Erreur(e);
            e.printStackTrace(System.err) ;
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return rep ;
     }
     public int Insert_Importer_BL_Autre_Dossier_Detail( String machine ,  String db_name , String db_name_Select  , 
                                                         String type_mvt , String code_Select , String code_entete , String date )  throws RemoteException
     {
         int  rep  = -1 ;
         Statement st = null ; 
         
         try 
         {
            st = stub.getCnx2(machine).createStatement() ; 
            String req =  "DELETE FROM "+db_name+".`detail_mvts` WHERE `Entete_mvts_Code` = '"+code_entete+"' AND `Type_mvt` = '"+type_mvt+"' AND `Type_bon` = 'F' ";
            
            rep = st.executeUpdate(req);
            
            req =  "INSERT INTO "+db_name+".`detail_mvts`(`Entete_mvts_Code`, `Produit_Code`, `Type_mvt`, `Type_bon`, `Date`, `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch`, `poid`, `volume`) "
                    + "SELECT '"+code_entete+"', `Produit_Code`, '"+type_mvt+"', 'F', "+outil.format(date)+", `Quantite`, `Lot`, `Prix`, `Valeur`, `T_TVA`, `TVA`, `Cmp`, `Ref`, `UG`, `RABAIS`, `ID_Produit`, `Facteur`, `indice_auto`, `Type_Mvt_ref`, `Fact_Is_Bool`, `Libelle`, `qte_sub`, `Mvt_Ref_Is_Bool`, `prix_ttc`, `prix_devise`, `coef`, `droit_douan`, `Val_S_Douan`, `Mont_DD`, `Valeur_apres_D`, `Fais_Approch`, `poid`, `volume` "
                    + "FROM "+db_name_Select+".`detail_mvts` WHERE `Type_mvt` = '"+type_mvt+"' AND `Type_bon` = 'BL' AND ("+code_Select.replace("code", "Entete_mvts_Code")+") ";
            
            rep = st.executeUpdate(req);
            
            req = "UPDATE "+db_name_Select+".`entete_mvts` \n"
                        + "SET `Ref_Code` = '"+code_entete+"'\n"
                        + "WHERE type_mvt = '"+type_mvt+"' AND type_bon = 'BL'\n"
                        + "AND ("+code_Select+") ";
            
            st.executeUpdate(req); 
            
         }
         catch (Exception e) 
         {
             outil.Rapport_Erreur(e);
            e.printStackTrace(System.err) ;
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return rep ;
     }
    @Override
     public boolean Is_Stock_Qte_Ini_Qte_Ref(String machine , String db_name , String code_mag , String date , String code , String type_mvt
                                                        , String type_bon , String ref , String type_mvt_ref
                                                        , String code_prod  , String lot , double qte)    throws RemoteException
     {
         Statement st = null ; 
         
         try 
         {
            st = stub.getCnx2(machine).createStatement() ; 
            
            // ref has the form "code/type_bon" of the originating movement
            String  req = "SELECT ifnull(SUM(`Quantite`), 0) AS qte FROM "+db_name+".`detail_mvts` as d \n"
                    + "INNER JOIN "+db_name+".`entete_mvts` AS e \n"
                    + "ON e.`Code` = d.`Entete_mvts_Code` AND e.`Type_mvt` = d.type_mvt AND e.`Type_bon` = d.type_bon \n"
                    + "WHERE `Produit_Code` = '"+code_prod+"' AND lot = '"+lot+"' AND `Entete_mvts_Code` = '"+ref.split("\\/")[0]+"' AND "
                    + "d.type_mvt = '"+type_mvt_ref+"' AND d.type_bon = '"+ref.split("\\/")[1]+"' AND Magasin_Code = '"+code_mag+"' AND d.date <= "+outil.format(date)+" ";
            
            ResultSet rs = st.executeQuery(req);
            double qte_ini ;
            qte_ini = 0;
            if(rs.next())
                qte_ini = rs.getDouble("qte");            
                    
           req = "SELECT ifnull(SUM(`Quantite`), 0) AS qte_ref FROM "+db_name+".`detail_mvts` as d\n"
                    + "INNER JOIN "+db_name+".`entete_mvts` AS e\n"
                    + "ON e.`Code` = d.`Entete_mvts_Code` AND e.`Type_mvt` = d.type_mvt AND e.`Type_bon` = d.type_bon \n"
                    + "WHERE `Produit_Code` = '"+code_prod+"' AND lot = '"+lot+"' AND ref = '"+ref+"' AND "
                    + "d.type_mvt = '"+type_mvt+"' AND Magasin_Code = '"+code_mag+"' AND d.date <= "+outil.format(date)+" AND !(Entete_mvts_Code = '"+code+"' AND d.type_mvt = '"+type_mvt+"' AND d.type_bon = '"+type_bon+"') ";
            
            rs = st.executeQuery(req);
            double qte_ref ;
            qte_ref = 0;
            
            if(rs.next())
                 qte_ref = rs.getDouble("qte_ref");  
            
            if(qte_ini - qte_ref - qte < 0)
            {
                return true;
            }
            
         }
         catch (Exception e) 
         {
             outil.Rapport_Erreur(e);
            e.printStackTrace(System.err) ;
            return true;
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return false ;
     }
    @Override
     public  synchronized   List<Detail_mouvement> Get_Histo_Detail(String machine , String req )  throws RemoteException
     {
         List<Detail_mouvement> list =  new ArrayList<>() ;
         Statement st = null ; 
         ResultSet rs;
         try 
         {
             st = stub.getCnx2(machine).createStatement();
             rs = st.executeQuery(req) ;
            
             while(rs.next())
             {
                 Detail_mouvement obj = new Detail_mouvement() ; 
                 obj.setCode_mouv(rs.getString("Entete_mvts_Code")); 
                 obj.setType_M(rs.getString("Type_mvt")); 
                 obj.setType_B(rs.getString("Type_bon"));
                 obj.setCode_produit(rs.getString("Produit_Code"));
                 obj.setLot(rs.getString("Lot"));
                 obj.setDate(""+rs.getDate("Date"));
                 obj.setQuantite(rs.getInt("Quantite"));
                 obj.setPrix(rs.getDouble("Prix"));
                 obj.setDate_Saisie(""+rs.getTimestamp("date_saisie"));
                 obj.setUser(rs.getString("user"));
                 obj.setMachine(outil.getChaineWithCharSpecial(rs.getString("Machine")));
                 obj.setMAJ(rs.getString("MAJ"));
                 list.add(obj) ; 
             }
         }
         catch (Exception ex)
         {
             
             outil.Rapport_Erreur(ex); 
             ex.printStackTrace();
         }
         finally 
         {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
         return  list ;
     }
    @Override
  public synchronized int  Insert_Detail_Qte_Poids(String machine , String  BD  , List<Detail_mouvement> lis ) throws RemoteException
  {
       Statement st = null ;
      try 
        { 
            st = stub.getCnx2( machine ).createStatement();
            String req_supp  ; 
            
            if (!lis.isEmpty() )
            {
                req_supp  = " delete from "+ BD +". detail_qte_tmp where "
                        + " code='"+lis.get(0).getCode_mouv()+"'"
                           + " and "
                           + " type_mvt ='"+lis.get(0).getType_M()+"' "
                              + "and type_bon ='"+lis.get(0).getType_B()+"'"
                                 + " and   produit_code ='"+lis.get(0).getCode_produit()+"'"
                                    + " and   lot='"+lis.get(0).getLot()+"' "   ;
                 st.executeUpdate(req_supp);   
            }
            
            String req = " INSERT INTO "+ BD +".`detail_qte_tmp`(`code`, `type_mvt`, `type_bon`, `Num`, `produit_code`, `lot`, `Qte`)  VALUES " ;
            
            for (int i = 0; i < lis.size(); i++) 
            {
                
               if (i!=0)
                   req+=" ," ;
               
               req+= "  ('"+lis.get(i).getCode_mouv()+"','"+lis.get(i).getType_M()+"','"+lis.get(i).getType_B()+"'"
                       + ",'"+lis.get(i).getNum_entre()+"','"+lis.get(i).getCode_produit()+"','"+lis.get(i).getLot()+"','"+lis.get(i).getQuantite()+"') " ; 
                
             }
             
             if (!lis.isEmpty() )
             {
                 st.executeUpdate(req) ;
             }
        } 
        catch (Exception ex)
        {
            outil.Rapport_Erreur(ex); 
            ex.printStackTrace();
            return -1;
        }
        finally 
        {
            if (st != null)
            {
                try
                {
                    st.close() ;
                }
                catch (Exception ex)
                {
                    
                    outil.Rapport_Erreur(ex); 
                    ex.printStackTrace();
                }
            }
        }
       return  1;  
   }
	
	// ------------------------------------- Detail qte reservation --------------------------------------
	
		@Override
		public synchronized List<Detail_mouvement> getList_Qte_Poids(String machine,String BD,Detail_mouvement obj) throws RemoteException 
		{
			BD=nomBase(BD);
			List<Detail_mouvement> lis=new ArrayList<Detail_mouvement>();
			PreparedStatement st =null;
			try
			{
				
		         	Connection cnx=stub.getCnx2( machine);
			        // rechercher d'abord dans detail_qte_tmp
			        boolean trouv=false;
			        st=cnx.prepareStatement("select * from "+BD+".detail_qte_tmp "
			        		                     +" where code=?  "
			        		                     + "and type_mvt = ? "
			        		                     + "and type_bon=?  "
			        		                     + "and produit_code =?  "
			        		                     + "and  lot =?   order by num",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			        st.setString(1,obj.getCode_mouv());
			        st.setString(2,obj.getType_M());
			        st.setString(3,obj.getType_B());
			        st.setString(4,obj.getCode_produit());
			        st.setString(5,obj.getLot());
			        ResultSet set=st.executeQuery();
			        Detail_mouvement obj_obj=null;
			        while(set.next())
			        {
			        	 trouv =true;
			        	 obj_obj=new Detail_mouvement();
			        	 obj_obj.setCode_mouv(obj.getCode_mouv());
				         obj_obj.setType_M(obj.getType_M()); 
				         obj_obj.setType_B(obj.getType_B());
			             obj_obj.setCode_produit(set.getString("produit_code"));
			             obj_obj.setLot(set.getString("lot"));
			             obj_obj.setNum_entre(set.getInt("Num"));
			             obj_obj.setQuantite(set.getDouble("Qte"));
			        	 lis.add(obj_obj);
			        }
			        // si il n'a pas trouver us detail_qte_tmp on look detail_qte
			        if(!trouv) { 
			              		String req=" select q. produit_code , q.lot , quantite  , num , Qte  from "+BD+".detail_mvts as m  " 
			                       +" inner join "
						           +BD+".detail_qte  as q on  m.entete_mvts_code = code   and m.type_mvt = q.type_mvt"
						           +"  and m.type_bon = q.type_bon  and m.produit_code = q.produit_code  and m.lot = q.lot  "  
						           +"  where entete_mvts_code =? and m.type_mvt = ? "
						           + "and m.type_bon=?  and m.produit_code =?  "
						           + "and  m .lot =?   order by num ";
			                    // The first statement is closed before it is replaced; the finally
			                    // block closes only the last one assigned.
			                    st.close();
			                    st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			                    st.setString(1,obj.getCode_mouv());
			                    st.setString(2,obj.getType_M());
			                    st.setString(3,obj.getType_B());
			                    st.setString(4,obj.getCode_produit());
			                    st.setString(5,obj.getLot());
			                    set=st.executeQuery();
					            while(set.next())
					            {	
					        	    obj_obj=new Detail_mouvement();
							        obj_obj.setCode_mouv(obj.getCode_mouv());
								    obj_obj.setType_M(obj.getType_M()); 
								    obj_obj.setType_B(obj.getType_B());
								    obj_obj.setCode_produit(set.getString("produit_code"));
								    obj_obj.setLot(set.getString("lot"));
								    obj_obj.setNum_entre(set.getInt("Num"));
								    obj_obj.setQuantite(set.getDouble("Qte"));
								    obj_obj.setQte_dispo(set.getDouble("quantite"));
								    lis.add(obj_obj);
					            }
		        }
				
			}catch (Exception e) {outil.Rapport_Erreur(e); e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			return lis;
		}
		
		
		@Override
		public synchronized  int Delete_Detail_Qte_tmp(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException {
			BD=nomBase(BD);
			 PreparedStatement st=null;
	           try
	           {  		
		         	 st=stub.getCnx2( machine).prepareStatement("delete from  "+BD+".detail_qte_tmp where code = ?"
		         			 	 + "  and type_mvt =?"
		         			 	 + "  and type_bon =?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		         	 st.setString(1,code);
		         	 st.setString(2,type_mvt);
		         	 st.setString(3,type_bon);
		         	 st.executeUpdate();
		         	 // Returns 1 even when no row matched; -1 only on an exception.
		         	 return  1;
	           }
	           catch (Exception e) { outil.Rapport_Erreur(e); e.printStackTrace();return -1;}
	           finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			
			
		}
		
		
		// get list detail qte pour sortie  pour facturation
		@Override
		public synchronized List<Detail_mouvement> getList_Qte_Poids_facture(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException 
		{
			BD=nomBase(BD);
			List<Detail_mouvement> lis=new ArrayList<Detail_mouvement>();
			PreparedStatement st =null;
			try
			{
				
		         Connection cnx=stub.getCnx2( machine);
			     Detail_mouvement obj_obj=null;
			     // The left join on produit keeps rows whose product is missing; their libelle is
			     // then null.
			     String req="select q. produit_code , q.lot , quantite  , num , Qte  , p.libelle  from "+BD+".detail_mvts as m"  
                       						 +"   inner join "+BD+".detail_qte  as q on  m.entete_mvts_code = code"
                       						 +"   and m.type_mvt = q.type_mvt "
                       						 +" and m.type_bon = q.type_bon "
                       						 +" and m.produit_code = q.produit_code"
                       						 +"  and m.lot = q.lot left outer join "+BD+".produit as p "
                       						 + "on  p.code= m.produit_code "
                       						 +" where entete_mvts_code =?"
						                     +"  and m.type_mvt = ? and m.type_bon=?   "
						                     + "ORDER BY indice_auto ,  if( num = '0' ,20000 , cast(num as UNSIGNED ) )  ";
			     System.out.println("req "+req);
			     st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			     st.setString(1,code);
			     st.setString(2,type_mvt);
			     st.setString(3,type_bon);
			     ResultSet set=st.executeQuery();
				    
					 while(set.next())
					    {	
					        	obj_obj=new Detail_mouvement();
					            obj_obj.setCode_mouv(code);
						        obj_obj.setType_M(type_mvt); 
						        obj_obj.setType_B(type_bon);
						        obj_obj.setLibelle(set.getString("libelle"));
						        obj_obj.setCode_produit(set.getString("produit_code"));
						        obj_obj.setLot(set.getString("lot"));
						        obj_obj.setNum_entre(set.getInt("Num"));
						        obj_obj.setQuantite(set.getDouble("Qte"));
						        System.out.println("embalage "+set.getDouble("Qte"));
						        obj_obj.setQte_dispo(set.getDouble("quantite"));
						        lis.add(obj_obj);
					    }
				
			}catch (Exception e) {outil.Rapport_Erreur(e);e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
			return lis;
		}
		
		
		
		
		    
	// ------------------------------------------------- station index -------------------------------------
		

		
		@Override
		public synchronized int Insert_DetailStation(String machine,String BD,IndexStation station) throws RemoteException 
		{
			BD=nomBase(BD);
			
				PreparedStatement st =null;
				try
				{
					
			         Connection cnx=stub.getCnx2( machine);
			         // Removes any existing temporary row for the same code, movement type, bon
			         // type, product and lot before inserting, so the insert acts as a replace for
			         // that key.
			         if(station!=null) {
			         String req_supp=" delete from "+BD+". StationIndex_tmp where  code=?"
				                    		   + " and  type_mvt =?"
						                       +" and type_bon =?"
						                       +" and   produit_code =?"
						                       +" and   lot=? " ;
				             st=cnx.prepareStatement(req_supp,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				             st.setString(1,station.getCode());
				             st.setString(2,station.getTypeMvt());
				             st.setString(3,station.getTypeBon());
				             st.setString(4,station.getCodeProduit());
				             st.setString(5,station.getLot());
				             st.executeUpdate();
				             st.close();}
					    // inserer 
					    String req=" INSERT INTO "+BD+".`StationIndex_tmp`(`code`, `type_mvt`, "
               			+ "`type_bon`, `Num`, `produit_code`, `lot`, `index1`,`index2`) "
               			+ "  VALUES ( ?"
               			+ ",?,"
               			+ "? ,"
               			+ "?,"
               			+ "?,"
               			+ "?,"
               			+ "?,"
               			+ "? )";
					    st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
					    st.setString(1,station.getCode());
					    st.setString(2,station.getTypeMvt());
					    st.setString(3,station.getTypeBon());
					    // Num and both indexes are bound as text through String.valueOf. For
					    // example, an index of 12.5 is sent as "12.5".
					    st.setString(4,String.valueOf(station.getNum()));
					    st.setString(5,station.getCodeProduit());
					    st.setString(6,station.getLot());
					    st.setString(7,String.valueOf(station.getIndex1()));
					    st.setString(8,String.valueOf(station.getIndex2()));
					    
					    if(station!=null) {
			             st.executeUpdate();}
					    // Returns 1 after the insert and -1 on any exception.
					    return 1;
					
				}catch (Exception e) {outil.Rapport_Erreur(e);e.printStackTrace();}
				finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
				return -1;
			}
		
		
		
		@Override
		public synchronized  IndexStation getListIndexStation(String machine,String BD,IndexStation station) throws RemoteException 
		{
			BD=nomBase(BD);
			
			PreparedStatement st =null;
			IndexStation obj_obj=null;
			try
			{
				
		         Connection cnx=stub.getCnx2( machine);
			     // rechercher d'abord dans StationIndex_tmp
			     boolean trouv=false;
			     st=cnx.prepareStatement("select `code`, `type_mvt`, "
               			                      + "`type_bon`, `Num`, `produit_code`, `lot`, `index1`,`index2` "
               			                      + "from "+BD+".StationIndex_tmp "
			                        +" where code=?"
				                    + "  and type_mvt = ?"
				                    + " and type_bon=?  "
				                    + "and produit_code =?  "
				                    + "and  lot =? limit 1 ",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			     st.setString(1,station.getCode());
			     st.setString(2,station.getTypeMvt());
			     st.setString(3,station.getTypeBon());
			     st.setString(4,station.getCodeProduit());
			     st.setString(5,station.getLot());
			     ResultSet set=st.executeQuery();
				    if(set.next())
				    {
				        	 trouv=true;
				        	 obj_obj=new IndexStation();
				        	 obj_obj.setCode(station.getCode());
					         obj_obj.setTypeMvt(station.getTypeMvt()); 
					         obj_obj.setTypeBon(station.getTypeBon());
				             obj_obj.setCodeProduit(set.getString("produit_code"));
				             obj_obj.setLot(set.getString("lot"));
				             obj_obj.setNum(set.getInt("Num"));
				             obj_obj.setIndex1(set.getDouble("index1"));
				             obj_obj.setIndex2(set.getDouble("index2"));
				             
				    }
				    // si il n'a pas trouver dans StationIndex_tmp on look StationIndex
				    if(!trouv) { 
				              		String req=" select q. produit_code , q.lot , quantite  , num , index1, index2  from "+BD+".detail_mvts as m  " 
				                       +" inner join "
							           +BD+".StationIndex  as q on  m.entete_mvts_code = code   and m.type_mvt = q.type_mvt"
							           +"  and m.type_bon = q.type_bon  and m.produit_code = q.produit_code  and m.lot = q.lot  "  
							           +"  where entete_mvts_code =? and m.type_mvt = ? "
							           + "and m.type_bon=?  and m.produit_code =?  "
							           + "and  m .lot =?  limit 1  ";
				                    st.close();
				                    st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				                    st.setString(1,station.getCode());
				                    st.setString(2,station.getTypeMvt());
				                    st.setString(3,station.getTypeBon());
				                    st.setString(4,station.getCodeProduit());
				                    st.setString(5,station.getLot());
				                    set=st.executeQuery();
						            if(set.next())
						            {	
						        	    obj_obj=new IndexStation();
								        obj_obj.setCode(station.getCode());
								        obj_obj.setTypeMvt(station.getTypeMvt()); 
								        obj_obj.setTypeBon(station.getTypeBon());
								        obj_obj.setCodeProduit(set.getString("produit_code"));
								        obj_obj.setLot(set.getString("lot"));
								        obj_obj.setNum(set.getInt("Num"));
								        obj_obj.setIndex1(set.getDouble("index1"));
								        obj_obj.setIndex2(set.getDouble("index2"));
								        // Quantite is filled only from the saved table, not from
								        // the temporary one.
								        obj_obj.setQuantite(set.getDouble("quantite"));
						            }
			        }
					
			}catch (Exception e) {outil.Rapport_Erreur(e); e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
			// Null when neither table has a matching row, or when an error occurred.
			return obj_obj;
		}
		
		
		// supprimer list Index station 
		@Override
		public synchronized  int DeleteIndexStation(String machine,String BD,String code,String type_mvt,String type_bon) throws RemoteException 
		{
			BD=nomBase(BD);
			 PreparedStatement st=null;
	           try
	           {  		
		         	 // Clears every temporary index row of the movement, across all products and
		         	 // lots.
		         	 st=stub.getCnx2( machine).prepareStatement("delete from  "+BD+".StationIndex_tmp where code = ? "
		         			 	 + " and type_mvt =?"
		         			 	 + "  and type_bon =?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		         	 st.setString(1,code);
		         	 st.setString(2,type_mvt);
		         	 st.setString(3,type_bon);
		         	 st.executeUpdate();
		         	 return  1;
	           }
	           catch (Exception e) { outil.Rapport_Erreur(e);e.printStackTrace();return -1;}
	           finally {if(st!=null){try { st.close(); }catch (Exception e) 	{outil.Rapport_Erreur(e); e.printStackTrace();	}	}}
			
			
		}
		
		
		@Override
		public synchronized  List<Detail_mouvement> getListIndexStationFacture(String machine,String BD,String code,String type_mvt,String type_bon ,boolean isOrder_Alphabiteque,String format_qte) throws RemoteException 
		{
			BD=nomBase(BD);
			List<Detail_mouvement> lis=new ArrayList<Detail_mouvement>();
			PreparedStatement st =null;
			try
			{
				
		         Connection cnx=stub.getCnx2( machine);
			     Detail_mouvement obj_obj=null;
			     String req=" select q. produit_code , q.lot , quantite  , num , index1 , index2  , m.libelle , m .t_tva , m.prix , m.valeur  from "+BD+".detail_mvts as m   " 
                       +"inner join "+BD+".StationIndex  as q on  m.entete_mvts_code = code   and m.type_mvt = q.type_mvt"
                       +"  and m.type_bon = q.type_bon  and m.produit_code = q.produit_code  and m.lot = q.lot"
                       +" where entete_mvts_code =?  and m.type_mvt = ? and m.type_bon=?  ";
			     
			     // Alphabetical order sorts by product label, then by lot; otherwise rows keep
			     // their entry order through indice_auto.
			     if(isOrder_Alphabiteque)
			     	{req=req+" ORDER BY m.Libelle asc ,m.lot asc ";}
			     else 
			     	{req=req+" ORDER BY indice_auto ";}
			     
			     st=cnx.prepareStatement(req,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			     st.setString(1,code);
			     st.setString(2,type_mvt);
			     st.setString(3,type_bon);
			     ResultSet set=st.executeQuery();
				    while(set.next())
				    {	
				        	obj_obj=new Detail_mouvement();
				            obj_obj.setCode_mouv(code);
					        obj_obj.setType_M(type_mvt); 
					        obj_obj.setType_B(type_bon);
					        obj_obj.setLibelle(set.getString("libelle"));
					        obj_obj.setCode_produit(set.getString("produit_code"));
					        obj_obj.setLot(set.getString("lot"));
					        obj_obj.setQuantite(set.getDouble("quantite"));
					        obj_obj.setT_tva(set.getDouble("m.t_tva"));
							obj_obj.setPrix(set.getDouble("m.prix"));
							// The displayed quantity is formatted with format_qte, while the raw
							// double stays in Quantite.
							obj_obj.setQte_decimal_format(outil.Format_Dicimal_double(obj_obj.getQuantite(),format_qte));
							obj_obj.setValeur(set.getDouble("m.valeur"));
					        IndexStation station = new IndexStation();
					        station.setNum(set.getInt("num"));
					        station.setIndex1(set.getDouble("index1"));
					        station.setIndex2(set.getDouble("index2"));
					        obj_obj.setStation(station);
					        lis.add(obj_obj);
				    }
					
			}catch (Exception e) {outil.Rapport_Erreur(e); e.printStackTrace();}
			finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			return lis;
		}
		
		
		
		
	
	// ---------------------------------------- test negative
		@Override
		public synchronized boolean isNegative_Stock_Sortie(Objet_Parametrage para,String machine,String db_name, String code , double qte, String code_mag, String date, String lot,String id,String type_m,String type_b) throws RemoteException {
			
			boolean bol=false;
			PreparedStatement st=null;
			   try
			   {     
				
			   Connection cnx =  stub.getCnx2(machine);
			   
			   // An entry adds to stock, so its quantity is negated here. The final "sum - ?" then
			   // adds it. For example, with stock 10, a sortie of 12 gives 10 - 12 = -2
			   // (negative), while an entry of 5 gives 10 - (-5) = 15.
			   if(type_m.equals("E"))
			   		{qte=-qte;}
			   lot=Format.getString(lot);
			   db_name=nomBase(db_name);
			 
			   int nbreDecimal=2;
			   // Only "S" and "V" use the sale decimal count; every other movement type uses the
			   // purchase one, so the initial 2 is always overwritten. The count goes into ROUND
			   // as a literal integer, not as a parameter.
			   if(type_m.equals("S")||type_m.equals("V"))
	        		{nbreDecimal=para.getParametrage().getNbreDecimalVente();}
	        	else
	        		{nbreDecimal=para.getParametrage().getNbreDecimalAchat();}
			   
			   StringBuilder  sql = new StringBuilder("SELECT ROUND(SUM(tmp.qte), ");
			   sql.append(nbreDecimal);
			   sql.append(") - ");
			   sql.append("?");
			   sql.append(" AS qte FROM\n"+ 
		        		"(SELECT \n"+ 
		        		"(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`trensfert` \n"+ 
		        		"WHERE Magasin_source = '' AND Magasin_dest = ");
			   sql.append("?");
			   sql.append(" \n"+ 
		        		"AND Produit_Code = ");
			   sql.append("?");
			   sql.append("  and  `Lot`=");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"and date <= ");
			  
			   sql.append("?");
			   // Each movement block excludes the movement being checked (same id, movement type
			   // and bon type), so its own quantity is counted only through the parameter and not
			   // twice when it is edited.
			   sql.append(" AND !(`Id_Trensfert` =");
			   sql.append("?");
			   sql.append("  and `Type_mouv`=");
			   sql.append("?");
			   sql.append("  and  `Type_bon`=");
			   sql.append("?");
			   sql.append(")\n"+ 
		        		"GROUP BY produit_code, lot\n"+ 
		        		"\n"+ 
		        		"UNION All\n"+ 
		        		"\n"+ 
		        		"\n"+ 
		        		"SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`trensfert` \n"+ 
		        		"WHERE Magasin_source !='' AND Magasin_dest = ");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"AND Produit_Code = ");
			   sql.append("?");
			   sql.append("  and  `Lot`=");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"and date <= ");
			   sql.append("?");
			   sql.append("  AND !(`Id_Trensfert` =");
			   sql.append("?");
			   sql.append("  and `Type_mouv`=");
			   sql.append("?");
			   sql.append("  and  `Type_bon`=");
			   sql.append("?");
			   sql.append(")\n"+ 
		        		"GROUP BY produit_code, lot\n"+ 
		        		"\n"+ 
		        		"union all \n"+ 
		        		"\n"+ 
		        		"SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`trensfert` \n"+ 
		        		"WHERE Magasin_source =");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"AND Produit_Code = ");
			   sql.append("?");
			   sql.append("  and  `Lot`=");
			   sql.append("?");
			   sql.append("\n"+ 
		        		"and date <= ");
			   sql.append("?");
			   sql.append("  AND !(`Id_Trensfert` =");
			   sql.append("?");
			   sql.append("  and `Type_mouv`=");
			   sql.append("?");
			   sql.append("  and  `Type_bon`=");
			   sql.append("?");
			   sql.append(")\n"+ 
		        		"GROUP BY produit_code, lot\n"+ 
		        		"\n"+ 
		        		"\n"+ 
		        		"UNION ALL\n"+ 
		        		"\n"+ 
		        		"SELECT ifnull(Sum(qte),0) as qte \n"+ 
		        		"FROM ");
			   sql.append(db_name);
			   sql.append(".`inventaire_debut` \n"+ 
		        		"WHERE Magasin_Code=");
			   sql.append("?");
			   sql.append(" \n"+ 
		        		"and `Produit_Code`=");
			   sql.append("?");
			   sql.append(" AND lot = ");
			   sql.append("?");
			   sql.append(" \n"+ 
		        		"\n"+
		        		"UNION ALL\n"+
		        		"\n"+
		        		"SELECT -ifnull(sum(`qte`),0) as qte \n"+
		        		"FROM ");
			   sql.append(db_name);
			   // Reservations are filtered by product and lot only, not by store, and are
			   // subtracted from the available stock.
			   sql.append(".`reservation` \n"+
		        		"WHERE `code_produit`=");
			   sql.append("?");
			   sql.append(" AND lot = ");
			   sql.append("?");
			   sql.append(" \n"+
		        		"\n"+
		        		") AS tmp");
			   // The appended SQL and the setter order below must match placeholder for
			   // placeholder: 1 quantity, then 3 movement blocks of 7 each, then 3 for the opening
			   // inventory and 2 for reservations, 27 in all. Adding or moving a clause means
			   // reordering these setters.
			   st = cnx.prepareStatement(sql.toString());
			   int i=1;
			   st.setDouble(i++,qte);
			   // the three movement blocks share the same filters
			   for(int bloc=0;bloc<3;bloc++)
			   {
				   st.setString(i++,code_mag);
				   st.setString(i++,code);
				   st.setString(i++,lot);
				   st.setString(i++,date);
				   st.setString(i++,id);
				   st.setString(i++,type_m);
				   st.setString(i++,type_b);
			   }
			   st.setString(i++,code_mag);
			   st.setString(i++,code);
			   st.setString(i++,lot);
			   st.setString(i++,code);
			   st.setString(i++,lot);
			   ResultSet rs = st.executeQuery();
			   // The result is true only when the rounded available stock minus the requested
			   // quantity is below zero. On any exception the method returns false.
			   if(rs.next())
			   {
				   if(rs.getDouble("qte")<0.0) bol=true ;
			   }
			}
			 catch (Exception e) { outil.Rapport_Erreur(e); e.printStackTrace();}
			 finally {if(st!=null){try { st.close(); }catch (Exception e) 	{ outil.Rapport_Erreur(e);e.printStackTrace();	}	}}
			 return bol;
				
		}
	@Override
	public synchronized Entete_Mouvement get_mvt_ref(String BD, String machine, String code, String type_mvts,
			String type_B) throws RemoteException {
		Entete_Mouvement entet = null;

		PreparedStatement st_1 = null;
		try {

			String req = "SELECT `Entete_mvts_Code`,`Type_mvt`,`Type_bon` \n" + "FROM " + BD
					+ ".`detail_mvts`\n" + "WHERE `Type_Mvt_ref`= ? and `Ref` = ?"
					+ " \n" + "group by `Entete_mvts_Code`,`Type_mvt`,`Type_bon`";

			st_1 = stub.getCnx2(machine)
					.prepareStatement(req, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			st_1.setString(1, type_mvts);
			st_1.setString(2, code + "/" + type_B);
			ResultSet set = st_1.executeQuery();

			if (set.next()) {
				entet = new Entete_Mouvement();
				entet.setCode(set.getString("Entete_mvts_Code"));
				entet.setType_mvt(set.getString("Type_mvt"));
				entet.setType_bon(set.getString("Type_bon"));

			}

		} catch (Exception ex) {
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
		} finally {

			try {

				if (st_1
						!= null)

				{
					st_1.close();
				}
			} catch (Exception ex) {
				outil.Rapport_Erreur(ex);
				ex.printStackTrace();
			}
		}
		return entet;

	}
	
	/**
	 * Dernier prix d'achat (mouvements E/A) du produit jusqu'à la date donnée,
	 * filtré par lot et par fournisseur lorsqu'ils sont renseignés.
	 * */
	@Override
	public double getDernierPrixAchat(String machine, String nameDataBase, String date, String produitCode, String lot,String codeFournisseur) throws RemoteException
	{
		PreparedStatement pstm = null;
		double prix = 0;
		try {
			String  leftOuterJoin="";
			String  conditionLot = "";
			String  conditionFournisseur = "";
			
			if(!codeFournisseur.trim().equals(""))
			{
				leftOuterJoin = "inner join "+nameDataBase+".entete_mvts as e  on `Entete_mvts_Code` = e.Code and d.`Type_mvt` = e.`Type_mvt` and e.`Type_bon`= d.`Type_bon` and code_fc=?\n";
				// the last date is the supplier's own
				conditionFournisseur = " and (`Entete_mvts_Code`, `Type_mvt`, `Type_bon`) in (select Code, Type_mvt, Type_bon from "+nameDataBase+".entete_mvts where code_fc=?) ";
			}
			if(!lot.trim().equals(""))
				conditionLot = " and lot = ? ";
			
			String sql =
					"SELECT  produit_code  , prix \n"
					+ "FROM "+nameDataBase+".`detail_mvts`  as d \n"

					+ leftOuterJoin
					+ "where `Produit_Code` = ?  "+ conditionLot +" and   (d.`Type_mvt`='E' or d.`Type_mvt`='A')  and  \n"
					+ "d.date =( select max(date) as  date from "+nameDataBase+".detail_mvts where `Produit_Code` =?\n " + conditionLot + conditionFournisseur +" and   (`Type_mvt`='E' or `Type_mvt`='A') and date <= "+outil.format(date)+" " 
							+ " limit 1 ) limit 1 ";
			
			pstm = stub.getCnx2(machine).prepareStatement(sql);
			
			int i = 1;
			if(!codeFournisseur.trim().equals(""))
			{
				pstm.setString(i, codeFournisseur);
				i ++;
			}
			
			pstm.setString(i, produitCode);i++;
			if(!lot.trim().equals(""))
			{
				pstm.setString(i, lot);
				i ++;
			}
			
			pstm.setString(i, produitCode);i++;
			if(!lot.trim().equals("")) 
			{
				pstm.setString(i, lot);
				i ++;
			}
			if(!codeFournisseur.trim().equals(""))
			{
				pstm.setString(i, codeFournisseur);
				i ++;
			}

			System.out.println("pstm " +pstm.toString());
			ResultSet rs=pstm.executeQuery();
			while (rs.next()) 
			{
				prix = rs.getDouble("Prix");
			}
		} 
		catch (Exception e)
		{
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally{
			if(pstm!=null) {
				try {
					pstm.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}

		}
		return prix;
	}
	
	double getQteInitialByBonDeRef(String machine, String dbName, String code,String typeMvtRef, String Type_bon, String codeInitial, String typeMvtInitial, String typeBonInitial, String produit, String lot)
	{
		PreparedStatement pstm = null;
		try {
			
			String sql = "SELECT sum(quantite) AS qte FROM "+dbName+".`detail_mvts` \n"
					+ "WHERE entete_mvts_code = ? AND type_mvt = ? AND type_bon = ? \n"
					+ "AND ref = ? AND type_mvt_ref = ? AND produit_code = ? AND lot = ? ";
			
			pstm = stub.getCnx2(machine).prepareStatement(sql);
			pstm.setString(1, codeInitial);
			pstm.setString(2, typeMvtInitial);
			pstm.setString(3, typeBonInitial);
			pstm.setString(4, code+"/"+Type_bon);
			pstm.setString(5, typeMvtRef);
			pstm.setString(6, produit);
			pstm.setString(7, lot);

			ResultSet rs = pstm.executeQuery();
			if(rs.next()){
				return rs.getDouble("qte");
			}
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		} finally
		{
			if(pstm != null) {
				try {
					pstm.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * 
	 * Méthode permet de charger les information d'un enete sur ca code grouuper par models
	 * 
	 */
	@Override
	public synchronized Entete_Mouvement getWithCodeGrouperByModel(String machine,String db_name,
			Partie_parametrage parametrage, String code,String Type_M,String Type_bon,
			boolean bol, String bon_commande, boolean isOrder_Alphabiteque) throws RemoteException {
		Entete_Mouvement obj = null;
		ResultSet res =null;
		PreparedStatement st=null;
		String sql;
		
		try {
			Connection cnx = stub.getCnx2(machine);
			if(bol==true)
			{
				
				sql = "SELECT a.*, mag.libelle as libMag FROM (SELECT  a.`Montant_Remise` , a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,a.Total_net , a.`Magasin_Code` ,a.Libelle_Client as lib, a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, a.Net_HT ,`TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`,`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`, `Montant_Reg_reg` as somme, `Mode_Reg_reg`,`date_reg`,`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, `code_cl_2`, `lib_cl_2` , ancien_base_fa, `Colla_Code`, `libelle_colla`, total_march, total_prod, document_attache , code_tiers  FROM "
				+db_name+".`entete_mvts` as a WHERE a.Code = ? AND "
				+ "a.`Type_mvt`= ? and a.`Type_bon`= ?  group by `Code` order by a.Date ASC) AS a LEFT OUTER JOIN "+db_name+".magasin AS mag ON a.Magasin_Code = mag.code ";
				System.err.println("** getWithCodeGrouperByModel **"+sql);
				st = cnx.prepareStatement(sql);
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				res = st.executeQuery();
				while(res.next()){
					obj= new Entete_Mouvement();
					Famille magasin = new Famille();
					magasin.setCode(res.getString("a.Magasin_Code"));
					magasin.setLibelle(outil.getChaineWithCharSpecial(res.getString("libMag")));
					obj.setMagasin(magasin);
					
					Client__2 client_2 = new Client__2();
					client_2.setCode(outil.getString(res.getString("code_cl_2")));
					client_2.setRaison(outil.getChaineWithCharSpecial(outil.getString(res.getString("lib_cl_2"))));
					obj.setClient_2(client_2);
					obj.setTaux_qte(res.getDouble("taux_qte"));
					
					obj.setCode(res.getString("a.Code"));
					obj.setCode_magasin(res.getString("a.Magasin_Code"));
					
					Client cl = new Client();
					obj.setCode_fc(res.getString("a.Code_FC"));
					cl.setRaison(outil.getChaineWithCharSpecial(res.getString("lib")));
					obj.setCli(cl);
					
					obj.setType_mvt(res.getString("a.Type_mvt"));
					obj.setType_bon(res.getString("a.Type_bon"));
					obj.setDate(outil.format_bd(""+res.getDate("a.Date")));
					
					Entete_Observation obs = new Entete_Observation();
					obs.setObjet(res.getString("a.Objet"));
					obs.setObser(res.getString("a.Obs"));
					obj.setObs(obs);
					
					Entete_Ref ref = new Entete_Ref();
					if(res.getDate("Echeance")==null){
						ref.setDate_echeance("");
					}else{
						ref.setDate_echeance(outil.format_bd(""+res.getDate("Echeance")));
					}
					ref.setBC(outil.getString(res.getString("BC")));
					if(res.getString("Date_BC")==null){
						ref.setDate_BC("");
					}else{
						ref.setDate_BC(res.getString("Date_BC"));
					}
					ref.setNum_ref(res.getString("Num_Ref"));
					if(res.getDate("Date_Ref")==null){
						ref.setDate_ref("");
					}else{
						ref.setDate_ref(outil.format_bd(""+res.getDate("Date_Ref")));
					}
					ref.setRef(res.getInt("Reference"));
					obj.setRef(ref);
					
					Entete_Montant mon = new Entete_Montant();
					mon.setS_TVA(res.getBoolean("S_TVA"));
					mon.setRemise(res.getDouble("a.Remise"));
					mon.setTX_remise(res.getDouble("TX_Remise"));
					mon.setGarantie(res.getDouble("Garantie"));
					mon.setTotal(res.getDouble("a.Total"));
					mon.setNet_ht(res.getDouble("a.Net_HT"));
					mon.setTVA(res.getDouble("a.TVA"));
					mon.setTva2(res.getDouble("a.tva2"));
					mon.setTva3(res.getDouble("a.tva3"));
					mon.setBase_tva2(res.getDouble("a.HT_tva2"));
					mon.setBase_tva3(res.getDouble("a.HT_tva3"));
					mon.setTimbre(res.getDouble("Timbre"));
					mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
					mon.setTTC(res.getDouble("a.TTC"));
					mon.setTotal_fix(res.getDouble("a.total_fix"));
					mon.setTva_fix(res.getDouble("a.tva_fix"));
					mon.setTaxe1(res.getDouble("a.Taxe1"));
					mon.setTaxe2(res.getDouble("a.Taxe2"));
					mon.setTaxe3(res.getDouble("a.Taxe3"));
					mon.setTotal_HTaxe1(res.getDouble("a.Total_net"));
					mon.setMontant_remise(res.getDouble("a.Montant_Remise"));
					mon.setMont_marchandise(res.getDouble("total_march"));
					mon.setMont_production(res.getDouble("total_prod"));
					
					obj.setMon(mon);
					
					
					obj.setCodeMvtR(res.getString("Facture_"));
					if(obj.getType_bon().equals("FA") || obj.getType_bon().equals("BA"))
						obj.setAncien_base_FA(res.getString("ancien_base_fa"));
					
					Reglement reg = new Reglement();
					reg.setMontant_reg(res.getDouble("somme"));
					reg.setMod_reg(outil.Set_Mode_Saisie(res.getString("Mode_Reg_reg")));
					if(res.getDate("date_reg")==null){
						reg.setDate_reg("");
					}else{
						reg.setDate_reg(outil.format_bd(""+res.getDate("date_reg")));
					}
					
					reg.setCode_piece(res.getString("code_piece_reg"));
					if(res.getString("Banques_Id_Banque_reg")==null){
						reg.setId_Bnk("");
					}else{
						reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
					}
					
					Collaborateur colla = new Collaborateur();
					obj.setCode_D(res.getString("Colla_Code"));
					colla.setLibelle(outil.getChaineWithCharSpecial(res.getString("libelle_colla")));
					obj.setCol(colla);
					
					obj.setDocumentsAttaches( outil.getChaineWithCharSpecial(res.getString("document_attache")));
					obj.setCode_tiers(res.getString("code_tiers"));
					
					obj.setReg(reg);
				}
			}
			if(obj!=null || bol==false){
				if(obj==null) obj= new Entete_Mouvement();
				List<Detail_mouvement>l =new ArrayList<>();
				
				
				String Order_by = " ORDER BY indice_auto ";
				
				if(isOrder_Alphabiteque)
					Order_by = " ORDER BY m.libelle asc  " ;
				
				sql="select Entete_mvts_Code , Type_mvt , Type_bon ,  m.code , m.libelle ,  Date ,Sum(`Quantite`) As Quantite , "
					+ "\ta.prix , Prix_ttc ,  "
					+ "\tsum(`Valeur`) as Valeur  ,   sum(distinct(T_TVA)) as t_tva , sum(ug) as ug , sum(RABAIS) as RABAIS , sum(uc) as uc , sum(colis) as colis , sum(vrac) as vrac , um , unite_mesure.libelle ,prix_par_colis ,    taux_qte ,qte_plus , GROUP_CONCAT(distinct(a.lot)) as lots ,  GROUP_CONCAT(distinct(ref)) as ref   \n"
					+ "from "+db_name+".`detail_mvts` AS a\n"
					+ "left outer join "+db_name+".produit AS b  on  a.`Produit_Code` =b.Code \n"
					+ "LEFT OUTER JOIN "+db_name+".`produit_unite` ON b.`Code`=`produit_unite`.`Produit_Code` \n"
					+ "LEFT OUTER JOIN "+db_name+".unite_mesure ON Unite_Mesure_Code = unite_mesure.Code  \n"
					+ "left outer join "+db_name+".produit_model as d  on d.Produit_Code =  a.`Produit_Code`\n"
					+ "left outer join "+db_name+".model as m  on  m .code =  d.Model_Code\n"
					+ "WHERE   `Entete_mvts_Code` = ? and `Type_mvt` = ? and `Type_bon` = ?\n"
					+ "GROUP by  m.code , a.prix ";
				
				System.out.println(" sql "+sql);
				if(st!=null) st.close();
				st = cnx.prepareStatement(sql);
				st.setString(1, code);
				st.setString(2, Type_M);
				st.setString(3, Type_bon);
				res = st.executeQuery();
				int nbreDecimal = 2;
				
				if(Type_M.equals("S") || Type_M.equals("V"))
					nbreDecimal = parametrage.getNbreDecimalVente();
				else
					nbreDecimal = parametrage.getNbreDecimalAchat();
				
				String format_qte = outil.FormatDicimal(nbreDecimal);
				String format_prix = outil.FormatDicimal(parametrage.getNbr_decimal_prix_fact());
				
				while(res.next()){
					Detail_mouvement obj_detail=new Detail_mouvement();
					Lot pro = new Lot();
					
					obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
					obj_detail.setType_M(res.getString("Type_mvt"));
					obj_detail.setType_B(res.getString("Type_bon"));
					obj_detail.setCode_produit(res.getString("m.code"));
					obj_detail.setLibelle(outil.getChaineWithCharSpecial(res.getString("m.libelle")));
					obj_detail.setDate(outil.format_bd(""+res.getDate("Date")));
					obj_detail.setQuantite(res.getDouble("Quantite"));
					obj_detail.setPrix(res.getDouble("Prix"));
					obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
					obj_detail.setValeur(res.getDouble("Valeur"));
					obj_detail.setT_tva(res.getDouble("T_TVA"));
					obj_detail.setUG(res.getDouble("UG"));
					obj_detail.setRabais(res.getDouble("RABAIS"));
					
					obj_detail.setCode_unite(outil.getString(res.getString("um")));
					obj_detail.setLibelle_unite(outil.getString(res.getString("unite_mesure.libelle")));
					
					
					obj_detail.setRef(res.getString("Ref"));
					obj_detail.setTaux_qte(res.getDouble("taux_qte"));
					obj_detail.setQte_plus(res.getDouble("qte_plus"));
					
					obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
					obj_detail.setLot(res.getString("lots"));
					obj_detail.setPrix_decimal_format(outil.Format_Dicimal_double(obj_detail.getPrix(), format_prix));
					obj_detail.setValeur_decimal_format(outil.Format_Dicimal_double(obj_detail.getValeur(), format_prix));
					obj_detail.setUG_decimal(outil.Format_Dicimal_double(obj_detail.getUG(), format_qte));
					
					obj_detail.setFacteur(1);
					obj_detail.setUC(res.getDouble("UC"));
					
					obj_detail.setQuantite(obj_detail.getQuantite()/obj_detail.getFacteur());
					obj_detail.setColis(res.getDouble("Colis"));
					obj_detail.setVrac(res.getDouble("Vrac"));
						
					// Retours et avoirs : quantités négatives
					if(Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")){
						obj_detail.setQuantite(obj_detail.getQuantite()*-1);
						if(obj_detail.getFacteur()==1){
							obj_detail.setColis(obj_detail.getColis()*-1);
							obj_detail.setVrac(obj_detail.getVrac()*-1);
						}
					}
					
					obj_detail.setColis_decimal(outil.Format_Dicimal_double(obj_detail.getColis(), format_qte));
					obj_detail.setUC_decimal_Format(outil.Format_Dicimal_double(obj_detail.getUC(), format_qte));
					obj_detail.setQte_decimal_format(outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
					obj_detail.setVrac_decimal(outil.Format_Dicimal_double(obj_detail.getVrac(), format_qte));
					
					
					obj_detail.setPrix(obj_detail.getPrix()*obj_detail.getFacteur());
					obj_detail.setPro(pro);
					
					obj_detail.setPrixParColis(res.getDouble("prix_par_colis"));
					
					l.add(obj_detail);
				}
				obj.setL(l);
			}
			
		} catch (Exception ex) {
			outil.Rapport_Erreur(ex);
			ex.printStackTrace();
		} finally {
			try {
				if(st!=null) st.close();
			} catch (Exception ex) {
				outil.Rapport_Erreur(ex);
				ex.printStackTrace();
			}
		}
		return obj;
	}

    /**
     * Inserts one header row into entetebonhistorique of the given database. The caller owns cn:
     * it is neither committed nor closed here. Returns the update count, or -1 after any
     * exception, which is reported and never rethrown. getObs, getRef, getMon, getImpo, getCol,
     * getCli and getClient_2 must be non-null, or the resulting exception ends in -1.
     */
    public synchronized int insertEnteteBonHistorique(Connection cn, String baseDName,
                                                      String machine,
                                                      Entete_Mouvement enteteMouvement) throws RemoteException {
        PreparedStatement pstm = null;
        try {
            System.out.println("bdName  " + baseDName);
            // A table name cannot be bound as a parameter, so the database name is quoted by
            // identifiant. The 66 columns and 66 placeholders must stay in the same order as the
            // setter indexes below.
            String req = "INSERT INTO " + quoteIdentifier(baseDName) + ".`entetebonhistorique`( `Code`, `Magasin_Code`, `Code_FC`, `Type_mvt`, `Type_bon`, `Date`, `Heure`, `Objet`, `Obs`, `Echeance`, `S_TVA`, `Remise`, `TX_Remise`, `Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`, `Total`, `TVA`, `Timbre`, `TTC_FIX`, `TTC`, `Reference`, `Facture_`,  `code_D`, `Code_Marche`, `Colla_Code`, `Libelle_Client`, `Taxe1`, `Taxe2`, `Taxe3`, `Montant_Remise`, `total_fix`, `tva_fix`, `Total_devise`, `Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`, `Drois_Douane`, `Frais_apprcohe`,  `tva1`, `tva2`, `tva3`, `Net_HT`, `HT_stock`, `TVA_stock`, `Remise_Stock`, `HT_tva2`, `HT_tva3`, `taux_qte`, `total_march`, `total_prod`, `tva4`,`libelle_colla`,  `code_cl_2`, `lib_cl_2`,  `ancien_base_FA`, `Total_net`, `document_attache`, `code_tiers`, `maj`, utilisateur , machine  ,date_saisie ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?) ";

            pstm = cn.prepareStatement(req);


            pstm.setString(1, enteteMouvement.getCode()); // `code`
            pstm.setString(2, enteteMouvement.getCode_magasin());
            pstm.setString(3, enteteMouvement.getCode_fc());

            pstm.setString(4, enteteMouvement.getType_mvt()); // `type_mvt`
            pstm.setString(5, enteteMouvement.getType_bon());
            // Single quotes are stripped so the bound parameter carries only the date text.
            pstm.setString(6, outil.format(enteteMouvement.getDate()).replaceAll("'", ""));


            // With no time given, the server's current time is stored.
            if (enteteMouvement.getHeure() == null) {
                pstm.setString(7, new SimpleDateFormat("HH:mm:ss").format(new Date())); // `HEURE`
            } else {
                pstm.setString(7, enteteMouvement.getHeure().replaceAll("'", "")); // `HEURE`
            }
            pstm.setString(8, enteteMouvement.getObs().getObjet()); // `Objet`
            pstm.setString(9, enteteMouvement.getObs().getObser());
            pstm.setString(10, outil.format(enteteMouvement.getRef().getDate_echeance()).replaceAll("'", ""));
            pstm.setBoolean(11, enteteMouvement.getMon().getS_TVA());
            pstm.setDouble(12, enteteMouvement.getMon().getRemise());
            pstm.setDouble(13, enteteMouvement.getMon().getTX_remise()); // `TX_REMISE` 
            pstm.setDouble(14, enteteMouvement.getMon().getGarantie());
            // A null BC or Num_ref is stored as an empty string. Other null strings are bound as
            // SQL NULL.
            pstm.setString(15, enteteMouvement.getRef().getBC() == null ? "" : enteteMouvement.getRef().getBC());
            pstm.setString(16, enteteMouvement.getRef().getDate_BC()); // `date_b_c`
            pstm.setString(17, enteteMouvement.getRef().getNum_ref() == null ? "" : enteteMouvement.getRef().getNum_ref());
            pstm.setString(18, outil.format(enteteMouvement.getRef().getDate_ref()).replaceAll("'", ""));
            pstm.setDouble(19, enteteMouvement.getMon().getTotal_fix()); // `Total`
            pstm.setDouble(20, enteteMouvement.getMon().getTva_fix()); // `TVA`
            pstm.setDouble(21, enteteMouvement.getMon().getTimbre());
            // TTC_FIX and TTC both get the same value rounded to two decimals, e.g. 10.126 gives
            // 1012.6, rounds to 1013 and is stored as 10.13.
            pstm.setDouble(22, Math.round(enteteMouvement.getMon().getTTC_FIX() * 100.0) / 100.0);
            pstm.setDouble(23, Math.round(enteteMouvement.getMon().getTTC_FIX() * 100.0) / 100.0);

            pstm.setInt(24, enteteMouvement.getRef().getRef());
            pstm.setString(25, enteteMouvement.getCodeMvtR());
            pstm.setString(26, enteteMouvement.getCode_D());
            pstm.setString(27, enteteMouvement.getCode_Marche());

            System.err.println("** " + enteteMouvement.getCol());
            pstm.setString(28, enteteMouvement.getCol().getCode());
            pstm.setString(29, outil.getChaineWithoutCharSpecial(enteteMouvement.getCli().getRaison()));
            pstm.setDouble(30, enteteMouvement.getMon().getTaxe1());
            pstm.setDouble(31, enteteMouvement.getMon().getTaxe2());
            pstm.setDouble(32, enteteMouvement.getMon().getTaxe3());
            pstm.setDouble(33, enteteMouvement.getMon().getMontant_remise());
            pstm.setDouble(34, enteteMouvement.getMon().getTotal_fix());
            pstm.setDouble(35, enteteMouvement.getMon().getTva_fix());
            pstm.setDouble(36, enteteMouvement.getImpo().getTotal_devise()); // `Total_devise`
            pstm.setDouble(37, enteteMouvement.getImpo().getTaux_change()); // `Taux_Change` 
            pstm.setDouble(38, enteteMouvement.getImpo().getRemise());
            pstm.setDouble(39, enteteMouvement.getImpo().getFret());
            pstm.setDouble(40, enteteMouvement.getImpo().getVal_Douan());
            pstm.setDouble(41, enteteMouvement.getImpo().getDroit_douan()); // `Drois_Douane` 
            pstm.setDouble(42, enteteMouvement.getImpo().getFrais_approche());
            pstm.setDouble(43, Math.round(enteteMouvement.getMon().getTva1() * 100) / 100.0);
            pstm.setDouble(44, Math.round(enteteMouvement.getMon().getTva2() * 100) / 100.0);
            pstm.setDouble(45, Math.round(enteteMouvement.getMon().getTva3() * 100) / 100.0);
            pstm.setDouble(46, enteteMouvement.getMon().getNet_ht());
            pstm.setDouble(47, enteteMouvement.getMon().getTotal_Stock());
            pstm.setDouble(48, enteteMouvement.getMon().getTVA_Stock());
            pstm.setDouble(49, enteteMouvement.getMon().getRemise_Stock());
            pstm.setDouble(50, Math.round(enteteMouvement.getMon().getBase_tva2() * 100) / 100.0);
            pstm.setDouble(51, Math.round(enteteMouvement.getMon().getBase_tva3() * 100) / 100.0);
            pstm.setDouble(52, enteteMouvement.getTaux_qte());
            pstm.setDouble(53, enteteMouvement.getMon().getMont_marchandise());// `Total_march` 
            pstm.setDouble(54, enteteMouvement.getMon().getMont_production());// `Total_prod` 
            pstm.setDouble(55, enteteMouvement.getMon().getTva4());
            pstm.setString(56, outil.getChaineWithoutCharSpecial(enteteMouvement.getCol().getLibelle())); // `libelle_colla` 
            pstm.setString(57, enteteMouvement.getClient_2().getCode());// `code_cl_2`   
            pstm.setString(58, outil.getChaineWithoutCharSpecial(enteteMouvement.getClient_2().getRaison()));// `lib_cl_2`   
            pstm.setString(59, enteteMouvement.getAncien_base_FA());
            pstm.setDouble(60, enteteMouvement.getTotat_Htaxe1());// `Total_net`
            pstm.setString(61, outil.getChaineWithoutCharSpecial(enteteMouvement.getDocumentsAttaches()));
            pstm.setString(62, enteteMouvement.getCode_tiers());// code_tiers 
            pstm.setString(63, enteteMouvement.getMAJ());
            pstm.setString(64, enteteMouvement.getUser()); //utilisateur
            pstm.setString(65, enteteMouvement.getMachine());
            String dateSaisie = "";
            // "" + a null date gives the text "null". When add_date_bd returns null, date_saisie
            // is stored as NULL.
            if (outil.add_date_bd("" + enteteMouvement.getDate_Saisie()) != null) {

                dateSaisie = outil.add_date_bd("" + enteteMouvement.getDate_Saisie()).replaceAll("'", "");
            } else {
                dateSaisie = null;
            }
            pstm.setString(66, dateSaisie);
            
            System.out.println("pstm  insert into historique " + pstm.toString());
            return pstm.executeUpdate();
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {

            if (pstm != null) {
                try {
                    pstm.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return -1;
    }

    @Override
    public List<Transfert> getListProduitPourViderMagasin(String machine, String dbname, String codeInv, String mag, String date) throws Exception {
        List<Transfert> res = new ArrayList<>();
        ResultSet rs = null;
        Statement st = null;
        try {

            String db = quoteIdentifier(dbname);
            String dateFormatee = outil.format(date);
            // If the date cannot be formatted, NULL is bound. "Date <= NULL" is never true, so
            // every movement sum falls to 0 and only the opening inventory counts.
            String dateBd = dateFormatee == null ? null : dateFormatee.replaceAll("'", "");
            // The four UNION parts are: opening inventory of mag; outside entries and exits into
            // mag (empty Magasin_Source); transfers out of mag; and transfers into mag. Transfer
            // codeInv is left out of both transfer parts so it does not count itself. The right
            // join keeps every product. ifnull(l.bloquer, 0) keeps products with no lots row
            // through the HAVING filter.
            String req = "SELECT IFNULL(cdt.facture, 1) As fact, ifnull(l.bloquer, 0) as bloquer, p.code , ifnull(tmp.lot, '') as lot, Date_Per as date , p.libelle, ((tmp.qte_inv) ) AS qtei,\n"
                    + "(ifnull((tmp.val_inv),0) ) AS val_i, \n\n"
                    + "ifnull((tmp.ET),0) AS E, ifnull((tmp.Val_ET),0) AS val_E,\n"
                    + "ifnull((tmp.ST),0) AS S, ifnull((tmp.Val_ST),0) AS val_S   \n"
                    + "FROM \n\n\n"
                    + "(SELECT tmp.`Produit_Code` as produit_code, tmp.lot,\n"
                    + "SUM(qte_inv) AS qte_inv, SUM(val_inv) AS val_inv,\n"
                    + "sum(ET) as ET, sum(Val_ET) AS Val_ET,sum(ST) as ST,\n"
                    + "sum(Val_ST) AS Val_ST  FROM \n\n\n"
                    + "(SELECT `Produit_Code`, lot,\n"
                    + "SUM(`Qte`) AS qte_inv, SUM(`Qte`*Prix) AS val_inv,\n"
                    + "'0' as ET, '0' AS Val_ET,'0' as ST,'0' AS Val_ST \n"
                    + "FROM " + db + ".`inventaire_debut` \n"
                    + "WHERE Magasin_Code = ? \n"
                    + "GROUP BY `Produit_Code`, `Lot`    \n\n"
                    + "UNION ALL\n\n"
                    + "SELECT `Produit_Code`, lot,\n"
                    + "'0' AS qte_inv, '0' AS val_inv,\n"
                    + "ifnull(sum(if (`Type_mouv`= 'E' and Date <= ?  , `Quantite`, 0)),0) as ET, \n"
                    + "ifnull(sum(if (`Type_mouv`= 'E' and Date <= ? , `Quantite`*`prix`,0 )),0) AS Val_ET,\n"
                    + "ifnull(sum(if (`Type_mouv`= 'S' and Date <= ? , `Quantite`, 0)),0) as ST,\n"
                    + "ifnull(sum(if (`Type_mouv`= 'S' and Date <= ? , `Quantite`*`Cmp`,0 )),0) AS Val_ST\n"
                    + " FROM " + db + ".`trensfert` \nWHERE `Magasin_Source` = '' AND Magasin_dest = ? \nGROUP BY `Produit_Code` ,lot   \nUNION ALL\n\n"
                    + "SELECT `Produit_Code`, lot,'0' AS qte_inv, '0' AS val_inv,  '0' AS ET,'0' AS Val_ET,\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`, 0)),0) as ST,\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`*`Cmp`,0 )),0) AS Val_ST \n"
                    + "FROM " + db + ".`trensfert`\n"
                    + "WHERE `Type_mouv`= 'T' AND Magasin_Source = ? AND Id_Trensfert != ? \n"
                    + "group by  `Produit_Code`, lot \n"
                    + "UNION ALL\n"
                    + "SELECT `Produit_Code`, lot,'0' AS qte_inv, '0' AS val_inv,\n\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`, 0)),0) as ET,\n"
                    + "ifnull(sum(if (Date <= ? , `Quantite`*`Cmp`,0 )),0) AS Val_ET, \n"
                    + "'0' AS ST,'0' AS Val_ST \n"
                    + "FROM   " + db + ".`trensfert`\n"
                    + "WHERE `Type_mouv`= 'T' AND Magasin_dest = ? AND Id_Trensfert != ? \n"
                    + "group by `Magasin_dest`, `Produit_Code`, lot) as tmp \n"
                    + "group by tmp.produit_code , tmp.lot   )as tmp  \n"
                    + "right outer join   " + db + ". produit as p  on p.code = tmp.produit_code \n"
                    + "left outer join " + db + ". lots as l on p.code = l.`Produit_Code` and  tmp.lot = l.lot "
                    + "left outer join (SELECT code, facture FROM " + db + ".conditionnement) As cdt ON p.code = cdt.code  \n"
                    + " group by tmp.produit_code, tmp.lot   \n"
                    + " HAVING bloquer = '0'\n"
                     + " ORDER BY tmp.produit_code  ";
            System.err.println("*** " + req);

            PreparedStatement ps = stub.getCnx2(machine).prepareStatement(req);
            // st is an alias of ps so that the finally block closes it, which also closes rs. The
            // connection from getCnx2 is not closed here.
            st = ps;
            // Order must match the placeholders: mag, four dates, mag, two dates, mag, codeInv,
            // two dates, mag, codeInv.
            ps.setString(1, mag);
            ps.setString(2, dateBd);
            ps.setString(3, dateBd);
            ps.setString(4, dateBd);
            ps.setString(5, dateBd);
            ps.setString(6, mag);
            ps.setString(7, dateBd);
            ps.setString(8, dateBd);
            ps.setString(9, mag);
            ps.setString(10, codeInv);
            ps.setString(11, dateBd);
            ps.setString(12, dateBd);
            ps.setString(13, mag);
            ps.setString(14, codeInv);
            rs = ps.executeQuery();
            Transfert transfert = null;
            double qte = 0;
            while (rs.next()) {
                // stock left = opening inventory + entries - exits
                qte = rs.getDouble("qtei") + rs.getDouble("E") - rs.getDouble("S");
                // Zero or negative stock is skipped, which also keeps the cost division below off
                // a zero divisor.
                if (qte > 0) {
                    transfert = new Transfert();
                    transfert.setCode_pro(rs.getString("code"));
                    transfert.setLibelle(rs.getString("libelle"));
                    transfert.setLot(rs.getString("lot"));
                    transfert.setMAJ(rs.getInt("fact") + "");
                    transfert.setMachine(String.valueOf((int) qte / rs.getInt("fact")));
                    // The quantity is given in units of the conditionnement factor, which is 1
                    // when the product has none. For example, 24 with fact 12 gives 2.
                    transfert.setQte((qte) / rs.getInt("fact"));
                    // Average cost per base unit of the stock left. It is divided by qte, not by
                    // the converted quantity. For example, (500 + 300 - 200) / 30 gives 20.
                    transfert.setCMP(
                            (rs.getDouble("val_i")
                            + rs.getDouble("val_E")
                            - rs.getDouble("val_S"))
                            / qte);
                    res.add(transfert);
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
        return res;
    }

    /**
     * Loads one movement by code, Type_M and Type_bon from the database named db_name, on the
     * connection for machine. bol controls whether the header row is read. The details are always
     * read, unless bol is set and no header exists.
     */
    @Override 
    public Entete_Mouvement getWithCodeByFamilleSousFamille(String machine, 
            String db_name, Partie_parametrage parametrage, String code, 
            String Type_M, String Type_bon, boolean bol,
            String bon_commande, boolean isOrder_Alphabiteque) throws
            RemoteException {
        Entete_Mouvement obj = null;
        ResultSet res = null;
        PreparedStatement st = null;
        try {
            Connection cnx = stub.getCnx2(machine);
            // Schema names cannot be bound as parameters, so db_name is spliced into the SQL as a
            // backquoted identifier.
            String base = quoteIdentifier(db_name);
            if (bol) {
                String sql = "SELECT a.*, mag.libelle as libMag FROM "
                        + "(SELECT  a.`Montant_Remise` , a.total_fix, "
                        + "a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, a.`Code`,"
                        + "a.Total_net , a.`Magasin_Code` ,a.Libelle_Client as lib, "
                        + "a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, a.`Date`, "
                        + "a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, "
                        + "a.`Remise`, a.Net_HT ,`TX_Remise`, `Garantie`, `BC`, "
                        + "`Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, "
                        + "a.`TVA`, a.tva2 , a.tva3, a.`HT_tva2`,a.`HT_tva3`,"
                        + "`Timbre`,a. `TTC_FIX`,a. `TTC`, `Reference`, `Facture_`,`Total_devise`, "
                        + "`Taux_Change`, `Remise_impo`, `Fret`, `Valeur_SD`,"
                        + " `Drois_Douane`, `Frais_apprcohe`,"
                        + " `Montant_Reg_reg` as somme, `Mode_Reg_reg`,`date_reg`,"
                        + "`code_piece_reg`,`Banques_Id_Banque_reg`, taux_qte, "
                        + "`code_cl_2`, `lib_cl_2` , ancien_base_fa, `Colla_Code`, "
                        + "`libelle_colla`, total_march, total_prod, document_attache "
                        + ", code_tiers "
                        + " FROM " + base + ".`entete_mvts` as a"
                        + " WHERE a.Code = ?"
                        + " AND a.`Type_mvt`=? and a.`Type_bon`=? "
                        + " group by `Code` order by a.Date ASC)"
                        + " AS a LEFT OUTER JOIN " + base + ".magasin AS mag ON a.Magasin_Code = "
                        + "mag.code ";
               
                // The logged SQL holds only placeholders, so the bound values are not printed.
                System.err.println("** getWithCodeByFamilleSousFamille **" + sql);
                
                st = cnx.prepareStatement(sql);
                st.setString(1, code);
                st.setString(2, Type_M);
                st.setString(3, Type_bon);
                res = st.executeQuery();
                // Only the first row is read. Grouping by Code keeps the header to one row per
                // code.
                if (res.next()) {

                    obj = new Entete_Mouvement();
                    // The store is carried in a Famille object holding its code and label.
                    QuaroRo.Famille magasin = new QuaroRo.Famille();
                    magasin.setCode(res.getString("a.Magasin_Code"));
                    magasin.setLibelle(this.outil.getChaineWithCharSpecial(res.getString("libMag")));
                    obj.setMagasin(magasin);

                    QuaroRo.Client__2 client_2 = new QuaroRo.Client__2();
                    client_2.setCode(this.outil.getString(res.getString("code_cl_2")));
                    client_2.setRaison(this.outil.getChaineWithCharSpecial(this.outil.getString(res.getString("lib_cl_2"))));
                    obj.setClient_2(client_2);

                    obj.setTaux_qte(res.getDouble("taux_qte"));
                    // == CODE ==
                    obj.setCode(res.getString("a.Code"));
                    // == CODE MAGASIN ==
                    obj.setCode_magasin(res.getString("a.Magasin_Code"));
                    // == CODE CLIENT ==
                    QuaroRo.Client cl = new QuaroRo.Client();
                    // The client code goes on the header itself, and the Client object only
                    // carries the name.
                    obj.setCode_fc(res.getString("a.Code_FC"));
                    cl.setRaison(this.outil.getChaineWithCharSpecial(res.getString("lib")));
                    obj.setCli(cl);

                    // == TYPE MVT ==
                    obj.setType_mvt(res.getString("a.Type_mvt"));
                    // == TYPE BON
                    obj.setType_bon(res.getString("a.Type_bon"));
                    // == DATE
                    obj.setDate(this.outil.format_bd("" + res.getDate("a.Date")));
                    QuaroRo.Entete_Observation obs = new QuaroRo.Entete_Observation();
                    // == OBJET
                    obs.setObjet(res.getString("a.Objet"));
                    // == Observation
                    obs.setObser(res.getString("a.Obs"));
                    obj.setObs(obs);

                    QuaroRo.Entete_Ref ref = new QuaroRo.Entete_Ref();
                    // == DATE D?ECHEANCE ==
                    if (res.getDate("Echeance") == null) {
                        ref.setDate_echeance("");
                    } else {
                        ref.setDate_echeance(this.outil.format_bd("" + res.getDate("Echeance")));
                    }
                    // == CBC
                    ref.setBC(this.outil.getString(res.getString("BC")));
                    // == DATE BC
                    if (res.getString("Date_BC") == null) {
                        ref.setDate_BC("");
                    } else {
                        ref.setDate_BC(res.getString("Date_BC"));
                    }
                    // == NUMERO DE REFERENCE
                    ref.setNum_ref(res.getString("Num_Ref"));
                    if (res.getDate("Date_Ref") == null) {
                        ref.setDate_ref("");
                    } else {
                        ref.setDate_ref(this.outil.format_bd("" + res.getDate("Date_Ref")));
                    }
                    // getInt returns 0 for a NULL Reference. The getDouble and getBoolean calls
                    // below likewise give 0 and false for NULL columns.
                    ref.setRef(res.getInt("Reference"));
                    // == FIN DATE
                    obj.setRef(ref);

                    QuaroRo.Entete_Montant mon = new QuaroRo.Entete_Montant();

                    // === s_tva ====
                    mon.setS_TVA(res.getBoolean("S_TVA"));
                    // === REMISE ====
                    mon.setRemise(res.getDouble("a.Remise"));
                    // === Taux de Remise ===
                    mon.setTX_remise(res.getDouble("TX_Remise"));
                    // === GARENTIE ===
                    mon.setGarantie(res.getDouble("Garantie"));
                    // === TOTAL ====
                    mon.setTotal(res.getDouble("a.Total"));
                    // === NET  HT ====
                    mon.setNet_ht(res.getDouble("a.Net_HT"));
                    // === TVA 1 ====
                    mon.setTVA(res.getDouble("a.TVA"));
                    // === TVA 2 ====
                    mon.setTva2(res.getDouble("a.tva2"));
                    // === TVA 3 ====
                    mon.setTva3(res.getDouble("a.tva3"));
                    // === Base TVA 2 ====
                    mon.setBase_tva2(res.getDouble("a.HT_tva2"));
                    // === Base TVA 3 ====
                    mon.setBase_tva3(res.getDouble("a.HT_tva3"));
                    // === TIMBRE ====
                    mon.setTimbre(res.getDouble("Timbre"));
                    // === NET A PAYER FIXE ====
                    mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                    // === NET A PAYER  ====
                    mon.setTTC(res.getDouble("a.TTC"));

                    // === TOTAL NET FIXE ====
                    mon.setTotal_fix(res.getDouble("a.total_fix"));
                    // === TOTAL TVA FIXE ====
                    mon.setTva_fix(res.getDouble("a.tva_fix"));

                    // === TAXE1 ====
                    mon.setTaxe1(res.getDouble("a.Taxe1"));
                    // === TAXE2  ====
                    mon.setTaxe2(res.getDouble("a.Taxe2"));
                    //=== TAXE3  ====
                    mon.setTaxe3(res.getDouble("a.Taxe3"));
                    // === TOTAL Hors TAXE1  ====
                    mon.setTotal_HTaxe1(res.getDouble("a.Total_net"));
                    // === montant total remise ====
                    mon.setMontant_remise(res.getDouble("a.Montant_Remise"));

                    // === montant march et produit 
                    mon.setMont_marchandise(res.getDouble("total_march"));
                    mon.setMont_production(res.getDouble("total_prod"));

                    obj.setMon(mon);

                    // == Bon de Rotour ==
                    obj.setCodeMvtR(res.getString("Facture_"));

                    // == base de calcul fatcure achat ==
                    if (obj.getType_bon().equals("FA") || obj.getType_bon().equals("BA")) {
                        obj.setAncien_base_FA(res.getString("ancien_base_fa"));
                    }

                    //  ==================== REG ====================     
                    QuaroRo.Reglement reg = new QuaroRo.Reglement();
                    reg.setMontant_reg(res.getDouble("somme"));
                    // === Mode du r?gelem
                    reg.setMod_reg(this.outil.Set_Mode_Saisie(res.getString("Mode_Reg_reg")));
                    // === date du r?gelem 
                    if (res.getDate("date_reg") == null) {
                        reg.setDate_reg("");
                    } else {
                        reg.setDate_reg(this.outil.format_bd("" + res.getDate("date_reg")));
                    }
                    // === l?identificaiton du r?gelem 
                    reg.setCode_piece(res.getString("code_piece_reg"));
                    // A NULL bank id becomes an empty string.
                    if (res.getString("Banques_Id_Banque_reg") == null) {
                        reg.setId_Bnk("");
                    } else {
                        reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));
                    }
                    // ==================== FIN REG ====================    
                    // ==================== COLLABORATEUR ====================    
                    Collaborateur colla = new Collaborateur();
                    // Likewise, the collaborator code is stored on the header, and the
                    // Collaborateur object only gets the label.
                    obj.setCode_D(res.getString("Colla_Code"));
                    colla.setLibelle(this.outil.getChaineWithCharSpecial(res.getString("libelle_colla")));
                    obj.setCol(colla);

                    // pieces conservation
                    obj.setDocumentsAttaches(this.outil.
                            getChaineWithCharSpecial(res.getString("document_attache")));
                    
                    obj.setCode_tiers(res.getString("code_tiers"));
                    
                    // ==================== FIN COLLABORATEUR ====================    
                    obj.setReg(reg);
                }
            }
            // Returns here only when bol is true and no header row matched, so the caller gets
            // null and the detail query never runs. When bol is false the header is skipped and
            // execution falls through to the details.
            if (!(obj != null || !bol)) {
                return obj;
            }
            if (obj == null) {
                obj = new Entete_Mouvement();
            }
            java.util.List<Detail_mouvement> l = new java.util.ArrayList<>();
            // Left joins keep details whose product has no family or sub-family link. ifnull turns
            // the missing codes and labels into empty strings, so grouping never meets null. A
            // product linked to several families or sub-families yields one row per combination,
            // so it appears more than once. The ORDER BY fixes the order of both l and the grouped
            // list. The last sort key is the product label when isOrder_Alphabiteque is true, else
            // indice_auto.
            String sql = "SELECT ifnull(code_fam, '') AS code_fam, ifnull(lib_fam, '') AS lib_fam\n" +
                ", ifnull(code_sous, '') AS code_sous, ifnull(lib_sous, '') AS lib_sous, tmp1.* " +
                "FROM \n" +
                "(SELECT * FROM " + base + ".detail_mvts \n" +
                "WHERE `Entete_mvts_Code` =? and `Type_mvt` =? and " +
                "`Type_bon` =?) AS tmp1 \n" +
                "LEFT OUTER JOIN " + base + ".produit_famille as tmp2 USING(`Produit_Code`) \n" +
                "LEFT OUTER JOIN (SELECT code AS code_fam, libelle AS lib_fam FROM " + base + ".famille) as tmp3  "
                + "on  tmp3.code_fam = tmp2.famille_Code \n" +
                "LEFT OUTER JOIN " + base + ".produit_sousfammille AS tmp4 USING(produit_code)  \n" +
                "LEFT OUTER JOIN (SELECT code As code_sous, libelle AS lib_sous FROM " + base + ".sous_famille) AS tmp5 "
                + "ON "
                + "tmp4.SousFamille_Code = tmp5.code_sous\n" +
                "ORDER BY code_fam,  code_sous, " + (isOrder_Alphabiteque ? "libelle asc " : "indice_auto ") + " ";
            
                
            System.out.println(" sql " + sql);
            // st is reused for the detail query, and the finally block only closes its last value,
            // so the header statement has to be closed here.
            if (st != null) {
                st.close();
            }
            st = cnx.prepareStatement(sql);
            st.setString(1, code);
            st.setString(2, Type_M);
            st.setString(3, Type_bon);
            res = st.executeQuery();

            int nbreDecimal = 2;
            // Only Type_M S or V use the sale decimal count, and every other type uses the
            // purchase count, so the initial 2 is always replaced. Type_M must be non-null here or
            // the call ends in the catch.
            if ((Type_M.equals("S")) || (Type_M.equals("V"))) {

                nbreDecimal = parametrage.getNbreDecimalVente();
            } else {
                nbreDecimal = parametrage.getNbreDecimalAchat();
            }
            String format_qte = this.outil.FormatDicimal(nbreDecimal);
            // Prices and line values share the invoice price decimal count. Quantities, UG, UC,
            // Colis and Vrac use format_qte.
            String format_prix = this.outil.FormatDicimal(parametrage.getNbr_decimal_prix_fact());

            Detail_mouvement obj_detail = null;
            Produit produit = null;
            Famille famille = null;
            while (res.next()) {
                obj_detail = new Detail_mouvement();

                // == CODE MOUVEMENT ==
                obj_detail.setCode_mouv(res.getString("Entete_mvts_Code"));
                // == TYPE MOUVEMENT ==
                obj_detail.setType_M(res.getString("Type_mvt"));
                // == TYPE BON ==
                obj_detail.setType_B(res.getString("Type_bon"));
                // == CODE PRODUIT ==
                obj_detail.setCode_produit(res.getString("produit_code"));
                // == LIBELLE PRODUIT ==
                obj_detail.setLibelle(this.outil.getChaineWithCharSpecial(res.getString("libelle")));
                // == DATE ==
                obj_detail.setDate(this.outil.format_bd("" + res.getDate("Date")));
                // == QUANTITE ==
                obj_detail.setQuantite(res.getDouble("Quantite"));
                // == PRIX ==
                obj_detail.setPrix(res.getDouble("Prix"));
                // == PRIX TTC ==
                obj_detail.setPrix_ttc(res.getDouble("Prix_ttc"));
                // == VALEUR ==
                obj_detail.setValeur(res.getDouble("Valeur"));
                // == TAUX TVA ==
                obj_detail.setT_tva(res.getDouble("T_TVA"));
                // === UNITE DE GRATUITE
                obj_detail.setUG(res.getDouble("UG"));
                // === Rabais  
                obj_detail.setRabais(res.getDouble("RABAIS"));
                // === code  unit?
                obj_detail.setCode_unite(this.outil.getString(res.getString("um")));
                // === libelle unit? 
                obj_detail.setLibelle_unite(this.outil.getString(res.getString("um")));
                // === reference  
                obj_detail.setRef(res.getString("Ref"));

                obj_detail.setTaux_qte(res.getDouble("taux_qte"));
                obj_detail.setQte_plus(res.getDouble("qte_plus"));

                obj_detail.setQte_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                obj_detail.setLot(res.getString("lot"));
                obj_detail.setPrix_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getPrix(), format_prix));

                obj_detail.setValeur_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getValeur(), format_prix));
                obj_detail.setUG_decimal(this.outil.Format_Dicimal_double(obj_detail.getUG(), format_qte));
                // Facteur is always 1 here, so the division below and the later multiplication of
                // Prix leave the values unchanged, and the Colis and Vrac sign flip always runs.
                obj_detail.setFacteur(1);
                obj_detail.setUC(res.getDouble("UC"));
                obj_detail.setQuantite(obj_detail.getQuantite() / obj_detail.getFacteur());
                obj_detail.setColis(res.getDouble("Colis"));
                obj_detail.setVrac(res.getDouble("Vrac"));
                // For RS, BA and FA bons, quantities come back negated: a stored Quantite of 5 is
                // returned as -5, and Colis and Vrac flip too. Prix, UG and Valeur keep their
                // stored sign. The quantity, colis and vrac strings are formatted after this step,
                // so they carry the sign.
                if (Type_bon.equals("RS") || Type_bon.equals("BA") || Type_bon.equals("FA")) {
                    obj_detail.setQuantite(obj_detail.getQuantite() * (-1));
                    if (obj_detail.getFacteur() == 1) {
                        obj_detail.setColis(obj_detail.getColis() * (-1));
                        obj_detail.setVrac(obj_detail.getVrac() * (-1));
                    }
                }

                obj_detail.setColis_decimal(this.outil.Format_Dicimal_double(obj_detail.getColis(), format_qte));

                obj_detail.setUC_decimal_Format(this.outil.Format_Dicimal_double(obj_detail.getUC(), format_qte));
                obj_detail.setQte_decimal_format(this.outil.Format_Dicimal_double(obj_detail.getQuantite(), format_qte));
                obj_detail.setVrac_decimal(this.outil.Format_Dicimal_double(obj_detail.getVrac(), format_qte));

                obj_detail.setPrix(obj_detail.getPrix() * obj_detail.getFacteur());
                // === REMPLIR LE PRODUIT EN MEME TEMPS QUE LE DETAIL
                obj_detail.setPro(new Lot());

                obj_detail.setPrixParColis(res.getDouble("prix_par_colis"));
                // Each detail gets its own Produit, holding only the family and sub-family read
                // from the joins.
                produit = new Produit();
                
                famille = new Famille();
                famille.setCode(res.getString("code_fam"));
                famille.setLibelle(res.getString("lib_fam"));
                produit.setFamily(famille);
                
                famille = new Famille();
                famille.setCode(res.getString("code_sous"));
                famille.setLibelle(res.getString("lib_sous"));
                produit.setSousFamille(famille);
                
                obj_detail.setProduit(produit);

                // === AJOUTER L'ARTICLE AU LISTE
                l.add(obj_detail);
            }
            obj.setL(l);

            // Grouping runs after l is complete and reuses the same detail objects, so both lists
            // share them.
            obj.setListEnteteMvtsFiltreFamilleSousFamilles(diviserParFamille(l));
        } catch (Exception ex) {
            this.outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        } finally {
            // Closing the statement also closes its open ResultSet, per JDBC.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    this.outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return obj;
    }

    // groups the details by family, then by sub-family within each family
        List<EnteteMvtsFiltreFamilleSousFamille> diviserParFamille( List<Detail_mouvement>  listDetail) {
        List<EnteteMvtsFiltreFamilleSousFamille> listEnteteMvtsFiltreFamilleSousFamille = new ArrayList<>();
        List<Detail_mouvement> listDetailTmp = new ArrayList<>();
        // Families come out in the order their first detail appears. That order follows the
        // query's ORDER BY code_fam, so groups follow family code order.
        List<Detail_mouvement> listDistinct =  listDetail.stream().filter(distinctByKey(p -> p.getProduit().getFamily().getCode())).collect(Collectors.toList());
   List<Detail_mouvement>  listDetailTmpParSousFamille = new ArrayList<>();
    List<Detail_mouvement>  listDistinctParSousFamille =  new ArrayList<>();
 EnteteMvtsFiltreFamilleSousFamille enteteMvtsFiltreFamilleSousFamille =  null;
        for (int i = 0; i < listDistinct.size(); i++) {
            String famillyCode = listDistinct.get(i).getProduit().getFamily().getCode();
            listDetailTmp = new ArrayList<>();
            listDetailTmp.addAll(listDetail.stream().filter(p -> p.getProduit().getFamily().getCode().equals(famillyCode)).collect(Collectors.toList()));
            
            // A fresh distinctByKey is made for each family, so a sub-family code already seen
            // under one family still opens a group under the next. The Famille and sub-family
            // objects placed on each group come from the first detail that carried that code.
            listDistinctParSousFamille =  listDetailTmp.stream().filter(distinctByKey(p -> p.getProduit().getSousFamille().getCode())).collect(Collectors.toList());
               for (int j = 0; j < listDistinctParSousFamille.size(); j++) {
                   String sousFamille = listDistinctParSousFamille.get(j).getProduit().getSousFamille().getCode();
                   listDetailTmpParSousFamille = new ArrayList<>();
                   listDetailTmpParSousFamille.addAll(listDetailTmp.stream().filter(p -> p.getProduit().getSousFamille().getCode().equals(sousFamille)).collect(Collectors.toList()));

                   if(!listDetailTmpParSousFamille.isEmpty()) {
                    enteteMvtsFiltreFamilleSousFamille = new EnteteMvtsFiltreFamilleSousFamille();
                    enteteMvtsFiltreFamilleSousFamille.setFamille(listDistinct.get(i).getProduit().getFamily());
                    enteteMvtsFiltreFamilleSousFamille.setSousFamille(listDistinctParSousFamille.get(j).getProduit().getSousFamille());
                    enteteMvtsFiltreFamilleSousFamille.setListDetail(listDetailTmpParSousFamille);
                    listEnteteMvtsFiltreFamilleSousFamille.add(enteteMvtsFiltreFamilleSousFamille);
                   }
            }
        }
   return listEnteteMvtsFiltreFamilleSousFamille;
        
    }
    
    // keeps only the first element seen for each key
     public static <T> Predicate<T> distinctByKey(
      Function<? super T, Object> keyExtractor) {
 
    // ConcurrentHashMap rejects null keys, so a key extractor that returns null throws
    // NullPointerException. The detail query's ifnull keeps family and sub-family codes non-null.
    Map<Object, Boolean> map = new ConcurrentHashMap<>();
    // putIfAbsent returns null only the first time a key is seen, so the first element for each
    // key passes and later ones are dropped. The map lives inside the returned predicate, so each
    // stream needs a fresh call. A reused predicate would reject keys seen in an earlier stream.
    return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
}

    @Override
    public synchronized double getQteActuelParRapportDate(Objet_Parametrage para, String machine, String NB, String Code_Produit, String Code_Magasin, String date, String lot, String code_entete, String typeMvt, String typeBon) throws RemoteException {
        boolean bol = false;
        double total = 0;
        PreparedStatement st = null;
        try {
            int nbreDecimal = 2;
            if (typeMvt.equals("S") || typeMvt.equals("V")) {
                nbreDecimal = para.getParametrage().getNbreDecimalVente();
            } else {
                nbreDecimal = para.getParametrage().getNbreDecimalAchat();
            }
            // Stock up to the date: entries, incoming and outgoing transfers, opening inventory, minus reservations
            String sql = "SELECT ROUND(SUM(tmp.qte), " + nbreDecimal + ") AS qte FROM\n"
                    + "(SELECT \n"
                    + "(SUM(IF(`Type_mouv`= 'E' ,`Quantite`,0)) - SUM(IF(`Type_mouv`= 'S' ,`Quantite`,0))) AS qte  \n"
                    + "FROM " + NB + ".`trensfert` \n"
                    + "WHERE Magasin_source = '' AND Magasin_dest = ? \n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n"
                    + "\nAND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= " + outil.format(date) + " \n"
                    + "GROUP BY produit_code, lot\n"
                    + "\nUNION All\n"
                    + "\n"
                    + "\n"
                    + "SELECT SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM " + NB + ".`trensfert` \n"
                    + "WHERE Magasin_source !='' AND Magasin_dest = ?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n"
                    + "\nAND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= " + outil.format(date) + " \n"
                    + "GROUP BY produit_code, lot\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT -SUM(IF(`Type_mouv`= 'T' ,`Quantite`,0))  AS qte \n"
                    + "FROM " + NB + ".`trensfert` \n"
                    + "WHERE Magasin_source =?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n"
                    + "\nAND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= " + outil.format(date) + " \n"
                    + "GROUP BY produit_code, lot\n"
                    + "\n"
                    + "\n"
                    + "UNION ALL\n"
                    + "\n"
                    + "SELECT ifnull(Sum(qte),0) as qte \n"
                    + "FROM " + NB + ".`inventaire_debut` \n"
                    + "WHERE Magasin_Code=? \n"
                    + "and `Produit_Code`=?"
                    + " AND lot = ? \n"
                    + "\nUNION ALL\n"
                    + "\n"
                    + "SELECT -ifnull(sum(`qte`),0) as qte \n"
                    + "FROM " + NB + ".`reservation` \n"
                    + "WHERE `code_produit`=?"
                    + " AND lot = ? \n"
                    + "\n"
                    + ") AS tmp";

            st = stub.getCnx2(machine).prepareStatement(sql);
            String lotValue = outil.getString(lot);
            setParams(st, Code_Magasin, Code_Produit, lotValue, code_entete, typeMvt, typeBon,
                    Code_Magasin, Code_Produit, lotValue, code_entete, typeMvt, typeBon,
                    Code_Magasin, Code_Produit, lotValue, code_entete, typeMvt, typeBon,
                    Code_Magasin, Code_Produit, lotValue,
                    Code_Produit, lotValue);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                total = rs.getDouble("qte");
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

        return total;
    }

    @Override
    public synchronized String getQteMaxDateParRapportDate(String machine, String NB, String Code_Produit, String Code_Magasin, String date, String lot, String code_entete, String typeMvt, String typeBon) throws RemoteException {
        boolean bol = false;
        String dateMax = "1200-01-01";
        PreparedStatement st = null;
        try {

            String sql = "SELECT IFNULL(MAX(date), '1200-01-01') As date FROM\n"
                    + "(SELECT IFNULL(MAX(date), '1200-01-01') AS date  \n"
                    + "FROM " + NB + ".`trensfert` \n"
                    + "WHERE Magasin_source = '' AND Magasin_dest = ? \n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= " + outil.format(date) + " \n"
                    + "GROUP BY produit_code, lot\n"
                    + "\nUNION All\n"
                    + "\n"
                    + "SELECT IFNULL(MAX(date), '1200-01-01') AS date \n"
                    + "FROM " + NB + ".`trensfert` \n"
                    + "WHERE Magasin_source !='' AND Magasin_dest = ?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n"
                    + "AND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= " + outil.format(date) + " \n"
                    + "GROUP BY produit_code, lot\n"
                    + "\n"
                    + "union all \n"
                    + "\n"
                    + "SELECT IFNULL(MAX(date), '1200-01-01') AS date \n"
                    + "FROM " + NB + ".`trensfert` \n"
                    + "WHERE Magasin_source =?\n"
                    + "AND Produit_Code = ?  and  `Lot`=?\n"
                    + "\nAND !(`Id_Trensfert` =?  and `Type_mouv`=?  and  `Type_bon`=?) AND date <= " + outil.format(date) + " \n"
                    + "GROUP BY produit_code, lot\n"
                    + ") AS tmp";
            System.out.println("\n\n\n"+sql+"\n\n\n");
            st = stub.getCnx2(machine).prepareStatement(sql);
            String lotValue = outil.getString(lot);
            setParams(st, Code_Magasin, Code_Produit, lotValue, code_entete, typeMvt, typeBon,
                    Code_Magasin, Code_Produit, lotValue, code_entete, typeMvt, typeBon,
                    Code_Magasin, Code_Produit, lotValue, code_entete, typeMvt, typeBon);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                dateMax = rs.getString("date");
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

        return dateMax;
    }

    @Override
    public boolean isReserved(String machine, String nomBD, String Code_mouv) throws Exception {
        PreparedStatement st = null;
        try {
            String sql = "SELECT * \n"
                    + "FROM " + nomBD + ".`reservation` \n"
                    + "WHERE Code = ? \n";
            st = stub.getCnx2(machine).prepareStatement(sql);
            setParams(st, Code_mouv);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return true;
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
        return false;
    }

    @Override
    public boolean isFactured(String machine, String nomBD, String Code_mouv, String typeBon) throws Exception {
        PreparedStatement st = null;
        try {
            String sql = "SELECT Entete_mvts_code \n"
                    + "FROM " + nomBD + ".`detail_mvts` \n"
                    + "WHERE Ref = ? \n";
            st = stub.getCnx2(machine).prepareStatement(sql);
            setParams(st, Code_mouv + "/FP");
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
            return true;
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
        return false;
    }

    @Override
    public int addReservation(String machine, String NBase, Detail_mouvement mvt, String type, String date) throws Exception {
        int res = 0;
        PreparedStatement st = null;
        try {
            String codeMouv = String.valueOf(mvt.getCode_mouv());
            String codeProduit = String.valueOf(mvt.getCode_produit());
            String lotMvt = String.valueOf(mvt.getLot());

            // Insert only when no reservation exists yet for this movement, product, bon type and lot
            String inserCmpDefaut = "INSERT INTO " + NBase + ".`reservation`"
                    + "(`Code`,`type_bon`, `code_produit`, `lot`, `qte` , date_validite ) "
                    + " select * from  (select ? AS a, ? AS t, ? AS b,? AS c,'" + mvt.getQuantite() + "' AS d ," + outil.format(date) + " AS v )as tmp"
                    + " where not exists(select * from " + NBase + ".reservation"
                    + " where `Code`=?"
                    + "  and `code_produit`=? and `type_bon`=? and `lot` =?)";
            st = stub.getCnx2(machine).prepareStatement(inserCmpDefaut);
            setParams(st, codeMouv, type, codeProduit, lotMvt, codeMouv, codeProduit, type, lotMvt);
            res = st.executeUpdate();
            if (res == 0) {
                double qte = mvt.getQuantite() - GetQte_Ref(machine, NBase, mvt);
                String updateCmpDefaut = "UPDATE " + NBase + ".`reservation` SET `qte`='" + qte + "' WHERE `Code` =?  and `code_produit` =? and `lot` =?";
                st.close();
                st = stub.getCnx2(machine).prepareStatement(updateCmpDefaut);
                setParams(st, codeMouv, codeProduit, lotMvt);
                res = st.executeUpdate();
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
        return res;
    }

    @Override
    public int supprimerReservationAuto(String machine, String NB) throws RemoteException {
        Statement st = null;

        try {
            st = stub.getCnx2(machine).createStatement();
            String sql = "DELETE FROM " + NB + ".`reservation` where\n"
                    + "`Type_bon` = 'FP' AND date_validite <= now() ";
            st.executeUpdate(sql);

            return 1;

        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public double getCMP_MaxNum_produit(String machine, String Code_Produit, String lot, String date, String NB, String code_entet, String type_mvt, String type_bon,
            int max_val) throws RemoteException {

        try {
            SaveBonOptimiser sbOptimiser = new SaveBonOptimiser();
            return sbOptimiser.getCmpMaxDate(machine, NB, code_entet, type_mvt, type_bon, date, Code_Produit, lot, max_val);
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public synchronized List<BonBesoin> getBSN_Date(String machine, String db_name, Objet obj_) throws RemoteException {

        List<BonBesoin> bonBesoin = new ArrayList<>();
        BonBesoin bsn = null;
        Statement st = null;

        try {
            st = stub.getCnx2(machine).createStatement();

            System.out.println("select * from " + db_name + ".bon_besoin where  date between " + outil.format(obj_.getDate_1()) + "  and   " + outil.format(obj_.getDate_2()) + "  group by `Code` \n"
                    + " order by Date ASC   ,cast(`Code` as UNSIGNED) ASC ");
            String query = "select * from " + db_name + ".bon_besoin where  date between " + outil.format(obj_.getDate_1()) + "  and   " + outil.format(obj_.getDate_2()) + "  group by `Code` \n"
                    + " order by Date ASC   ,cast(`Code` as UNSIGNED) ASC ";
            ResultSet res = st.executeQuery(query);
            while (res.next()) {

                Collaborateur collab = new Collaborateur();
                bsn = new BonBesoin();
                bsn.setCodeBSN(res.getString("code"));
                bsn.setCode_DF(res.getString("code_demand"));
                bsn.setCodeProduit(res.getString("code_produit"));
                bsn.setLibelle(res.getString("libelle"));
                bsn.setQte(res.getDouble("Qte"));
                bsn.setQteLivrée(res.getDouble("qte_livre"));
                bsn.setDate(res.getString("date"));
                bsn.setCollab(collab);
                bsn.getCollab().setCode(res.getString("code_demand"));
                bsn.getCollab().setLibelle(res.getString("lib_demand"));
                bonBesoin.add(bsn);
            }
            System.err.println("here ** " + bonBesoin);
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
        return bonBesoin;
    }

    @Override
    public double getSumRef(String machine, String BD, String codeP) throws RemoteException {
        double sum = 0;
        PreparedStatement st = null;
        try {
            String req_qte = "SELECT SUM(Quantite) as Qte"
                    + " from " + BD + ".detail_mvts "
                    + " WHERE `Produit_Code`=? and type_mvt='S' and type_bon='BS' and "
                    + " ref like '%/BSN' ";
            st = stub.getCnx2(machine).prepareStatement(req_qte);
            setParams(st, codeP);
            ResultSet res = st.executeQuery();
            while (res.next()) {
                sum = res.getDouble("Qte");
            }
            return sum;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public synchronized boolean Is_BSN_Exists(String machine, String nomBD, String Code_BSN) throws RemoteException {
        PreparedStatement st = null;
        try {
            String query = "SELECT code FROM " + nomBD + ".`bon_besoin` "
                    + "WHERE `Code` = ?  ";
            st = stub.getCnx2(machine).prepareStatement(query);
            setParams(st, Code_BSN);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                return true;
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
        return false;
    }

    @Override
    public List<BonBesoin> getBSN(String machine, String Code, String NB) throws RemoteException {
        List<BonBesoin> lis = new ArrayList<>();
        BonBesoin bsn = null;
        PreparedStatement st = null;
        try {
            String sql = "SELECT * from " + NB + ".bon_besoin where code = ? ";
            st = stub.getCnx2(machine).prepareStatement(sql);
            setParams(st, Code);
            ResultSet res = st.executeQuery();

            while (res.next()) {
                bsn = new BonBesoin();
                Collaborateur collab = new Collaborateur();
                bsn.setCodeBSN(res.getString("code"));
                bsn.setCodeProduit(res.getString("code_produit"));
                bsn.setLibelle(res.getString("libelle"));
                collab.setCode(res.getString("code_demand"));
                collab.setLibelle(res.getString("lib_demand"));
                bsn.setCollab(collab);
                bsn.setDate(res.getString("date"));
                bsn.setQteStock(res.getDouble("stock"));
                bsn.setQte(res.getDouble("qte"));
                bsn.setQteDemandée(res.getDouble("stock") - res.getDouble("qte"));
                System.err.println(" req infos **** " + bsn);
                lis.add(bsn);
            }
            System.err.println("bsn " + lis);
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        }
        return lis;
    }

    private void setParams(PreparedStatement ps, String... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
    }
    
    @Override
    public synchronized List<Entete_Mouvement> getMvt_AutreDossier(String machine, String bd_autreDossier 
    		, String db_name, String Type_Mvt, String Type_Bon, Objet obj_, boolean bon_commande_imporation ,String code_maga) throws RemoteException {
        List<Entete_Mouvement> CodeMvt = new ArrayList<>();
        PreparedStatement st = null;
        String ref = "";
        try {
            ResultSet res = null;
            String req = "";
            // values bound to the placeholders of req, in their order
            List<String> params = new ArrayList<>();
            if (obj_ != null) {
                if (obj_.getCh1() != null) {
                    req = "AND a.Code LIKE ? ";
                    params.add(obj_.getCh1() + "%");
                    if (obj_.getCh2() != null && Format.format(obj_.getCh2()) != null) {
                        req += "AND a.Date >= " + Format.format(obj_.getCh2()) + " ";
                    }
                    if (obj_.getCh3() != null && Format.format(obj_.getCh3()) != null) {
                        req += "AND a.Date <= " + Format.format(obj_.getCh3()) + " ";
                    }
                }
                if (!obj_.getDate_1().equals("") && !obj_.getDate_2().equals("")) {
                    req += " and  a.date between   " + Format.format(obj_.getDate_1()) + "  and   " + Format.format(obj_.getDate_2()) + " ";
                }

                Type_Bon = "BL";
            }
            if (!code_maga.trim().equals("")) {
                req += "  and  magasin_code =?";
                params.add(code_maga);
            }

            String query = "select * from (SELECT"
                    + "  a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, \n"
                    + "a.`Code`, a.`Magasin_Code`,a.Libelle_Client AS lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n"
                    + "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, \n"
                    + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,\n"
                    + "a. `TTC_FIX`, `Reference`, a.`refAutreDossier` ,`Facture_`, \n"
                    + "montant_reg_reg AS somme, `Mode_Reg_reg`, `date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache  ,code_tiers FROM " + quoteIdentifier(bd_autreDossier) + ".`entete_mvts` as a \n"
                    + "WHERE a.`Type_mvt`=? and a.`Type_bon`=? " + req + " \n) as a left outer join("
                    + "select * from " + quoteIdentifier(db_name) + ".`entete_mvts`  )as t2 on t2.refAutreDossier = concat(?,'/',a.code) where t2.refAutreDossier not like '%/%' OR t2.refAutreDossier IS NULL group by a.`Code` \n"
                    + "order by a.Date ASC   ,cast(a.`Code` as UNSIGNED) ASC ";
            st = stub.getCnx2(machine).prepareStatement(query);
            int index = 1;
            st.setString(index++, Type_Mvt);
            st.setString(index++, Type_Bon);
            for (String param : params) {
                st.setString(index++, param);
            }
            st.setString(index, bd_autreDossier);
            res = st.executeQuery();
            System.err.println("in hjere ==== ");
            System.err.println(query);
            while (res.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setDocumentsAttaches(Format.getChaineWithCharSpecial(res.getString("document_attache")));
                obj.setCode_tiers(res.getString("code_tiers"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                obj.setCode_fc(res.getString("a.Code_FC"));
                Client cl = new Client();
                cl.setRaison(Format.getChaineWithCharSpecial(res.getString("lib")));
                obj.setCli(cl);
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                if (res.getDate("a.Date") != null) {
                    obj.setDate(Format.format_bd("" + res.getDate("a.Date")));
                } else {
                    obj.setDate("");
                }
                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);
                Entete_Ref reff = new Entete_Ref();
                if (res.getDate("Echeance") != null) {
                    reff.setDate_echeance(Format.format_bd("" + res.getDate("Echeance")));
                } else {
                    reff.setDate_echeance("");
                }
                reff.setBC(res.getString("BC"));
                if (res.getString("Date_BC") != null) {
                    reff.setDate_BC(res.getString("Date_BC"));
                } else {
                    reff.setDate_BC("");
                }
                
                reff.setNum_ref(res.getString("Num_Ref"));
                if (res.getDate("Date_Ref") != null) {
                    reff.setDate_ref(Format.format_bd("" + res.getDate("Date_Ref")));
                } else {
                    reff.setDate_ref("");
                }
                reff.setRef(res.getInt("Reference"));
                obj.setRef(reff);
                //-------- montant ----------
                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));
                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTTC(res.getDouble("a.ttc"));
                mon.setTotal_fix(res.getDouble("a.total_fix"));
                mon.setTva_fix(res.getDouble("a.tva_fix"));
                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));
                mon.setMontant_remise(res.getDouble("a.Montant_Remise"));

                obj.setMon(mon);
                obj.setCodeMvtR(res.getString("Facture_"));

                // -------- reglement -----------
                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(res.getString("Mode_Reg_reg"));
                if (res.getDate("date_reg") != null) {
                    reg.setDate_reg(Format.format_bd("" + res.getDate("date_reg")));
                } else {
                    reg.setDate_reg("");
                }
                reg.setCode_piece(res.getString("code_piece_reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));

                obj.setReg(reg);

                if (Type_Mvt.equals("A")) {
                    Collaborateur colla = new Collaborateur();
                    if (Type_Bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        if (obj.getCode_D().equals("")) {
                            colla.setLibelle("");
                        } else {
                            colla.setLibelle(Format.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                        }
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);
                }

                CodeMvt.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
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

    public synchronized List<Entete_Mouvement> getF_AutreDossier(String machine, String db_name, String Type_Mvt, String Type_Bon, Objet obj_, boolean bon_commande_imporation, String code_maga) throws RemoteException {
        List<Entete_Mouvement> CodeMvt = new ArrayList<>();
        PreparedStatement st = null;
       
        try {
        	System.err.println("******************> "+Type_Mvt);
            ResultSet res = null;
            String req = "";
            // values bound to the placeholders of req, in their order
            List<String> params = new ArrayList<>();
            if (obj_ != null) {
                if (obj_.getCh1() != null) {
                    req = "AND a.Code LIKE ? ";
                    params.add(obj_.getCh1() + "%");
                    if (obj_.getCh3() != null && Format.format(obj_.getCh3()) != null) {
                        req = req + " and  a.date between   " + Format.format(obj_.getDate_1()) + "  and   " + Format.format(obj_.getDate_2()) + " ";

                    }
                }

            }

            String query = "SELECT "
                    + "  a.`Montant_Remise` ,a.total_fix, a.tva_fix, a.Taxe1, a.Taxe2, a.Taxe3, \n"
                    + "a.`Code`, a.`Magasin_Code`,a.Libelle_Client AS lib,  a.`Code_FC`, a.`Type_mvt`, a.`Type_bon`, \n"
                    + "a.`Date`, a.`Heure`, a.`Objet`, a.`Obs`,`Echeance`, `S_TVA`, a.`Remise`, `TX_Remise`, \n"
                    + "`Garantie`, `BC`, `Date_BC`, `Num_Ref`, `Date_Ref`,  a.`Total`, a.`TVA`, `Timbre`,\n"
                    + "a. `TTC_FIX`, `Reference`, `Facture_`, \n"
                    + "montant_reg_reg AS somme, `Mode_Reg_reg`, `date_reg`, `code_piece_reg`, `Banques_Id_Banque_reg`, a.ttc, document_attache  ,code_tiers FROM " + quoteIdentifier(db_name) + ".`entete_mvts` as a \n"
                    + "WHERE a.`Type_mvt`=? and a.`Type_bon`=? " + req + " \n"
                    + "group by `Code` \n"
                    + "order by a.Date ASC   ,cast(a.`Code` as UNSIGNED) ASC ";
            st = stub.getCnx2(machine).prepareStatement(query);
            int index = 1;
            st.setString(index++, Type_Mvt);
            st.setString(index++, Type_Bon);
            for (String param : params) {
                st.setString(index++, param);
            }
           
            if (Type_Mvt.equals("E") || Type_Mvt.equals("S") || Type_Mvt.equals("V")) {
                res = st.executeQuery();
                System.err.println("in hjere ==== ");
                System.err.println(query);
            }
            while (res.next()) {
                Entete_Mouvement obj = new Entete_Mouvement();
                obj.setDocumentsAttaches(Format.getChaineWithCharSpecial(res.getString("document_attache")));
                obj.setCode_tiers(res.getString("code_tiers"));
                obj.setCode(res.getString("a.Code"));
                obj.setCode_magasin(res.getString("a.Magasin_Code"));
                obj.setCode_fc(res.getString("a.Code_FC"));
                Client cl = new Client();
                cl.setRaison(Format.getChaineWithCharSpecial(res.getString("lib")));
                obj.setCli(cl);
                obj.setType_mvt(res.getString("a.Type_mvt"));
                obj.setType_bon(res.getString("a.Type_bon"));
                if (res.getDate("a.Date") != null) {
                    obj.setDate(Format.format_bd("" + res.getDate("a.Date")));
                } else {
                    obj.setDate("");
                }
                Entete_Observation obs = new Entete_Observation();
                obs.setObjet(res.getString("a.Objet"));
                obs.setObser(res.getString("a.Obs"));
                obj.setObs(obs);
                Entete_Ref ref = new Entete_Ref();
                if (res.getDate("Echeance") != null) {
                    ref.setDate_echeance(Format.format_bd("" + res.getDate("Echeance")));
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
                    ref.setDate_ref(Format.format_bd("" + res.getDate("Date_Ref")));
                } else {
                    ref.setDate_ref("");
                }
                ref.setRef(res.getInt("Reference"));
                obj.setRef(ref);
                //-------- montant ----------
                Entete_Montant mon = new Entete_Montant();
                mon.setS_TVA(res.getBoolean("S_TVA"));
                mon.setRemise(res.getDouble("Remise"));
                mon.setTX_remise(res.getDouble("TX_Remise"));
                mon.setGarantie(res.getDouble("Garantie"));
                mon.setTotal(res.getDouble("a.Total"));
                mon.setTVA(res.getDouble("a.TVA"));
                mon.setTimbre(res.getDouble("Timbre"));
                mon.setTTC_FIX(res.getDouble("a.TTC_FIX"));
                mon.setTTC(res.getDouble("a.ttc"));
                mon.setTotal_fix(res.getDouble("a.total_fix"));
                mon.setTva_fix(res.getDouble("a.tva_fix"));
                mon.setTaxe1(res.getDouble("a.Taxe1"));
                mon.setTaxe2(res.getDouble("a.Taxe2"));
                mon.setTaxe3(res.getDouble("a.Taxe3"));
                mon.setMontant_remise(res.getDouble("a.Montant_Remise"));
                obj.setMon(mon);
                obj.setCodeMvtR(res.getString("Facture_"));

                // -------- reglement -----------
                Reglement reg = new Reglement();
                reg.setMontant_reg(res.getDouble("somme"));
                reg.setMod_reg(res.getString("Mode_Reg_reg"));
                if (res.getDate("date_reg") != null) {
                    reg.setDate_reg(Format.format_bd("" + res.getDate("date_reg")));
                } else {
                    reg.setDate_reg("");
                }
                reg.setCode_piece(res.getString("code_piece_reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque_reg"));

                obj.setReg(reg);

                if (Type_Mvt.equals("A")) {
                    Collaborateur colla = new Collaborateur();
                    if (Type_Bon.equals("DF")) {
                        obj.setCode_D(res.getString("a.code_D"));
                        if (obj.getCode_D().equals("")) {
                            colla.setLibelle("");
                        } else {
                            colla.setLibelle(Format.getChaineWithCharSpecial(res.getString("cl.Libelle")));
                        }
                    } else {
                        obj.setCode_D("");
                        colla.setLibelle("");
                    }
                    obj.setCol(colla);
                }

                CodeMvt.add(obj);
            }
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            try {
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
	
	@Override
	public synchronized Entete_Mouvement getStockBSN(String machine, String db_name, String code, String req) throws RemoteException {
		System.err.println("requette "+req);
		Statement st= null;
		ResultSet rs= null;
		
		Entete_Mouvement obj = null;
		
		List<Detail_mouvement> list = new ArrayList<Detail_mouvement>();
		Detail_mouvement obj1 =null;
		
		int co = 0;
		try 
		{		
		    st = stub.getCnx2(machine).createStatement();
		    rs = st.executeQuery(req);
			
			
		    System.err.println("req1 = "+req.contains("STSTOCK"));
		    if(req.contains("STSTOCK")){
		    	
		    	if(co == 0){
		    		obj = new Entete_Mouvement();
		    		obj.setCode(code);
		    	}			
				obj1 = new Detail_mouvement();
				
				if(rs.next()){
				  obj1.setCode_produit(code);
				  obj1.setStock(rs.getDouble("stock"));
				  list.add(obj1);
				  co ++;
				}else{
				  obj1.setCode_produit(code);
				  obj1.setStock(0);
				  list.add(obj1);
				  co ++;
				}
				
		    }else 
			while (rs.next()) {
				
				if(co == 0){
					obj = new Entete_Mouvement();
					obj.setCode(code);
					obj.setCode_D(rs.getString("lib_demand"));
					obj.setCode_fc(rs.getString("code_demand"));
					obj.setDate(Format.format_bd(rs.getDate("date")+""));
				}			
				obj1 = new Detail_mouvement();
				obj1.setCode_produit(rs.getString("code_produit"));
				obj1.setLibelle(rs.getString("libelle"));
				obj1.setQuantite(rs.getDouble("Qte"));
				obj1.setStock(rs.getDouble("stock"));
				obj1.setRef(rs.getString("code_maga"));
				obj1.setQte_sub(rs.getDouble("qte_diff"));
				list.add(obj1);
				co ++;
			}  
			if(!list.isEmpty())
			obj.setL(list);
			
		} catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		}
		finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}
		}
		
		return obj;
	}
	
	
	@Override
	public double getReglementFact(String machine, String db_name, String code, String typeM, String typeB) throws RemoteException {
		PreparedStatement st = null;
		ResultSet rs = null;
		
		try {
			
			String sql = " SELECT SUM(`Montant_Reg`)as sumR  \n"+
			             "FROM "+db_name+".`reglement_bon` \n"+
			             "WHERE Entete_mvts_Code = ? and `Type_Mvts` = ?  and type_bon = ? \n";
			st = this.stub.getCnx2(machine).prepareStatement(sql);
			st.setString(1, code);
			st.setString(2, typeM);
			st.setString(3, typeB);
			
			System.err.println("req reglement =========== "+sql);
			
			rs = st.executeQuery();
			if(rs.next()){
			return rs.getString("sumR")==null?0:rs.getDouble("sumR");	
			}
			
		} 
		catch (Exception e) {
			outil.Rapport_Erreur(e);
			e.printStackTrace();
		}
		finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
					outil.Rapport_Erreur(e);
					e.printStackTrace();
				}
			}
		}
		
		return 0;
	}
}
