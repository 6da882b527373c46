import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Level 1 played through in one run of the suite: the jobs of the game screen in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Poziom1Test {

    static gra g;

    @BeforeClass
    public static void startuj() {
        g = Telefon.nowa_gra();
    }

    static Cos o(int typ) {
        return gra.Wrogowie[Telefon.obiekt(typ)];
    }

    static int pole(Cos c) {
        return gra.get_map_position(c.x, c.y);
    }

    static byte rodzaj_pod(int pole) {
        for (int p = pole; p < gra.TILLS_MAX; p += gra.N + gra.M)
            if (gra.tiles[gra.plansza[p]][11] == 5 || gra.tiles[gra.plansza[p]][11] == 7) return gra.tiles[gra.plansza[p]][11];
        return -1;
    }

    @Test
    public void a_levelShowsTheHeroAtHisStartInHisUncoveredRoom() {
        assertEquals(1, midlet.LEVEL);
        assertEquals(50, gra.STATUS[2]);
        assertEquals(0, gra.hero_rusztowanie);
        assertEquals("the front wall of his room is cut low", 7, rodzaj_pod(Telefon.pole()));
        assertTrue("the potion in his room is shown", (o(3).status & 4) != 0);
        assertEquals("the monsters behind closed walls are not", 0, o(25).status & 4);
        int klatka = gra.ogien[0][5];
        Telefon.spij(300);
        assertNotEquals("the torch flickers", klatka, gra.ogien[0][5]);
    }

    @Test
    public void b_eachKeyMovesTheHeroItsWayAndWallsStopHim() {
        int[][] ruchy = {{Canvas.KEY_NUM6, 1, 0}, {Canvas.KEY_NUM4, -1, 0}, {Canvas.KEY_NUM8, 0, 1}, {Canvas.KEY_NUM2, 0, -1},
                {Canvas.KEY_NUM3, 1, -1}, {Canvas.KEY_NUM7, -1, 1}, {Canvas.KEY_NUM9, 1, 1}, {Canvas.KEY_NUM1, -1, -1}};
        for (int[] r : ruchy) {
            int x = gra.hero_x, y = gra.hero_y;
            Telefon.trzymaj(g, r[0], 150);
            assertEquals("key " + (char) r[0], r[1], Integer.signum(gra.hero_x - x));
            assertEquals("key " + (char) r[0], r[2], Integer.signum(gra.hero_y - y));
        }
        int pocz_y = g.pocz_y;
        Telefon.trzymaj(g, Canvas.KEY_NUM2, 2500);
        int y = gra.hero_y;
        Telefon.trzymaj(g, Canvas.KEY_NUM2, 300);
        assertEquals("the back wall stops him", y, gra.hero_y);
        assertTrue(gra.tiles[gra.plansza[Telefon.pole()]][13] > 0);
        assertTrue("the view follows", g.pocz_y <= pocz_y);
    }

    @Test
    public void c_itemsPotionKeyBookAndCrate() {
        Cos fiolka = o(3);
        Telefon.idz(g, fiolka.x, fiolka.y);
        assertEquals(55, gra.STATUS[2]);
        assertTrue((fiolka.status & 1) != 0);

        Cos klucz = o(10);
        Telefon.idz(g, klucz.x, klucz.y);
        assertEquals(1, gra.STATUS[3]);

        Cos ksiazka = o(2);
        Telefon.idz(g, ksiazka.x, ksiazka.y);
        assertEquals(3, g.stan);
        assertTrue(gra.komunikaty[g.id_kom].startsWith("An old book."));
        assertTrue("the keys are put in the text", gra.komunikaty[0].contains("Press * for the map and # to change weapon"));
        Telefon.spij(300);
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        assertTrue("8 scrolls it", g.linia_start > 0);
        Telefon.nacisnij(g, Canvas.KEY_NUM2);
        assertEquals(0, g.linia_start);
        Telefon.nacisnij(g, Canvas.KEY_NUM4);
        Telefon.czekaj("the text closed", () -> g.stan == 0);

        Cos skrzynia = o(0);
        Telefon.idz(g, skrzynia.x, skrzynia.y);
        assertEquals(3, gra.STATUS[0]);
        assertEquals(4, gra.STATUS[1]);
        assertTrue(g.bron_found > 0);
        for (byte b : gra.plansza_stwory) assertNotEquals("the map bonus: all of the map seen", -127, b);
        int granaty = gra.STATUS[0];
        Telefon.spij(800);
        Telefon.idz(g, skrzynia.x, skrzynia.y + 12);
        assertEquals("an opened crate gives nothing more", granaty, gra.STATUS[0]);
    }

    @Test
    public void d_switchShowsItsTilesAndChangesThemBothWays() {
        Cos p = o(1);
        int pole = p.parametry[1];
        assertEquals(2, gra.plansza[pole] & ~1);
        Telefon.idz(g, p.x, p.y);
        Telefon.czekaj("the switch's view", () -> g.stan == 2);
        Telefon.czekaj("back to the hero", () -> g.stan == 0);
        assertEquals("a wall turned door (or its low twin)", 22, gra.plansza[pole] & ~1);
        Telefon.spij(800);
        Telefon.idz(g, p.x + 24, p.y);
        Telefon.idz(g, p.x, p.y);
        Telefon.czekaj("the switch's view", () -> g.stan == 2);
        Telefon.czekaj("back to the hero", () -> g.stan == 0);
        assertEquals(2, gra.plansza[pole] & ~1);
    }

    @Test
    public void e_theKeyOpensTheLockedDoor() {
        int drzwi = pole(o(10)) + 2 * gra.N + 3 * gra.M;
        assertEquals(20, gra.plansza[drzwi] & ~1);
        Telefon.idz_na(g, drzwi - gra.M);
        Telefon.trzymaj(g, Canvas.KEY_NUM7, 600);
        assertEquals(18, gra.plansza[drzwi] & ~1);
        assertEquals(0, gra.STATUS[3]);
    }

    @Test
    public void f_fightingFistKnivesGrenadesAndMonstersThatHurt() {
        int drzwi = pole(o(3)) + 4 * gra.N;
        assertEquals(22, gra.plansza[drzwi] & ~1);
        Telefon.idz_na(g, drzwi - gra.N);
        Telefon.idz_na(g, drzwi);
        Telefon.idz_na(g, drzwi + gra.N);
        Telefon.idz_na(g, drzwi + 2 * gra.N);
        Telefon.czekaj("room B uncovered, its monsters shown", () -> (o(25).status & 4) != 0);
        Cos obcy = o(25);
        byte zdrowie = gra.STATUS[2];
        for (int i = 0; i < 40 && (obcy.status & 1) == 0; i++) {
            Telefon.idz(g, obcy.x, obcy.y);
            g.keyPressed(Canvas.KEY_NUM5);
            Telefon.spij(400);
            if (g.celownik == Telefon.obiekt(25)) assertTrue(obcy.wytrzymalosc <= 3);
            g.keyReleased(Canvas.KEY_NUM5);
        }
        assertTrue("the fist killed it", (obcy.status & 1) != 0);
        assertTrue("it hurt the hero", gra.STATUS[2] < zdrowie);

        Telefon.nacisnij(g, Canvas.KEY_POUND);
        assertEquals(1, g.typ_broni);
        Telefon.trzymaj(g, Canvas.KEY_NUM5, 900);
        assertEquals("a knife thrown", 3, gra.STATUS[1]);
        Telefon.nacisnij(g, Canvas.KEY_POUND);
        assertEquals(2, g.typ_broni);
        Telefon.czekaj("ready to throw again", () -> g.granat[0] == -1);
        Telefon.trzymaj(g, Canvas.KEY_NUM5, 900);
        assertEquals("a grenade thrown", 2, gra.STATUS[0]);
        Telefon.czekaj("it exploded", () -> g.granat[0] < -1);
        Telefon.nacisnij(g, Canvas.KEY_POUND);
        assertEquals(0, g.typ_broni);
    }

    @Test
    public void eb_computerHandsTheRobot() {
        Cos komputer = o(13);
        Telefon.idz(g, komputer.x, komputer.y);
        Telefon.czekaj("the computer's menu", () -> g.stan == 6 && g.stan_ttl2 > 85);
        assertEquals(3, g.KOMPUTER_TEKSTY[0]);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the robot", () -> g.robot_tryb == 2 && g.stan == 0);
        Cos robot = gra.Wrogowie[gra.id_robota];
        assertEquals(robot.x, gra.hero_x);
        int twarz = ((Wrog) robot).face;
        Telefon.trzymaj(g, Canvas.KEY_NUM6, 200);
        assertNotEquals("6 turns it", twarz, ((Wrog) robot).face);
        int x = robot.x, y = robot.y;
        Telefon.trzymaj(g, Canvas.KEY_NUM2, 300);
        assertTrue("2 drives it", robot.x != x || robot.y != y);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the hero again", () -> g.robot_tryb == 0);
        assertEquals(g.robot_hero_x, gra.hero_x);
    }

    @Test
    public void h_mapMovesAndCloses() {
        Telefon.nacisnij(g, Canvas.KEY_STAR);
        assertEquals(1, g.stan);
        Telefon.nacisnij(g, Canvas.KEY_NUM6);
        assertEquals("the whole map fits: it stays put", 1, g.stan);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        assertEquals(0, g.stan);
    }

    @Test
    public void i_aHiddenScreenPausesAndContinueResumes() {
        g.hideNotify();
        assertTrue(g.pause);
        Telefon.czekaj("the pause menu", () -> g.stan_ttl2 > 85);
        int x = gra.hero_x;
        Telefon.nacisnij(g, Canvas.KEY_NUM6);
        assertEquals("paused: the hero stays", x, gra.hero_x);
        assertEquals(0, g.menu_id);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("going on", () -> !g.pause);
    }
}
