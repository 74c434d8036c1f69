/*
 * Covers the collaborator, store and customer-type services on the company from CatalogueCase.
 * Each test adds records and shows that adding an existing code replaces it. It then reads the
 * records back by code and by search, assigns collaborators and types to customers C1 and C2, and
 * deletes them, checking that a delete also drops the assignments that point to it. One extra test
 * uses its own company to search stores by an accented word.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Connexion.Connexion_Remote;
import Connexion.StartedServer;
import QuaroRo.Client;
import QuaroRo.Collaborateur;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** bk9 collaborators, bk10 stores and bk12 customer types. */
public class CollaboratorsStoresTypesTest extends CatalogueCase {

    /**
     * Returns sorted codes, so the order in which the service lists them does not matter.
     */
    static List<String> collas(List<Collaborateur> list) {
        return list.stream().map(Collaborateur::getCode).sorted().collect(Collectors.toList());
    }

    @Test
    public void collaborators() throws Exception {
        Colla_Remote bk9 = StartedServer.lookup("bk9");
        assertEquals(1, bk9.Ajouter(machine, "CO1", "Ali Benali", "ali", db));
        assertEquals(1, bk9.Ajouter(machine, "CO2", "Omar", "", db));
        // Adding CO2 again returns 1 and replaces it: the list keeps a single CO2, whose label
        // becomes Omar Said.
        assertEquals(1, bk9.Ajouter(machine, "CO2", "Omar Said", "omar", db));
        assertEquals(Arrays.asList("CO1", "CO2"), collas(bk9.Affichage_Colla(machine, db)));
        // Only CO2's label contains Said.
        assertEquals(Arrays.asList("CO2"), collas(bk9.Get_With_Part(machine, db, "Said", "ASC")));
        assertEquals("CO1", bk9.SearchCode_Or_Raison(machine, db, "Benali").get(0).getCode());
        assertEquals(Arrays.asList("CO1", "CO2"), collas(bk9.Get_All(machine, db, "CO")));
        assertEquals("Omar Said", bk9.get_Colla(machine, "CO2", "", db).getLibelle());
        // With an empty code, the lookup goes by the third value given at creation, here ali.
        assertEquals("CO1", bk9.get_Colla(machine, "", "ali", db).getCode());

        assertEquals(1, bk9.Affecter_Colla(machine, "C1", "CO1", db));
        // Assigning C1 again moves it to CO2 rather than adding a second link.
        assertEquals(1, bk9.Affecter_Colla(machine, "C1", "CO2", db));
        assertEquals("CO2", bk9.get_Colla_client(machine, db, "C1").getCode());
        assertNull(bk9.get_Colla_client(machine, db, "C2"));
        List<Collaborateur> parClient = bk9.get_client_colla(machine, db);
        // Three rows come back, and CO2 appears in only one of them.
        assertEquals(3, parClient.size());
        assertEquals(1, parClient.stream().filter(c -> "CO2".equals(c.getCode())).count());

        assertEquals(1, bk9.Supprimer(machine, "CO2", db));
        assertEquals(Arrays.asList("CO1"), collas(bk9.Affichage_Colla(machine, db)));
        // Deleting CO2 also removes C1's link to it.
        assertNull(bk9.get_Colla_client(machine, db, "C1"));
    }

    @Test
    public void stores() throws Exception {
        Magasin_Remote bk10 = StartedServer.lookup("bk10");
        // Store 01 already comes with the company, so the list below holds three codes.
        assertEquals(1, bk10.Ajouter(machine, "02", "Depot Nord", "01", "01", db));
        assertEquals(1, bk10.Ajouter(machine, "03", "Depot", "01", "01", db));
        // Store 03 is replaced, and the search on Depot matches both depots.
        assertEquals(1, bk10.Ajouter(machine, "03", "Depot Sud", "01", "", db));
        assertEquals("Depot Sud", bk10.get_Magasin(machine, "03", db).getLibelle());
        assertEquals(Arrays.asList("01", "02", "03"), codes(bk10.get_liste_Magasin(machine, db)));
        assertEquals(Arrays.asList("02", "03"), codes(bk10.Search_Magasin(machine, "Depot", db)));

        sql("INSERT INTO DB.entete_mvts (Code, Magasin_Code, Type_mvt, Type_bon) VALUES ('B1', '02', 'Vente', 'BL')");
        // get_Maga returns the store of document B1, taken from its header row.
        assertEquals("02", bk10.get_Maga(machine, db, "B1", "Vente", "BL"));

        assertEquals(1, bk10.Supprimer(machine, "03", db));
        assertNull(bk10.get_Magasin(machine, "03", db));
        assertEquals(Arrays.asList("01", "02"), codes(bk10.get_liste_Magasin(machine, db)));
    }

    @Test
    public void storeSearchByAnAccentedWord() throws Exception {
        String mine = StartedServer.newCompany("mystores");
        String m = StartedServer.<Connexion_Remote>lookup("bk").connect(mine);
        Magasin_Remote bk10 = StartedServer.lookup("bk10");
        assertEquals(1, bk10.Ajouter(m, "04", "Dépôt Sétif", "", "", mine));
        // The accented label must be stored and matched exactly as written.
        assertEquals(Arrays.asList("04"), codes(bk10.Search_Magasin(m, "Sétif", mine)));
    }

    @Test
    public void customerTypes() throws Exception {
        Type_Remote bk12 = StartedServer.lookup("bk12");
        assertEquals(1, bk12.Ajouter(machine, "GR", "Grossiste", "411100", db));
        assertEquals(1, bk12.Ajouter(machine, "DE", "Detail", "411200", db));
        // The result of the second add is not checked; its effect is, through the label and the
        // stored account.
        bk12.Ajouter(machine, "DE", "Detaillant", "411300", db);
        assertEquals("Detaillant", bk12.get_type(machine, "DE", db).getLibelle());
        assertEquals("411300", one("SELECT Compte_c FROM DB.type WHERE Code_Type='DE'"));
        assertEquals(Arrays.asList("DE", "GR"), codes(bk12.get_liste_type(machine, db)));
        assertEquals(2, bk12.getAllTypes(machine, db).size());
        assertEquals(Arrays.asList("GR"), codes(bk12.getListTypeLike(machine, "G", db)));

        assertEquals(1, bk12.Affecter_type(machine, "C1", "GR", "411100", db));
        assertEquals(1, bk12.Affecter_type(machine, "C2", "GR", "411100", db));
        assertEquals(1, bk12.Affecter_type(machine, "C2", "DE", "411300", db));
        List<Client> clients = bk12.get_client_type(machine, db);
        // The customer's Fam label carries the type code, and C2's latest assignment, DE, replaces
        // GR.
        assertEquals("DE", clients.stream().filter(c -> c.getCode().equals("C2")).findFirst().get().getFam().getLibelle());

        bk12.Supprimer(machine, "GR", db);
        assertNull(bk12.get_type(machine, "GR", db));
        // Once GR is gone, only C2's link to DE remains in type_client.
        assertEquals("1", one("SELECT COUNT(*) FROM DB.type_client"));
        assertEquals(1, bk12.Ajouter(machine, "VI", "Sans client", "411400", db));
        // A type that no customer uses can also be deleted.
        assertEquals(1, bk12.Supprimer(machine, "VI", db));
    }
}
