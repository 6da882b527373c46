import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ends of a level: the exit saves the progress and starts the next level at once; death goes back to the menu. */
public class KoniecTest {

    @Test
    public void exitSavesAndStartsTheNextLevelThenDeathReturnsToTheMenu() throws Exception {
        gra g = Telefon.nowa_gra();
        gra.get_tills_coords2(Telefon.znajdz(gra.WYJSCIE));
        gra.hero_x = gra.TILL_X + gra.DX_2 - 8;   // beside the exit in room D
        gra.hero_y = gra.TILL_Y - gra.DY_2 - 4;
        Telefon.idz_na(g, Telefon.znajdz(gra.WYJSCIE));
        Telefon.czekaj("the level-done text", () -> g.stan == 5);
        assertTrue(g.wygrana);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("level 2", 30000, () -> midlet.LEVEL == 2 && Telefon.ekran() instanceof gra && Telefon.ekran() != g);
        assertEquals("saved", 2, Telefon.rekord()[4]);
        gra g2 = Telefon.gra_dziala();
        assertEquals("level 2 starts in the palette variant", 1, g2.variant);

        gra.STATUS[2] = 1;
        g2.obsluga_obrazen(1);   // the last point of health taken, as a trap or a monster takes it
        assertEquals(5, g2.stan);
        assertFalse(g2.wygrana);
        Telefon.nacisnij(g2, Canvas.KEY_NUM5);
        Telefon.czekaj("the menu", () -> Telefon.ekran() instanceof Load && ((Load) Telefon.ekran()).menu);
        assertEquals(2, midlet.LEVEL);
        assertEquals("Continue shown", 1, ((Load) Telefon.ekran())._menu_mask[0][1]);
    }
}
