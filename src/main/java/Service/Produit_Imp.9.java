package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Obj_Nomenclature;
import QuaroRo.Obj_Nomenclature_Subs;
import QuaroRo.Produit;

import Outils.Format;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Produit_Imp extends UnicastRemoteObject implements Produit_Remote {

    Connexion_Imp stub = new Connexion_Imp();
    Format outil = new Format();


    public synchronized int update_prix_vente(String machine, String BD, Produit obj) throws RemoteException {
        int res = 0;
        PreparedStatement st = null;
        try {
            // seul le premier prix non nul est mis à jour
            if (obj.getP1() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix1 ='" + obj.getP1() + "' Where Code=?");
            } else if (obj.getP2() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix2 ='" + obj.getP2() + "'  Where Code=?");
            } else if (obj.getP3() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix3 ='" + obj.getP3() + "'  Where Code=? ");
            } else if (obj.getP4() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix4 ='" + obj.getP4() + "'  Where Code=? ");
            } else if (obj.getP5() != 0) {
                st = stub.getCnx2(machine).prepareStatement("UPDATE " + BD + ".`produit` SET  Prix5 ='" + obj.getP5() + "'  Where Code=?");
            }
            if (st != null) {
                st.setString(1, obj.getCode());
                st.executeUpdate();
            }
            res = 1;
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
    public synchronized boolean update_produit_bloque(String machine, String BD, Produit obj) throws RemoteException {
        boolean res = false;
        PreparedStatement st = null;
        try {
            st = stub.getCnx2(machine).prepareStatement("update " + BD + " .produit set produit_bloque =" + obj.isProduit_bloque() + " where code= ? ");
            st.setString(1, obj.getCode());
            st.executeUpdate();
            res = true;
        } catch (Exception e) {
            outil.Rapport_Erreur(e);
            res = false;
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


    // insère le produit s'il n'existe pas encore, sinon met à jour ses cinq prix
    @Override
    public synchronized int AjouterPrix(String machine, Produit pro, String NB) throws RemoteException {
        int res = 0, rowCount = 0;
        PreparedStatement st = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ").append(NB).append(".`produit`(`Code`, `Libelle`, `Description`, `Reference`, `TVA`, `Alerte`, `Poids`, `volume`, `Composant`, `Emplacement`"
                    + ", `Type_art`, `Gestion_Stock`, `Substitution`, `Facteur`, `DD`, `Prix1`, `Prix2`, `Prix3`, `Prix4`, `Prix5`, `Unite_Gratuit`, `Prix_Promo`, "
                    + "`Quantite_promo`, `Date_Promo`, `Qte_min`, `Lot`, `Marge1`, `Marge2`, `Marge3`, `Marge4`, `Marge5`, `CMP`, `Prix_Achat`, `Stock`,"
                    + " `Lib_Ar`, `description_AR`, `Quantite_colis`, `concate`, nature_prod , produit_bloque, taxe_prix,Taxe_produit, `Ancienne_Annee`, `Annee_Edition` ,"
                    + " taxe_prix2  , DatePromoMin)  SELECT * FROM (SELECT  ");
            sql.append("? AS a,");
            sql.append("? AS b,");
            sql.append("? AS c,");
            sql.append("? AS d,");
            sql.append("? AS e,");
            sql.append("? AS f,");
            sql.append("? AS g,");
            sql.append("? as g1 , ");
            sql.append("? AS h,");
            sql.append("? AS i,");
            sql.append("? AS j,");
            sql.append("? AS k,");
            sql.append("? AS l,");
            sql.append("? AS m,");
            sql.append("? AS n,");
            sql.append("? AS o,");
            sql.append("? As p,");
            sql.append("? AS q,");
            sql.append("? AS r,");
            sql.append("? As s,");
            sql.append("? as ug,");
            sql.append("? AS t,");
            sql.append("? AS qte_p,");
            sql.append(outil.format(pro.getDate_promo())).append(" AS u,");
            sql.append("? AS w,");
            sql.append("? AS x,");
            sql.append("? AS y,");
            sql.append("? AS z,");
            sql.append("? As aa,");
            sql.append("? AS bb,");
            sql.append("? AS cc,");
            sql.append("? AS cmp,");
            sql.append("? AS stock,");
            sql.append("? AS prix_achat, ");
            sql.append("? AS Libar, ");
            sql.append("? AS desar , ");
            sql.append("? as QC ,");
            sql.append("? as conc, ");
            sql.append("? AS nat , ");
            sql.append("? as bl, ");
            sql.append("? AS buy , ");
            sql.append("? AS za, ");
            sql.append("? AS ze, ");
            sql.append("? AS zr   , ");
            sql.append("? as tax_pri   , ");
            sql.append("").append(outil.format(pro.getDatePromoMin())).append(" as datemin) AS tmp ");
            sql.append("WHERE NOT EXISTS (SELECT * FROM ").append(NB).append(".`produit` WHERE `Code`=?)");
            st = stub.getCnx2(machine).prepareStatement(sql.toString());
            int i = 1;
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getCode()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getLibelle()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getDes()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getRef()));
            st.setObject(i++, pro.getTva());
            st.setString(i++, String.valueOf(pro.getAlert()));
            st.setString(i++, String.valueOf(pro.getPoid()));
            st.setObject(i++, pro.getVolume());
            st.setString(i++, String.valueOf(pro.getNbre()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getEmplacement()));
            st.setString(i++, String.valueOf(pro.getType()));
            st.setObject(i++, pro.isGest());
            st.setString(i++, String.valueOf(pro.getSub()));
            st.setString(i++, String.valueOf(pro.getFacteur()));
            st.setString(i++, String.valueOf(pro.getDD()));
            st.setString(i++, String.valueOf(pro.getP1()));
            st.setString(i++, String.valueOf(pro.getP2()));
            st.setString(i++, String.valueOf(pro.getP3()));
            st.setString(i++, String.valueOf(pro.getP4()));
            st.setString(i++, String.valueOf(pro.getP5()));
            st.setString(i++, String.valueOf(pro.getUG()));
            st.setString(i++, String.valueOf(pro.getPp()));
            st.setString(i++, String.valueOf(pro.getQteP()));
            st.setString(i++, String.valueOf(pro.getQteMin()));
            st.setObject(i++, pro.isLot());
            st.setString(i++, String.valueOf(pro.getMarge1()));
            st.setString(i++, String.valueOf(pro.getMarge2()));
            st.setString(i++, String.valueOf(pro.getMarge3()));
            st.setString(i++, String.valueOf(pro.getMarge4()));
            st.setString(i++, String.valueOf(pro.getMarge5()));
            st.setString(i++, String.valueOf(pro.getCmp()));
            st.setString(i++, String.valueOf(pro.getStock()));
            st.setString(i++, String.valueOf(pro.getPrix_achat()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getLibelle_AR()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getDescription_AR()));
            st.setObject(i++, pro.getQuantite_colis());
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getConcate()));
            st.setString(i++, String.valueOf(pro.getNature_prod()));
            st.setObject(i++, pro.isProduit_bloque());
            st.setString(i++, String.valueOf(pro.getTaxe_prix1()));
            st.setObject(i++, pro.isTaxe_1());
            st.setString(i++, String.valueOf(pro.getAncienne_annee()));
            st.setString(i++, String.valueOf(pro.getAnnee_edition()));
            st.setString(i++, String.valueOf(pro.getTaxe_prix2()));
            st.setString(i++, outil.getChaineWithoutCharSpecial(pro.getCode()));
            rowCount = st.executeUpdate();

            if (rowCount == 0) {
                try (PreparedStatement pstUpdate = st.getConnection().prepareStatement("UPDATE " + NB + ".`produit` SET  `Prix1`=?,  `Prix2`=?, `Prix3`=?  , `Prix4`=? , `Prix5`=?   WHERE  `Code`=?")) {
                    pstUpdate.setString(1, String.valueOf(pro.getP1()));
                    pstUpdate.setString(2, String.valueOf(pro.getP2()));
                    pstUpdate.setString(3, String.valueOf(pro.getP3()));
                    pstUpdate.setString(4, String.valueOf(pro.getP4()));
                    pstUpdate.setString(5, String.valueOf(pro.getP5()));
                    pstUpdate.setString(6, pro.getCode());
                    pstUpdate.executeUpdate();
                }
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            res = 0;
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

    @Override
    public synchronized boolean produitExistDansInventaireOrDetailMvt(String baseName, String machine, String codeProduit) throws RemoteException {
        boolean res = false;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement(" select produit_code "
                    + "  from  " + baseName + " .detail_mvts "
                    + "where produit_code = ? "
                    + "  union all "
                    + " select produit_code  "
                    + "  from  " + baseName + " .inventaire_debut "
                    + "where produit_code = ? limit 1 ");

            pstm.setString(1, codeProduit);
            pstm.setString(2, codeProduit);
            rs = pstm.executeQuery();
            if (rs.next()) {
                res = true;
            }
        } catch (Exception ex) {
            res = false;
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
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }

    @Override
    public synchronized Obj_Nomenclature saveMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {

        PreparedStatement pstmSelect = null;
        ResultSet rs = null;
        try {
            pstmSelect = stub.getCnx2(machine).prepareStatement("select `Produit_mere`,`Produit_Fils` from " + baseName + ".nomenclature "
                    + " where `Produit_mere`= ? and Produit_Fils =?  "
                    + " ");

            pstmSelect.setString(1, nomenclature.getCode_mere());
            pstmSelect.setString(2, nomenclature.getCode_fils());

            rs = pstmSelect.executeQuery();
            if (rs.next()) {
                if (nomenclature.getQuantite() == 0) {
                    deleteMonoClature(machine, baseName, nomenclature);
                } else {
                    updateMonoClature(machine, baseName, nomenclature);
                }
                return nomenclature;
            } else {
                if (nomenclature.getQuantite() != 0) {
                    insertMonoClature(machine, baseName, nomenclature);
                    return nomenclature;
                } else {
                    return nomenclature;
                }
            }
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
            return null;
        } finally {
            if (pstmSelect != null) {
                try {
                    if (pstmSelect != null) {
                        pstmSelect.close();
                    }
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception ex) {
                    outil.Rapport_Erreur(ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    public synchronized Obj_Nomenclature insertMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("INSERT INTO " + baseName + ".`nomenclature`(`Produit_mere`, `Produit_Fils`, `quantite`, `obligatoire` , typeProduit ) VALUES ( ?, ? ,? ,? ,?)");
            int i = 1;
            pstm.setString(i++, nomenclature.getCode_mere());
            pstm.setString(i++, nomenclature.getCode_fils());
            pstm.setDouble(i++, nomenclature.getQuantite());
            pstm.setBoolean(i++, nomenclature.isOblig());
            pstm.setString(i++, outil.getChaineWithoutCharSpecial(nomenclature.getTypeProduit()));

            System.out.println(" pstm " + pstm.toString());
            pstm.executeUpdate();
            return nomenclature;
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (pstm != null) {
                    pstm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                outil.Rapport_Erreur(ex);
                ex.printStackTrace();
            }
        }
    }

    public synchronized boolean deleteMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {
        boolean res = false;
        PreparedStatement pstm = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("DELETE FROM " + baseName + ".`nomenclature` WHERE `Produit_mere`= ?  and `Produit_Fils`= ? ");
            pstm.setString(1, nomenclature.getCode_mere());
            pstm.setString(2, nomenclature.getCode_fils());
            pstm.executeUpdate();
            res = true;
        } catch (Exception ex) {
            res = false;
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
        return res;
    }

    public synchronized boolean updateMonoClature(String machine, String baseName, Obj_Nomenclature nomenclature) throws RemoteException {
        boolean res = false;
        PreparedStatement pstm = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("UPDATE " + baseName + ".`nomenclature`  SET `quantite`=?  ,`obligatoire`= ? ,typeProduit = ?  WHERE  Produit_mere= ?  and `Produit_Fils`= ?");
            pstm.setDouble(1, nomenclature.getQuantite());
            pstm.setBoolean(2, nomenclature.isOblig());
            pstm.setString(3, outil.getChaineWithoutCharSpecial(nomenclature.getTypeProduit()));
            pstm.setString(4, nomenclature.getCode_mere());
            pstm.setString(5, nomenclature.getCode_fils());
            pstm.executeUpdate();
            res = true;
        } catch (Exception ex) {
            res = false;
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
        return res;
    }

    /**
     * insertion dans la nomenclature Substitution
     */
    @Override
    public synchronized boolean insertMonoClatureSub(String machine, String baseName, Obj_Nomenclature_Subs nomenclature_Subs) throws RemoteException {
        boolean res = false;
        PreparedStatement pstm = null;
        try {
            pstm = stub.getCnx2(machine).prepareStatement("INSERT INTO " + baseName + ".`nomenclature_sub`(`code_Pere`, `code_fils`, `code`, `quantite`) VALUES ( ?,?,?,?)");
            pstm.setString(1, nomenclature_Subs.getCode_mere());
            pstm.setString(2, nomenclature_Subs.getCode_fils());
            pstm.setString(3, nomenclature_Subs.getCode());
            pstm.setDouble(4, nomenclature_Subs.getQte());
            pstm.executeUpdate();
            res = true;
        } catch (Exception ex) {
            outil.Rapport_Erreur(ex);
            res = false;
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
        return res;
    }

}
