package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Detail_mouvement;
import QuaroRo.Partie_parametrage;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote{

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();
    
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
}
