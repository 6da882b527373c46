/*
 * Plays level 1 from a new game along its shortest route to the exit, then checks that level 2
 * starts from the end screen and that the progress was saved. The route is a chain of Telefon
 * moves over tile ids built by Poziom1Test.t. Each step starts from where the previous one left
 * the hero, so a change to the route shifts every later step. The key must be taken before the
 * locked door, because the door check needs it.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Level 1 to its exit the short way (key, locked door, teleport): the progress saved and level 2 at once. */
public class KoniecTest {

    static gra g;

    static void przez(int... pola) {
        // Zero side-steps are allowed, so each tile must be reached by straight moves. Otherwise
        // Telefon.przez retries up to five times and then fails the test.
        Telefon.przez(g, 0, pola);
    }

    static int t(int a, int b) {
        return Poziom1Test.t(a, b);
    }

    @Test
    public void theExitSavesAndStartsTheNextLevelAtOnce() throws Exception {
        g = Telefon.nowa_gra();
        przez(t(4, 3), t(4, 7));
        Cos klucz = gra.Wrogowie[Telefon.obiekt(Cos._KLUCZ)];
        Telefon.idz(g, klucz.x, klucz.y);
        assertEquals("the key taken", 1, gra.STATUS[3]);
        przez(t(3, 8), t(3, 9), t(4, 9), t(5, 9));
        Telefon.trzymaj(g, Canvas.KEY_NUM7, 600);
        assertEquals("the door opened (" + gra.hero_x + "," + gra.hero_y + ")", 18, gra.plansza[t(5, 10)] & ~1);
        przez(t(5, 10), t(5, 11), t(5, 17), t(2, 17));
        // idz_na is used here instead of przez. The teleport moves the hero by more than 16
        // pixels, which makes idz return false and would fail przez. The next assertion checks
        // where he landed instead.
        Telefon.idz_na(g, t(2, 18));
        assertEquals("the teleport took him to room D", t(13, 18), Telefon.pole());
        przez(t(14, 18), t(15, 18), t(16, 18), t(17, 18));
        Telefon.idz_na(g, t(18, 18));
        Telefon.czekaj("the level-done text", () -> g.stan == 5);
        assertTrue(g.wygrana);
        Telefon.spij(300);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        // The old canvas g is excluded by identity, so the wait ends only on level 2's new canvas.
        Telefon.czekaj("level 2", 30000, () -> midlet.LEVEL == 2 && Telefon.ekran() instanceof gra && Telefon.ekran() != g);
        byte[] r = Telefon.rekord();
        assertEquals("saved", 2, r[4]);
        assertEquals(1, r[2]);
        assertEquals("level 2 starts in the palette variant", 1, Telefon.gra_dziala().variant);
    }
}
