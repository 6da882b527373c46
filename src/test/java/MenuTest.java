/*
 * Drives the main menu of one started MIDlet, with the tests run in name order. Each test leaves
 * the menu row (id_x) and submenu (id_y) where the next one begins. startuj starts the suite once
 * and waits for a start-up screen. gora, dol and ok send keys 2, 8 and 5 through Telefon.wybierz,
 * which waits until the menu loop has taken each key before the next is sent. Preferences are
 * checked twice: in midlet's statics, and in record 1 of the record store, where byte 0 follows
 * SOUND and byte 1 follows VIBRA. The last test destroys the MIDlet, so nothing can run after it
 * in the same JVM.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start-up screens and the main menu with its options, controls, info and exit, in one run of the suite. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static Load l;

    @BeforeClass
    public static void startuj() {
        Telefon.start();
        // Both conditions are awaited because the first test asserts that splash is set while menu
        // is still false.
        Telefon.czekaj("a start-up screen", () -> Telefon.ekran() instanceof Load && ((Load) Telefon.ekran()).splash != null);
        l = (Load) Telefon.ekran();
    }

    static void gora(int ile) {
        for (int i = 0; i < ile; i++) Telefon.wybierz(l, Canvas.KEY_NUM2);
    }

    static void dol(int ile) {
        for (int i = 0; i < ile; i++) Telefon.wybierz(l, Canvas.KEY_NUM8);
    }

    static void ok() {
        Telefon.wybierz(l, Canvas.KEY_NUM5);
    }

    static opis tekst() {
        Telefon.czekaj("the text screen", () -> Telefon.ekran() instanceof opis);
        return (opis) Telefon.ekran();
    }

    static void wstecz(opis o) throws Exception {
        // setAccessible lets the test read BACK whatever its access. Handing it to commandAction
        // acts as the user choosing Back.
        java.lang.reflect.Field f = opis.class.getDeclaredField("BACK");
        f.setAccessible(true);
        o.commandAction((Command) f.get(o), o);
        // l is taken again from the current screen, so later key presses go to the Load the menu
        // is shown on.
        l = Telefon.w_menu("the menu again");
    }

    @Test
    public void a_keySkipsTheStartUpScreensThenMenuWithMusicAndStoredPreferences() throws Exception {
        assertFalse(l.menu);
        l.keyPressed(Canvas.KEY_NUM5);
        Telefon.czekaj("the menu", 3000, () -> l.menu);
        assertNotNull(l.splash);
        assertEquals(1, l.typ);
        assertEquals(Player.STARTED, l.p1.getState());
        byte[] r = Telefon.rekord();
        assertEquals(13, r.length);
        assertEquals(midlet.SOUND, r[0]);
        assertEquals(0, midlet.CONT);
        // Reading the preferences back from the store shows what the next start would see, without
        // a restart.
        midlet.wczytaj_preferencje();
        assertEquals("the next start reads level 1 from the first record", 1, midlet.LEVEL);
        assertEquals("no saved game: Continue hidden", 0, l._menu_mask[0][1]);
    }

    @Test
    public void b_cursorKeepsWithinTheList() {
        // Two presses up from the top and nine down show that the cursor stops at 0 and at 4
        // rather than wrapping. Four presses up from 4 bring it back to 0.
        gora(2);
        assertEquals(0, l.id_x);
        dol(9);
        assertEquals(4, l.id_x);
        gora(4);
        assertEquals(0, l.id_x);
    }

    @Test
    public void c_soundOffAndHighSetTheMusicAndAreStored() throws Exception {
        // One step down and 5 open Options (id_y 2). Pressing 5 again opens the volume list, with
        // its cursor on the stored SOUND.
        dol(1);
        ok();
        assertEquals(2, l.id_y);
        ok();
        assertEquals("the cursor stands on the current volume", midlet.SOUND, l.id_x);
        // Three presses up reach 0 from the stored volume. After that choice, 5 reopens the list
        // at 0, so three presses down select 3.
        gora(3);
        ok();
        assertEquals(0, midlet.SOUND);
        assertEquals(0, Telefon.rekord()[0]);
        assertFalse(l.p1.getState() == Player.STARTED);
        ok();
        dol(3);
        ok();
        assertEquals(3, midlet.SOUND);
        assertEquals(3, Telefon.rekord()[0]);
        assertEquals(Player.STARTED, l.p1.getState());
    }

    @Test
    public void d_vibrationOffIsStoredAndBackReturnsToOptions() throws Exception {
        assertEquals(2, l.id_y);
        dol(1);
        ok();
        assertEquals(5, l.id_y);
        assertEquals("the cursor stands on On", 1, l.id_x);
        gora(1);
        ok();
        assertEquals(0, midlet.VIBRA);
        assertEquals(0, Telefon.rekord()[1]);
        assertEquals(2, l.id_y);
        dol(1);
        ok();
        assertEquals(0, l.id_y);
        assertEquals("back on Options", 1, l.id_x);
        // The statics are overwritten first, so the values asserted next can only have come from
        // the record read back.
        midlet.SOUND = 1;
        midlet.VIBRA = 1;
        midlet.wczytaj_preferencje();
        assertEquals("a fresh start reads the choices back", 3, midlet.SOUND);
        assertEquals(0, midlet.VIBRA);
    }

    @Test
    public void e_controlsListEachKeyAndBackReturns() throws Exception {
        dol(1);
        ok();
        opis o = tekst();
        assertEquals("Controls", o.getTitle());
        String s = opis.body.toString();
        assertTrue(s, s.contains("Fire / use: 5") && s.contains("Map: *") && s.contains("Change weapon: #")
                && s.contains("Up-left: 1") && s.contains("Down: 8"));
        wstecz(o);
    }

    @Test
    public void f_infoShowsTheSuiteVersion() throws Exception {
        dol(3);
        ok();
        opis o = tekst();
        assertEquals("Info", o.getTitle());
        assertTrue(opis.body.toString(), opis.body.toString().endsWith("1.0.0"));
        wstecz(o);
    }

    @Test
    public void g_exitDestroysTheMidlet() {
        dol(9);
        ok();
        // The wait is on midlet.start turning false; l.exit is checked afterwards.
        Telefon.czekaj("the MIDlet destroyed", () -> !midlet.start);
        assertTrue(l.exit);
    }
}
