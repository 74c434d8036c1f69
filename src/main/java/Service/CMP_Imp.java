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
            st = conn.prepareStatement("SELECT `Type_mvt`, `Type_bon`, `Entete_mvts_Code`, `Produit_Code`, b.libelle, a.lot, prix, T_TVA, UG, rabais, ifnull(sum(`Quantite`),0) as Qte_I, ref\n" +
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
}
