/*
 * Starts the MIDlet and checks it reaches the main menu, with the Load canvas's thread alive.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void suiteStartsAndReachesTheMainMenu() {
        midlet m = Telefon.start();
        assertTrue(midlet.start);
        Load l = Telefon.w_menu("the menu loop");
        assertTrue(l.thread.isAlive());
        assertTrue(m._load == l);
    }
}
