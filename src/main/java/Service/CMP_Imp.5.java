package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Charge_Obj;
import QuaroRo.Detail_mouvement;
import QuaroRo.Entete_Charge;
import QuaroRo.Entete_Mouvement;
import QuaroRo.Numerotation;
import QuaroRo.Objet_Parametrage;
import QuaroRo.Partie_parametrage;

import Outils.Format;

import Service.Bon.SaveBonOptimiser;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings(value = {"serial", "ConvertToTryWithResources"})
public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();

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
        return "INSERT INTO " + BD + ".`lots` select * from  " + ancien_BD + " .lots where produit_code ='" + escapeLiteral(produit_code) + "' and lot ='" + escapeLiteral(lot) + "'";

    }

    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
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

}
