package Service;

import Connexion.Connexion_Imp;

import QuaroRo.BonBesoin;
import QuaroRo.Collaborateur;
import QuaroRo.Detail_mouvement;
import QuaroRo.Objet;
import QuaroRo.Objet_Parametrage;

import Outils.Format;

import Service.Bon.SaveBonOptimiser;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CMP_Imp extends UnicastRemoteObject implements CMP_Remote {

    Connexion_Imp stub = new Connexion_Imp();

    Format outil = new Format();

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


}
