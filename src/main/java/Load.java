/*
 * Shows a full-screen loading screen and a table-driven start menu, and loads text and level data
 * from JAR resources into static fields of gra, Wrog, Cos and midlet. The constructor calls
 * czytaj_teksty, which fills the text arrays and the shared tables from local.bin, and then starts
 * a LoadClosure thread. keyPressed only records the key; obsluga_klawisza later acts on it against
 * the _menu tables, and paint draws according to typ. wczytaj_level needs the tables and SKIP set
 * by czytaj_teksty, because it decodes level.bin and then calls czytaj_dane_do_levela, which seeks
 * into local.bin by SKIP.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Load extends Canvas {

    /**
     * Progress bar denominator; wczytaj_level sets postep to image indices 0..15, so the bar's
     * length is postep/16 of the width.
     */
    private final int POSTEP_MAX = 16;
    /**
     * Byte offset into local.bin, read as the last int by czytaj_teksty; czytaj_dane_do_levela
     * skips this many bytes before reading the hero table.
     */
    int SKIP = -1;
    /**
     * One row per hero, indexed by midlet.BOHATER, copied into gra.STATUS when a game starts.
     */
    byte STATUS_START[][];
    /**
     * Volume levels for midlet.SOUND values 1, 2 and 3, indexed by SOUND - 1 in zmien_glosnosc.
     */
    public static int glosnosc[] = {20, 50, 80};
    private final boolean skip_options = false;
    private final boolean skip_vibra = false;
    private final boolean skip_sound = false;
    private final boolean skip_light = true;
    private final boolean skip_volume = false;
    midlet p = null;
    Thread thread;
    int klawisz;
    boolean klawisz_wcisniety;
    int pomoc_do_refresh = 0;
    boolean exit = false;
    /**
     * Screen mode: paint draws 0 (loading) and 1 (splash and menu); 2 and 3 are set by the info
     * and controls actions, and FIRE returns them to 1.
     */
    int typ;
    static final int WHITE = 0xff;
    public static Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int f_height = f.getHeight();
    boolean refresh = true;
    Image splash;
    String komunikaty[] = null;
    byte kom_levele[][] = null;
    public static String[] teksty = null;
    Player p1;
    int postep = 0;
    int width;
    int height;
    /**
     * Row = menu id (id_y), column = real entry position; each value indexes teksty, and -1 fills
     * unused columns.
     */
    private byte[][] _menu = {    //tutaj są numery tekstów (menu itp.) z x i potem y zaczynają się wybory
            {1, 0, 12, 5, 4, 6}, //START
            {9, 10, 14, -1, -1, -1}, //--dźwięk
            {2, 11, 3, 14, -1, -1}, //--wibra
            {7, 33, 34, 35, 14, -1}, //--wersja świetlna
            {7, 8, 14, -1, -1, -1}, // Sterowanie
            {7, 8, 14, -1, -1, -1}, // Opcje
            {7, 8, 14, -1, -1, -1} // Info
    };
    /**
     * Index into teksty of each menu row's title, drawn above the entries.
     */
    private byte[] _menu_title = {13, 1, 12, 2, 11, 3, 2}; //opcje
    /**
     * 1 marks a real column as shown; visible indices (id_x) count only the 1s, so the helpers
     * below convert between the two.
     */
    byte[][] _menu_mask = {
            {1, 1, 1, 1, 1, 1},
            {1, 1, 1, 0, 0, 0},
            {1, 1, 1, 1, 0, 0},
            {1, 1, 1, 1, 1, 0},
            {1, 1, 1, 0, 0, 0},
            {1, 1, 1, 0, 0, 0},
            {1, 1, 1, 0, 0, 0},};        //czy w tej pozycji pozycja menu jest widoczna
    /**
     * Real column to select in the target row after FIRE; it is converted to a visible index by
     * _menu_get_screen_x.
     */
    private byte[][] _menu_next_x = {
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 2, 0, 0},
            {0, 0, 0, 0, 0, 0},
            {1, 1, 1, 0, 0, 0},
            {2, 2, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},};
    /**
     * Menu row to open after FIRE on a given entry.
     */
    private byte[][] _menu_next_y = {
            {1, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},
            {3, 4, 5, 0, 0, 0},
            {2, 2, 2, 2, 2, 0},
            {2, 2, 2, 0, 0, 0},
            {2, 2, 2, 0, 0, 0},
            {2, 2, 2, 0, 0, 0},
    };//skad przejsc po akceptacji danego pola, wpisywane w ... do x i y
    /**
     * Action code run by obsluga_klawisza for each entry; 0 only navigates.
     */
    private byte[][] _menu_akcja = {
            {1, 2, 0, 3, 4, 5}, //0 - nte nic nie rób
            {0, 6, 0, 0, 0, 0}, //1 - start
            {7, 8, 9, 0, 0, 0},
            {11, 10, 16, 17, 0, 0},
            {13, 12, 0, 0, 0, 0}, //3 - -sterowanie
            {15, 14, 0, 0, 0, 0},
            {11, 10, 0, 0, 0, 0}

    };
    boolean menu = false;
    /**
     * id_x is a visible index within row id_y, not a real column.
     */
    int id_x = 0;     //biezacy zakres wyboru
    int id_y = 0;

    /**
     * Walks the mask adding up visible entries and returns the real column where the count reaches
     * x + 1. With row 2 masked to {1,0,1,1,0,0}, x = 1 gives counts 1,1,2 and returns column 2; an
     * x past the visible count returns -1.
     */
    private int _menu_get_real_x(int x, int y) {        //podaje rzeczywisty x, musi byc przed _ _get_screen_x
        int suma = 0;
        for (int i = 0; i < _menu_mask[y].length; i++) {
            suma += _menu_mask[y][i];
            if (suma == x + 1) return i;
        }
        return -1;                              //bledne dane wejscia
    }

    /**
     * Counts the visible entries before real column x, giving its visible index; in row 2 masked
     * as {1,0,1,1,0,0}, x = 3 gives 1+0+1 = 2. It does not check that column x itself is visible.
     */
    private int _menu_get_screen_x(int x, int y) {      //podaje x do sprawdzenia w tabicy _menu_mask
        int suma = 0;
        for (int i = 0; i < x; i++)
            suma += _menu_mask[y][i];
        return suma;
    }

    /**
     * Number of visible entries in row y, used to bound DOWN and the menu drawing loop.
     */
    private int _menu_ile(int y) {      //ile pozycji widocznych w menu
        int ile = 0;
        for (int i = 0; i < _menu_mask[y].length; i++)
            ile += _menu_mask[y][i];
        return ile;
    }

    /**
     * Reads a row count and a column count as ints, then the bytes row by row; with zero rows the
     * loop exits before ret[0] is touched.
     */
    public byte[][] czytaj_bajt(DataInputStream dis) throws Exception {
        byte ret[][] = new byte[dis.readInt()][dis.readInt()];
        for (int i = 0; i < ret.length; i++)
            for (int j = 0; j < ret[0].length; j++)
                ret[i][j] = dis.readByte();
        return ret;
    }

    /**
     * Reopens local.bin, skips to the offset stored by czytaj_teksty, discards one int and reads
     * the hero table; it must run after czytaj_teksty has set SKIP.
     */
    public void czytaj_dane_do_levela() throws Exception {
        InputStream is = null;
        DataInputStream dis = null;
        is = this.getClass().getResourceAsStream("/local.bin");
        dis = new DataInputStream(is);
        dis.skip(SKIP);
        dis.readInt();
        gra._hero = this.czytaj_int(dis);
        dis.close();
        dis = null;
        is = null;
    }

    /**
     * Same layout as czytaj_bajt, but each cell is a signed 16-bit short widened to int.
     */
    public int[][] czytaj_int(DataInputStream dis) throws Exception {
        int ret[][] = new int[dis.readInt()][dis.readInt()];
        for (int i = 0; i < ret.length; i++)
            for (int j = 0; j < ret[0].length; j++)
                ret[i][j] = dis.readShort();
        return ret;
    }

    /**
     * Three rows of starting parameters that wczytaj_level copies into Wrog.zaba_par, lucznik_par
     * and pies_par.
     */
    public static int par_start[][];

    /**
     * txt.bin holds three lists, each an int count followed by that many UTF strings: menu texts,
     * level messages and in-game texts, in that order.
     */
    public void czytaj_teksty() throws Exception {
        InputStream is = null;
        DataInputStream dis = null;
        is = this.getClass().getResourceAsStream("/txt.bin");
        dis = new DataInputStream(is);
        int n = dis.readInt();
        teksty = null;
        teksty = new String[n];
        for (int i = 0; i < teksty.length; i++)
            teksty[i] = dis.readUTF();
        n = dis.readInt();
        komunikaty = new String[n];
        for (int i = 0; i < komunikaty.length; i++)
            komunikaty[i] = dis.readUTF();
        n = dis.readInt();
        gra.teksty_gra = new String[n];
        for (int i = 0; i < gra.teksty_gra.length; i++) {
            gra.teksty_gra[i] = dis.readUTF();
        }
        dis.close();
        dis = null;
        is = null;
        is = this.getClass().getResourceAsStream("/local.bin");
        dis = new DataInputStream(is);
        // The tables in local.bin carry no tags, so the reads must stay in exactly this order;
        // SKIP, read last, marks the hero table used later by czytaj_dane_do_levela.
        kom_levele = czytaj_bajt(dis);
        Wrog.ANIMS = czytaj_bajt(dis);
        gra.MIOTACZ = czytaj_bajt(dis);
        par_start = czytaj_int(dis);
        Cos._DXY = czytaj_bajt(dis);
        // Collision limits are twice the largest entry in rows 0 and 1 of _DXY; starting from 0,
        // negative entries never count. A row 0 of {3, 7, 5} gives KOLIZJA_X_MAX = 14.
        gra.KOLIZJA_X_MAX = 0;
        gra.KOLIZJA_Y_MAX = 0;
        for (int i = 0; i < Cos._DXY[0].length; i++) {
            if (gra.KOLIZJA_X_MAX < 2 * Cos._DXY[0][i]) gra.KOLIZJA_X_MAX = 2 * Cos._DXY[0][i];
            if (gra.KOLIZJA_Y_MAX < 2 * Cos._DXY[1][i]) gra.KOLIZJA_Y_MAX = 2 * Cos._DXY[1][i];
        }
        STATUS_START = czytaj_bajt(dis);
        gra.tiles = czytaj_bajt(dis);
        gra.off_map = czytaj_bajt(dis);
        Cos.ITEMS = czytaj_int(dis);
        SKIP = dis.readInt();
        dis.close();
        dis = null;
        is = null;
    }

    /**
     * Width and height are taken after switching to full screen so that paint uses the whole
     * display; sizeChanged keeps them current.
     */
    public Load(midlet p) {
        this.p = p;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // A read failure is swallowed, leaving teksty null; paint checks it before drawing the
        // loading text.
        try {
            czytaj_teksty();
        } catch (Exception e) {
        }
        // Hides real column 1 of menu row 2, so that row shows three entries and its visible
        // indices 1 and 2 map to real columns 2 and 3.
        _menu_mask[2][1] = 0;
        // The thread starts only after the texts and tables are loaded.
        thread = new LoadClosure(this, p);
        thread.start();
    }

    /**
     * Keys are remapped by gra._translator_klawiszy first; if getGameAction throws, the sentinel
     * stays and the key is dropped by clearing klawisz_wcisniety.
     */
    public void keyPressed(int kod) {
        kod = gra._translator_klawiszy(kod, this);
        int j = -99999;
        try {
            j = getGameAction(kod);
        } catch (Exception e) {
        }
        if (j == -99999) {
            klawisz_wcisniety = false;
            return;
        }
        klawisz = kod;
        klawisz_wcisniety = true;
    }

    /**
     * Acts on the key saved by keyPressed; UP and DOWN move within the visible entries, FIRE
     * closes a text screen or runs the selected entry's action.
     */
    public void obsluga_klawisza() {
        switch (getGameAction(klawisz)) {
            case Canvas.FIRE:
                if ((typ == 2) || (typ == 3)) typ = 1;
                else if (typ == 1) {
                    // The action and the next position are looked up by real column, then the
                    // cursor is converted back to a visible index in the new row.
                    int x = _menu_get_real_x(id_x, id_y);
                    byte akcja = _menu_akcja[id_y][x];
                    // The old row must be kept because id_y is replaced before the next-x lookup.
                    // For example, row 0 column 0 has next row 1, next x 0 and action 1.
                    int id_y_old = id_y;
                    id_y = _menu_next_y[id_y][x];
                    id_x = _menu_next_x[id_y_old][x];
                    id_x = _menu_get_screen_x(id_x, id_y);
                    // Menu and cursor have already moved at this point, so actions that set id_x
                    // override the position just computed.
                    switch (akcja) {
                        case 2:
                            menu = false;
                            break;

                        // Builds the controls screen: one line per key pairs
                        // teksty[klawisze_opisy[i]] with the key label klawisze[i]; both arrays
                        // have 11 entries.
                        case 3:
                            opis.title.setLength(0);
                            opis.body.setLength(0);
                            opis.title.append(teksty[5]);
                            opis.body.append(teksty[18]);
                            for (int i = 0; i < klawisze.length; i++) {
                                opis.body.append(teksty[klawisze_opisy[i]]);
                                opis.body.append(": ");
                                opis.body.append(Load.klawisze[i]);
                                opis.body.append("\n");
                            }
                            opis.body.append("\n");
                            opis.body.append(teksty[15]);
                            typ = 3;
                            menu = false;
                            break;

                        // Info screen with the MIDlet-Version application property appended to
                        // teksty[19].
                        case 4:
                            opis.title.setLength(0);
                            opis.body.setLength(0);
                            opis.title.append(teksty[4]);
                            opis.body.append(teksty[19] + p.getAppProperty("MIDlet-Version"));
                            typ = 2;
                            menu = false;
                            break;

                        case 5:
                            exit = true;
                            menu = false;
                            break;

                        // Action 6 always starts a new game; action 1 starts one only when
                        // midlet.CONT is 0, otherwise the menu just opens row 1. The hero is the
                        // id_x computed above for the target row, and the preference save follows
                        // the reset to level 1.
                        case 6:
                        case 1:
                            if ((akcja == 6) || (midlet.CONT == 0)) {
                                midlet.BOHATER = (byte) id_x;
                                for (int i = 0; i < STATUS_START[0].length; i++)
                                    gra.STATUS[i] = STATUS_START[midlet.BOHATER][i];
                                midlet.LEVEL = 1;
                                midlet.CONT = 1;
                                midlet.zapisz_preferencje();
                                menu = false;
                            }
                            break;

                        // Opens the sound row with the cursor on the entry whose action sets the
                        // current SOUND value, since entries 0..3 of row 3 set SOUND to 0..3.
                        case 7:
                            id_x = midlet.SOUND;
                            break;

                        // Errors from the player, including a missing p1, are ignored so the
                        // setting is still saved.
                        case 11:
                            midlet.SOUND = 0;
                            try {
                                p1.stop();
                            } catch (Exception e) {
                            }
                            midlet.zapisz_preferencje();
                            break;

                        // Sound levels 1 to 3 start the looping player only if it is not already
                        // playing and then apply the volume for the new level.
                        case 10:
                            midlet.SOUND = 1;
                            try {
                                if (p1.getState() != Player.STARTED) {
                                    p1.setLoopCount(-1);
                                    p1.start();
                                }
                                zmien_glosnosc();
                            } catch (Exception e) {
                            }
                            midlet.zapisz_preferencje();
                            break;

                        case 16:
                            midlet.SOUND = 2;
                            try {
                                if (p1.getState() != Player.STARTED) {
                                    p1.setLoopCount(-1);
                                    p1.start();
                                }
                                zmien_glosnosc();
                            } catch (Exception e) {
                            }
                            midlet.zapisz_preferencje();
                            break;

                        case 17:
                            midlet.SOUND = 3;
                            try {
                                if (p1.getState() != Player.STARTED) {
                                    p1.setLoopCount(-1);
                                    p1.start();
                                }
                                zmien_glosnosc();
                            } catch (Exception e) {
                            }
                            midlet.zapisz_preferencje();
                            break;

                        // Row 4 lists the LIGHT=0 entry first; when LIGHT is 0 the cursor is moved
                        // to the second entry.
                        case 8:
                            if (midlet.LIGHT == 0) id_x++;
                            break;

                        case 12:
                            midlet.LIGHT = 1;
                            midlet.zapisz_preferencje();
                            break;

                        case 13:
                            midlet.LIGHT = 0;
                            midlet.zapisz_preferencje();
                            break;

                        // Row 5 lists the VIBRA=0 entry first; a nonzero VIBRA moves the cursor to
                        // the second entry.
                        case 9:
                            if (midlet.VIBRA != 0) id_x++;
                            break;

                        case 14:
                            midlet.VIBRA = 1;
                            midlet.zapisz_preferencje();
                            break;

                        case 15:
                            midlet.VIBRA = 0;
                            midlet.zapisz_preferencje();
                            break;
                    }
                }
                break;

            // UP stops at the first entry, and DOWN stops at the last visible one.
            case Canvas.UP:
                if (typ == 1) {
                    id_x--;
                    if (id_x < 0) id_x = 0;
                }
                break;

            case Canvas.DOWN:
                if (typ == 1) if (id_x < _menu_ile(id_y) - 1) id_x++;
                break;
        }
    }

    /**
     * Each call redraws the whole screen for the current typ.
     */
    public void paint(Graphics g) {
        g.setFont(f);
        switch (typ) {
            // Loading screen; the progress line grows with postep, e.g. postep 8 on a 240-pixel
            // width draws 120 pixels.
            case 0:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                g.setColor(Load.WHITE, Load.WHITE, Load.WHITE);
                g.setFont(f);
                if (teksty != null) {
                    g.drawString(teksty[29], width / 2, (height - f_height) / 2, Graphics.TOP | Graphics.HCENTER);
                }
                if (midlet.pisz_level) {
                    g.drawString(teksty[16] + midlet.LEVEL, width / 2, height / 2 + f_height, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(0, height - height / 6, (postep * width) / POSTEP_MAX, height - height / 6);
                }
                break;

            // Splash image with the menu on top; the menu reads teksty without a null check.
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                if (splash != null) {
                    g.drawImage(splash, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (menu) {
                    g.setFont(f);
                    int ile = _menu_ile(id_y);
                    // Margins are 1/24 of the width and 1/22 of the height; each entry takes one
                    // font height plus 5 pixels, and one slot is kept for the title.
                    int xz = width / 24;
                    int yz = height / 22;
                    int dymek_vh = f_height + 2;
                    int dymek_vo = dymek_vh + 3;
                    // Example: height 320 and font height 14 give yz 14, step 19 and (320 - 28) /
                    // 19 - 1 = 14 visible entries.
                    int dymek_v_ile = (height - 2 * yz) / dymek_vo - 1;
                    // Scrolls so that two entries stay above the selection, but never past the
                    // list end or above its start; with 6 entries and 14 slots the offset stays 0.
                    int dymek_v_pos = id_x - 2;    //odleglosc 2 zostaje zachowana
                    if ((dymek_v_pos + dymek_v_ile) > ile) dymek_v_pos = ile - dymek_v_ile;
                    if (dymek_v_pos < 0) dymek_v_pos = 0;
                    // Width of the selected label, used to place a vertical line just left of it.
                    int czcionka_w = f.stringWidth(teksty[_menu[id_y][_menu_get_real_x(id_x, id_y)]]);
                    g.setClip(0, 0, width, height);
//start
                    int celownik_x_xx = width - czcionka_w - 2 * xz / 4 - 2 - xz;
                    // The first target sits at the right margin for even id_x and left of the text
                    // for odd id_x; its y is just above the selected row for even id_x and just
                    // below it for odd.
                    if (id_x % 2 == 0)
                        celownik_x_xx = width - xz + 2;
                    int celownik_y_xx = yz + (id_x - dymek_v_pos + 1 + (id_x % 2)) * dymek_vo - ((dymek_vo - dymek_vh) / 2);
                    // Snapping within 4 pixels is needed because the quarter step below rounds to
                    // 0 for gaps under 4, and without it the line would stop short of the target.
                    if (Math.abs(celownik_x_xx - celownik_x) < 4) celownik_x = celownik_x_xx;
                    if (Math.abs(celownik_y_xx - celownik_y) < 4) celownik_y = celownik_y_xx;
                    // Each repaint moves a quarter of the remaining gap: from 0 toward 100 the
                    // position goes 25, 43, 57, and so on.
                    celownik_x += (celownik_x_xx - celownik_x) / 4;
                    celownik_y += (celownik_y_xx - celownik_y) / 4;

                    // The second target takes the opposite corner, so the two line pairs frame the
                    // selected entry above and below and to its left and right.
                    int celownik_x_xx2 = width - czcionka_w - 2 * xz / 4 - 2 - xz;
                    if (id_x % 2 == 1)
                        celownik_x_xx2 = width - xz + 2;
                    int celownik_y_xx2 = yz + (id_x - dymek_v_pos + 1 + (1 - (id_x % 2))) * dymek_vo - ((dymek_vo - dymek_vh) / 2);
                    if (Math.abs(celownik_x_xx2 - celownik_x2) < 4) celownik_x2 = celownik_x_xx2;
                    if (Math.abs(celownik_y_xx2 - celownik_y2) < 4) celownik_y2 = celownik_y_xx2;
                    celownik_x2 += (celownik_x_xx2 - celownik_x2) / 4;
                    celownik_y2 += (celownik_y_xx2 - celownik_y2) / 4;

                    g.setColor(0, 255, 0);

                    g.drawLine(0, celownik_y, width, celownik_y);
                    g.drawLine(celownik_x, 0, celownik_x, height);

                    g.drawLine(0, celownik_y2, width, celownik_y2);
                    g.drawLine(celownik_x2, 0, celownik_x2, height);

                    g.setColor(200, 255, 0);
                    // The title takes slot 0 and entry i takes slot i + 1 - offset; all text is
                    // right-aligned at the same x.
                    g.drawString(teksty[_menu_title[id_y]], (width - xz) - xz / 4, yz + (dymek_vh - f_height) / 2, Graphics.TOP | Graphics.RIGHT);
                    // Only entries inside the scroll window are drawn, and the selected one in a
                    // brighter green.
                    for (int i = 0; i < ile; i++) {
                        if (i < dymek_v_pos) continue;
                        if ((i - dymek_v_pos) >= dymek_v_ile) break;
                        int x_m = _menu_get_real_x(i, id_y);
                        g.setColor(0, 155, 0);
                        if (id_x == i) {
                            g.setColor(0, 255, 0);
                        }
                        g.drawString(teksty[_menu[id_y][x_m]], (width - xz) - xz / 4, yz + (i + 1 - dymek_v_pos) * dymek_vo + ((dymek_vh - f_height) / 2), Graphics.TOP | Graphics.RIGHT);
                    }
                }
                break;
        }
    }

    /**
     * Only raises the refresh flag when the canvas is shown again.
     */
    public void showNotify() {
        refresh = true;
    }

    /**
     * Keeps the cached size that paint uses for layout.
     */
    public void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Draws text with a one-pixel black outline: nine black copies at offsets -1..1, then the text
     * in grey level col on top (0xff gives white).
     */
    public static void tekst(Graphics g, int x, int y, String tekst, Font font, int col) {
        g.setFont(font);
        g.setColor(0, 0, 0);
        for (int ii = -1; ii <= 1; ii++) {
            for (int jj = -1; jj <= 1; jj++) {
                g.drawString(tekst, (x) + ii, (y) + jj, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(col, col, col);
        g.drawString(tekst, (x), (y), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Builds one level's state from images, level.bin and local.bin into gra and Wrog statics;
     * midlet.LEVEL and BOHATER must already be set.
     */
    public void wczytaj_level() {
        gra.id_robota = -1;
        // Images 0..15 except 5 are loaded; a missing image stays null. serviceRepaints redraws
        // the progress bar right away after each one.
        gra.im = new Image[16];
        for (int i = 0; i < gra.im.length; i++) {
            if (i == 5) continue;
            try {
                gra.im[i] = Image.createImage("/" + Integer.toString(i) + ".png");
            } catch (Exception e) {
            }
            postep = i;
            repaint();
            serviceRepaints();
        }
        // Column i of par_start gives the i-th parameter of each of the three enemy kinds.
        for (int i = 0; i < par_start[0].length; i++) {
            Wrog.lucznik_par[i] = par_start[1][i];
            Wrog.zaba_par[i] = par_start[0][i];
            Wrog.pies_par[i] = par_start[2][i];
        }
        // Pre-renders a floor image of DX by 2*DY from tile image 0: even steps draw two tiles
        // shifted half a tile left and right, odd steps one tile, each step DY/2 lower, clipped by
        // the tile offsets in tiles[0].
        gra.podloga = Image.createImage(gra.DX, 2 * gra.DY);
        Graphics g = gra.podloga.getGraphics();
        for (int y = 0; y < 5; y++) {
            if (y % 2 == 0)
                for (int x = 0; x < 2; x++) {
                    g.setClip(-gra.DX_2 + x * gra.DX, y * gra.DY_2 - gra.DY_2 + 1, gra.DX, gra.tiles[0][3]);
                    g.clipRect(0, 0, gra.podloga.getWidth(), gra.podloga.getHeight());
                    g.drawImage(gra.im[0], -gra.DX_2 + x * gra.DX - gra.tiles[0][1], y * gra.DY_2 - gra.DY_2 - gra.tiles[0][2] + 1, Graphics.TOP | Graphics.LEFT);
                }
            else {
                g.setClip(0, y * gra.DY_2 - gra.DY_2 + 1, gra.DX, gra.tiles[0][3]);
                g.clipRect(0, 0, gra.podloga.getWidth(), gra.podloga.getHeight());
                g.drawImage(gra.im[0], 0 - gra.tiles[0][1], y * gra.DY_2 - gra.DY_2 - gra.tiles[0][2] + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        g = null;
        // Any read failure ends decoding silently, leaving the structures filled only up to that
        // point.
        try {
            InputStream is;
            DataInputStream dis = null;
            is = this.getClass().getResourceAsStream("/level.bin");
            dis = new DataInputStream(is);
            long bytes = 0;
            // The header holds LEVEL_MAX int lengths; the lengths of earlier levels are summed and
            // skipped in a loop because skip may move fewer bytes than asked. For LEVEL 3 it skips
            // lengths 0 and 1.
            for (int i = 0; i < midlet.LEVEL_MAX; i++) {
                int ogranicznik = dis.readInt();
                if (i < midlet.LEVEL - 1) bytes += ogranicznik;
            }
            while (bytes > 0) bytes -= dis.skip(bytes);
            gra.N = dis.readShort();
            // Rows alternate between N and M = N - 1 tiles, beginning with an N row.
            gra.M = gra.N - 1;
            short ile_linii = dis.readShort();
            // Example: N = 10 and 5 rows give 2 * 9 + 3 * 10 = 48 tiles.
            gra.TILLS_MAX = (ile_linii / 2) * gra.M + (-(ile_linii / 2) + ile_linii) * gra.N;
            // plansza_stwory uses -127 (Byte.MIN_VALUE + 1) to mark a tile with no object.
            gra.plansza = new byte[gra.TILLS_MAX];
            gra.plansza_stwory = new byte[gra.TILLS_MAX];
            for (int i = 0; i < gra.plansza.length; i++) {
                gra.plansza[i] = 0;
                gra.plansza_stwory[i] = Byte.MIN_VALUE + 1;
            }
            gra.WX_MAX = gra.M * gra.DX - gra.DX;
            gra.WY_MAX = ((gra.TILLS_MAX) / (gra.M + gra.N)) * gra.DY - 2 * gra.DY - 4 * gra.DY;
            int il_ogniow = 0;
            int rle;
            // Runs of placements per tile code: a code byte (-128 ends the section), then gap
            // bytes until -128; positions restart at 0 for each code.
            while (true) {
                byte obiekt = dis.readByte();
                rle = 0;
                if (obiekt == Byte.MIN_VALUE) break;
                while (true) {
                    // odstep zapisany z przesunieciem o 127; 254 oznacza, ze dalej jest short
                    int odstep = dis.readByte();
                    // Example: gap bytes -127 and -125 place the code at tiles 0 and 3, because
                    // each placement advances the position by one more.
                    odstep = odstep + Byte.MAX_VALUE;
                    if (odstep == -1) break;
                    if (odstep == 254) odstep = dis.readShort();
                    rle = rle + odstep;
                    // Some codes also write companion tiles at offsets of N or M (the neighbours
                    // in the next row) or multiples of them.
                    gra.plansza[rle] = obiekt;
                    switch (obiekt) {
                        case 32:
                            gra.plansza[rle + gra.N] = 34;
                            break;

                        case 36:
                            gra.plansza[rle - gra.M] = 38;
                            break;

                        case gra.TILL_SCHODY:
                            gra.plansza[rle + gra.M] = gra.TILL_RUSZTOWANIE;
                            break;

                        case gra.DZIURA_PO_STWORZE:
                            gra.plansza[rle + gra.M] = 57;
                            break;

                        case 62:
                            gra.plansza[rle + gra.M] = 61;
                            break;

                        case 72:
                            gra.plansza[rle + gra.M] = 70;
                            gra.plansza[rle + 2 * gra.M] = 68;
                            break;

                        case 74:
                            gra.plansza[rle + gra.N] = 76;
                            gra.plansza[rle + 2 * gra.N] = 78;
                            gra.plansza[rle + 3 * gra.N] = 80;
                            break;

                        case 82:
                            gra.plansza[rle + gra.M] = 83;
                            gra.plansza[rle + gra.N] = 84;
                            break;

                        // Fire tiles are only counted here, because the fire array can be sized
                        // only once all tiles are known.
                        case 14:
                        case 16:
                        case 40:
                        case 64:
                            il_ogniow++;
                            break;

                        default:
                            break;
                    }
                    rle++;
                }
            }
            // Each fire stores x, y, tile, type and a 0 in slot 5; the -1 in slot 0 is replaced
            // below for every fire found.
            gra.ogien = new int[il_ogniow][6];
            for (int i = 0; i < gra.ogien.length; i++) {
                gra.ogien[i][0] = -1;
                gra.ogien[i][5] = 0;
            }
            int id_ognia = 0;
            for (int i = 0; i < gra.plansza.length; i++) {
                byte typ_ognia = 0;
                // The fallthrough gives the type: 14 is 0, 16 is 1, 40 is 2, 64 is 3; the type
                // selects a position offset from gra.OGIEN.
                switch (gra.plansza[i]) {
                    case 64:
                        typ_ognia++;
                    case 40:
                        typ_ognia++;
                    case 16:
                        typ_ognia++;
                    case 14:
                        gra.get_tills_coords2(i);
                        gra.ogien[id_ognia][2] = i;
                        gra.ogien[id_ognia][0] = gra.TILL_X + gra.OGIEN[typ_ognia][4];
                        gra.ogien[id_ognia][1] = gra.TILL_Y + gra.OGIEN[typ_ognia][5];
                        gra.ogien[id_ognia][4] = typ_ognia;
                        id_ognia++;       //id (u mnie jeden id dla wszystkich, z czasem moze sie zdarzyc ze nie bedzie po kolei

                }
            }
            int obiektow = dis.readByte();
            gra.KULE = new int[obiektow][2];
            for (int i = 0; i < obiektow; i++) {
                // The negated first value marks an entry whose tile is not yet linked to an
                // object; slot 1 holds that tile.
                gra.KULE[i][0] = -dis.readShort();//ujemnosc oznacza ze id_wroga= ujemny
                gra.KULE[i][1] = dis.readShort();
            }
            // All three start tiles are read to keep the stream aligned, but only the chosen
            // hero's sets the start position.
            for (int i = 0; i < 3; i++) {
                short nr_kafla = dis.readShort();
                if (i == midlet.BOHATER) {
                    gra.get_tills_coords2(nr_kafla);
                    gra.hero_x = gra.TILL_X;
                    gra.hero_y = gra.TILL_Y;
                }
            }
            obiektow = dis.readShort();
            Wrog._liczba_wrogow = 0;
            // Nine extra slots hold placeholder objects at 0,0 with status bit 0 set, so level
            // objects start at index 9; Bufor_Z starts as the identity order.
            gra.Wrogowie = new Cos[obiektow + 9];
            gra.Bufor_Z = new int[obiektow + 9];
            //na starcie jest 9 torów, pierwsze 9 wrogow to tory, potem dopiero wrogowie
            for (int i = 0; i < 9; i++)  //9 torów
            {
                gra.Bufor_Z[Wrog._liczba_wrogow] = Wrog._liczba_wrogow;
                gra.Wrogowie[Wrog._liczba_wrogow++] = new Wrog(0, 0, Cos._FIRE_GASNACY);
                gra.Wrogowie[Wrog._liczba_wrogow - 1].status |= 1;
            }
            for (int i = 0; i < obiektow; i++) {
                byte typ = dis.readByte();
                int wsk_param;
                short nr_kafla = dis.readShort();
                gra.get_tills_coords2(nr_kafla);
                gra.Bufor_Z[Wrog._liczba_wrogow] = Wrog._liczba_wrogow;
                // Codes of 64 and above become Wrog objects of type code - 40; the first one of
                // type _KULA becomes id_robota, and KULE entries on its tile get its index and a
                // positive first value.
                if (typ >= 64) //pociagi
                {
                    gra.Wrogowie[Wrog._liczba_wrogow++] = new Wrog(gra.TILL_X + gra.DX_2, gra.TILL_Y - gra.DY_2, (byte) ((typ - 64) + 24)); //wagonik to juz 25-40
                    if (gra.Wrogowie[Wrog._liczba_wrogow - 1].typ == Cos._KULA) {
                        if (gra.id_robota < 0) gra.id_robota = Wrog._liczba_wrogow - 1;
                        for (int ii = 0; ii < gra.KULE.length; ii++) {
                            if (gra.KULE[ii][0] < 0)
                                if (nr_kafla == gra.KULE[ii][1]) {
                                    gra.KULE[ii][1] = Wrog._liczba_wrogow - 1;
                                    gra.KULE[ii][0] = Math.abs(gra.KULE[ii][0]);
                                }
                        }
                    }
                } else {
                    switch (typ) //dodaje z parametrami i wpisuje "drabiny"
                    {
                        case Cos._RUSZTOWANIE_PRAWE:
                            // Tile ownership is stored as index - 125 in a byte, so index 12
                            // becomes -113 and is read back by adding 125; scaffolds claim their
                            // tile and a neighbour.
                            gra.plansza_stwory[nr_kafla] = (byte) (Wrog._liczba_wrogow - 125);
                            gra.plansza[nr_kafla] = gra.TILL_RUSZTOWANIE;
                            gra.plansza[nr_kafla + gra.M] = gra.TILL_RUSZTOWANIE;
                            gra.plansza_stwory[nr_kafla + gra.M] = (byte) (Wrog._liczba_wrogow - 125);
                            gra.Wrogowie[Wrog._liczba_wrogow++] = new Rzecz(gra.TILL_X + gra.DX_2, gra.TILL_Y - gra.DY_2, typ);
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry = new int[1];
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[0] = -1;
                            break;

                        case Cos._RUSZTOWANIE_LEWE:
                            gra.plansza_stwory[nr_kafla] = (byte) (Wrog._liczba_wrogow - 125);
                            gra.plansza[nr_kafla] = gra.TILL_RUSZTOWANIE;
                            gra.plansza[nr_kafla + gra.N] = gra.TILL_RUSZTOWANIE;
                            gra.plansza_stwory[nr_kafla + gra.N] = (byte) (Wrog._liczba_wrogow - 125);
                            gra.Wrogowie[Wrog._liczba_wrogow++] = new Rzecz(gra.TILL_X + gra.DX_2, gra.TILL_Y - gra.DY_2, typ);
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry = new int[1];
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[0] = -1;
                            break;

                        case Cos._RUSZTOWANIE_PRAWE_SCHODY:
                            gra.plansza_stwory[nr_kafla] = (byte) (Wrog._liczba_wrogow - 125);
                            gra.plansza[nr_kafla] = gra.TILL_SCHODY;
                            gra.Wrogowie[Wrog._liczba_wrogow++] = new Rzecz(gra.TILL_X + gra.DX_2, gra.TILL_Y - gra.DY_2, typ);
                            break;

                        case Cos._RUSZTOWANIE_LEWE_SCHODY:
                            gra.plansza_stwory[nr_kafla] = (byte) (Wrog._liczba_wrogow - 125);
                            gra.plansza[nr_kafla] = gra.TILL_SCHODY;
                            gra.Wrogowie[Wrog._liczba_wrogow++] = new Rzecz(gra.TILL_X + gra.DX_2, gra.TILL_Y - gra.DY_2, typ);
                            break;

                        default:    //rzeczy duze z parametrami
                            // A second object on an owned tile is linked from the owner's
                            // parametry[0] instead of taking the tile.
                            if (gra.plansza_stwory[nr_kafla] == Byte.MIN_VALUE + 1) {
                                gra.plansza_stwory[nr_kafla] = (byte) (Wrog._liczba_wrogow - 125);
                            } else {
                                wsk_param = gra.plansza_stwory[nr_kafla] + 125;
                                gra.Wrogowie[wsk_param].parametry[0] = Wrog._liczba_wrogow; // zastapi sie po prawej
                            }
                            gra.Wrogowie[Wrog._liczba_wrogow++] = new Rzecz(gra.TILL_X + gra.DX_2, gra.TILL_Y - gra.DY_2, typ);
                            break;
                    }
                    // Some types read extra parameters that follow their tile number in the
                    // stream.
                    switch (typ) {
                        case Cos._SKRZYNIA://cegła wyłączająca
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry = new int[3];
                            for (int j = 0; j < 3; j++)  //czas przerwy, czas aktywny, czas pozniejszej aktywnosci przy starcie 1,1,0
                                gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[j] = dis.readByte();
                            break;

                        // A count, then per item a short and two bytes; the first byte goes to
                        // slot +2 and the second to slot +1. A count of 2 gives an array of 7.
                        case Cos._PRZELACZNIK:  //ściana
                        case Cos._KOMPUTER_DZWIGNIA: //ognista ściana
                            byte rozmiar = dis.readByte();
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry = new int[1 + 3 * rozmiar];
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[0] = rozmiar;
                            for (int j = 0; j < rozmiar; j++) {
                                gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[1 + 3 * j] = dis.readShort();
                                gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[1 + 3 * j + 2] = dis.readByte();
                                gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[1 + 3 * j + 1] = dis.readByte();
                            }
                            break;

                        case Cos._KOLUMNA:  //też dodać 4 w górę !!!!!
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].y += 4;
                            break;

                        case Cos._KSIAZKA: //ileż kulek zbierania robot ma w zgranaszu
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry = new int[1];
                            gra.Wrogowie[Wrog._liczba_wrogow - 1].parametry[0] = dis.readByte();
                            break;
                    }
                }
                // The two scaffold types are skipped; every other object records whether its tile
                // lies on scaffolding.
                if ((typ != Cos._RUSZTOWANIE_PRAWE) && (typ != Cos._RUSZTOWANIE_LEWE))
                    gra.Wrogowie[Wrog._liczba_wrogow - 1].rusztowanie = gra.czy_rusztowanie(nr_kafla);
            }
            // The teleport list ends the level record: a count byte, then pairs of shorts.
            gra.teleporty_ile = dis.readByte();
            gra.teleporty = new int[gra.teleporty_ile][2];
            for (int i = 0; i < gra.teleporty_ile; i++) {
                gra.teleporty[i][0] = dis.readShort();
                gra.teleporty[i][1] = dis.readShort();
            }
            dis.close();
            dis = null;
            is = null;
        } catch (Exception e) {
        }
        // Runs after level.bin so the hero table is loaded last.
        try {
            czytaj_dane_do_levela();
        } catch (Exception e) {
        }
        // Column LEVEL - 1 of kom_levele holds the message count in row 0 and message indices
        // below it.
        gra.komunikaty = new String[kom_levele[0][midlet.LEVEL - 1]];
        for (int i = 0; i < gra.komunikaty.length; i++) {
            gra.komunikaty[i] = komunikaty[kom_levele[i + 1][midlet.LEVEL - 1]];
            // Placeholder characters are replaced by the first character of key labels: $ by *, ^
            // by #, % by 9 and @ by 5.
            if (gra.komunikaty[i].indexOf('$') >= 0) {
                gra.komunikaty[i] = gra.komunikaty[i].replace('$', klawisze[9].charAt(0));
            }
            if (gra.komunikaty[i].indexOf('^') >= 0) {
                gra.komunikaty[i] = gra.komunikaty[i].replace('^', klawisze[10].charAt(0));
            }
            if (gra.komunikaty[i].indexOf('%') >= 0) {
                gra.komunikaty[i] = gra.komunikaty[i].replace('%', klawisze[7].charAt(0));
            }
            if (gra.komunikaty[i].indexOf('@') >= 0) {
                gra.komunikaty[i] = gra.komunikaty[i].replace('@', klawisze[8].charAt(0));
            }
        }
        //poboczne zamkniecia //swiatla
        int xx;
        // From each top and bottom edge column, steps of N + M keep to the same column two rows
        // away and turn empty tiles into 1 until a nonzero tile is reached.
        for (int i = 0; i < gra.N + gra.M; i++) {
            //góra
            xx = i;
            while (true) {
                if (xx >= gra.plansza.length) break;
                if (gra.plansza[xx] != 0) break;
                // In the top pass, start columns N..N+M-2 also stop where both upper neighbours (N
                // and M back) hold codes above 1.
                if ((i >= gra.N) && (i < gra.N + gra.M - 1) && (gra.plansza[xx - gra.N] > 1) && (gra.plansza[xx - gra.M] > 1)) break;
                gra.plansza[xx] = 1;
                xx += gra.N + gra.M;
            }
            //dół
            xx = gra.plansza.length - 1 - i;
            // The bottom pass walks upward from the end of the board.
            while (true) {
                if (xx < 0) break;
                if (gra.plansza[xx] != 0) break;
                gra.plansza[xx] = 1;
                xx -= gra.N + gra.M;
            }
        }
    }

    /**
     * Clamps SOUND to 0..3 and sets the volume to glosnosc[SOUND - 1]; the callers in this class
     * set SOUND to 1..3 first, so 20, 50 or 80 is applied.
     */
    public void zmien_glosnosc() {
        if (midlet.SOUND < 0) midlet.SOUND = 0;
        if (midlet.SOUND > 3) midlet.SOUND = 3;
        try {
            VolumeControl vc = (VolumeControl) p1.getControl("VolumeControl");
            // The VolumeControl may be missing; the null check then leaves the volume unchanged.
            if (vc != null) vc.setLevel(glosnosc[midlet.SOUND - 1]);
        } catch (Exception e) {
        }
    }

    /**
     * Key labels shown on the controls screen and substituted into level messages, index-aligned
     * with klawisze_opisy.
     */
    public static final String klawisze[] = {"2", "8", "4", "6", "1", "3", "7", "9", "5", "*", "#"};
    /**
     * Indices into teksty naming what each key in klawisze does.
     */
    private final byte klawisze_opisy[] = {20, 21, 22, 23, 17, 28, 30, 31, 24, 25, 26};
    /**
     * Current crosshair positions, kept between repaints so paint can move them toward their
     * targets.
     */
    int celownik_x = 0, celownik_y = 0;
    int celownik_x2 = 0, celownik_y2 = 0;

}
