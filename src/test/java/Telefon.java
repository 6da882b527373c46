import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts the suite in this JVM in MicroEmulator's Headless mode (once per JVM: the
 * MIDlet keeps static state), presses keys on the current canvas and waits for the game's threads.
 */
public class Telefon {

    /**
     * The right soft key's code, which opens the pause menu.
     */
    public static final int SOFT_PRAWY = -7;

    public static midlet start() {
        // The system class loader loads the MIDlet's classes, so the statics the tests read are
        // the game's own.
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", "target/gra.jad", "midlet"});
        czekaj("the MIDlet has started", () -> MIDletBridge.getCurrentMIDlet() != null);
        return (midlet) MIDletBridge.getCurrentMIDlet();
    }

    public static Displayable ekran() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public static void czekaj(String co, BooleanSupplier warunek) {
        czekaj(co, 15000, warunek);
    }

    /**
     * Polls every 20 ms and fails the test with co once ms have passed.
     */
    public static void czekaj(String co, long ms, BooleanSupplier warunek) {
        long koniec = System.currentTimeMillis() + ms;
        while (!warunek.getAsBoolean()) {
            assertTrue("timed out waiting: " + co, System.currentTimeMillis() < koniec);
            spij(20);
        }
    }

    public static void spij(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The main menu of a fresh start, splash screens skipped by a key. */
    public static Load menu() {
        start();
        return w_menu("the menu");
    }

    /** Waits for the main menu's loop and returns its canvas. */
    public static Load w_menu(String co) {
        czekaj(co, () -> ekran() instanceof Load && ((Load) ekran()).menu);
        return (Load) ekran();
    }

    /** Presses and releases a key on the menu and waits until the menu loop has taken it. */
    public static void wybierz(Load l, int klawisz) {
        l.keyPressed(klawisz);
        // The menu loop clears klawisz_wcisniety once it has handled the key; the 60 ms pause lets
        // the menu settle.
        czekaj("the menu took the key", () -> !l.klawisz_wcisniety);
        spij(60);
    }

    /** Holds a key on the game canvas for a time. */
    public static void trzymaj(gra g, int klawisz, long ms) {
        g.keyPressed(klawisz);
        spij(ms);
        g.keyReleased(klawisz);
        // The 130 ms after release keep the next press from merging with this one.
        spij(130);
    }

    /** Holds a key on the game canvas until something has happened or a time is up, then lets it go. */
    static void trzymaj_az(gra g, int klawisz, long ms, BooleanSupplier dosc) {
        g.keyPressed(klawisz);
        long koniec = System.currentTimeMillis() + ms;
        while (!dosc.getAsBoolean() && System.currentTimeMillis() < koniec) spij(5);
        g.keyReleased(klawisz);
    }

    /** Presses a key until the game loop has taken it (or half a second), then lets it go. */
    public static void nacisnij(gra g, int klawisz) {
        trzymaj_az(g, klawisz, 500, () -> !g.klawisz_wcisniety);
        spij(130);
    }

    /** Opens the pause menu with the right soft key and waits until it is shown. */
    public static void pauza(gra g) {
        g.keyPressed(SOFT_PRAWY);
        czekaj("the pause menu", () -> g.pause && g.stan_ttl2 > 85);
    }

    /** Walks the hero onto a computer and waits until its menu is shown. */
    public static void komputer(gra g, Cos komputer) {
        idz(g, komputer.x, komputer.y);
        czekaj("the computer's menu", () -> g.stan == 6 && g.stan_ttl2 > 85);
    }

    /** New game from the menu of a fresh start, up to the running level. */
    public static gra nowa_gra() {
        Load l = menu();
        wybierz(l, Canvas.KEY_NUM5);
        return gra_dziala();
    }

    public static gra gra_dziala() {
        // The level counts as running once the game thread runs and no size change is pending. 300
        // ms more let it settle.
        czekaj("the game runs", 30000, () -> ekran() instanceof gra && ((gra) ekran()).watek && !((gra) ekran()).sizechanged);
        gra g = (gra) ekran();
        spij(300);
        return g;
    }

    public static byte[] rekord() throws Exception {
        // false: the store is not created if missing, and openRecordStore throws instead.
        RecordStore rs = RecordStore.openRecordStore("rmsdat", false);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        return b;
    }

    /** The tile id under the hero. */
    public static int pole() {
        return gra.get_map_position(gra.hero_x, gra.hero_y);
    }

    /** The index in gra.Wrogowie of the first object of a type. */
    public static int obiekt(int typ) {
        // Searches from index 9; returns -1 if the type is absent.
        for (int i = 9; i < Wrog._liczba_wrogow; i++) if (gra.Wrogowie[i].typ == typ) return i;
        return -1;
    }

    /**
     * The eight directions in turn, each next to the one before. (d ± 1) % 8 is the nearest turn
     * either side.
     */
    static final int[][] KIERUNKI = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};

