package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Reglement;

import Outils.Format;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class Achat_Vente_Impl extends UnicastRemoteObject implements Achat_Vente_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format help = new Format();

    /**
     * la methode getlist de Reglement qui renvoi l'ensemble des Reglements dans
     * la base de données apartir d'une liste de conditions
     *
     * @param machine : la connexion
     * @param Database : la database
     * @param Type_rglement : le type de ruglement
     * @param mode_reg : le mode de reglement
     * @param type_mvt : le type de mouvement
     * @param caisse : la caisse
     * @return list de Reglement : un objet de type Reglement
     *
     * @throws RemoteException
     */
    @Override
    public synchronized List<Reglement> getlist(String machine, String Database, String Type_rglement, String mode_reg, String type_mvt, String caisse) throws RemoteException {
        List<Reglement> lis = new ArrayList<>();
        PreparedStatement st = null;
        try {
            String req = "SELECT * FROM " + Database + ".`reglement` WHERE `Type_Reg`=? and Mode_Reg=?   "
                    + "and   `Type_mvts`  =?    ";
            if (!caisse.equals("")) {
                req = req + "    and  `FC_Code`  =?   ";
            }

            req = req + " order by date ASC ";
            st = stub.getCnx2(machine).prepareStatement(req);
            st.setString(1, Type_rglement);
            st.setString(2, mode_reg);
            st.setString(3, type_mvt);
            if (!caisse.equals("")) {
                st.setString(4, caisse);
            }
            ResultSet set = st.executeQuery();
            while (set.next()) {
                Reglement reg = new Reglement();
                reg.setCode_facture(set.getString("Id_Reg"));
                reg.setId_Bnk(set.getString("Banques_Id_Banque"));
                reg.setFc_code(set.getString("FC_Code"));
                reg.setMontant_reg(set.getDouble("Montant"));
                reg.setMod_reg(set.getString("Mode_Reg"));
                reg.setObs(set.getString("OBS"));
                reg.setType_mvt(set.getString("Type_mvts"));
                reg.setMoney(set.getDouble("monnaie"));
                reg.setType_bon(set.getString("type_bon"));
                reg.setDate_reg(set.getDate("date") + "");
                reg.setHeure(set.getString("Heure"));
                reg.setType(set.getString("Type_Reg"));
                reg.setCode_piece(set.getString("code_piece"));
                reg.setMotif(Format.getChaineWithCharSpecial(set.getString("motif")));

                lis.add(reg);
            }

            return lis;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return lis;
        } finally {

            if (st != null) {
                try {
                    st.close();

                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();

                }
            }

        }
    }

    /**
     * la methode Get_objet de Reglement retourne Vrai si son code existe dans
     * la base de données sinon retouerne faux false
     *
     * @param machine : la connexion
     * @param Database : la database
     * @param code : le code de Reglement
     * @param FC_code : le code de la facture comptoir
     * @param type_mvt : le type de mouvement
     * @return un boolean : renvoie Vraie si le code existe sinon renvoie
     * faux
     */
    @Override
    public boolean Get_objet(String machine, String Database, String code, String FC_code, String type_mvt) {
        boolean found = false;

        ResultSet res = null;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("SELECT * FROM " + Database + ".`reglement` WHERE `Id_Reg`=?  and `FC_Code`=? and `Type_Mvts`=?");
            st.setString(1, code);
            st.setString(2, FC_code);
            st.setString(3, type_mvt);
            res = st.executeQuery();
            if (res.next()) {
                found = true;
            } else {
                found = false;
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {

            if (st != null) {
                try {
                    st.close();

                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }

        }
        return found;
    }

    /**
     * la methode Update_Regl_Montant_Avance de Reglement qui met a jour le
     * montant d'avance d'un reglemnent
     *
     * @param machine : la connexion
     * @param Database : la database
     * @param obj : un objet de type Reglement
     * @return : un objet de type int : renvoi 1 en cas de succee ou 0 en cas
     * d'echec
     * @throws RemoteException
     */
    @Override
    public synchronized int Update_Regl_Montant_Avance(String machine, String Database, Reglement obj) throws RemoteException {
        int res = 0;
        PreparedStatement st_1 = null;
        PreparedStatement st_2 = null;
        try {
            st_1 = stub.getCnx2(machine).prepareStatement("select max(Id_Reg) as max from  " + Database + ".reglement_bon   WHERE `Code_FC`=?  and  `Entete_mvts_Code`= ?  and  `Type_Mvts`=?  and `Type_Bon` = ?",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st_2 = stub.getCnx2(machine).prepareStatement("UPDATE " + Database + ".`reglement_bon` SET  `montant_avance` =? WHERE `Id_Reg`=?",
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            st_1.setString(1, obj.getFc_code());
            st_1.setString(2, obj.getCode_facture());
            st_1.setString(3, obj.getType_mvt());
            st_1.setString(4, obj.getType_bon());
            ResultSet set = st_1.executeQuery();
            if (set.next()) {

                obj.setId_reg(set.getString("max"));
                st_2.setString(1, String.valueOf(obj.getMontant_avance()));
                st_2.setString(2, obj.getId_reg());
                res = st_2.executeUpdate();
            }

            return res;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return res;
        } finally {

            try {
                if (st_1 != null) {
                    st_1.close();

                }
                if (st_2 != null) {
                    st_2.close();

                }
            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();
            }

        }
    }

    /**
     * la methode Update_Cheque_Reglement de Reglement qui effectue la mise a
     * jour d'un reglemnet
     *
     * @param machine : la connexion
     * @param Database : la databse
     * @param obj : un objet de type Reglement obj
     * @return Vraie si la mise a jour est réussie sinon renvoie faux
     * @throws RemoteException
     */
    @Override
    public synchronized boolean Update_Cheque_Reglement(String machine, String Database, Reglement obj) throws RemoteException {

        PreparedStatement st_2 = null;
        String type_mvt = "";
        try {

            boolean vente = obj.getType_mvt().equals("V");
            if (vente) {
                type_mvt = " `Type_Mvts` in ('S','V') ";
            } else {
                type_mvt = "`Type_Mvts`=?";
            }
            st_2 = stub.getCnx2(machine).prepareStatement("update " + Database + ".`reglement_bon` set  `date`= " + Format.format(obj.getDate_reg()) + " , `Date_Echeance_Cheque`= " + Format.format(obj.getDate_echeance_date()) + "  "
                    + ",`Mode_Reg`=?  \n"
                    + "WHERE `code_piece` =? and `Banque_Client`=? and `Code_FC` =? "
                    + "and " + type_mvt + " ",
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            st_2.setString(1, obj.getMod_reg());
            st_2.setString(2, Format.getChaineWithoutCharSpecial(obj.getCode_piece()));
            st_2.setString(3, Format.getChaineWithoutCharSpecial(obj.getBanque_client()));
            st_2.setString(4, obj.getFc_code());
            if (!vente) {
                st_2.setString(5, obj.getType_mvt());
            }
            st_2.executeUpdate();
            return true;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return false;
        } finally {

            try {
                if (st_2 != null) {
                    st_2.close();

                }

            } catch (Exception ex) {
                help.Rapport_Erreur(ex);
                ex.printStackTrace();

            }

        }

    }

    /**
     * la methode getCheque de Reglement qui reninvoi l'ensemble des reglement
     * paramatre par le cheque donneé
     *
     * @param machine : la machine
     * @param Database : la database
     * @param Search : la methode de recherche
     * @param type_mvt : le type de mouvement
     * @param code_fc : le code de la facture comptoir
     * @return : un list de reglement
     * @throws RemoteException
     */
    @Override
    public synchronized List<Reglement> getCheque(String machine, String Database, String Search, String type_mvt, String code_fc) throws RemoteException {
        List<Reglement> lis = new ArrayList<>();
        PreparedStatement st = null;
        Reglement reg = null;
        try {

            String req = "SELECT * FROM " + Database + ".`reglement_bon`  WHERE `code_piece` like ?  and `Type_Mvts` =? and `Code_FC` =? and `montant_avance`!= 0 ";
            st = stub.getCnx2(machine).prepareStatement(req,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.setString(1, "%" + Format.getChaineWithoutCharSpecial(Search) + "%");
            st.setString(2, type_mvt);
            st.setString(3, code_fc);

            ResultSet res = st.executeQuery();
            while (res.next()) {

                reg = new Reglement();
                reg.setMontant_reg(res.getDouble("Montant_Reg"));
                reg.setId_reg(res.getString("Id_Reg"));
                reg.setCode_piece(Format.getChaineWithCharSpecial(res.getString("code_piece")));
                reg.setMod_reg(res.getString("Mode_Reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque"));
                reg.setMoney(res.getDouble("monnaie"));
                reg.setDate_reg(Format.format_bd(res.getDate("date") + ""));
                reg.setHeure(res.getString("Heure"));
                reg.setType_bon(res.getString("Type_Bon"));
                reg.setType_mvt(res.getString("Type_Mvts"));
                reg.setFc_code(res.getString("Code_FC"));
                reg.setCode_facture(res.getString("Entete_mvts_Code"));
                reg.setBanque_client(Format.getChaineWithCharSpecial(res.getString("banque_client")));
                reg.setDate_echeance_date(Format.format_bd(res.getDate("Date_Echeance_Cheque") + ""));
                reg.setMontant_avance(res.getDouble("montant_avance"));
                lis.add(reg);
            }
            return lis;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return lis;
        } finally {

            if (st != null) {
                try {
                    st.close();

                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();

                }
            }

        }

    }

    /** la methode getBon_Cheque de Regalement retourne
     * l'ensemble des reglement paramatre par un chèque donner
     * @param machine
     * @param Database
     * @param obj
     * @return  un objet de type List<Reglement>
     * @throws RemoteException 
     */
    @Override
    public synchronized List<Reglement> getBon_Cheque(String machine, String Database, Reglement obj) throws RemoteException {
        List<Reglement> lis = new ArrayList<>();
        PreparedStatement st = null;
        Reglement reg = null;
        String req_type = "";
        try {
            if (obj.getType_mvt().equals("V")) {
                req_type = " or `Type_Mvts` ='S'";
            }
            String req = "SELECT * FROM " + Database + ".`reglement_bon`  WHERE `code_piece` = ?  and (`Type_Mvts` =? " + req_type + ") and `Code_FC` =?"
                    + "  and `Banque_Client`=?  and `Mode_Reg`=?  and `date`=" + Format.format(obj.getDate_reg()) + " ";
            st = stub.getCnx2(machine).prepareStatement(req, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.setString(1, Format.getChaineWithoutCharSpecial(obj.getCode_piece()));
            st.setString(2, obj.getType_mvt());
            st.setString(3, obj.getFc_code());
            st.setString(4, Format.getChaineWithoutCharSpecial(obj.getBanque_client()));
            st.setString(5, obj.getMod_reg());

            ResultSet res = st.executeQuery();
            while (res.next()) {

                reg = new Reglement();
                reg.setMontant_reg(res.getDouble("Montant_Reg"));
                reg.setId_reg(res.getString("Id_Reg"));
                reg.setCode_piece(Format.getChaineWithCharSpecial(res.getString("code_piece")));
                reg.setMod_reg(res.getString("Mode_Reg"));
                reg.setId_Bnk(res.getString("Banques_Id_Banque"));
                reg.setMoney(res.getDouble("monnaie"));
                reg.setDate_reg(Format.format_bd(res.getDate("date") + ""));
                reg.setHeure(res.getString("Heure"));
                reg.setType_bon(res.getString("Type_Bon"));
                reg.setType_mvt(res.getString("Type_Mvts"));
                reg.setFc_code(res.getString("Code_FC"));
                reg.setCode_facture(res.getString("Entete_mvts_Code"));
                reg.setBanque_client(Format.getChaineWithCharSpecial(res.getString("banque_client")));
                reg.setDate_echeance_date(Format.format_bd(res.getDate("Date_Echeance_Cheque") + ""));
                reg.setMontant_avance(res.getDouble("montant_avance"));
                lis.add(reg);
            }
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return lis;
    }

    /**
     * la methode suppresion de Reglement qui supprime un objet de type
     * Reglement
     *
     * @param machine : la connexion
     * @param Database : la database du reglement
     * @param Obj : un objet de type Reglement
     * @return : un objet de type int : 1 en cas d'une succees et -1 en cas
     * d'echec
     * @throws RemoteException
     */
    @Override
    public synchronized int Suppresion(String machine, String Database, Reglement Obj) throws RemoteException {
        PreparedStatement st = null;
        String req_type = "";

        try {
            if (Obj.getType_mvt().equals("V")) {
                req_type = " or `Type_Mvts`='S' ";
            }
            st = stub.getCnx2(machine).prepareStatement("DELETE FROM " + Database + ".`reglement_bon`  WHERE (`Type_Mvts`=? " + req_type + "  )  "
                    + "and `Code_FC` =?  and `Mode_Reg`=?  "
                    + "and `code_piece` =?  and `Banque_Client` =?  and date=" + Format.format(Obj.getDate_reg()) + " ",
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            st.setString(1, Obj.getType_mvt());
            st.setString(2, Obj.getFc_code());
            st.setString(3, Obj.getMod_reg());
            st.setString(4, Format.getChaineWithoutCharSpecial(Obj.getCode_piece()));
            st.setString(5, Format.getChaineWithoutCharSpecial(Obj.getBanque_client()));
            st.executeUpdate();
            return 1;
        } catch (Exception e) {
            help.Rapport_Erreur(e);
            e.printStackTrace();
            return -1;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                    help.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
    }

}
