import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of levels 2, 3 and 6, each level reached by saving it as the current level and choosing Continue. */
public class PoziomyTest {

    static gra g;

    static gra poziom(int n) {
        midlet.LEVEL = (byte) n;
        midlet.zapisz_preferencje();
        g.keyPressed(Telefon.SOFT_PRAWY);
        Telefon.czekaj("the pause menu", () -> g.pause && g.stan_ttl2 > 85);
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the menu", () -> Telefon.ekran() instanceof Load && ((Load) Telefon.ekran()).menu);
        Load l = (Load) Telefon.ekran();
        assertEquals("the cursor on Continue", 1, l.id_x);
        l.keyPressed(Canvas.KEY_NUM5);
        Telefon.czekaj("level " + n, 30000, () -> Telefon.ekran() instanceof gra && Telefon.ekran() != g);
        g = Telefon.gra_dziala();
        assertEquals(n, midlet.LEVEL);
        return g;
    }

    @Test
    public void levelRules() {
        g = Telefon.nowa_gra();

        poziom(2);
        assertEquals(1, g.variant);
        assertEquals(20, gra.plansza[1592] & ~1);
        Cos komputer = gra.Wrogowie[Telefon.obiekt(13)];
        Telefon.idz(g, komputer.x, komputer.y);
        Telefon.czekaj("the computer's menu", () -> g.stan == 6 && g.stan_ttl2 > 85);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        for (int pole : new int[]{1505, 1592, 1679}) assertEquals(gra.DRZWI_BACKLASH, gra.plansza[pole]);
        assertEquals("the palette back", 0, g.variant);
        assertEquals(12, g.KOMPUTER_TEKSTY[0]);
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the menu closed", () -> g.stan == 0);

        poziom(3);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        assertEquals("fire ends the game", 5, g.stan);
        assertFalse(g.wygrana);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the menu", () -> Telefon.ekran() instanceof Load && ((Load) Telefon.ekran()).menu);
        Load l = (Load) Telefon.ekran();
        l.keyPressed(Canvas.KEY_NUM5);
        g = Telefon.gra_dziala();

        poziom(6);
        int czas = g.time_limit;
        Telefon.spij(500);
        assertTrue("the time runs down", g.time_limit < czas);
        Telefon.idz_na(g, Telefon.znajdz(gra.WYJSCIE));
        Telefon.czekaj("the end", () -> g.stan == 5);
        assertFalse("the exit does not count before the three computers", g.wygrana);
    }
}
