/*
 * Plays level 1 of one new game through its rooms, with each test starting where the previous one
 * left the hero, the items and the monsters. A single test therefore cannot run on its own.
 * Positions are tile ids. t derives one from the key's tile with an offset of gra.N per step in a
 * and gra.M per step in b. o finds the first object of a type in gra.Wrogowie. Object status bits
 * are read directly: bit value 1 marks an object taken or dead, and bit value 4 marks one shown.
 * gra.STATUS[2] is the hero's health, which some tests set by hand so that long fights cannot end
 * the run.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Level 1 played through in one run of the suite, in the order a player meets its rooms.
 * Its rooms (tools/Dane.java): A a,b 1..9 (start), B a 11..19, C b 11..19, D both 11..19;
 * a tile (a, b) is t(a, b), +a going down-right (+N), +b down-left (+M).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Poziom1Test {

    static gra g;
    /**
     * Health from before room B, restored in k once the remaining aliens are dead.
     */
    static byte zdrowie_przed;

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

    /** The tile (a, b), found from the key's place (3, 7). */
    static int t(int a, int b) {
        // For example, t(4, 7) is one gra.N beyond the key's tile and t(3, 8) one gra.M beyond it.
        // Later tests still call t after the key is taken, so they rely on the key object keeping
        // its x and y.
        return pole(o(10)) + (a - 3) * gra.N + (b - 7) * gra.M;
    }

    static void przez(int... pola) {
        // Allows up to two side-steps round obstacles at each tile.
        Telefon.przez(g, 2, pola);
    }

    static byte rodzaj_pod(int pole) {
        // Walks the diagonal of gra.N + gra.M steps from the given tile to the end of the map. It
        // returns the first column-11 value of 5 or 7 it meets, or -1 when none is met.
        for (int p = pole; p < gra.TILLS_MAX; p += gra.N + gra.M)
            if (gra.tiles[gra.plansza[p]][11] == 5 || gra.tiles[gra.plansza[p]][11] == 7) return gra.tiles[gra.plansza[p]][11];
        return -1;
    }

    @Test
    public void a_levelShowsTheHeroAtHisStartInHisUncoveredRoom() {
        assertEquals(1, midlet.LEVEL);
        assertEquals(t(3, 3), Telefon.pole());
        assertEquals(50, gra.STATUS[2]);
        assertEquals("the front wall of his room is cut low", 7, rodzaj_pod(Telefon.pole()));
        assertTrue("the potion in his room is shown", (o(3).status & 4) != 0);
        assertEquals("the monsters behind closed walls are not", 0, o(25).status & 4);
        // Entries with a negative image index have no picture and pass. Each other entry's x
        // offset plus gra.DX must lie within its image's width.
        for (byte[] kafel : gra.tiles)
            assertTrue("each tile's picture lies in its image", kafel[0] < 0 || kafel[1] >= 0 && kafel[1] + gra.DX <= gra.im[kafel[0]].getWidth());
        // Slots 0 to 8 are the ones Telefon.bez_ognia watches for flames, so the objects begin at
        // index 9, as they do in Telefon.obiekt.
        for (int i = 9; i < Wrog._liczba_wrogow; i++)
            if (gra.Wrogowie[i] instanceof Wrog) assertEquals("a monster patrols down to 140 below its start", ((Wrog) gra.Wrogowie[i]).y1 + 140, ((Wrog) gra.Wrogowie[i]).y2);
        // A torch frame value is sampled now and compared again after 300 ms, and it is expected
        // to have changed by then.
        int klatka = gra.ogien[0][5];
        Telefon.spij(300);
        assertNotEquals("the torch flickers", klatka, gra.ogien[0][5]);
    }

    @Test
    public void b_eachKeyMovesTheHeroItsWayAndWallsStopHim() {
        // Each row holds a key and the expected signs of the change in hero_x and hero_y. Only the
        // signs are compared, because the distance walked in 150 ms depends on timing.
        int[][] ruchy = {{Canvas.KEY_NUM6, 1, 0}, {Canvas.KEY_NUM4, -1, 0}, {Canvas.KEY_NUM8, 0, 1}, {Canvas.KEY_NUM2, 0, -1},
                {Canvas.KEY_NUM3, 1, -1}, {Canvas.KEY_NUM7, -1, 1}, {Canvas.KEY_NUM9, 1, 1}, {Canvas.KEY_NUM1, -1, -1}};
        for (int[] r : ruchy) {
            int x = gra.hero_x, y = gra.hero_y;
            Telefon.trzymaj(g, r[0], 150);
            assertEquals("key " + (char) r[0], r[1], Integer.signum(gra.hero_x - x));
            assertEquals("key " + (char) r[0], r[2], Integer.signum(gra.hero_y - y));
        }
        int pocz_y = g.pocz_y;
        // Holding 2 for 2.5 s walks him up to the back wall, so a further 300 ms must leave hero_y
        // unchanged. The tile he stands on must then have a positive column 13.
        Telefon.trzymaj(g, Canvas.KEY_NUM2, 2500);
        int y = gra.hero_y;
        Telefon.trzymaj(g, Canvas.KEY_NUM2, 300);
        assertEquals("the back wall stops him", y, gra.hero_y);
        assertTrue(gra.tiles[gra.plansza[Telefon.pole()]][13] > 0);
        // Walking up may only lower g.pocz_y or leave it as it was.
        assertTrue("the view follows", g.pocz_y <= pocz_y);
    }

    @Test
    public void c_itemsPotionKeyBookAndCrate() {
        Cos fiolka = o(3);
        Telefon.idz(g, fiolka.x, fiolka.y);
        // Health rises from the starting 50 to 55.
        assertEquals(55, gra.STATUS[2]);
        assertTrue((fiolka.status & 1) != 0);

        Cos klucz = o(10);
        Telefon.idz(g, klucz.x, klucz.y);
        assertEquals(1, gra.STATUS[3]);

        Cos ksiazka = o(2);
        Telefon.idz(g, ksiazka.x, ksiazka.y);
        // The book opens its text as stan 3, and g.id_kom indexes the text in gra.komunikaty. The
        // 300 ms sleep lets the text come up before any key is sent.
        assertEquals(3, g.stan);
        assertTrue(gra.komunikaty[g.id_kom].startsWith("An old book."));
        assertTrue("the keys are put in the text", gra.komunikaty[0].contains("Press * for the map and # to change weapon"));
        Telefon.spij(300);
        Telefon.nacisnij(g, Canvas.KEY_NUM8);
        assertTrue("8 scrolls it", g.linia_start > 0);
        Telefon.nacisnij(g, Canvas.KEY_NUM2);
        assertEquals(0, g.linia_start);
        // Key 4 closes the text, and the wait is for stan to return to 0.
        Telefon.nacisnij(g, Canvas.KEY_NUM4);
        Telefon.czekaj("the text closed", () -> g.stan == 0);

        Cos skrzynia = o(0);
        Telefon.idz(g, skrzynia.x, skrzynia.y);
        // STATUS[0] counts grenades and STATUS[1] knives, as the throws in h confirm: 3 falls to 2
        // and 4 falls to 3.
        assertEquals(3, gra.STATUS[0]);
        assertEquals(4, gra.STATUS[1]);
        assertTrue(g.bron_found > 0);
        for (byte b : gra.plansza_stwory) assertNotEquals("the map bonus: all of the map seen", -127, b);
        Telefon.spij(800);
        // Returning to the opened crate, 12 pixels below its y, after 800 ms must leave STATUS[0]
        // at 3.
        Telefon.idz(g, skrzynia.x, skrzynia.y + 12);
        assertEquals("an opened crate gives nothing more", 3, gra.STATUS[0]);
    }

    @Test
    public void d_switchShowsItsTilesAndChangesThemBothWays() {
        Cos p = o(1);
        // parametry[1] of the switch holds the tile it changes. Bit 0 is masked in each
        // comparison, so both codes of a pair match.
        int pole = p.parametry[1];
        assertEquals(2, gra.plansza[pole] & ~1);
        Telefon.idz(g, p.x, p.y);
        Telefon.czekaj("the switch's view", () -> g.stan == 2);
        Telefon.czekaj("back to the hero", () -> g.stan == 0);
        assertEquals("a wall turned door (or its low twin)", 22, gra.plansza[pole] & ~1);
        Telefon.spij(800);
        // The hero steps 24 pixels off the switch and back onto it, so the second visit flips the
        // tile back to 2.
        Telefon.idz(g, p.x + 24, p.y);
        Telefon.idz(g, p.x, p.y);
        Telefon.czekaj("the switch's view", () -> g.stan == 2);
        Telefon.czekaj("back to the hero", () -> g.stan == 0);
        assertEquals(2, gra.plansza[pole] & ~1);
    }

    @Test
    public void e_theKeyOpensTheLockedDoor() {
        assertEquals(20, gra.plansza[t(5, 10)] & ~1);
        przez(t(5, 9));
        // Holding 7 from t(5, 9) pushes him into the door at t(5, 10). Opening it uses up the key,
        // which sets STATUS[3] back to 0.
        Telefon.trzymaj(g, Canvas.KEY_NUM7, 600);
        assertEquals(18, gra.plansza[t(5, 10)] & ~1);
        assertEquals(0, gra.STATUS[3]);
    }

    static void twarz(int klawisz, int twarz) {
        // Up to ten 40 ms presses, each checked against hero_face, turn him with little walking.
        for (int i = 0; i < 10 && gra.hero_face != twarz; i++) Telefon.trzymaj(g, klawisz, 40);
        assertEquals(twarz, gra.hero_face);
    }

    /** A live alien of those shown, or null. */
    static Cos obcy() {
        // Scans from the last object down to index 9. (status & 5) == 4 means bit value 4 is set
        // and bit value 1 is clear, so it selects a shown, live alien.
        for (int i = Wrog._liczba_wrogow; --i >= 9; )
            if (gra.Wrogowie[i].typ == Cos._ALIEN && (gra.Wrogowie[i].status & 5) == 4) return gra.Wrogowie[i];
        return null;
    }

    /** Fights a monster with the fist until it is dead. */
    static void walcz(Cos obcy) {
        // Each round walks onto the monster, holds 5 for 400 ms and releases it. The rounds stop
        // at forty or at the kill, and callers check the result.
        for (int i = 0; i < 40 && (obcy.status & 1) == 0; i++) {
            Telefon.idz(g, obcy.x, obcy.y);
            g.keyPressed(Canvas.KEY_NUM5);
            Telefon.spij(400);
            g.keyReleased(Canvas.KEY_NUM5);
        }
    }

    static void jedz(int twarz, java.util.function.BooleanSupplier dosc) {
        // At most 120 robot steps with face twarz, stopping early once dosc holds.
        for (int i = 0; i < 120 && !dosc.getAsBoolean(); i++) Telefon.krok_robota(g, twarz);
    }

    @Test
    public void f_computerHandsTheRobotThatCrushesAMonster() {
        Cos komputer = o(13);
        przez(t(3, 5));
        // komputer walks onto it and waits for stan 6. KOMPUTER_TEKSTY[0] is 3 for this menu.
        Telefon.komputer(g, komputer);
        assertEquals(3, g.KOMPUTER_TEKSTY[0]);
        int x = gra.hero_x, y = gra.hero_y;
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        // Driving means robot_tryb 2 with stan 0, and hero_x then equals the robot's x. Pressing 5
        // later hands control back and must restore the hero's own x and y.
        Telefon.czekaj("the robot", () -> g.robot_tryb == 2 && g.stan == 0);
        Wrog robot = (Wrog) gra.Wrogowie[gra.id_robota];
        assertEquals(robot.x, gra.hero_x);
        int twarz = robot.face;
        Telefon.nacisnij(g, Canvas.KEY_NUM6);
        // Key 6 turns the face one step forward modulo 4; for example, face 3 becomes 0. Key 4
        // turns it one step back.
        assertEquals("6 turns it", (twarz + 1) % 4, robot.face);
        Telefon.nacisnij(g, Canvas.KEY_NUM4);
        assertEquals("4 turns it back", twarz, robot.face);
        jedz(0, () -> pole(robot) == t(8, 3));
        assertEquals("2 drives it", t(8, 3), pole(robot));
        Cos ogien = gra.Wrogowie[Telefon.obiekt(26)];
        // Face 1 drives it at the first fire object (type 26) until bit value 1 marks that object
        // dead.
        jedz(1, () -> (ogien.status & 1) != 0);
        assertTrue("the robot crushed the fire", (ogien.status & 1) != 0);
        int yk = robot.y;
        // Face 0 drives it back until its y is at least 16 pixels smaller.
        jedz(0, () -> robot.y <= yk - 16);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        Telefon.czekaj("the hero again", () -> g.robot_tryb == 0);
        assertEquals(x, gra.hero_x);
        assertEquals(y, gra.hero_y);
    }

    @Test
    public void g_enteringRoomBUncoversItAndCoversA() {
        // Health is kept before the override so that k can put it back.
        zdrowie_przed = gra.STATUS[2];
        gra.STATUS[2] = 99;   // test shortcut: healed while room B's monsters are fought, as they all go for him
        przez(t(9, 3), t(10, 3), t(11, 3));
        // The second fire object is in room B. Bit value 4 turning on shows the room was
        // uncovered.
        Cos ogien = gra.Wrogowie[Telefon.obiekt(26) + 1];
        Telefon.czekaj("room B uncovered", () -> (ogien.status & 4) != 0);
        assertEquals("A's things hidden", 0, o(13).status & 4);
        assertEquals("the door behind him is high again", 5, gra.tiles[gra.plansza[t(10, 3)]][11]);
    }

    @Test
    public void h_fightingFistKnifeAndGrenadeKillMonstersThatHurt() {
        // Two seconds let room B's monsters come at him before an alien is picked.
        Telefon.spij(2000);
        Cos obcy = obcy();
        byte zdrowie = gra.STATUS[2];
        // He walks at the alien until his health drops, for at most forty rounds of 400 ms each.
        for (int i = 0; i < 40 && gra.STATUS[2] >= zdrowie; i++) {
            Telefon.idz(g, obcy.x, obcy.y);
            Telefon.spij(400);
        }
        assertTrue("it hurt the hero", gra.STATUS[2] < zdrowie);
        walcz(obcy);
        assertTrue("the fist killed it", (obcy.status & 1) != 0);
        // gra.KREW is the map tile expected where the alien died.
        assertEquals("it leaves blood (stwory " + gra.plansza_stwory[pole(obcy)] + ")", gra.KREW, gra.plansza[pole(obcy)]);
        gra.STATUS[2] = 99;   // healed again (test shortcut): the dog, the archer and the second alien go on biting

        Cos ogien = gra.Wrogowie[Telefon.obiekt(26) + 2];
        // He stands 36 pixels left of the third fire object, with up to four side-steps, and turns
        // to face 1 with key 6. One press of # then selects weapon 1.
        Telefon.idz(g, ogien.x - 36, ogien.y, 4);
        twarz(Canvas.KEY_NUM6, 1);
        Telefon.nacisnij(g, Canvas.KEY_POUND);
        assertEquals(1, g.typ_broni);
        Telefon.trzymaj(g, Canvas.KEY_NUM5, 900);
        assertEquals("a knife thrown", 3, gra.STATUS[1]);
        Telefon.czekaj("the knife hit", 2000, () -> (ogien.status & 1) != 0);

        Cos ogien2 = gra.Wrogowie[Telefon.obiekt(26) + 1];
        Telefon.idz(g, ogien2.x, ogien2.y - 50, 4);
        twarz(Canvas.KEY_NUM8, 2);
        Telefon.nacisnij(g, Canvas.KEY_POUND);
        assertEquals(2, g.typ_broni);
        // The test waits for granat[0] to be -1 before holding 5, so the grenade can be thrown.
        Telefon.czekaj("ready to throw again", () -> g.granat[0] == -1);
        Telefon.trzymaj(g, Canvas.KEY_NUM5, 900);
        assertEquals("a grenade thrown", 2, gra.STATUS[0]);
        Telefon.spij(1500);
        assertTrue("the grenade hit: hero " + gra.hero_x + "," + gra.hero_y + " fell at " + g.granat[5] + "," + g.granat[6]
                + " fire at " + ogien2.x + "," + ogien2.y, (ogien2.status & 1) != 0);
        // From weapon 2, one more # wraps the choice back to 0.
        Telefon.nacisnij(g, Canvas.KEY_POUND);
        assertEquals(0, g.typ_broni);
    }

    @Test
    public void i_mapOpensAndCloses() {
        Telefon.nacisnij(g, Canvas.KEY_STAR);
        assertEquals(1, g.stan);
        Telefon.nacisnij(g, Canvas.KEY_NUM6);
        // Key 6 leaves stan at 1 because the whole map is on screen.
        assertEquals("the whole map fits: it stays put", 1, g.stan);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        assertEquals(0, g.stan);
    }

    @Test
    public void j_aHiddenScreenPausesAndContinueResumes() {
        // hideNotify is called directly, as the platform calls it when the canvas is hidden.
        // Waiting for stan_ttl2 above 85 matches Telefon.pauza.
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

    @Test
    public void k_roomCHidesATrapAndScaffoldingWithStairs() {
        // Remaining flames are waited out first. Then every alien still shown and alive is fought
        // until obcy returns null.
        Telefon.bez_ognia();
        for (Cos obcy = obcy(); obcy != null; obcy = obcy()) walcz(obcy);
        gra.STATUS[2] = zdrowie_przed;
        // Up to six side-steps per tile for the detour towards room C.
        for (int p : new int[]{t(15, 9), t(15, 10), t(15, 11)}) assertTrue("walked to " + p, Telefon.idz_na(g, p, 6));
        przez(t(11, 15), t(10, 15), t(9, 15), t(9, 12), t(5, 12));
        // The trap tile stays hidden until he steps on it.
        assertEquals(gra.PULAPKA, gra.plansza[t(4, 13)]);
        byte zdrowie = gra.STATUS[2];
        przez(t(4, 13));
        assertEquals("the trap shows itself", gra.PULAPKA_WIDOCZNA, gra.plansza[t(4, 13)]);
        assertEquals("and the trap beside it", gra.PULAPKA_WIDOCZNA, gra.plansza[t(3, 13)]);
        assertTrue("it hurts", gra.STATUS[2] < zdrowie);

        przez(t(5, 12), t(6, 12), t(6, 13));
        // In these assertions, hero_rusztowanie is 0 off the structure, 1 on the stairs and 2 on
        // the scaffolding.
        assertEquals("on the stairs", 1, gra.hero_rusztowanie);
        przez(t(6, 14), t(6, 15));
        assertEquals("up on the scaffolding", 2, gra.hero_rusztowanie);
        // Holding 7 at the scaffolding's end must leave him on t(6, 15).
        Telefon.trzymaj(g, Canvas.KEY_NUM7, 600);
        assertEquals("its end stops him", t(6, 15), Telefon.pole());
        assertEquals(2, gra.hero_rusztowanie);
        przez(t(6, 14), t(6, 13), t(6, 12));
        assertEquals(0, gra.hero_rusztowanie);
    }

    @Test
    public void l_theBallRollsOnceItsTileIsSteppedOnAndKillsOnTouch() throws Exception {
        Wrog kula = null;
        // The loop runs downward and keeps the last match, so kula ends as the lowest-indexed ball
        // that is not the robot.
        for (int i = Wrog._liczba_wrogow; --i >= 9; ) if (gra.Wrogowie[i].typ == Cos._KULA && i != gra.id_robota) kula = (Wrog) gra.Wrogowie[i];
        // face_old is -1 before the ball starts rolling and 0 or more after it has started.
        assertEquals(-1, kula.face_old);
        przez(t(9, 15), t(10, 15), t(11, 15), t(12, 14), t(13, 13), t(13, 12));
        int x = kula.x, y = kula.y;
        // Stepping on t(12, 12) sets the ball rolling.
        przez(t(12, 12));
        Wrog k = kula;
        Telefon.czekaj("the ball rolls", 3000, () -> k.x != x || k.y != y);
        assertTrue(kula.face_old >= 0);
        byte zdrowie = gra.STATUS[2];
        boolean[] przezyl = {false};
        // A daemon thread samples health every millisecond while stan is 0. Any change that leaves
        // health above zero marks a survived touch, and the test requires that none happens.
        Thread straz = new Thread(() -> {
            while (g.stan == 0) {
                if (gra.STATUS[2] != zdrowie && gra.STATUS[2] > 0) przezyl[0] = true;
                Telefon.spij(1);
            }
        });
        straz.setDaemon(true);
        straz.start();
        // Up to 100 walks at the moving ball, stopping once the game leaves stan 0.
        for (int i = 0; i < 100 && g.stan == 0; i++) Telefon.idz(g, kula.x, kula.y);
        straz.join(1000);
        assertEquals("the ball killed him", 5, g.stan);
        assertFalse("at its first touch", przezyl[0]);
        assertFalse(g.wygrana);
        Telefon.spij(300);
        Telefon.nacisnij(g, Canvas.KEY_NUM5);
        // Continue must still be shown after this death, because a game was saved.
        assertEquals("Continue shown", 1, Telefon.w_menu("a key returns to the menu")._menu_mask[0][1]);
    }
}
