/*
 * Exercises the automatic numbering service bk22 on one CmpFixture company. It reads and saves a
 * counter, moves it, and updates every counter of a movement type. It then checks the codes
 * Update_Entete_Mvt gives receipts saved under automatic numbering. The steps share the E/BR
 * counter and must run in this order, because each expected code depends on the counter value the
 * previous step left behind. The test ends with the highest number found among saved delivery
 * codes and among payment ids with a given prefix and suffix.
 */
package Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Connexion.StartedServer;
import QuaroRo.Numerotation;

import java.util.Collections;

import org.junit.Test;

public class NumberingTest {

    @Test
    public void settingsCounterAndMaxAndAutomaticCode() throws Exception {
        CmpFixture f = new CmpFixture();
        NumerotationAutomatique_Remote num = StartedServer.lookup("bk22");
        assertTrue(num.Get_All(f.machine, f.db).stream().anyMatch(n -> n.getType_M().equals("E") && n.getType_B().equals("BR")));

        Numerotation br = num.getAuto_Inf_M(f.machine, f.db, "E", "BR");
        br.setAuto(true);
        br.setPrefix("BR");
        br.setSufix("");
        // With prefix BR and N_c 6, the asserts below expect number 8 to come out as BR0008: six
        // characters in all, the number zero-padded after the prefix.
        br.setN_c(6);
        br.setLast_M(4);
        assertEquals(1, num.SaveAuto_Inf(f.machine, f.db, Collections.singletonList(br)));
        Numerotation read = num.getAuto_Inf_M(f.machine, f.db, "E", "BR");
        assertEquals("BR", read.getPrefix());
        assertEquals(4, read.getLast_M());
        assertTrue(read.isAuto());

        read.setLast_M(7);
        // UpdateAuto_LastNUM moves only the counter, to 7, so the next automatic code uses 8.
        assertEquals(1, num.UpdateAuto_LastNUM(f.machine, f.db, read));
        assertEquals(7, num.getAuto_Inf_M(f.machine, f.db, "E", "BR").getLast_M());

        // No Type_B is set, so UpdateType reaches every counter of movement type S. More than one
        // row changes, and the S/BL counter picks up the /S suffix.
        Numerotation s = new Numerotation();
        s.setType_M("S");
        s.setAuto(false);
        s.setN_c(5);
        s.setSufix("/S");
        assertTrue(num.UpdateType(f.machine, f.db, s) > 1);
        assertEquals("/S", num.getAuto_Inf_M(f.machine, f.db, "S", "BL").getSufix());

        // a receipt saved with automatic numbering takes the next code after the counter
        String code = f.cmp.Update_Entete_Mvt(f.machine, f.db, f.para, num.getAuto_Inf_M(f.machine, f.db, "E", "BR"),
                f.bon("X1", "E", "BR", "01/01/2024", "P1", 1, 2), "", false, 0, false, 2, false, false);
        // The code X1 given in the document is replaced by 7 + 1 = 8. The saved header and its
        // line both carry BR0008, and the counter is now 8.
        assertEquals("BR0008", code);
        assertEquals(1, f.num("select count(*) from entete_mvts where Code='BR0008' and Type_bon='BR'"), 0);
        assertEquals(1, f.num("select count(*) from detail_mvts where Entete_mvts_Code='BR0008'"), 0);
        assertEquals(8, num.getAuto_Inf_M(f.machine, f.db, "E", "BR").getLast_M());
        // a code already taken by hand makes numbering go on after the highest one
        f.save(f.bon("BR0009", "E", "BR", "01/01/2024", "P1", 1, 2));
        // With BR0009 already saved by hand, the next automatic code skips to BR0010 instead of
        // reusing 9.
        assertEquals("BR0010", f.cmp.Update_Entete_Mvt(f.machine, f.db, f.para, num.getAuto_Inf_M(f.machine, f.db, "E", "BR"),
                f.bon("X2", "E", "BR", "01/01/2024", "P1", 1, 2), "", false, 0, false, 2, false, false));

        // The numeric delivery code 120 is read by Get_Max_Num as the highest S/BL number.
        f.save(f.bon("120", "S", "BL", "02/01/2024", "P1", 1, 3));
        assertEquals(120, num.Get_Max_Num(f.machine, f.db, "S", "BL"));
        // Writes payments directly in SQL with ids RG15/X and RG9/X. get_max between prefix RG and
        // suffix /X must give 15, so the middle part is compared as a number; text order would
        // rank 9 above 15.
        try (java.sql.Connection c = StartedServer.sql()) {
            c.createStatement().executeUpdate("insert into " + f.db + ".reglement (Id_Reg, Banques_Id_Banque, FC_Code, Montant, Mode_Reg, OBS, Type_mvts, monnaie, type_bon, date, Type_Reg)"
                    + " values ('RG15/X','','C1',1,'','','S',0,'','2024-01-01','reg'),('RG9/X','','C1',1,'','','S',0,'','2024-01-01','reg')");
        }
        assertEquals(15, num.get_max(f.machine, f.db, "RG", "/X"));
    }
}