    /** One step of the hero with the key of a direction (kx, ky); false when he did not move. */
    static boolean krok(gra g, int kx, int ky) {
        // Indexed [ky + 1][kx + 1] as on the keypad; the centre 0 is never used.
        int[][] klawisze = {{Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3}, {Canvas.KEY_NUM4, 0, Canvas.KEY_NUM6},
                {Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9}};
        int hx = gra.hero_x, hy = gra.hero_y;
        // Holds the key up to 600 ms, until he moves or play stops.
        trzymaj_az(g, klawisze[ky + 1][kx + 1], 600, () -> gra.hero_x != hx || gra.hero_y != hy || g.stan != 0);
        spij(70);
        return g.stan == 0 && (gra.hero_x != hx || gra.hero_y != hy);
    }

    /** Walks the hero with the eight keys towards a point, as far as something lets him; true when he got there. */
    public static boolean idz(gra g, int x, int y) {
        return idz(g, x, y, 0);
    }

    /** The same, stepping aside round what stops him, up to a number of times. */
    public static boolean idz(gra g, int x, int y, int objazdy_max) {
        int objazdy = 0;
        for (int krok = 0; krok < 150; krok++) {
            int dx = x - gra.hero_x, dy = y - gra.hero_y;
            // Within 3 px in x and 1 px in y counts as there. For example, dx = 3 and dy = -5 give
            // key 2 alone.
            int kx = Math.abs(dx) >= 4 ? Integer.signum(dx) : 0, ky = Math.abs(dy) >= 2 ? Integer.signum(dy) : 0;
            if (kx == 0 && ky == 0) return true;
            int hx = gra.hero_x, hy = gra.hero_y;
            if (krok(g, kx, ky)) {
                // A jump of more than 16 px in one step is taken as a teleport, and the walk stops
                // with false.
                if (Math.abs(gra.hero_x - hx) > 16 || Math.abs(gra.hero_y - hy) > 16) return false;   // a teleport took him
                continue;
            }
            // Any stop in play, or one block too many, ends the walk. With objazdy_max 0, the
            // first block ends it.
            if (g.stan != 0 || ++objazdy > objazdy_max) return false;
            int d = 0;
            while (KIERUNKI[d][0] != kx || KIERUNKI[d][1] != ky) d++;
            boolean obok = false;
            // Tries 45° either side, then 90° either side. The first way that moves gets three
            // more steps.
            for (int o : new int[]{1, -1, 2, -2})
                if (krok(g, KIERUNKI[(d + o + 8) % 8][0], KIERUNKI[(d + o + 8) % 8][1])) {
                    for (int i = 0; i < 3; i++) krok(g, KIERUNKI[(d + o + 8) % 8][0], KIERUNKI[(d + o + 8) % 8][1]);
                    obok = true;
                    break;
                }
            if (!obok) return false;
        }
        return false;
    }

    /** Walks the hero over tiles one after another, stepping aside up to a number of times at each
     *  and waiting for a monster in the way to move on (if it stays, standing on the tile is enough). */
    public static void przez(gra g, int objazdy_max, int... pola) {
        for (int p : pola) {
            boolean doszedl = idz_na(g, p, objazdy_max);
            // Up to five more tries, 500 ms apart, give a monster in the way time to move on.
            for (int i = 0; i < 5 && !doszedl && g.stan == 0; i++) {
                spij(500);
                doszedl = idz_na(g, p, objazdy_max);
            }
            // Standing on the tile is enough even when its centre was not reached.
            assertTrue("walked to " + p + ", stands on " + pole() + " at " + gra.hero_x + "," + gra.hero_y + " health " + gra.STATUS[2]
                    + " stan " + g.stan, doszedl || (g.stan == 0 && pole() == p));
        }
    }

    /** One step of the robot the hero drives: turned with 6 to a face, then 2. */
    public static void krok_robota(gra g, int twarz) {
        Wrog robot = (Wrog) gra.Wrogowie[gra.id_robota];
        while (robot.face != twarz) nacisnij(g, Canvas.KEY_NUM6);
        int x = robot.x, y = robot.y;
        trzymaj_az(g, Canvas.KEY_NUM2, 600, () -> robot.x != x || robot.y != y);
        spij(70);
    }

    /** Walks the hero onto the centre of a tile (stepping aside up to a number of times). */
    public static boolean idz_na(gra g, int pole, int objazdy_max) {
        // Sets the statics TILL_X and TILL_Y for the tile; the centre lies DX_2 right of TILL_X
        // and DY_2 above TILL_Y.
        gra.get_tills_coords2(pole);
        return idz(g, gra.TILL_X + gra.DX_2, gra.TILL_Y - gra.DY_2, objazdy_max);
    }

    public static boolean idz_na(gra g, int pole) {
        return idz_na(g, pole, 0);
    }

    /** Waits until the flames of a thrown knife or grenade have burnt out. */
    public static void bez_ognia() {
        czekaj("the flames gone", () -> {
            // The flames are gone once all nine slots, 0 to 8, have status bit 1 set.
            for (int i = 0; i < 9; i++) if ((gra.Wrogowie[i].status & 1) == 0) return false;
            return true;
        });
    }

    /** The first tile of a kind on the map. */
    public static int znajdz(int kafel) {
        // Returns the first index holding that tile, or -1.
        for (int i = 0; i < gra.plansza.length; i++) if (gra.plansza[i] == kafel) return i;
        return -1;
    }
}
