/*
 * Checks the rules of levels 2 to 7 in one test, on one started MIDlet. poziom writes a level
 * number with zapisz_preferencje, leaves through the pause menu and chooses Continue. dalej
 * presses 5 on an exit screen to start the next level. Both reset start, a0 and b0, so that t
 * turns the level's (a, b) coordinates into tile ids relative to the hero's starting tile. Each
 * stage begins from the canvas and saved state the previous one left, so the stages cannot be
 * reordered.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of levels 2 to 7, each level reached by saving it as the current level and choosing Continue. */
public class PoziomyTest {

    static gra g;
    static int start, a0, b0;

    /** The tile (a, b) of the level (tools/Dane.java), from the hero's start on (a0, b0). */
    static int t(int a, int b) {
        // For example, with a0 = 3 and b0 = 3, t(13, 3) is start + 10 * gra.N, and t(3, 5) is
        // start + 2 * gra.M.
        return start + (a - a0) * gra.N + (b - b0) * gra.M;
    }

    static void przez(int... pola) {
        Telefon.przez(g, 0, pola);
    }

    static void poziom(int n, int a, int b) {
        midlet.LEVEL = (byte) n;
        midlet.zapisz_preferencje();
        Telefon.pauza(g);
        // In the pause menu, 8 moves to its second entry and 5 picks it, which returns to the main
        // menu.
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Load l = Telefon.w_menu("the menu");
        assertEquals("the cursor on Continue", 1, l.id_x);
        l.keyPressed(Canvas.KEY_NUM5);
        // The old canvas g is excluded by identity, so the wait ends only on the new level's
        // canvas.
        Telefon.czekaj("level " + n, 30000, () -> Telefon.ekran() instanceof gra && Telefon.ekran() != g);
        g = Telefon.gra_dziala();
        assertEquals(n, midlet.LEVEL);
        start = Telefon.pole();
        a0 = a;
        b0 = b;
    }

    /** After an exit: a key and the next level starts at once. */
    static void dalej(int a, int b) {
        int n = midlet.LEVEL + 1;
        Telefon.spij(300);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("level " + n, 30000, () -> midlet.LEVEL == n && Telefon.ekran() instanceof gra && Telefon.ekran() != g);
        g = Telefon.gra_dziala();
        start = Telefon.pole();
        a0 = a;
        b0 = b;
    }

    /** From room 1 of a two-room level through its door to the exit (16, 7). */
    static void do_wyjscia() {
        // Allows up to three side-steps at each tile towards the exit.
        Telefon.przez(g, 3, t(8, 4), t(9, 4), t(10, 4), t(13, 4));
        Telefon.idz_na(g, t(16, 7), 3);
        Telefon.czekaj("the exit", () -> g.stan == 5);
    }

    /** Drives the robot at a monster until it is crushed. */
    static void przejedz(Cos cel) {
        Wrog robot = (Wrog) gra.Wrogowie[gra.id_robota];
        for (int i = 0; i < 200 && (cel.status & 1) == 0; i++) {
            int dx = cel.x - robot.x, dy = cel.y - robot.y;
            // Picks the face from the signs of dx and dy. It is 0 when the target lies above and
            // right or straight above, 3 above and left, 1 at or below and right, and 2 at or
            // below and left. For example, dx = -5 and dy = 10 give 2.
            Telefon.krok_robota(g, dy < 0 ? (dx >= 0 ? 0 : 3) : (dx >= 0 ? 1 : 2));
        }
    }

