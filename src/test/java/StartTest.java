import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void suiteStartsAndReachesTheMainMenu() {
        midlet m = Telefon.start();
        assertTrue(midlet.start);
        Telefon.czekaj("the menu loop", () -> Telefon.ekran() instanceof Load && ((Load) Telefon.ekran()).menu);
        Load l = (Load) Telefon.ekran();
        assertTrue(l.thread.isAlive());
        assertTrue(m._load == l);
    }
}
