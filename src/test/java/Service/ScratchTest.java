package Service;
import static org.junit.Assert.*;
import org.junit.Test;
public class ScratchTest {
    @Test public void t() throws Exception {
        H10Company co = new H10Company();
        System.out.println("BR=" + co.save("BR1", "E", "BR", "02/01/2024", "P1", 10, 5, "P2", 4, 2));
        System.out.println("BL=" + co.save("BL1", "S", "BL", "05/01/2024", "P1", 3, 9));
        System.out.println("STOCK P1=" + co.num("select stock from produit where code='P1'") + " cmp=" + co.num("select cmp from produit where code='P1'")+ " tr=" + co.num("select count(*) from trensfert"));
    }
}