    @Test
    public void levelRules() {
        g = Telefon.nowa_gra();

        poziom(2, 20, 4);
        assertEquals(1, g.variant);
        // Tile 1592 is read by its fixed id, with bit 0 masked.
        assertEquals(20, gra.plansza[1592] & ~1);
        // The && stops at the first failed walk, and either way he must end on t(22, 11).
        assertFalse("the closed door keeps him from the exit", Telefon.idz_na(g, t(22, 9)) && Telefon.idz_na(g, t(22, 13)));
        assertEquals(t(22, 11), Telefon.pole());
        przez(t(22, 9));
        Telefon.komputer(g, gra.Wrogowie[Telefon.obiekt(Cos._KOMPUTER)]);
        assertEquals(8, g.KOMPUTER_TEKSTY[0]);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        // Choosing the computer's first entry sets the three tiles 1505, 1592 and 1679 to
        // gra.DRZWI_BACKLASH, and it turns the palette variant back to 0.
        for (int pole : new int[]{1505, 1592, 1679}) assertEquals(gra.DRZWI_BACKLASH, gra.plansza[pole]);
        assertEquals("the palette back", 0, g.variant);
        assertEquals(12, g.KOMPUTER_TEKSTY[0]);
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the menu closed", () -> g.stan == 0);
        przez(t(22, 9), t(22, 10), t(22, 14), t(20, 16));
        Telefon.idz_na(g, t(20, 18));
        Telefon.czekaj("the exit", () -> g.stan == 5);
        assertTrue(g.wygrana);

        dalej(3, 3);
        // On level 3, a single 5 ends the game without a win.
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        assertEquals("fire ends the game", 5, g.stan);
        assertFalse(g.wygrana);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        // Pressing 5 on the end screen returns to the menu, and 5 there starts a game again. g
        // becomes the new canvas, which poziom needs for its pause menu.
        Telefon.w_menu("the menu").keyPressed(Canvas.KEY_NUM5);
        g = Telefon.gra_dziala();

        poziom(4, 3, 3);
        assertTrue("monsters on level 4", Telefon.obiekt(Cos._ALIEN) > 0);
        Cos fiolka = gra.Wrogowie[Telefon.obiekt(Cos._FIOLKA)];
        Telefon.idz(g, fiolka.x, fiolka.y);
        assertEquals("a potion on level 4", 55, gra.STATUS[2]);
        do_wyjscia();
        assertTrue(g.wygrana);

        dalej(3, 3);
        Telefon.komputer(g, gra.Wrogowie[Telefon.obiekt(Cos._KOMPUTER)]);
        assertEquals(3, g.KOMPUTER_TEKSTY[0]);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the ball as a robot", () -> g.robot_tryb == 2 && g.stan == 0 && gra.hero_x == gra.Wrogowie[gra.id_robota].x);
        Cos obcy = gra.Wrogowie[Telefon.obiekt(Cos._ALIEN)];
        przejedz(obcy);
        assertTrue("the robot crushed the monster", (obcy.status & 1) != 0);
        Wrog robot = (Wrog) gra.Wrogowie[gra.id_robota];
        while (robot.face != 0) Telefon.nacisnij(g, Canvas.KEY_NUM6);
        Telefon.trzymaj(g, Canvas.KEY_NUM2, 1200);   // out of the way to the exit
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the hero again", () -> g.robot_tryb == 0);
        do_wyjscia();
        assertTrue(g.wygrana);

        dalej(12, 2);
        int czas = g.time_limit;
        Telefon.spij(500);
        // time_limit must have fallen within half a second.
        assertTrue("the time runs down", g.time_limit < czas);
        przez(t(8, 2), t(8, 18), t(7, 18), t(6, 18), t(1, 18));
        Cos komputer = gra.Wrogowie[Telefon.obiekt(Cos._KOMPUTER)];
        // The computer is expected on tile 968.
        assertEquals(968, gra.get_map_position(komputer.x, komputer.y));
        Telefon.komputer(g, komputer);
        assertEquals(13, g.KOMPUTER_TEKSTY[0]);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        // The first 5 moves komputer_stan to 2 and the text to 14.
        assertEquals(2, g.komputer_stan);
        assertEquals(14, g.KOMPUTER_TEKSTY[0]);
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the menu closed", () -> g.stan == 0);
        // Cutting time_limit to 20 makes it run out quickly, and stan 5 without a win must follow.
        g.time_limit = 20;
        Telefon.czekaj("the time is up", () -> g.stan == 5);
        assertFalse(g.wygrana);

        poziom(7, 3, 3);
        Cos ogien = gra.Wrogowie[Telefon.obiekt(Cos._FIRE) + 2];
        assertEquals(t(13, 3), gra.get_map_position(ogien.x, ogien.y));
        g.keyPressed(Canvas.KEY_NUM5);
        Telefon.spij(500);
        // With no weapon found yet, holding 5 leaves klawisz_ataku false.
        assertFalse("bare hands do not fight", g.klawisz_ataku);
        g.keyReleased(Canvas.KEY_NUM5);
        Cos skrzynia = gra.Wrogowie[Telefon.obiekt(Cos._SKRZYNIA)];
        Telefon.idz(g, skrzynia.x, skrzynia.y);
        // The crate brings the knives in STATUS[1] to 6.
        assertEquals(6, gra.STATUS[1]);
        Telefon.nacisnij(g, Canvas.KEY_NUM0);
        assertEquals("a key closes the weapons found", 0, g.bron_found);
        przez(t(6, 3), t(8, 3), t(8, 4), t(9, 4), t(10, 4), t(12, 4));
        // A 40 ms press of 6 turns him towards the fire before # selects the knife.
        Telefon.trzymaj(g, Canvas.KEY_NUM6, 40);
        Telefon.nacisnij(g, Canvas.KEY_POUND);
        Telefon.trzymaj(g, Canvas.KEY_NUM5, 900);
        Telefon.czekaj("the knife killed the fire", 2000, () -> (ogien.status & 1) != 0);
        // The test waits for the knife's flames to go out before walking on over the fire's tiles.
        Telefon.bez_ognia();
        przez(t(12, 4), t(12, 3), t(13, 3), t(14, 3), t(16, 3));
        Telefon.idz_na(g, t(17, 3));
        Telefon.czekaj("the exit", () -> g.stan == 5);
        assertTrue(g.wygrana);
        Telefon.spij(300);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Load koniec = Telefon.w_menu("the menu");
        // Finishing the last level clears CONT, so Continue is hidden.
        assertEquals("the saved game cleared", 0, midlet.CONT);
        assertEquals("no Continue", 0, koniec._menu_mask[0][1]);
    }
}
