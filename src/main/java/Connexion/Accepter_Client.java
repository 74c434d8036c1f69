/*
 * Creates one instance of each service implementation and publishes it in the RMI registry on the
 * configured port, so remote clients can look each service up by name. Serveur.connect starts run
 * on its own thread once the registry has been created. Each object objN is bound under the name
 * bkN, and the connection object under plain bk. The numbering has gaps, so a client must ask for
 * exactly these names. Any exception stops the remaining bindings, and those already made stay in
 * place.
 */
package Connexion;

import Configuration.Configuration_2;

import Outils.Format;

import Service.Achat_Vente_Impl;
import Service.Banque_Imp;
import Service.Base_Donnees_Implements;
import Service.Bon.SaveBon;
import Service.Bon.VerificationStockImpl;
import Service.CMP_Imp;
import Service.Caisse_Imp;
import Service.Charge_implements;
import Service.Client_Imp;
import Service.Client__2_Imp;
import Service.Cloturer_Impl;
import Service.Collaborateur_Imp;
import Service.Comptabilisation_Coms_Imp;
import Service.Compte_Imp;
import Service.Compte_comptable_Imp;
import Service.Conditionnement_Imp;
import Service.Consolidation_Imp;
import Service.Echeance_Imp;
import Service.Etat_Imp;
import Service.Famille_Imp;
import Service.Fournisseur_Imp;
import Service.Gestion_User_Coms_Imp;
import Service.Inventaire_Implements;
import Service.Magasin_Imp;
import Service.Model_Imp;
import Service.Nouvelle_Exercice_Imp;
import Service.NumerotationAutomatique;
import Service.Para_Coms_Imp;
import Service.Production_Impl;
import Service.Produit_Imp;
import Service.Racourccis_Impl;
import Service.Recalculer_BD_Imp;
import Service.Reglement.ReglementImp;
import Service.Sousfamille_Imp;
import Service.Specialite_Impl;
import Service.Type_client_Imp;
import Service.Unite_Mesure_Imp;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.registry.Registry;

/**
 * Meant to run once per server start; running it again rebinds the same names to fresh instances
 * rather than adding new ones.
 */
public class Accepter_Client implements Runnable {

    /**
     * Error reporter used by the catch block in run.
     */
    Format outil = new Format();
    Registry registry;
    int i = 0;

    /**
     * Keeps the registry handed over by Serveur.connect; the bindings themselves go through Naming
     * URLs built from the host address and port.
     */
    public Accepter_Client(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        // Everything in run shares one try block, so the first failing step ends the whole run,
        // whether it is the address lookup, a constructor or a rebind.
        try {
            // The numeric IP of the local host, not its name, goes into every binding URL.
            // Naming.rebind contacts the registry at that address and port, so the registry must
            // already be listening there.
            String hostname = InetAddress.getLocalHost().getHostAddress();
            

     
        
            // All instances are built before any is bound, so a constructor that throws leaves
            // nothing bound from this run.
            Connexion_Imp obj = new Connexion_Imp();
            Gestion_User_Coms_Imp obj1 = new Gestion_User_Coms_Imp();
            Para_Coms_Imp obj3 = new Para_Coms_Imp();
            Client_Imp obj4 = new Client_Imp();
            Produit_Imp obj5 = new Produit_Imp();
            Fournisseur_Imp obj6 = new Fournisseur_Imp();
            Famille_Imp obj7 = new Famille_Imp();
            Sousfamille_Imp obj8 = new Sousfamille_Imp();
            Collaborateur_Imp obj9 = new Collaborateur_Imp();
            Magasin_Imp obj10 = new Magasin_Imp();
            Model_Imp obj11 = new Model_Imp();
            Type_client_Imp obj12 = new Type_client_Imp();
            Unite_Mesure_Imp obj13 = new Unite_Mesure_Imp();
            Conditionnement_Imp obj14 = new Conditionnement_Imp();
            Compte_Imp obj15 = new Compte_Imp();
            Base_Donnees_Implements obj16 = new Base_Donnees_Implements();
            CMP_Imp obj17 = new CMP_Imp();
            Etat_Imp obj18 = new Etat_Imp();
            Banque_Imp obj19 = new Banque_Imp();
            Achat_Vente_Impl obj20 = new Achat_Vente_Impl();
            NumerotationAutomatique obj22 = new NumerotationAutomatique();
            Cloturer_Impl obj23 = new Cloturer_Impl();
            Recalculer_BD_Imp obj24 = new Recalculer_BD_Imp();
            Production_Impl obj31 = new Production_Impl();
            Inventaire_Implements obj32 = new Inventaire_Implements();
            Charge_implements obj33 = new Charge_implements();
            Caisse_Imp obj34 = new Caisse_Imp();
            Echeance_Imp obj44 = new Echeance_Imp();
            Compte_comptable_Imp obj45 = new Compte_comptable_Imp();
            Comptabilisation_Coms_Imp obj46 = new Comptabilisation_Coms_Imp();
            Racourccis_Impl obj47 = new Racourccis_Impl();
            Nouvelle_Exercice_Imp obj48 = new Nouvelle_Exercice_Imp();
            Consolidation_Imp obj49 = new Consolidation_Imp();
            Client__2_Imp obj50 = new Client__2_Imp();
            Specialite_Impl obj51 = new Specialite_Impl();
            ReglementImp obj52 = new ReglementImp();
            SaveBon obj53 = new SaveBon();
        
            VerificationStockImpl obj54 = new VerificationStockImpl();
            
            
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk", obj);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk1", obj1);

            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk3", obj3);
            
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk4", obj4);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk5", obj5);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk6", obj6);

            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk7", obj7);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk8", obj8);

            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk9", obj9);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk10", obj10);

            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk11", obj11);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk12", obj12);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk13", obj13);
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk14", obj14);

             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk15", obj15);
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk16", obj16);
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk17", obj17);

             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk18", obj18);
            
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk19", obj19);
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk20", obj20);
            
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk22", obj22);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk23", obj23);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk24", obj24);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk31", obj31);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk32", obj32);
              Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk33", obj33);
              Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk34", obj34);
               Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk44", obj44);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk45", obj45);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk46", obj46);
              Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk47", obj47);
              Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk48", obj48);
            Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk49", obj49);
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk50", obj50);
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk51", obj51);
            
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk52", obj52);
             Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk53", obj53);
              
               // This is the last binding. A new service needs its own object above and an unused
               // bk name here, matching the name the client looks up.
               Naming.rebind("rmi://" + hostname + ":"+Configuration_2.port+"/bk54", obj54);
          

            


            


        } catch (Exception ex) {
            // A failure is reported and the thread ends, for example an unreachable registry or a
            // remote exception during one rebind. Bindings already made are not rolled back.
            outil.Rapport_Erreur(ex);
            ex.printStackTrace();
        }
    }
}
