import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** New game with no saved game, the pause menu back to the menu, New game asking first, the pause menu's Exit. */
public class NowaGraTest {

    @Test
    public void newGameStartsAtOnceThenAsksOnceAGameIsSaved() throws Exception {
        Load l = Telefon.menu();
        // With Continue hidden, the cursor stands on New game, so 5 starts it at once.
        l.keyPressed(Canvas.KEY_NUM5);
        // pisz_level is set while the level is loading.
        Telefon.czekaj("the loading screen", () -> midlet.pisz_level);
        assertEquals(1, midlet.LEVEL);
        gra g = Telefon.gra_dziala();
        assertEquals(1, midlet.CONT);
        byte[] r = Telefon.rekord();
        assertEquals("saved: a game goes on", 1, r[2]);
        assertEquals(1, r[4]);

        // pause: the right soft key; Menu goes back to the main menu, now with Continue
        Telefon.pauza(g);
        // One step down in the pause menu reaches entry 1, Menu.
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        assertEquals(1, g.menu_id);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Load m = Telefon.w_menu("the menu");
        assertEquals("Continue shown", 1, m._menu_mask[0][1]);
        assertEquals("the cursor on Continue", 1, m.id_x);

        // New game asks: the first answer goes back, the second starts level 1
        Telefon.wybierz(m, Canvas.KEY_NUM2);
        Telefon.wybierz(m, Canvas.KEY_NUM5);
        assertEquals(1, m.id_y);
        Telefon.wybierz(m, Canvas.KEY_NUM5);
        assertEquals(0, m.id_y);
        assertTrue(m.menu);
        Telefon.wybierz(m, Canvas.KEY_NUM5);
        Telefon.wybierz(m, Canvas.KEY_NUM8);
        // The level is set to 3 so the assert below shows that New game resets it to 1.
        midlet.LEVEL = 3;
        Telefon.wybierz(m, Canvas.KEY_NUM5);
        assertEquals(1, midlet.LEVEL);
        gra g2 = Telefon.gra_dziala();

        // the pause menu's Exit destroys the MIDlet
        Telefon.pauza(g2);
        // Two steps down reach entry 2, Exit.
        Telefon.nacisnij(g2, Canvas.KEY_NUM8);
        Telefon.nacisnij(g2, Canvas.KEY_NUM8);
        assertEquals(2, g2.menu_id);
        Telefon.nacisnij(g2, Canvas.KEY_NUM5);
        Telefon.czekaj("the MIDlet destroyed", () -> !midlet.start);
    }
}
