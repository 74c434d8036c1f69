package Service;

import static org.junit.Assert.assertEquals;

import QuaroRo.Entete_Mouvement;

import org.junit.Test;

public class DocumentsTest {

    @Test
    public void receiptsAndDeliveryMoveStockAndAverageCost() throws Exception {
        CmpFixture f = new CmpFixture();
        assertEquals("BR1", f.save(f.bon("BR1", "E", "BR", "01/01/2024", "P1", 10, 5)));
        assertEquals("BR2", f.save(f.bon("BR2", "E", "BR", "02/01/2024", "P1", 10, 7)));
        assertEquals(20, f.stock("P1"), 1e-9);
        assertEquals(6, f.cmpOf("P1"), 1e-9);
        assertEquals("BL1", f.save(f.bon("BL1", "S", "BL", "03/01/2024", "P1", 5, 9)));
        assertEquals(15, f.stock("P1"), 1e-9);
        assertEquals(6, f.cmpOf("P1"), 1e-9);
    }
}
