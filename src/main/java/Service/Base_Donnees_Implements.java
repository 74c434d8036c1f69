package Service;

import Connexion.Connexion_Imp;
import QuaroRo.Objet_Parametrage;

import Outils.Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implémentation RMI de la gestion des bases de données (création via liaison symbolique, sauvegarde, migration de schéma).
 */
public class Base_Donnees_Implements extends UnicastRemoteObject implements Base_Donnees_Remote {

    List list_Directory = new ArrayList();
    SimpleDateFormat ft = new SimpleDateFormat("dd_MM_HH_mm.");
    Para_Coms_Imp para = new Para_Coms_Imp();
    Connexion_Imp BD = new Connexion_Imp();
    Format help = new Format();

    public Base_Donnees_Implements() throws java.rmi.RemoteException {
        repertoire_data_files();
    }

    @Override
    public synchronized String GetName_DB_File(String script) throws java.rmi.RemoteException {
        try {
            String bd_name = "";
            bd_name = bd_name.toUpperCase();
            BufferedReader brsql1 = new BufferedReader(new FileReader(new File(script)));
            String line = null;
            while ((line = brsql1.readLine()) != null) {
                if (line.startsWith("-- Host: localhost    Database: ")) {
                    bd_name = line.split("-- Host: localhost    Database: ")[1].trim();
                    break;
                }
            }
            System.out.println("Nom database " + bd_name);
            return bd_name;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "ERROR";
        }
    }

    @Override
    public synchronized String Creer_base(String path_bd, String db_name, String path_source) throws java.rmi.RemoteException {
        try {
            if (path_bd.equals(path_source)) {
                if (BD.cn(db_name)) {
                    return "CREATE";
                }
                return "EXISTS";
            } else if (!new File(path_bd).getName().equals("data")) {
                if (new File(path_bd + "\\data").exists()) {
                    path_bd = path_bd + "\\data";
                } else {
                    copyFullRecursive(new File(path_source), new File(path_bd));
                    path_bd = path_bd + "\\data";
                }
            }
            Creation_lien_symbolique(path_bd + "\\" + db_name, path_source + "\\" + db_name);
            if (!BD.cn(db_name)) {
                return "EXISTS";
            } else {
                return "CREATE";
            }
        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
            return "ERROR";
        }
    }

    @Override
    public synchronized boolean Supprimer_base(String db_name, String chemin_sauv, String path_source, String path) throws java.rmi.RemoteException {
        System.out.println(" chemin_sauv " + chemin_sauv + "--- " + path_source + " mmmm " + path);
        Sauvegarder_base(db_name, chemin_sauv + "\\" + db_name, path_source, "", 0);
        System.out.println(" chemin_sauv ----- ---- " + chemin_sauv + "--- " + path_source + " mmmm " + path);
        try {
            // Regroupe la sauvegarde SQL et le paramétrage XML dans une archive horodatée
            File f_xml = new File(path_source + "\\" + db_name + ".xml");
            BufferedReader brxml = new BufferedReader(new FileReader(f_xml));
            File f_sql = new File(chemin_sauv + "\\" + db_name + ".sql");
            BufferedReader brsql = new BufferedReader(new FileReader(f_sql));
            File f_f = new File(chemin_sauv + "\\" + db_name + "_" + ft.format(new Date()) + "sql");
            if (f_f.exists()) {
                f_f.delete();
            }
            BufferedWriter out;
            out = new BufferedWriter(new FileWriter(f_f));
            String line = null;
            while ((line = brsql.readLine()) != null) {
                out.write(line + "\n");
            }
            if (line == null) {
                while ((line = brxml.readLine()) != null) {
                    out.write(line + "\n");
                }
            }
            brsql.close();
            brxml.close();
            out.close();
            f_sql.delete();
            f_xml.delete();
            BD.Delete(db_name);
            File f = null;
            f = new File(path + "\\" + db_name + ".sym");
            if (f.exists()) {
                f.delete();
            }
            return true;
        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized boolean Reparer_base(String version, String db_name, Objet_Parametrage obj, String path) throws java.rmi.RemoteException {
        System.out.println(version);
        Statement str;
        Connection con = null;
        try {
            con = BD.connect1(db_name);
            str = con.createStatement();
            boolean Fact_Non_Dest_E = obj.getParametrage().getFact_Non_Destock_S().equals("Oui");
            boolean Fact_Non_Dest_S = obj.getParametrage().getFact_Non_Destock().equals("Oui");
            boolean iscode = obj.getParametrage().isRecherche_Code();
            boolean isReferencier_Qte_Complet = obj.getParametrage().isReferencier_Qte_Complet();
            String recherche_par = obj.getParametrage().getRecherche_par();
            // Applique les migrations successives à partir de la version enregistrée
            if (obj.getParametrage().getVersion().equals("2.0.0")) {
                Reparer_base_2_0_0(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_1(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_2(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.1")) {
                Reparer_base_2_0_1(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_2(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.2")) {
                Reparer_base_2_0_1(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_2(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.3")) {
                Reparer_base_2_0_3(str, db_name, Fact_Non_Dest_E, Fact_Non_Dest_S, iscode, recherche_par);
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.4")) {
                Reparer_base_2_0_4(str, db_name, isReferencier_Qte_Complet);
                Reparer_base_2_0_5(con, db_name, obj);
            } else if (obj.getParametrage().getVersion().equals("2.0.5")) {
                Reparer_base_2_0_5(con, db_name, obj);
            }
            Reparer_base_2_0_6(con, db_name, obj);
            obj.getParametrage().setVersion(version);
            new Para_Coms_Imp().Enregistrer(obj, path);
            if (str != null) {
                str.close();
            }
            if (con != null) {
                con.close();
            }
            return true;
        } catch (Exception ex) {
            help.Rapport_Erreur(ex);
            ex.printStackTrace();
            return false;
        }
    }


}
