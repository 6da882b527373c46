/*
 * Runs one level of a game on a MIDP Canvas: a byte map of 32 by 16 pixel diamond cells in
 * staggered rows, a list of objects, the player figure, one projectile, sounds and several overlay
 * screens. Map and object state lives in static fields that the methods read and write directly,
 * and get_map_position and get_tills_coords2 convert between map pixels and tile indexes. Key
 * events only record flags; key_obsluga applies a key to the hero (moving, blocking, opening
 * doors, taking items, firing tile triggers), zmiana_planszy moves the camera and uncovers or
 * hides rooms, update_potworow rebuilds the depth list Bufor_Z, and animacja_postaci moves
 * objects, sorts them and picks a target. paint draws the prebuilt map buffer, the sorted sprites
 * with the hero placed at kolejnosc_bohater, the status bar and the screen chosen by stan. The
 * play view draws bufor, which inicjalizacja creates and fills from the map.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Extends Canvas in full-screen mode; most map and object data is static, so it lives on past this
 * instance until clean() drops the references.
 */
public class gra extends Canvas {

    //players
    private static final int PLAYER_ILE = 7;

    /**
     * Indexes into players; se() turns the bits collected in _se into at most one of these per
     * call.
     */
    final static int SOUND_WEZ = 0;
    final static int SOUND_WYGRANA = 1;
    final static int SOUND_TELEPORT = 2;
    final static int SOUND_GUN = 3;
    final static int SOUND_FLAME = 4;
    final static int SOUND_GRANADE = 5;
    final static int SOUND_SMIERC = 6;

    /**
     * Pixel step per key press in key_obsluga, 4 across and 2 down, the same 2:1 slope as the 32
     * by 16 cells that DX = 8 * 4 and DY = 8 * 2 give.
     */
    private static final int _DX_X = 4;
    private static final int _DY_Y = 2;
    /**
     * Tile values compared against plansza entries; WYJSCIE is a lower bound, so any value from 91
     * up ends play when the hero enters it.
     */
    public final static int DZIURA_PO_STWORZE = 56;
    public static final int TELEPORT = 45;
    public static final int PULAPKA = 46;
    public static final int PULAPKA_WIDOCZNA = 47;
    public final static int KRATKA_WYLAMANA_L = 85;
    public final static int KRATKA_WYLAMANA_R = 87;
    public final static int WYJSCIE = 91;
    public final static int TILL_RUSZTOWANIE = 43;
    public final static int TILL_SCHODY = 44;
    public final static int WYS_RUSZT = 36;
    public static final int AKTYWATOR_KULI = 66;
    /**
     * Each closed door value is its open value plus 2, and the value one above each is handled the
     * same way when key_obsluga opens a run of doors: 24 and 25 become 22 and 23, 20 and 21 become
     * 18 and 19.
     */
    public static final int DRZWI_SLASH = 22;
    public static final int DRZWI_BACKLASH = 18;
    public static final int DRZWI_SLASH_ZAMKNIETE = 24;
    public static final int DRZWI_BACKLASH_ZAMKNIETE = 20;
    /**
     * Written by zabij_stwora onto an empty tile (value 0 and no object) where an object dies.
     */
    public static final int KREW = 42;

    //plansza
    public static byte[] plansza = null;
    /**
     * Parallel to plansza: a value v with v + 125 >= 0 means Wrogowie[v + 125] is placed on that
     * tile, so a byte covers objects 0 to 252; -126 and -127 mean no object, and -127 entries are
     * rewritten to -126 once on screen or by odslon_mapke.
     */
    public static byte[] plansza_stwory = null;
    /**
     * Indexed by the frame number from get_anim: rows 0 and 1 are offsets into im[1], rows 2 and 3
     * the clip width and height, row 4 the distance from hero_x to the clip's left edge.
     */
    public static int[][] _hero;
    //stwory
    public static Cos[] Wrogowie = null;
    /**
     * Widths of the black lines that round the four corners of the play view in stan 2, one per
     * pixel row counted from the edge.
     */
    public static final byte[] TV = {12, 9, 7, 6, 5, 3, 3, 2, 1, 0, 0, 0};

    /**
     * TILL_X and TILL_Y are the output of get_tills_coords2 and are overwritten by each call, so
     * they must be read right after it.
     */
    public static int TILLS_MAX;
    public static int TILL_X;
    public static int TILL_Y;

    /**
     * Indexes into Wrogowie of the objects drawn this frame, rebuilt by update_potworow and sorted
     * back to front by animacja_postaci; Bufor_Z_ile counts the used entries.
     */
    public static int[] Bufor_Z;
    public static int Bufor_Z_ile;
    private static Random liczba = new Random();
    /**
     * Map size in pixels; the camera start is clamped to WX_MAX - GRA_WIDTH and WY_MAX -
     * GRA_HEIGHT, the hero to WX_MAX and WY_MAX.
     */
    public static int WX_MAX = 0;
    public static int WY_MAX = 0;
    /**
     * Cell width and height (32 and 16) and their halves; get_map_position relies on the same
     * sizes through the masks 0x1f and 0xf.
     */
    public static int DX = 8 * _DX_X;
    public static int DY = 8 * _DY_Y;
    public static int DX_2 = DX / 2;
    public static int DY_2 = DY / 2;
    /**
     * Hero position in map pixels; hero_dx / 2 = 5 px is the side distance probed for blocking,
     * and both sizes shift the hero's centre when aiming.
     */
    public static int hero_x = 0;
    public static int hero_dx = 10;
    public static int hero_dy = 2;
    public static int hero_y = 0;
    /**
     * Set by key_obsluga: 0 for key 2, 1 for keys 3, 6 and 9, 2 for key 8, 3 for keys 1, 4 and 7;
     * it is added to the hero_anim row and steers tworz_strzale and aiming.
     */
    public static int hero_face = 0;
    /**
     * Half-extents of the box that skips distant objects before the exact Wrog.kolizja or
     * kolizja_hero test.
     */
    public static int KOLIZJA_X_MAX = 0;
    public static int KOLIZJA_Y_MAX = 0;
    /**
     * STATUS[0] and STATUS[1] are the counts that weapons 2 and 1 spend, capped at 6 by chests;
     * STATUS[2] is lowered by obsluga_obrazen and ends play at 0; STATUS[3] is spent one per
     * closed door opened.
     */
    public static byte[] STATUS = new byte[8];
    /**
     * tiles[v] describes tile value v: columns 0 to 3 the main image index, its source offsets and
     * the height drawn above the anchor; 4 to 10 an optional second image with its own clip; 11 a
     * kind code compared with 5 and 7; 12 the value written over a tile of kind 5 or 7 when it is
     * swapped; 13 positive for walkable and -1 for a closed door.
     */
    public static byte[][] tiles = null;
    public static int M;
    public static int N;
    /**
     * Set whenever the map buffer is stale (tiles changed, camera jumped); in zmiana_planszy it
     * also turns off the 10 px per call camera easing.
     */
    public static boolean refresh = false;
    /**
     * Entry e of off_map adds N * noff[e] + M * moff[e] to an index: 0 gives -N, 1 gives -M, 2
     * nothing, 3 +M and 4 +N.
     */
    static byte[] noff = {-1, 0, 0, 0, 1};
    static byte[] moff = {0, -1, 0, 1, 0};
    /**
     * off_map[y][x] for a pixel inside a 32 by 16 cell picks which neighbouring index that pixel
     * belongs to.
     */
    public static byte[][] off_map = null;
    /**
     * 0 on the ground, 1 on a TILL_SCHODY tile, 2 on a TILL_RUSZTOWANIE tile; it lifts the hero
     * sprite by 10 or 21 px and adds 15000 per level to the hero's depth key.
     */
    public static int hero_rusztowanie = 0;
    /**
     * Fire animation types: column 0 image index, 1 frame width, 2 height, 3 frame count, 6 and 7
     * x and y offsets of the sheet.
     */
    public static int[][] OGIEN = {
        {5, 15, 20, 3, 17, -30, 32, 83},
        {5, 16, 38, 2, 16, -38, 84, 40},
        {5, 15, 20, 3, 2, -30, 0, 107},
        {5, 16, 37, 2, 0, -38, 84, 78}};
    /**
     * Fire instances: columns 0 and 1 position, 2 tile index checked by update_pochodni, 3
     * visibility flag, 4 row of OGIEN, 5 tick counter.
     */
    public static int[][] ogien;
    public static Player[] players = null;
    public static Image podloga;
    public static Image[] im;
    /**
     * KULE[k] holds a trigger tile and an object index; entering that tile calls aktywuj on the
     * object.
     */
    public static int[][] KULE;
    public static byte[][] MIOTACZ;
    public static String[] teksty_gra = null;
    public static String[] komunikaty = null;
    public static int teleporty_ile;
    /**
     * teleporty[k] holds a source tile and a destination tile.
     */
    public static int[][] teleporty;
    /**
     * Index in Bufor_Z after which the hero is drawn, or -1 to draw the hero before every object.
     */
    public static int kolejnosc_bohater;
    public static int id_robota = -1;

    int last_tile_id = -1;
    int last_tile_id2 = -1;
    int offset_x = 0;
    int offset_y = 0;
    /**
     * Shake amplitude: paint shifts the view sideways by a random amount from -trzesienie to
     * trzesienie - 1.
     */
    int trzesienie = 0;
    /**
     * STAN_TTL_MAX is the stan_ttl given to the stan 2 view; TIME_MAX is the full scale of
     * time_limit and its bar on level 6.
     */
    private static final int STAN_TTL_MAX = 20;
    private static final int TIME_MAX = 10000;
    byte time = 0;
    private static final boolean scrolling = true;
    /**
     * Key code that keyPressed turns into command = 1 instead of a game key.
     */
    private static final int SOFT_KEY = -7;
    int height;
    int width;
    boolean wygrana = false;
    int pocz_x = 0;
    int pocz_y = 0;
    /**
     * Selects the screen: 0 play, 1 minimap, 2 play view centred on a switch's targets with
     * rounded corners, 3 play view with a text box, 5 end text, 6 KOMPUTER_TEKSTY menu; 10 only
     * draws teksty_gra[15] while watek is false.
     */
    int stan = 0;
    boolean pause = false;
    boolean autopause = false;
    int id_kom = 0;
    /**
     * Size of the menu box in percent for paint_ramka; its sign separates opening (positive, items
     * drawn above 85) from closing (negative, items hidden).
     */
    int stan_ttl;
    int stan_ttl2;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Text line spacing: font height plus 10 percent, rounded down, so 13 px gives 14.
     */
    int font_w = font.getHeight() * 11 / 10;
    /**
     * Index into Wrogowie of the aimed object, or -1; chosen again by each animacja_postaci call.
     */
    int celownik = -1;
    int klawisz = 0;
    /**
     * Column in hero_anim, 0 to 11; paint advances it each time it draws the hero and keyPressed
     * resets it, so key_obsluga sees 8 after eight hero draws of a held key.
     */
    int klatki = 0;
    int klawisz_puszcz = 0;
    int klatka_pochodnia = 0;
    /**
     * One column per klatki value; the row is the action base from get_anim (0 still, 4 walking,
     * 8, 12 and 16 attacking) plus hero_face.
     */
    byte[][] hero_anim = {
        {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
        {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {6, 6, 6, 7, 7, 7, 6, 6, 6, 7, 7, 7}, {3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5},
        {8, 8, 8, 9, 9, 9, 8, 8, 8, 9, 9, 9}, {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2},
        {16, 16, 16, 17, 17, 17, 16, 16, 16, 17, 17, 17}, {13, 13, 14, 14, 15, 15, 13, 13, 14, 14, 15, 15},
        {18, 18, 18, 19, 19, 19, 18, 18, 18, 19, 19, 19}, {10, 10, 11, 11, 12, 12, 10, 10, 11, 11, 12, 12},
        {28, 28, 28, 28, 29, 29, 29, 30, 30, 30, 28, 28}, {20, 20, 20, 21, 21, 21, 22, 22, 22, 23, 23, 23},
        {31, 31, 31, 31, 32, 32, 32, 33, 33, 33, 34, 34}, {24, 24, 24, 25, 25, 25, 26, 26, 26, 27, 27, 27},
        {43, 43, 43, 44, 44, 44, 43, 43, 43, 44, 44, 44}, {39, 39, 39, 40, 40, 40, 41, 41, 41, 42, 42, 42},
        {45, 45, 45, 46, 46, 46, 47, 47, 47, 48, 48, 48}, {35, 35, 35, 36, 36, 36, 37, 37, 37, 38, 38, 38}};
    boolean klawisz_wcisniety = false;
    boolean klawisz_ataku = false;
    boolean klawisz_puszczony = false;
    int GRA_HEIGHT;
    int GRA_WIDTH;
    public boolean przelicz_plansze = true;
    int pocz_x_old;
    int pocz_y_old;
    /**
     * Screen point the camera tries to keep the hero at; key_obsluga switches it between the _1
     * and _2 values so more map shows ahead of the move.
     */
    public int WYSW_KOREKTA_X;
    public int WYSW_KOREKTA_Y;
    public int WYSW_KOREKTA_Y_1;
    public int WYSW_KOREKTA_Y_2;
    public int WYSW_KOREKTA_X_1;
    public int WYSW_KOREKTA_X_2;
    public midlet p;
    int Rzecz_temp = -1;
    public Image bufor;
    Graphics bufor_g = null;
    /**
     * Above 0 draws a red frame around the view; obsluga_obrazen sets it to 3, and se() vibrates
     * when it equals 1.
     */
    int zraniony = 0;
    boolean update_potworow = true;
    boolean watek = false;
    Thread thread;
    /**
     * Sound request bits gathered during a step: 1 and 2 for SOUND_WEZ, 4 SOUND_WYGRANA, 8
     * SOUND_TELEPORT, 0x10 SOUND_GUN, 0x20 SOUND_FLAME, 0x40 SOUND_GRANADE, 0x80 SOUND_SMIERC.
     */
    int _se = 0;
    boolean odslanianie = false;
    /**
     * Manhattan distance below which the target can be hit and its marker is shown.
     */
    int zasieg = 100;
    Image ekg;
    Image soul;
    Image pocisk;
    /**
     * Horizontal shift added to the weapon panel, the count icons and the weapon icon on the right
     * of the status bar.
     */
    int odplyniecie_ikony_broni = 0;
    boolean sizechanged = true;
    Image mapa = null;
    int variant = 0;
    Display display;
    /**
     * Size and sheet stride of one minimap cell in the mapa image, plus margins.
     */
    public final int MAPA_DX = 4;
    public final int MAPA_DY = 3;
    public final int MAPA_OFFSET_X = 2;
    public final int MAPA_OFFSET_Y = 2;
    public int mapa_x = 0;//pozycja kursora
    public int mapa_y = 0;//pozycja kursora
    Image status1;
    Image status2;
    int co_grac = -1;
    int cheat_ile = 0;
    /**
     * Most text lines shown at once, recomputed by pisz_tekst from the screen height; linia_max
     * holds the last line index found, linia_start the first line shown.
     */
    public int LINIA_MAX = 4;
    public int linia_max = -1;
    public int linia_start = 0;
    public int time_limit = TIME_MAX;
    /**
     * Indexes into teksty_gra for the boxes drawn by paint_ramka; KOMPUTER_TEKSTY[0] is rewritten
     * by level and by obsluga_komputera.
     */
    public int[] KOMPUTER_TEKSTY = {8, 10};
    public int komputer_id = 0;
    public int komputer_till_id = -1;
    public int komputer_stan = 0;
    public int[] MENU_TEKSTY = {5, 11, 4};
    public int menu_id = 0;
    /**
     * Projectile: [0] tick (-1 idle, 0 to 10 in flight, negative after), [1] and [2] current
     * position, [3] and [4] start, [5] and [6] target, [7] height above ground, [8] starting
     * height.
     */
    public int granat[] = new int[10];
    /**
     * Selected weapon 0, 1 or 2, cycled by '#'.
     */
    int typ_broni = 0;
    /**
     * Paint count left for the panel shown after a _SKRZYNIA object is taken; bron_0 and bron_1
     * are how much the last one added to STATUS[0] and STATUS[1].
     */
    int bron_found = 0;
    int bron_0;
    int bron_1;
    int bron_old;
    int id_przelacznika = -1;
    boolean map_found = false;
    public boolean refresh_scroll_skip = true;
    boolean pierwsze_przejscie = true;
    boolean ponow_obliczenia = false;
    boolean rysuj_tekst = true;
    int command = -1;
    byte zbroja_old;

    int robot_hero_x = 0;
    int robot_hero_y = 0;
    /**
     * Copied from id_robota when the instance is built; robot mode moves and animates
     * Wrogowie[robot_id_potw].
     */
    int robot_id_potw = id_robota;
    byte robot_tryb = 0;//0 - bohater, 1 - przejecie robota, 2 - sterowanie robotem, 3 - powrot

    /**
     * Reads the screen size, loads the status images (a failed load leaves that field null), picks
     * a palette variant by level, sets the starting status values, loads sounds when enabled and
     * finally starts the GraClosure thread.
     */
    public gra(midlet p) {
        width = getWidth();
        height = getHeight();
        setFullScreenMode(true);
        this.p = p;
        refresh = false;
        hero_rusztowanie = 0;
        display = Display.getDisplay(p);
        try {
            ekg = Image.createImage("/ekg.png");
            mapa = Image.createImage("/mapa.png");
            status1 = Image.createImage("/status1.png");
            status2 = Image.createImage("/status2.png");
            pocisk = Image.createImage("/pocisk.png");
            soul = Image.createImage("/soul.png");
        } catch (Exception e) {
        }
        // Levels 1 and 5 use KOMPUTER_TEKSTY[0] = 3 and variant 0, level 2 palette variant 1,
        // every other level variant 0.
        switch (midlet.LEVEL) {
            case 1:
            case 5:
                KOMPUTER_TEKSTY[0] = 3;
                variant = 0;
                break;
            case 2:
                variant = 1;
                break;
            default:
                variant = 0;
                break;
        }
        // Replaces im[5] with the chosen palette; obsluga_komputera reloads it with variant 0 on
        // level 2.
        wczytaj_kolor_obraz("/5.png", variant, 5);
        hero_face = 0;
        // Starting counts: 0 for both weapons and for STATUS[3], 50 for STATUS[2].
        STATUS[0] = 0;
        STATUS[1] = 0;
        STATUS[3] = 0;
        STATUS[2] = 50;
        // -1 marks the projectile idle, which key_obsluga requires before a new throw or shot.
        granat[0] = -1;
        if (midlet.SOUND > 0) {
            load_sound();
        }
        thread = new GraClosure(this, p);
        thread.start();
    }

    // translates keys and game actions to the numeric keypad layout (1..9, 10 = '*', 11 = '#')
    public static int _translator_klawiszy2(int key, Canvas canvas) {
        int v;
        // getGameAction throws for invalid key codes; -99999 tells keyPressed and keyReleased to
        // treat the key as released.
        try {
            v = canvas.getGameAction(key);
        } catch (Exception ex) {
            return -99999;
        }
        // Game actions come first, so navigation keys without digits still map to 2, 4, 6, 8 and
        // 5.
        switch (v) {
            case Canvas.UP:
                return 2;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 6;
            case Canvas.DOWN:
                return 8;
            case Canvas.FIRE:
                return 5;
        }
        switch (key) {
            case Canvas.KEY_POUND:
                return 11;
            case Canvas.KEY_STAR:
                return 10;
            case Canvas.KEY_NUM1:
                return 1;
            case Canvas.KEY_NUM2:
                return 2;
            case Canvas.KEY_NUM3:
                return 3;
            case Canvas.KEY_NUM4:
                return 4;
            case Canvas.KEY_NUM5:
                return 5;
            case Canvas.KEY_NUM6:
                return 6;
            case Canvas.KEY_NUM7:
                return 7;
            case Canvas.KEY_NUM8:
                return 8;
            case Canvas.KEY_NUM9:
                return 9;
        }
        // Keys with no mapping return their game action value.
        return v;
    }

    /**
     * Maps digit keys 2, 4, 5, 6 and 8 to the device key codes of UP, LEFT, FIRE, RIGHT and DOWN;
     * any other code is returned unchanged.
     */
    public static int _translator_klawiszy(int key, Canvas canvas) {
        switch (key) {
            case Canvas.KEY_NUM2:
                return canvas.getKeyCode(Canvas.UP);
            case Canvas.KEY_NUM4:
                return canvas.getKeyCode(Canvas.LEFT);
            case Canvas.KEY_NUM5:
                return canvas.getKeyCode(Canvas.FIRE);
            case Canvas.KEY_NUM6:
                return canvas.getKeyCode(Canvas.RIGHT);
            case Canvas.KEY_NUM8:
                return canvas.getKeyCode(Canvas.DOWN);
        }
        return key;
    }

    /**
     * Advances one animation step: moves each active visible object, undoes moves that hit another
     * object or the hero, picks the aimed object, sorts Bufor_Z by depth, finds the hero's place
     * in that order and applies melee hits. Expects Bufor_Z to be current from update_potworow.
     */
    void animacja_postaci() {
        // Torch frame counter cycling 0 to 79.
        klatka_pochodnia++;
        if (klatka_pochodnia > 79) {
            klatka_pochodnia = 0;
        }
        int dx, dy;
        celownik = -1;
        long min_dist = 9999999L;
        // Only objects with status bits 0x20 and 4 both set move; the old position is kept so a
        // collision can put the object back.
        for (int i = Bufor_Z_ile - 1; i >= 0; i--) {//w Z
            int obj_id = Bufor_Z[i];
            if ((Wrogowie[obj_id].status & 0x20) != 0 && (Wrogowie[obj_id].status & 4) != 0) {
                int x2 = Wrogowie[obj_id].x;
                int y2 = Wrogowie[obj_id].y;
                // The controlled robot is moved by key_obsluga, not by animuj.
                if (robot_tryb == 0 || robot_id_potw != obj_id) {
                    Wrogowie[obj_id].animuj();
                }
                // Bit 0x10 marks a collision in this step, so it is cleared before testing.
                Wrogowie[obj_id].status &= ~0x10;
                // An object with bit 2 set hurts the hero only while klatki is 1 and the hero is
                // not in robot mode.
                if (klatki == 1) {
                    if ((Wrogowie[obj_id].status & 2) != 0) {
                        if (robot_tryb == 0) {
                            wrog_atak(Wrogowie[obj_id]);
                        }
                    }
                }
                // Fire objects are never blocked. The box test filters before the exact
                // Wrog.kolizja test, and dead objects (bit 1) don't block.
                if (Wrogowie[obj_id].typ != Cos._FIRE && Wrogowie[obj_id].typ != Cos._FIRE_GASNACY) {
                    int minx = Wrogowie[obj_id].x - KOLIZJA_X_MAX;
                    int maxx = Wrogowie[obj_id].x + KOLIZJA_X_MAX;
                    int miny = Wrogowie[obj_id].y - KOLIZJA_Y_MAX;
                    int maxy = Wrogowie[obj_id].y + KOLIZJA_Y_MAX;
                    for (int j = 0; j < Bufor_Z_ile; j++) {//w Z
                        int id_stwora = Bufor_Z[j];
                        if (id_stwora != obj_id) {
                            if ((Wrogowie[id_stwora].status & 1) == 0) {
                                if (Wrogowie[id_stwora].x > minx && Wrogowie[id_stwora].x < maxx) {
                                    if (Wrogowie[id_stwora].y > miny && Wrogowie[id_stwora].y < maxy) {
                                        if (Wrog.kolizja(Wrogowie[obj_id], Wrogowie[id_stwora])) {
                                            // Blocked: the object returns to its previous place
                                            // and gets bit 0x10; moving into fire kills it, and
                                            // the scan stops at the first hit.
                                            Wrogowie[obj_id].x = x2;
                                            Wrogowie[obj_id].y = y2;
                                            Wrogowie[obj_id].status |= 0x10;
                                            if (Wrogowie[id_stwora].typ == Cos._FIRE || Wrogowie[id_stwora].typ == Cos._FIRE_GASNACY) {
                                                zabij_stwora(Wrogowie[obj_id]);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }//j
                }//typ
                // A _KULA touching the hero deals 9999 damage when its face_old is not -1, which
                // brings STATUS[2] to 0 from any byte value; other objects are pushed back.
                if (robot_tryb == 0) {
                    if (Wrogowie[obj_id].kolizja_hero()) {
                        if (Wrogowie[obj_id].typ == Cos._KULA) {
                            if (((Wrog) Wrogowie[obj_id]).face_old != -1) {
                                obsluga_obrazen(9999);
                            }
                        } else {
                            Wrogowie[obj_id].x = x2;
                            Wrogowie[obj_id].y = y2;
                        }
                    }
                }

                // Aiming skips _KULA and fire objects and is done only when robot_tryb is 0. dx
                // and dy run from the hero's centre to the object's centre.
                if (Wrogowie[obj_id].typ != Cos._KULA && Wrogowie[obj_id].typ != Cos._FIRE && Wrogowie[obj_id].typ != Cos._FIRE_GASNACY) {
                    if (robot_tryb <= 0) {
                        dx = Wrogowie[obj_id].x + Cos._DXY[0][Wrogowie[obj_id].typ] / 2 - hero_x - hero_dx / 2;
                        dy = Wrogowie[obj_id].y - Cos._DXY[1][Wrogowie[obj_id].typ] / 2 - (hero_y - hero_dy / 2);
                        boolean flag = false;
                        // An object counts as ahead inside a wedge round the facing axis: for
                        // faces 0 and 2, |dx| up to 3 * |dy|; for faces 3 and 1, |dy| up to 3 *
                        // |dx|, with 2 px tolerance behind. Example: face 1, dx = 30, dy = 5
                        // passes (5 <= 90, 30 >= -2) with squared distance 925.
                        if (3 * Math.abs(dy) >= Math.abs(dx)) {
                            if (hero_face == 0 && dy <= 2) {
                                flag = true;
                            } else if (hero_face == 2 && dy >= -2) {
                                flag = true;
                            }
                        }
                        if (Math.abs(dy) <= 3 * Math.abs(dx)) {
                            if (hero_face == 3 && dx <= 2) {
                                flag = true;
                            } else if (hero_face == 1 && dx >= -2) {
                                flag = true;
                            }
                        }
                        if (flag) {
                            // The nearest candidate by squared distance becomes celownik.
                            long dist = dx * dx + dy * dy;
                            if (dist < min_dist) {
                                min_dist = dist;
                                celownik = obj_id;
                            }
                        }
                    }
                }

            }//stan
        }//i
        // Bubble sort by y so farther objects draw first; objects on scaffolding get 30000 added,
        // so they sort after every ground object. Passes repeat until one makes no swap.
        boolean sort = true;
        kolejnosc_bohater = -1;
        while (sort) {
            sort = false;
            // i runs from Bufor_Z_ile - 2 down to 0, comparing pairs i and i + 1; with fewer than
            // two entries nothing happens.
            for (int i = Bufor_Z_ile - 1; --i >= 0;) {
                dx = dy = 0;
                int i1 = Bufor_Z[i];
                int i2 = Bufor_Z[i + 1];
                if (Wrogowie[i1].rusztowanie) {
                    dx = 30000;
                }
                if (Wrogowie[i2].rusztowanie) {
                    dy = 30000;
                }
                if (Wrogowie[i1].y + dx > Wrogowie[i2].y + dy) {
                    sort = true;
                    Bufor_Z[i] = i2;
                    Bufor_Z[i + 1] = i1;
                }
            }
        }
        // Hero depth key: 15000 per hero_rusztowanie level, so on stairs the hero sorts after
        // ground objects and before scaffold ones, and on scaffolding among them by y. This local
        // hides the static hero_y.
        int hero_y = gra.hero_y + 15000 * hero_rusztowanie;
        // kolejnosc_bohater ends as the last sorted index whose key is below the hero's, or -1
        // when there is none.
        for (int i = 0; i < Bufor_Z_ile; i++) {
            dx = 0;
            if (Wrogowie[Bufor_Z[i]].rusztowanie) {
                dx = 30000;
            }
            if (Wrogowie[Bufor_Z[i]].y + dx < hero_y) {
                kolejnosc_bohater = i;
            }
        }
        // Holding attack with weapon 0 in stan 0 requests the gun sound on even frames.
        if (klawisz_ataku) {
            if (klatki % 2 == 0) {
                if (typ_broni == 0 && stan == 0) {
                    _se = _se | 0x10;
                }
            }
        }
        // Melee: on even frames the target loses one point of wytrzymalosc while its Manhattan
        // distance is under zasieg.
        if (klawisz_ataku && celownik >= 0) {
            if (klatki % 2 == 0 && typ_broni == 0 && Math.abs(hero_x - Wrogowie[celownik].x) + Math.abs(gra.hero_y - Wrogowie[celownik].y) < zasieg) {
                bohater_atak(Wrogowie[celownik]);
            }
        }
    }

    /**
     * Moves the projectile through one of its 10 ticks from start to target along a straight line,
     * adding a hop to its height; does nothing while granat[0] is negative.
     */
    public void animuj_strzaly() {
        if (granat[0] < 0) {
            return;
        }
        byte typ = plansza[get_map_position(granat[1], granat[2])];
        // On a tile whose column 11 is 5 or 7 the path is mirrored through the current point as
        // value = 2 * current - value, so it turns back: start 100, target 180 and current 140
        // give start 180 and target 100.
        if (tiles[typ][11] == 5 || tiles[typ][11] == 7) {
            granat[5] = 2 * granat[1] - granat[5];
            granat[6] = 2 * granat[2] - granat[6];
            granat[3] = 2 * granat[1] - granat[3];
            granat[4] = 2 * granat[2] - granat[4];
        }
        // After tick 10 granat[0] becomes -100, so later calls stop at the early return.
        granat[0]++;
        int _TTL = 10;
        if (granat[0] > _TTL) {
            granat[0] = -100;
        }
        // Linear interpolation: at tick t the position is start + (target - start) * t / 10.
        granat[1] = granat[3] + (granat[5] - granat[3]) * granat[0] / _TTL;
        granat[2] = granat[4] + (granat[6] - granat[4]) * granat[0] / _TTL;
        // h rises by 4 per tick to 20 at tick 5 and falls to 0 at tick 10; with granat[8] = 30,
        // granat[7] = 30 + h - 30 * t / 10 gives 35 at t = 5 and 0 at t = 10.
        int h = 4 * (5 - Math.abs(5 - granat[0]));
        granat[7] = granat[8] + h + (0 - granat[8]) * granat[0] / _TTL;
    }

    /**
     * Each hit removes one point; at 0 or below the object is killed.
     */
    void bohater_atak(Cos wrog) {
        wrog.wytrzymalosc--;
        if (wrog.wytrzymalosc <= 0) {
            zabij_stwora(wrog);
        }
    }

    /**
     * Drops references to the level data, including static tables in Cos and Wrog, so they can be
     * garbage collected; any later draw or step needs them loaded again.
     */
    public void clean() {
        im = null;
        Cos._DXY = null;
        tiles = null;
        off_map = null;
        podloga = null;
        bufor = null;
        ogien = null;
        plansza = null;
        plansza_stwory = null;
        Wrogowie = null;
        Bufor_Z = null;
        teleporty = null;
        KULE = null;
        Cos.ITEMS = null;
        teksty_gra = null;
        _hero = null;
        komunikaty = null;
        Wrog.ANIMS = null;
        MIOTACZ = null;
    }

    /**
     * True when tile index cycrus holds TILL_RUSZTOWANIE; the index must lie within plansza.
     */
    public static boolean czy_rusztowanie(int cycrus) {
        return plansza[cycrus] == TILL_RUSZTOWANIE;
    }

    /**
     * Stops each started player and frees prefetched ones, ignoring per-player exceptions so one
     * failure doesn't stop the rest; does nothing with sound off.
     */
    public void clean_sound() {
        if (midlet.SOUND <= 0) {
            return;
        }
        for (int id = PLAYER_ILE; --id >= 0;) {
            try {
                if (players[id] != null) {
                    if (players[id].getState() == Player.STARTED) {
                        players[id].stop();
                    }
                    if (players[id].getState() == Player.PREFETCHED) {
                        players[id].deallocate();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Answers the soft-key command by opening the pause menu and clearing the pending command.
     */
    public void commandAction_exe() {
        wlacz_pause();
        command = -1;
    }

    /**
     * Draws the map region starting at map pixel (px, py) into rectangle (x, y, w, h) of g: floor
     * first, then each staggered tile row from top to bottom so lower rows cover higher ones, with
     * objects on empty, scaffold and stairs tiles drawn in the same pass.
     */
    public void draw_map(Graphics g, int px, int py, int x, int y, int w, int h) {
        boolean nieparzysty = false;
        int x_max = x + w;
        int y_max = y + h;
        g.setClip(x, y, w, h);
        // The floor image repeats every DX across and 2 * DY down, aligned to the cells by px mod
        // 32 and py mod 16.
        for (int fx = x - (px & 0x1f); fx < x_max; fx += DX) {
            for (int fy = y - (py & 0xf); fy < y_max; fy += 2 * DY) {
                g.drawImage(podloga, fx, fy, Graphics.TOP | Graphics.LEFT);
            }
        }
        // first visible tile and the row type it starts in
        int pos = get_map_position(px, py);
        // Moves the start back to the row that begins at or above the top edge and sets
        // nieparzysty when that row is the second part of a line, after which adding M reaches the
        // next line; from a first-part row, adding N reaches the second part of the same line.
        if (pos % (N + M) < N) {
            if (py % DY < DY_2) {
                if (px % DX >= DX_2) {
                    nieparzysty = true;
                }
            } else if (px % DX < DX_2) {
                nieparzysty = true;
                pos -= M;
            } else {
                pos -= N;
            }
        } else if (py % DY < DY_2) {
            if (px % DX < DX_2) {
                pos -= N;
            } else {
                nieparzysty = true;
                pos -= M;
            }
        } else if (px % DX < DX_2) {
            nieparzysty = true;
        }
        int rzad = pos;
        // Rows are DY_2 = 8 px apart, and the extra rows cover tiles below the viewport whose
        // images reach up into it; h = 320 gives ile_linii 46, so 47 rows are drawn.
        int ile_linii = h / DY_2 + 2 + 4;
        for (int l = 0; l <= ile_linii; l++) {
            int id = rzad;
            // Position of the row's first tile relative to the viewport origin.
            get_tills_coords2(id);
            int ty = TILL_Y - py;
            int tx = TILL_X - px;
            do {
                byte b = plansza[id];
                // Ordinary tiles are clipped to their box above the anchor, DX wide and
                // tiles[b][3] tall, then to the viewport; value 0, scaffolding and stairs have no
                // tile image and show the object placed there instead.
                if (b != 0 && b != TILL_RUSZTOWANIE && b != TILL_SCHODY) {
                    if (setClip2(x + tx, y + ty - tiles[b][3], DX, tiles[b][3], x, y, x_max, y_max, g)) {
                        g.clipRect(x, y, w, h);
                        if (tiles[b][0] >= 0) {
                            g.drawImage(im[tiles[b][0]], x + tx - tiles[b][1], y + ty - tiles[b][3] - tiles[b][2], Graphics.TOP | Graphics.LEFT);
                        }
                        if (tiles[b][4] >= 0 && setClip2(x + tx + tiles[b][9], y + ty - tiles[b][3] + tiles[b][10], tiles[b][7], tiles[b][8], x, y, x_max, y_max, g)) {
                            g.clipRect(x, y, w, h);
                            g.drawImage(im[tiles[b][4]], x + tx - tiles[b][5] + tiles[b][9], y + ty - tiles[b][6] + tiles[b][10] - tiles[b][3], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else if (id >= 0 && id < TILLS_MAX && 125 + plansza_stwory[id] >= 0) {
                    // Index of the object on this tile; the checks above keep id inside
                    // plansza_stwory.
                    int nr = 125 + plansza_stwory[id];
                    boolean jeden = true;
                    boolean podwojny = false;
                    // Scaffold objects are drawn twice, the second copy half a cell aside and
                    // down, and then the object linked in parametry[0] is drawn too unless that is
                    // -1.
                    if (Wrogowie[nr].typ == Cos._RUSZTOWANIE_PRAWE || Wrogowie[nr].typ == Cos._RUSZTOWANIE_LEWE) {
                        jeden = false;
                        podwojny = true;
                    }
                    for (int n = 0; n < 2; n++) {
                        if (n == 1) {
                            nr = Wrogowie[nr].parametry[0];
                            if (nr < 0) {
                                break;
                            }
                        }
                        int pic = Wrogowie[nr].get_pic();
                        int sx = -px + Wrogowie[nr].x + Cos._DXY[2][Wrogowie[nr].typ];
                        int sy = -py + Wrogowie[nr].y + Cos._DXY[3][Wrogowie[nr].typ];
                        int rz = 0;
                        // Objects on scaffolding are drawn 20 px higher, matching paint.
                        if (Wrogowie[nr].rusztowanie) {
                            rz = 20;
                        }
                        if (setClip2(x + sx - Cos.ITEMS[pic][5],
                                -rz + y + sy - Cos.ITEMS[pic][4] + Cos._DXY[1][Wrogowie[nr].typ] / 2,
                                Cos.ITEMS[pic][3], Cos.ITEMS[pic][4], x, y, x_max, y_max, g)) {
                            g.clipRect(x, y, w, h);
                            g.drawImage(im[Cos.ITEMS[pic][0]], x + sx - Cos.ITEMS[pic][5] - Cos.ITEMS[pic][1],
                                    -rz + y + sy - Cos.ITEMS[pic][4] + Cos._DXY[1][Wrogowie[nr].typ] / 2 - Cos.ITEMS[pic][2],
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        if (podwojny && n == 0) {
                            int sx2;
                            if (Wrogowie[nr].typ == Cos._RUSZTOWANIE_LEWE) {
                                sx2 = sx + DX_2;
                            } else {
                                sx2 = sx - DX_2;
                            }
                            int sy2 = sy + DY_2;
                            if (setClip2(x + sx2 - Cos.ITEMS[pic][5],
                                    -rz + y + sy2 - Cos.ITEMS[pic][4] + Cos._DXY[1][Wrogowie[nr].typ] / 2,
                                    Cos.ITEMS[pic][3], Cos.ITEMS[pic][4], x, y, x_max, y_max, g)) {
                                g.clipRect(x, y, w, h);
                                g.drawImage(im[Cos.ITEMS[pic][0]], x + sx2 - Cos.ITEMS[pic][5] - Cos.ITEMS[pic][1],
                                        -rz + y + sy2 - Cos.ITEMS[pic][4] + Cos._DXY[1][Wrogowie[nr].typ] / 2 - Cos.ITEMS[pic][2],
                                        Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (jeden) {
                            break;
                        }
                    }
                }
                // Each step right is one index and DX pixels; the row ends once tx reaches w.
                id++;
                tx += DX;
            } while (tx < w);
            // Alternates between the two parts of each line as set up before the loop.
            if (nieparzysty) {
                rzad += M;
            } else {
                rzad += N;
            }
            nieparzysty = !nieparzysty;
        }
    }

    /**
     * Writes teksty_gra[9] centred at the bottom of the screen.
     */
    private void press_fire(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.setFont(font);
        g.drawString(teksty_gra[9], width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws the current screen; while watek is false only a black screen, or for stan 10 the
     * teksty_gra[15] text, is painted.
     */
    public void paint(Graphics g) {
        if (!watek) {
            if (stan == 0 || stan == 10) {
                g.setClip(0, 0, width, height);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                if (stan == 10) {
                    if (teksty_gra != null) {
                        StringBuffer buff = new StringBuffer(teksty_gra[15]);
                        pisz_tekst(g, 5, 4, width - 10, height - 10 - font.getHeight(), buff, 0);
                    }
                }
            }
            return;
        }
        StringBuffer buff;
        int h;
        g.setClip(0, 0, width, height);
        switch (stan) {
            case 0:
            case 2:
            case 3: {
                // Shake: a random offset from -trzesienie to trzesienie - 1 shifts the view and
                // status bar, undone by the translate before the text box.
                int _hx = 0;
                if (trzesienie > 0) {
                    _hx = random(2 * trzesienie) - trzesienie;
                }
                g.translate(_hx, 0);
                int k;
                // The buffer is treated as wrapping: its column offset_x and row offset_y land at
                // the screen origin and the part before them follows, in up to four clipped
                // pieces.
                if (GRA_HEIGHT - offset_y > 0) {
                    g.setClip(0, 0, GRA_WIDTH - offset_x, GRA_HEIGHT - offset_y);
                    g.drawImage(bufor, 0 - offset_x, 0 - offset_y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(GRA_WIDTH - offset_x, 0, offset_x, GRA_HEIGHT - offset_y);
                    g.drawImage(bufor, GRA_WIDTH - offset_x, 0 - offset_y, Graphics.TOP | Graphics.LEFT);
                }
                if (offset_y > 0) {
                    g.setClip(0, GRA_HEIGHT - offset_y, GRA_WIDTH - offset_x, offset_y);
                    g.drawImage(bufor, 0 - offset_x, GRA_HEIGHT - offset_y, Graphics.TOP | Graphics.LEFT);
                    g.setClip(GRA_WIDTH - offset_x, GRA_HEIGHT - offset_y, offset_x, offset_y);
                    g.drawImage(bufor, GRA_WIDTH - offset_x, GRA_HEIGHT - offset_y, Graphics.TOP | Graphics.LEFT);
                }
                // Visible fires draw frame tick / 4 of a sheet of OGIEN[h][3] frames; the tick
                // wraps after 4 * frames - 3, so with 3 frames it runs 0 to 9 and frame 2 lasts
                // two ticks. The tick only advances while the fire is on screen.
                for (k = ogien.length; --k >= 0;) {
                    if (ogien[k][0] > 0 && ogien[k][3] != 0) {
                        h = ogien[k][4];
                        if (setClip3(ogien[k][0] - pocz_x, ogien[k][1] - pocz_y, OGIEN[h][1], OGIEN[h][2], g)) {
                            g.drawImage(im[OGIEN[h][0]], ogien[k][0] - pocz_x - OGIEN[h][1] * (ogien[k][5] / 4) - OGIEN[h][6], ogien[k][1] - pocz_y - OGIEN[h][7], Graphics.TOP | Graphics.LEFT);
                            ogien[k][5]++;
                            if (ogien[k][5] > 4 * OGIEN[h][3] - 3) {
                                ogien[k][5] = 0;
                            }
                        }
                    }
                }//k

                // The projectile is a 3 by 3 green square lifted by its height granat[7].
                if (granat[0] >= 0) {
                    g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                    g.setColor(0, 240, 0);
                    g.fillRect(granat[1] - 1 - pocz_x, granat[2] - 1 - pocz_y - granat[7], 3, 3);
                }
                int d;
                int stworx;
                int stwory;
                // Horizontal span of sprites drawn so far this frame; it starts empty (min
                // GRA_WIDTH, max 0) and grows with each drawn sprite and the hero.
                int max_stworx = 0;
                int min_stworx = GRA_WIDTH;
                // k starts at -1 so the hero can be drawn before the first object when
                // kolejnosc_bohater is -1 or the list is empty.
                for (k = -1; k < Bufor_Z_ile; k++) {
                    if (k >= 0) {
                        h = Bufor_Z[k];
                        if ((Wrogowie[h].status & 4) != 0) {
                            int pic = Wrogowie[h].get_pic();
                            stworx = Wrogowie[h].x - pocz_x - Cos.ITEMS[pic][5] + Cos._DXY[2][Wrogowie[h].typ];
                            d = Cos.ITEMS[pic][3];
                            // Objects of typ 22 and above are drawn when they overlap the screen
                            // horizontally; lower types only where they overlap the span of
                            // sprites already drawn.
                            if ((Wrogowie[h].typ >= 22 && stworx + d >= 0 && stworx <= GRA_WIDTH) || (stworx + d >= min_stworx && stworx <= max_stworx)) {
                                stwory = Wrogowie[h].y - pocz_y - Cos.ITEMS[pic][4] + Cos._DXY[1][Wrogowie[h].typ] / 2 + Cos._DXY[3][Wrogowie[h].typ];
                                if (Wrogowie[h].rusztowanie) {
                                    stwory = stwory - 20;
                                }
                                if (setClip3(stworx, stwory, d, Cos.ITEMS[pic][4], g)) {
                                    min_stworx = Math.min(min_stworx, stworx);
                                    max_stworx = Math.max(max_stworx, stworx + d);
                                    g.drawImage(im[Cos.ITEMS[pic][0]], stworx - Cos.ITEMS[pic][1], stwory - Cos.ITEMS[pic][2], Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, width, height);
                                    // Scaffold objects get a second copy half a cell aside and
                                    // half a cell down, as in draw_map.
                                    if (Wrogowie[h].typ == Cos._RUSZTOWANIE_LEWE || Wrogowie[h].typ == Cos._RUSZTOWANIE_PRAWE) {
                                        if (Wrogowie[h].typ == Cos._RUSZTOWANIE_LEWE) {
                                            stworx += DX_2;
                                        } else {
                                            stworx -= DX_2;
                                        }
                                        stwory += DY_2;
                                        if (setClip3(stworx, stwory, d, Cos.ITEMS[pic][4], g)) {
                                            min_stworx = Math.min(min_stworx, stworx);
                                            max_stworx = Math.max(max_stworx, stworx + d);
                                            g.drawImage(im[Cos.ITEMS[pic][0]], stworx - Cos.ITEMS[pic][1], stwory - Cos.ITEMS[pic][2], Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                    // Target marker within zasieg: a bar 10 px wide filled by
                                    // wytrzymalosc / parametry[2], and a red square whose
                                    // half-size pulses from 3 to 7 px as time advances.
                                    if (celownik == h) {
                                        stwory -= 4;
                                        if (Math.abs(hero_x - Wrogowie[celownik].x) + Math.abs(hero_y - Wrogowie[celownik].y) < zasieg) {
                                            g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                                            g.setColor(0, 0, 0);
                                            g.fillRect(Wrogowie[h].x - pocz_x - 6, stwory - 3, 12, 3);
                                            g.setColor(255, 0, 0);
                                            g.fillRect(Wrogowie[h].x - pocz_x - 5, stwory - 2, 10 * Wrogowie[h].wytrzymalosc / Wrogowie[h].parametry[2], 1);
                                            int s = 7 - (time / 4) % 5;
                                            g.setColor(200 + s * 4, 0, 0);
                                            g.drawRect(stworx + d / 2 - s, stwory + Cos.ITEMS[pic][4] / 2 - s, 2 * s, 2 * s);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The hero is drawn once per frame right after entry kolejnosc_bohater, only
                    // outside robot mode; klatki advances here and wraps after 11.
                    if (robot_tryb == 0) {
                        if (kolejnosc_bohater == k || Bufor_Z_ile == 0) {
                            klatki++;
                            if (klatki > hero_anim[0].length - 1) {
                                klatki = 0;
                            }
                            int anim = get_anim();
                            h = hero_y;
                            switch (hero_rusztowanie) {
                                case 1:
                                    h -= 10;
                                    break;
                                case 2:
                                    h -= 21;
                                    break;
                            }
                            // A 13 by 7 piece of im[14] is drawn at the hero's position before the
                            // frame from im[1], which is clipped with the _hero values for frame
                            // anim.
                            g.setClip(hero_x - pocz_x - 7, h - pocz_y - 0 * _hero[3][anim] - 5, 13, 7);
                            g.drawImage(im[14], hero_x - pocz_x - 7, h - pocz_y - 5, Graphics.TOP | Graphics.LEFT);
                            g.setClip(hero_x - pocz_x - _hero[4][anim], h - pocz_y - _hero[3][anim], _hero[2][anim], _hero[3][anim]);
                            min_stworx = Math.min(min_stworx, hero_x - pocz_x - _hero[4][anim]);
                            max_stworx = Math.max(max_stworx, hero_x - pocz_x - _hero[4][anim] + _hero[2][anim]);
                            g.drawImage(im[1], hero_x - pocz_x - _hero[4][anim] - _hero[0][anim], h - pocz_y - _hero[3][anim] - _hero[1][anim], Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, width, height);
                        }
                    }
                }//k

                // Rounded corners for the switch view, one TV width per pixel row.
                if (stan == 2) {
                    g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                    g.setColor(0, 0, 0);
                    k = TV.length;
                    for (int i = 0; i < k; i++) {
                        g.drawLine(0, i, TV[i], i);
                        g.drawLine(GRA_WIDTH - TV[i] - 1, i, GRA_WIDTH - 1, i);
                        g.drawLine(0, GRA_HEIGHT - i, TV[i], GRA_HEIGHT - i);
                        g.drawLine(GRA_WIDTH - TV[i] - 1, GRA_HEIGHT - i, GRA_WIDTH - 1, GRA_HEIGHT - i);
                    }
                }
                // Red frame while zraniony is above 0.
                if (zraniony > 0) {
                    g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                    g.setColor(255, 0, 0);
                    g.drawRect(0, 0, GRA_WIDTH - 1, GRA_HEIGHT - 1);
                }

                // Panel after a _SKRZYNIA: teksty_gra[7] and one icon per added item, im[8] icon 2
                // for the first count and icon 1 for the second; bron_found counts down one per
                // paint.
                if (bron_found > 0) {
                    g.setFont(font);
                    h = im[8].getWidth() / 3;
                    min_stworx = (GRA_WIDTH - Math.max(font.stringWidth(teksty_gra[7]) + 4, h * 8)) / 2;
                    g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                    g.setColor(22, 22, 22);
                    g.fillRect(min_stworx, GRA_HEIGHT / 2 - im[8].getHeight() - font_w, GRA_WIDTH - 2 * min_stworx, 3 * im[8].getHeight() + font_w);
                    g.setColor(255, 255, 255);
                    g.drawRect(min_stworx, GRA_HEIGHT / 2 - im[8].getHeight() - font_w, GRA_WIDTH - 1 - 2 * min_stworx, 3 * im[8].getHeight() + font_w);
                    g.setColor(222, 222, 222);
                    g.drawString(teksty_gra[7], GRA_WIDTH / 2,
                            GRA_HEIGHT / 2 - im[8].getHeight(), Graphics.HCENTER | Graphics.BOTTOM);

                    bron_found--;
                    min_stworx = (GRA_WIDTH - h * bron_0) / 2;
                    for (k = 0; k < bron_0; k++) {
                        g.setClip(min_stworx + k * h, GRA_HEIGHT / 2 - im[8].getHeight() + 2, h, im[8].getHeight());
                        g.drawImage(im[8], min_stworx + k * h - h * 2, GRA_HEIGHT / 2 - im[8].getHeight() + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    min_stworx = (GRA_WIDTH - h * bron_1) / 2;
                    for (k = 0; k < bron_1; k++) {
                        g.setClip(min_stworx + k * h, GRA_HEIGHT / 2 + im[8].getHeight() - 2, h, im[8].getHeight());
                        g.drawImage(im[8], min_stworx + k * h - h * 1, GRA_HEIGHT / 2 + im[8].getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Status bar: two digits of STATUS[2] and one of STATUS[3] over status1.
                int dx = 13;
                int dy = 5;
                g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                g.drawImage(status1, 0, 0, Graphics.TOP | Graphics.LEFT);
                liczba(dx, dy, STATUS[2], 2, g, false);
                liczba(dx + 1, dy + 14, STATUS[3], 1, g, false);

                // ekg holds three frames side by side; frame (time / (1 + STATUS[2] / 10)) % 3
                // changes every 6 ticks at 50 and every tick below 10.
                int ekg_width = ekg.getWidth() / 3;
                g.setClip(2, 2, ekg_width, ekg.getHeight());
                g.drawImage(ekg, 2 - ((time / (1 + STATUS[2] / 10)) % 3) * ekg_width, 2, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                g.drawImage(status2, GRA_WIDTH + odplyniecie_ikony_broni, 0, Graphics.TOP | Graphics.RIGHT);
                // Weapon icon; while granat[0] is not -1 with weapon 1 or 2 it shows only for
                // klatki above 4, so it blinks.
                if (typ_broni == 0 || klatki > 4 || granat[0] == -1) {
                    h = im[8].getWidth() / 3;
                    g.setClip(GRA_WIDTH - 40 + odplyniecie_ikony_broni, 3, h, im[8].getHeight());
                    g.drawImage(im[8], GRA_WIDTH - 40 - typ_broni * h + odplyniecie_ikony_broni, 3, Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, 0, GRA_WIDTH, GRA_HEIGHT);
                // Count icons for the selected weapon, three per row: STATUS[1] for weapon 1,
                // STATUS[0] for weapon 2.
                k = -1;
                if (typ_broni == 1) {
                    k = 1;
                }
                if (typ_broni == 2) {
                    k = 0;
                }
                if (k >= 0) {
                    for (int i = 0; i < STATUS[k]; i++) {
                        int x9 = i % 3;
                        int y9 = i / 3;
                        h = GRA_WIDTH - 20 + (x9 * pocisk.getWidth() + 1) + odplyniecie_ikony_broni;
                        d = 3 + y9 * (pocisk.getHeight() + 1);
                        g.drawImage(pocisk, h, d, Graphics.LEFT | Graphics.TOP);
                    }
                }

                // Level 6 time bar: width time_limit * (GRA_WIDTH / 3 - 2) / TIME_MAX; the colour
                // step time_limit * 255 / TIME_MAX / 64 is 0 to 3, so 5000 gives 127 / 64 = 1,
                // yellow.
                if (midlet.LEVEL == 6) {
                    g.setClip(0, 0, width, height);
                    g.setColor(255, 255, 255);
                    g.drawRect(2 * GRA_WIDTH / 6 - 1, 2, GRA_WIDTH / 3 + 1, 5);
                    int mnoz = (time_limit * 255 / TIME_MAX / 64);
                    switch (mnoz) {
                        case 0:
                            g.setColor(255, 0, 0);
                            break;
                        case 1:
                            g.setColor(255, 255, 0);
                            break;
                        case 2:
                            g.setColor(0, 128, 0);
                            break;
                        default:
                            g.setColor(0, 255, 0);
                            break;
                    }
                    g.fillRect(2 * GRA_WIDTH / 6 + 1, 4, time_limit * (GRA_WIDTH / 3 - 1 - 1) / TIME_MAX, 2);
                }
                g.translate(-_hx, -0);

                // Text box for stan 3: pisz_tekst returns its top, and the animated soul image
                // sits in a rounded box just above it.
                if (stan == 3 && !pause) {
                    g.setClip(0, 0, width, height);
                    g.setColor(255, 255, 255);
                    int h1 = pisz_tekst(g, 5, 4 + soul.getHeight(), GRA_WIDTH - 10, GRA_HEIGHT - 5, new StringBuffer(komunikaty[id_kom]), linia_start);
                    rysuj_tekst = false;
                    k = soul.getWidth() / 3;
                    h = soul.getHeight();
                    g.setClip(0, 0, width, h1 + 1);
                    g.setColor(22, 22, 22);
                    g.fillRoundRect(GRA_WIDTH - 2 * k - k / 4, h1 + 1 - h - h / 4, k + k / 4 + k / 4, h + h / 2, 4, 4);
                    g.setColor(255, 255, 255);
                    g.drawRoundRect(GRA_WIDTH - 2 * k - k / 4, h1 + 1 - h - h / 4, k + k / 4 + k / 4, h + h / 2, 4, 4);
                    g.setClip(GRA_WIDTH - 2 * k, h1 + 1 - h, k, h);
                    g.drawImage(soul, GRA_WIDTH - 2 * k - (time / 3 % 3) * k, h1 + 1 - h, Graphics.TOP | Graphics.LEFT);
                }

                // Small piece of im[14] in the bottom-right corner.
                g.setClip(GRA_WIDTH - 12 + 1, GRA_HEIGHT - 6, 12, 6);
                g.drawImage(im[14], GRA_WIDTH - 1, GRA_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 1:
                // Minimap screen.
                rysuj_mape(g);
                break;
            case 5:
                // End screen: teksty_gra[0] after a won level below LEVEL_MAX, teksty_gra[6] after
                // the last level, teksty_gra[1] otherwise, plus the press_fire line.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                g.setColor(255, 255, 255);
                if (wygrana) {
                    if (midlet.LEVEL < midlet.LEVEL_MAX) {
                        buff = new StringBuffer(teksty_gra[0]);
                        pisz_tekst(g, 5, 4, width - 10, height - 10 - font.getHeight(), buff, 0);
                    } else {
                        buff = new StringBuffer(teksty_gra[6]);
                        pisz_tekst(g, 5, 10, width - 10, height - 10 - font.getHeight(), buff, 0);
                        buff = null;
                    }
                } else {
                    buff = new StringBuffer(teksty_gra[1]);
                    pisz_tekst(g, 5, 4, width - 10, height - 10 - font_w, buff, 0);
                }
                klawisz_wcisniety = false;
                press_fire(g);
                break;
            case 6:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                paint_ramka(g, KOMPUTER_TEKSTY, komputer_id);
                break;
        }
        g.setClip(0, 0, width, height);
        // Pause menu over any screen; for stan above 0 the screen is blanked first.
        if (pause) {
            if (stan > 0) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
            }
            paint_ramka(g, MENU_TEKSTY, menu_id);
        }
    }

    /**
     * Returns a frame number from hero_anim: base row 0 still, 4 while a key is held, 8 when
     * attacking, 12 for weapon 2 or 16 for weapon 1 when its count is above 0 (else still), plus
     * hero_face. Walking with face 2 and klatki 3 reads hero_anim[6][3] = 9.
     */
    private int get_anim() {
        int akcja = 0;
        if (klawisz_wcisniety) {
            akcja = 4;
        }
        if (klawisz_ataku) {
            akcja = 8;
            if (typ_broni == 2) {
                if (STATUS[0] > 0) {
                    akcja = 12;
                } else {
                    akcja = 0;
                }
            }
            if (typ_broni == 1) {
                if (STATUS[1] > 0) {
                    akcja = 16;
                } else {
                    akcja = 0;
                }
            }
        }
        return hero_anim[akcja + hero_face][klatki];
    }

    /**
     * Draws a green box growing from the centre to |stan_ttl2| percent of the screen width and of
     * h (4 + items lines, at most the screen height), and only past 85 with stan_ttl2 positive the
     * teksty_gra entries listed in menu, entry id highlighted.
     */
    public void paint_ramka(Graphics g, int[] menu, int id) {
        int a = Math.abs(stan_ttl2);
        int font_h = font.getHeight();
        int h = Math.min(height, font_h * (4 + menu.length));
        g.setColor(0, 55, 0);
        g.fillRect(width / 2 - a * width / 200, height / 2 - a * h / 200, +a * width / 100, +a * h / 100);
        g.setColor(0, 200, 0);
        g.drawRect(width / 2 - a * width / 200, height / 2 - a * h / 200, +a * width / 100, +a * h / 100);
        if (a > 85 && stan_ttl2 > 0) {
            g.setFont(font);
            int y = menu.length * font_h;
            for (int k = 0; k < menu.length; k++) {
                g.setColor(0, 255, 0);
                if (k == id) {
                    g.setColor(0, 150, 0);
                    g.fillRect(width / 2 - a * width / 200 + 3, height / 2 - y / 2 + k * font_h, a * width / 100 - 6, font_h);
                    g.setColor(0, 0, 0);
                }
                g.drawString(teksty_gra[menu[k]], width / 2, height / 2 - y / 2 + k * font_h, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Filled bar of width w * min(wartosc, max) / max over background colour tlo; max must not be
     * 0.
     */
    public void pasek(int x, int y, int w, int h, int wartosc, int max, int kolor, int tlo, Graphics g) {
        g.setColor(tlo);
        g.fillRect(x, y, w, h);
        g.setColor(kolor);
        g.fillRect(x, y, Math.min(wartosc, max) * w / max, h);
    }

    // draws word-wrapped text ('|' breaks the line) in a box; returns the top of the box
    public int pisz_tekst(Graphics g, int x, int y, int w, int y_max, StringBuffer buff, int linia_od) {
        int wys = y_max - y;
        // Lines shown: screen height less the soul image and 25 px, in text lines, minus one, at
        // least 2; GRA_HEIGHT 320, a 20 px image and font_w 15 give 17.
        if (soul != null) {
            LINIA_MAX = Math.max((GRA_HEIGHT - soul.getHeight() - 25) / font_w - 1, 2);
        } else {
            LINIA_MAX = 2;
        }
        StringBuffer slowo = new StringBuffer("");
        // Texts shorter than two characters draw nothing and return 0.
        if (buff.length() < 2) {
            return 0;
        }
        // The trailing space makes the last word end at a delimiter; it also lengthens the
        // caller's buffer.
        buff.append(" ");
        String s = buff.toString();
        int x0 = x + 3;
        int y0 = y;
        int szer = w - 3;
        g.setFont(font);
        int start = 0;
        int pos_x = 0;
        int linia = 0;
        int offset = 0;
        // Pass 0 measures the widest line into offset and draws the background box; pass 1 centres
        // lines by (w - widest) / 2 and draws the words of lines linia_od to linia_od + LINIA_MAX
        // - 1.
        for (int przebieg = 0; przebieg < 2; przebieg++) {
            if (przebieg == 1) {
                start = 0;
                pos_x = 0;
                linia = 0;
                offset = Math.max((w - offset) / 2, 0);
            }
            for (int i = 0; i < s.length(); i++) {
                // A word runs from start, which points at the previous delimiter, up to i, so each
                // word after the first carries its leading space or '|'.
                if ((s.charAt(i) == ' ' || s.charAt(i) == '|') && i > 0) {
                    if (i - start > 0) {
                        slowo.setLength(0);
                        slowo.append(s.substring(start, i));
                        int szer_slowa = font.stringWidth(slowo.toString());
                        // A word that doesn't fit starts a new line, and its leading delimiter is
                        // dropped before measuring again.
                        if (pos_x + szer_slowa > szer) {
                            if (start < s.length()) {
                                start++;
                            }
                            if (slowo.length() > 0) {
                                slowo.deleteCharAt(0);
                                szer_slowa = font.stringWidth(slowo.toString());
                            }
                            linia++;
                            pos_x = 0;
                        }
                        // Pass 0 only records the furthest line end.
                        if (przebieg == 0) {
                            offset = Math.max(offset, pos_x + szer_slowa);
                        } else if (linia - linia_od >= 0) {
                            // Pass 1 skips lines above linia_od and past the window, and draws a
                            // word only if its whole line fits above y + wys.
                            if (linia - linia_od >= LINIA_MAX) {
                                continue;
                            }
                            if (y0 + (linia - linia_od + 1) * font_w <= y + wys && i - start > 0) {
                                g.drawString(slowo.toString(), offset + x0 + pos_x, y0 + (linia - linia_od) * font_w, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        pos_x += szer_slowa;
                        start = i;
                    }
                    // '|' forces a new line; start moves past it so it isn't drawn.
                    if (s.charAt(i) == '|') {
                        linia++;
                        pos_x = 0;
                        if (start < s.length()) {
                            start++;
                        }
                    }
                }
            }
            linia_max = linia;
            if (przebieg == 0) {
                // The box height is the shown line count, at most LINIA_MAX, centred in the space
                // given; 3 lines of 15 px in 200 px move y0 down by 77.
                int ile = Math.min(linia + 1, LINIA_MAX);
                y0 += Math.max(0, (wys - ile * font_w) / 2);
                g.setColor(22, 22, 22);
                g.fillRect(0, y0 - 2, GRA_WIDTH, ile * font_w + 4 + 5);
                g.setColor(255, 255, 255);
                g.drawRect(0, y0 - 2, GRA_WIDTH - 1, ile * font_w + 4 + 5);
                int dol = y0 - 2 + ile * font_w + 4;
                // Small triangles under the box: the left one when lines are scrolled off the top,
                // the right one when more follow below.
                if (linia_od > 0) {
                    g.drawLine(width / 2 - 9, dol + 3, width / 2 - 3, dol + 3);
                    g.drawLine(width / 2 - 9, dol + 3, width / 2 - 9 + 3, dol);
                    g.drawLine(width / 2 - 3, dol + 3, width / 2 - 9 + 3, dol);
                }
                if (linia_max >= linia_od + LINIA_MAX) {
                    g.drawLine(width / 2 + 9, dol, width / 2 + 3, dol);
                    g.drawLine(width / 2 + 9, dol, width / 2 + 9 - 3, dol + 3);
                    g.drawLine(width / 2 + 3, dol, width / 2 + 9 - 3, dol + 3);
                }
            }
        }
        // Returns the box's top edge, which paint uses to place the soul image.
        return y0 - 2;
    }

    /**
     * Sets g's clip to (i, j, k, l) only if it overlaps the region from (i1, j1) to (k1, l1),
     * edges exclusive, and returns whether it did; a 32 px box at i = 300 against k1 = 300 returns
     * false.
     */
    public static boolean setClip2(int i, int j, int k, int l, int i1, int j1, int k1, int l1, Graphics g) {
        if (i >= k1 || i + k <= i1) {
            return false;
        }
        if (j >= l1 || j + l <= j1) {
            return false;
        } else {
            g.setClip(i, j, k, l);
            return true;
        }
    }

    /**
     * Random integer from 0 to k - 1; k must not be 0.
     */
    static int random(int k) {
        return Math.abs(liczba.nextInt() % k);
    }

    /**
     * Sizes the play area to the canvas, sets the camera's look-ahead points, builds the
     * off-screen buffer, places the camera round the hero and draws the whole map into the buffer.
     */
    void inicjalizacja() {
        width = getWidth();
        height = getHeight();
        GRA_WIDTH = width;
        GRA_HEIGHT = height;
        WYSW_KOREKTA_X = GRA_WIDTH / 2;
        WYSW_KOREKTA_Y = GRA_HEIGHT / 2;
        // With GRA_HEIGHT 320, moving down keeps the hero at y 121 and moving up at 266, so more
        // map shows ahead; X_1 at a sixth of the width serves moves right, X_2 at five sixths plus
        // 10 moves left.
        WYSW_KOREKTA_Y_1 = 2 * GRA_HEIGHT / 6 + 15;
        WYSW_KOREKTA_Y_2 = 5 * GRA_HEIGHT / 6;
        WYSW_KOREKTA_X_1 = GRA_WIDTH / 6;
        WYSW_KOREKTA_X_2 = 5 * GRA_WIDTH / 6 + 10;
        bufor = null;
        bufor = Image.createImage(GRA_WIDTH, GRA_HEIGHT);
        bufor_g = bufor.getGraphics();
        // Clamped to 0 first and to the map's far edge last, so a map smaller than the screen
        // gives a negative start.
        pocz_x = Math.max(0, hero_x - GRA_WIDTH / 2);
        pocz_y = Math.max(0, hero_y - GRA_HEIGHT / 2);
        pocz_x = Math.min(pocz_x, WX_MAX - GRA_WIDTH);
        pocz_y = Math.min(pocz_y, WY_MAX - GRA_HEIGHT);
        pocz_x_old = pocz_x;
        pocz_y_old = pocz_y;
        zmiana_planszy();

        draw_map(bufor_g, pocz_x, pocz_y, 0, 0, GRA_WIDTH, GRA_HEIGHT);

        przelicz_plansze = true;
        update_potworow = true;
        sizechanged = false;
    }

    /**
     * Records a key press for the step code; ignored while watek is false.
     */
    public void keyPressed(int kod) {
        rysuj_tekst = true;
        if (!watek) {
            return;
        }
        // The soft key only queues command 1.
        if (kod == SOFT_KEY) {
            command = 1;
            return;
        }
        int k = _translator_klawiszy2(kod, this);
        if (k == -99999) {
            klawisz_wcisniety = false;
            return;
        }

        // Any press restarts the hero animation, so the frame count key_obsluga waits for starts
        // again from 0.
        klatki = 0;
        // '#' cycles the weapon 0, 1, 2, 0 on any screen.
        if (k == 11) {
            typ_broni++;
            if (typ_broni > 2) {
                typ_broni = 0;
            }
        }
        switch (stan) {
            case 0:
                // In play a press first dismisses the chest panel, and while an attack with weapon
                // 1 or 2 is under way keys are otherwise ignored.
                if (bron_found > 0) {
                    bron_found = 0;
                    return;
                }
                if (klawisz_ataku) {
                    if (typ_broni > 0) {
                        return;
                    }
                }
                break;
            case 2:
                return;
            // On the text screen FIRE sets stan_ttl to 1.
            case 3:
                if (k == 5) {
                    stan_ttl = 1;
                }
                break;
            // On the end screen a press clears watek.
            case 5:
                watek = false;
                break;
        }

        klawisz_wcisniety = true;
        klawisz = k;
    }

    /**
     * Clears the held-key state; ignored in stan 1, 2 and 3 and during an attack with weapon 1 or
     * 2, so that attack goes on until key_obsluga ends it.
     */
    public void keyReleased(int kod) {
        int k = _translator_klawiszy2(kod, this);
        if (k == -99999) {
            klawisz_wcisniety = false;
            klawisz_puszczony = false;
            return;
        }
        switch (stan) {
            case 1:
            case 3:
            case 2:
                return;
            default:
                if (klawisz_ataku) {
                    if (typ_broni > 0) {
                        return;
                    }
                }
                klawisz_wcisniety = false;
                klawisz_puszczony = true;
                klawisz_puszcz = k;
                klawisz_ataku = false;
        }
    }

    /**
     * Acknowledges a release recorded by keyReleased.
     */
    public void key_puszcz_obsluga() {
        klawisz_puszczony = false;
    }

    /**
     * Opens the pause menu whenever the canvas is hidden.
     */
    public void hideNotify() {
        wlacz_pause();
    }

    /**
     * Only clears autopause; the menu stays open.
     */
    public void showNotify() {
        autopause = false;
    }

    /**
     * Walks along the walls of the room round pozycja: each step tries to turn one way and move,
     * and when the next tile is blocking (column 11 is 5 or 7) it turns the other way and uncovers
     * the tiles met. It stops after reaching its first position a second time, after more than 10
     * calls without moving, or when an index would fall below 0.
     */
    void odslon2(int pozycja) {
        int max_kroki2 = 2;
        // Start: the tile one line up, or for door tiles the neighbour across the door, -M for
        // DRZWI_BACKLASH kinds and -N for DRZWI_SLASH kinds.
        int pozycja_pop = pozycja - N - M;
        switch (plansza[pozycja]) {
            case DRZWI_BACKLASH:
            case DRZWI_BACKLASH_ZAMKNIETE:
                pozycja_pop = pozycja - M;
                break;
            case DRZWI_SLASH:
            case DRZWI_SLASH_ZAMKNIETE:
                pozycja_pop = pozycja - N;
                break;
        }
        boolean first2 = true;
        int _pozycja = pozycja_pop;
        int kierunek = 1; //pierwszy prawo
        int pozycja_stara = _pozycja;
        int first = 0;
        int dx, _kierunek;
        // walks along the walls of the room, uncovering them
        do {
            boolean idz = true;
            // _kierunek is kierunek - 1 wrapped into 0..3; get_dx turns 0..3 into +M, -N, -M, +N.
            _kierunek = kierunek - 1;
            if (_kierunek < 0) {
                _kierunek = 3;
            }
            if (_kierunek > 3) {
                _kierunek = _kierunek - 4;
            }
            dx = get_dx(_kierunek);
            if (_pozycja + dx < 0) {
                update_potworow = true;
                return;
            }

            // Free tile: step onto it; the first step only sets the position used for the stop
            // test.
            if (tiles[plansza[_pozycja + dx]][11] != 5 && tiles[plansza[_pozycja + dx]][11] != 7) {
                _pozycja += get_dx(_kierunek);
                if (first2) {
                    pozycja_pop = _pozycja;
                    idz = false;
                    first2 = false;
                }
                kierunek = _kierunek;
            } else {
                //kolizja z inna komnata
                if (tiles[plansza[_pozycja + dx]][11] == 5 && dx > 0) {
                    // A kind-5 tile is swapped to its column 12 value only when met in the +M or
                    // +N direction; every blocking tile is still passed to odslon_dodatkowe.
                    plansza[_pozycja + dx] = tiles[plansza[_pozycja + dx]][12];
                }
                odslon_dodatkowe(_pozycja + dx);
                idz = false;
                odslanianie = true;
                update_potworow = true;
                refresh = true;
                kierunek++;
                if (kierunek > 3) {
                    kierunek = kierunek - 4;
                }
            }

            odslon_dodatkowe(_pozycja);
            // Counts arrivals at the start; the second one ends the walk.
            if (idz && _pozycja == pozycja_pop) {
                max_kroki2--;
                if (max_kroki2 == 0) {
                    return;
                }
            }

            // Counts consecutive passes without moving, so a closed-in start can't loop forever.
            if (pozycja_stara == _pozycja) {
                first++;
            } else {
                first = 0;
            }
            pozycja_stara = _pozycja;
        } while (first <= 10);
    }

    /**
     * Uncovers tiles below index j: the tile one line down when its kind is 5, and also the tile
     * two lines down when the tile one line down holds an object of typ 24 or below or tile j has
     * a nonzero column 13. Indexes past TILLS_MAX stop it.
     */
    void odslon_dodatkowe(int j) {
        boolean flag1;
        if (j + N + M >= TILLS_MAX) {
            return;
        }
        if (tiles[plansza[j + N + M]][11] == 5) {
            plansza[j + N + M] = tiles[plansza[j + N + M]][12];
        }
        flag1 = false;
        if (plansza_stwory[j + N + M] + 125 >= 0) {
            if (Wrogowie[125 + plansza_stwory[j + N + M]].typ <= 24) {
                flag1 = true;
            }
        }
        if (tiles[plansza[j]][13] != 0) {
            flag1 = true;
        }
        if (!flag1) {
            return;
        }
        if (j + N + N + M + M >= TILLS_MAX) {
            return;
        }
        if (tiles[plansza[j + N + N + M + M]][11] == 5) {
            plansza[j + N + N + M + M] = tiles[plansza[j + N + N + M + M]][12];
        }
    }

    /**
     * Rewrites every -127 in plansza_stwory to -126, the change zmiana_planszy makes for tiles on
     * screen.
     */
    void odslon_mapke() {
        for (int i = 0; i < plansza_stwory.length; i++) {
            if (plansza_stwory[i] == -127) {
                plansza_stwory[i] = -126;
            }
        }
    }

    /**
     * Deals 1 damage; without przewidywaniem only with chance 2 in 20, when random(20) returns 18
     * or 19.
     */
    void pulapka_atak(boolean przewidywaniem) {
        if (przewidywaniem) {
            obsluga_obrazen(1);
        } else {
            if (random(20) > 17) {
                obsluga_obrazen(1);
            }
        }
    }

    /**
     * Flood fill: turns a PULAPKA tile into PULAPKA_WIDOCZNA and repeats for its neighbours at
     * plus and minus M and N; changing the value first stops a tile being visited twice, and the
     * recursion can go as deep as the trap area is large.
     */
    void odslon_pulapke(int i) {
        if (i < 0 || i > TILLS_MAX - 1) {
            return;
        }
        if (plansza[i] == PULAPKA) {
            plansza[i] = PULAPKA_WIDOCZNA;
            odslon_pulapke(i + M);
            odslon_pulapke(i + N);
            odslon_pulapke(i - M);
            odslon_pulapke(i - N);
        }
    }

    /**
     * Scans the lines below the hero's tile (steps of M + N) and calls zaslon_all only if none has
     * kind 7.
     */
    void zaslon() {
        int k = get_map_position(hero_x, hero_y);
        boolean idz = true;
        for (; k < TILLS_MAX; k += (M + N)) {
            if (tiles[plansza[k]][11] == 7) {
                idz = false;
                break;
            }
        }
        if (idz) {
            zaslon_all();
        }
    }

    /**
     * Swaps every kind-7 tile for its column 12 value, clears odslanianie and asks for a redraw
     * and a new visibility list.
     */
    void zaslon_all() {
        int k;
        for (k = 0; k < TILLS_MAX; k++) {
            if (tiles[plansza[k]][11] == 7) {
                plansza[k] = tiles[plansza[k]][12];
            }
        }
        odslanianie = false;
        refresh = true;
        update_potworow = true;
    }

    /**
     * Records the new size; inicjalizacja rebuilds for it and clears sizechanged.
     */
    public void sizeChanged(int width, int height) {
        sizechanged = true;
        this.width = width;
        this.height = height;
    }

    /**
     * Like setClip2 against the play area: clips to the box intersected with (0, 0, GRA_WIDTH,
     * GRA_HEIGHT) and returns false when they don't overlap.
     */
    public boolean setClip3(int x, int y, int w, int h, Graphics g) {
        if (x >= GRA_WIDTH || x + w <= 0) {
            return false;
        }
        if (y >= GRA_HEIGHT || y + h <= 0) {
            return false;
        } else {
            g.setClip(x, y, w, h);
            g.clipRect(0, 0, GRA_WIDTH, GRA_HEIGHT);
            return true;
        }
    }

    /**
     * Rebuilds Bufor_Z: bit 4 marks objects put in it, bit 8 objects shown on the minimap. An
     * object is listed when, scanning down its tile's lines, a kind-7 tile comes before a kind-5
     * one; dead objects (bit 1) only get bit 8.
     */
    void update_potworow() {
        Bufor_Z_ile = 0;
        for (int k = 0; k < Wrog._liczba_wrogow; k++) {
            Wrogowie[k].status &= ~4;
            int pos = get_map_position(Wrogowie[k].x, Wrogowie[k].y);
            // A live object of typ below 24 with a picture taller than 2 * DY = 32 px, under a
            // kind-7 tile at -N-M or -M, is always listed and the tiles round it uncovered; every
            // other object goes through the downward scan.
            if (pos - M - N <= 0 || Wrogowie[k].typ >= 24
                    || tiles[plansza[pos - N - M]][11] != 7 && tiles[plansza[pos - M]][11] != 7
                    || (Wrogowie[k].status & 1) != 0 || Cos.ITEMS[Wrogowie[k].get_pic()][4] <= 2 * DY) {
                // The scan stops at the first kind-5 tile (not listed) or kind-7 tile (listed).
                for (; pos < TILLS_MAX - N - M; pos += N + M) {
                    byte typ_till = tiles[plansza[pos]][11];
                    if (typ_till == 5) {
                        break;
                    }
                    if (typ_till == 7) {
                        if ((Wrogowie[k].status & 1) == 0) {
                            Wrogowie[k].status |= 4;
                            Bufor_Z[Bufor_Z_ile++] = k;
                        }
                        Wrogowie[k].status |= 8;
                        break;
                    }
                }
            } else {
                // tall object standing right behind a visible floor
                Wrogowie[k].status |= 4;
                Bufor_Z[Bufor_Z_ile++] = k;
                odslon_dodatkowe(pos - M);
                odslon_dodatkowe(pos - N);
                odslon_dodatkowe(pos);
                Wrogowie[k].status |= 8;
            }
        }
    }

    /**
     * Index step per walking direction in odslon2: 0 gives +M, 1 gives -N, 2 gives -M, 3 gives +N.
     */
    int get_dx(int _i) {
        switch (_i) {
            case 0:
                return M;
            case 1:
                return -N;
            case 2:
                return -M;
            default:
                return N;
        }
    }

    /**
     * Per-step camera and visibility update: switches between hero and robot control, eases the
     * camera toward the hero, marks on-screen map cells as seen, and in play uncovers a room the
     * hero enters or hides one left behind.
     */
    void zmiana_planszy() {
        // In robot mode the robot's ramka cycles 0 to 7, one step per call.
        if (robot_tryb == 2) {
            ((Wrog) Wrogowie[robot_id_potw]).ramka++;
            if (((Wrog) Wrogowie[robot_id_potw]).ramka > 7) {
                ((Wrog) Wrogowie[robot_id_potw]).ramka = 0;
            }
        }
        // Taking control: the hero's position is saved and the hero coordinates follow the robot;
        // robot_tryb 3 restores them.
        if (robot_tryb == 1) {
            robot_tryb = 2;
            robot_hero_x = hero_x;
            robot_hero_y = hero_y;
            hero_x = Wrogowie[robot_id_potw].x;
            hero_y = Wrogowie[robot_id_potw].y;
            refresh = true;
        }
        if (robot_tryb == 3) {
            robot_tryb = 0;
            hero_x = robot_hero_x;
            hero_y = robot_hero_y;
            refresh = true;
        }

        // The camera aims at the hero minus the look-ahead offset; without refresh each axis moves
        // at most 10 px per call, so from 100 toward 135 it goes to 110. In stan 2 the camera set
        // by key_obsluga is kept.
        if (stan != 2) {
            pocz_x = hero_x - WYSW_KOREKTA_X;
            pocz_y = hero_y - WYSW_KOREKTA_Y;
            if (!refresh) {
                if (pocz_y > pocz_y_old) {
                    pocz_y = pocz_y_old + Math.min(10, pocz_y - pocz_y_old);
                }
                if (pocz_y < pocz_y_old) {
                    pocz_y = pocz_y_old + Math.max(-10, pocz_y - pocz_y_old);
                }
                if (pocz_x > pocz_x_old) {
                    pocz_x = pocz_x_old + Math.min(10, pocz_x - pocz_x_old);
                }
                if (pocz_x < pocz_x_old) {
                    pocz_x = pocz_x_old + Math.max(-10, pocz_x - pocz_x_old);
                }
            }
        }

        // Same clamp as inicjalizacja: 0 first, the far edge last.
        pocz_x = Math.max(0, pocz_x);
        pocz_y = Math.max(0, pocz_y);
        pocz_x = Math.min(pocz_x, WX_MAX - GRA_WIDTH);
        pocz_y = Math.min(pocz_y, WY_MAX - GRA_HEIGHT);

        // Walks rows of j1 + 1 indexes from the top-left on-screen tile to the bottom-right one,
        // alternating N and M steps as draw_map does.
        int k = get_map_position(pocz_x, pocz_y);
        int j1 = GRA_WIDTH / DX - 1;

        int pozycja_old2 = get_map_position(pocz_x + GRA_WIDTH, pocz_y + GRA_HEIGHT);
        int dx1 = k;
        boolean czy_r = false;
        if ((dx1 % (N + M)) < N) {
            czy_r = true;
        }

        // marks the map pieces on screen as seen
        while ((dx1 < pozycja_old2) && (dx1 + j1 <= TILLS_MAX)) {
            for (int a = 0; a <= j1; a++) {
                if (plansza_stwory[dx1 + a] == -127) {
                    plansza_stwory[dx1 + a] = -126;
                }
            }
            if (czy_r) {
                dx1 += N;
            } else {
                dx1 += M;
            }
            czy_r = !czy_r;
        }

        // In play, kierunek_poziom is set when the hero moves off a tile whose kind has bit 4 onto
        // one of another kind, or when a kind-5 tile comes before any kind-7 tile in the lines
        // below the hero; earlier uncovering is then undone and the room from that tile is
        // uncovered.
        if (stan == 0) {
            int b = get_map_position(hero_x, hero_y);

            boolean kierunek_poziom = false;
            if (last_tile_id2 >= 0) {
                if ((tiles[plansza[b]][11] != tiles[plansza[last_tile_id2]][11])
                        && ((tiles[plansza[last_tile_id2]][11] & 4) != 0)) {
                    kierunek_poziom = true;
                }
            }
            last_tile_id2 = b;
            for (; b < TILLS_MAX; b += M + N) {
                byte typ_till = tiles[plansza[b]][11];
                if (typ_till == 7) {
                    break;
                }
                if (typ_till == 5) {
                    kierunek_poziom = true;
                    break;
                }
            }

            if (kierunek_poziom) {
                if (odslanianie) {
                    zaslon_all();
                }
                odslanianie = true;
                refresh = true;
                odslon2(b);
            }
            // Otherwise uncovered rooms are hidden once no kind-7 tile remains below the hero.
            if (odslanianie && !refresh) {
                zaslon();
            }
        }
    }

    /**
     * Marks the object dead (bit 1), drops it from drawing (bit 4), leaves KREW on an empty spot
     * and requests the death sound in play.
     */
    void zabij_stwora(Cos wrog) {
        wrog.status |= 1;
        int ile = get_map_position(wrog.x, wrog.y);
        if (plansza[ile] == 0 && plansza_stwory[ile] <= -126) {
            plansza[ile] = KREW;
            refresh = true;
            refresh_scroll_skip = false;
        }
        if (stan == 0) {
            _se = _se | 0x80;
        }
        wrog.status &= ~4;
    }

    /**
     * Every hit from an object costs 1 point of STATUS[2]; the object itself isn't read.
     */
    void wrog_atak(Cos wrog) {
        obsluga_obrazen(1);
    }

    /**
     * Pixel anchor of tile index id. Each line of N + M indexes holds two rows: the first N at x =
     * column * 32 - 16, y = line * 16 + 8, the next M at x = (column - N) * 32, y = line * 16 +
     * 16. With N = M = 10, id 23 is (80, 24) and id 35 is (160, 32).
     */
    public static void get_tills_coords2(int id) {
        int linia = id / (N + M);
        int kolumna = id % (N + M);
        if (kolumna < N) {
            TILL_X = kolumna * 32 - 16;
            TILL_Y = linia * 16 + 8;
        } else {
            TILL_X = (kolumna - N) * 32;
            TILL_Y = linia * 16 + 16;
        }
    }

    /**
     * Row number counting both parts of a line: line index, plus 1 for the second part; with N = M
     * = 10, id 23 gives 1 and id 35 gives 2.
     */
    public static int get_line_number(int id) {
        int linia;
        int a = (id % (N + M));
        linia = id / (N + M);
        if (a >= N) {
            linia++;
        }
        return linia;
    }

    // tile index of a pixel; off_map corrects for the diamond shape inside a 32x16 cell
    public static int get_map_position(int px, int py) {
        // Starts from the second-part tile of line py / 16 and column px / 32, whose anchor is the
        // cell's bottom-left corner, then off_map[py & 15][px & 31] adds -N, -M, 0, +M or +N. px =
        // 70, py = 20 gives 2N + M + 2 corrected by off_map[4][6].
        int dx2 = px & 0x1f;
        int dy2 = py & 0xf;
        int dy = py / 16;
        return (dy + 1) * N + dy * M + px / 32 + N * noff[off_map[dy2][dx2]] + M * moff[off_map[dy2][dx2]];
    }

    /**
     * Plays sound id on a new GraClosure2 thread, one per call.
     */
    public void graj(int id) {
        new GraClosure2(this, id).start();
    }

    /**
     * Checks players from the highest slot down: a started player ends the call, after being
     * stopped if it is the gun and _se has the death bit; other prefetched players are freed. The
     * requested player is then prefetched from REALIZED and started, errors ignored.
     */
    public void graja(int id) {
        for (int k = PLAYER_ILE; --k >= 0;) {
            if (players[k] == null) {
                continue;
            }
            if (players[k].getState() == Player.STARTED) {
                if (k == SOUND_GUN && (_se & 0x80) != 0) {
                    try {
                        players[k].stop();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            if (id != k && players[k].getState() == Player.PREFETCHED) {
                try {
                    players[k].deallocate();
                } catch (Exception e) {
                }
            }
        }
        if (id >= 0) {
            if (players[id].getState() == Player.REALIZED) {
                try {
                    players[id].prefetch();
                } catch (Exception e) {
                }
            }
            if (players[id].getState() == Player.PREFETCHED) {
                try {
                    players[id].start();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Vibrates 500 ms when zraniony is 1 and vibration is on, then plays one sound for the bits in
     * _se in the priority grenade, flame, death, gun, SOUND_WYGRANA, SOUND_WEZ, teleport, and
     * clears _se; with sound off it returns before clearing.
     */
    final void se() {
        if (midlet.VIBRA != 0 && zraniony == 1) {
            try {
                display.vibrate(500);
            } catch (Exception e) {
            }
        }
        if (midlet.SOUND == 0) {
            return;
        }
        try {
            if ((_se & 0x40) != 0) {
                graj(SOUND_GRANADE);
            } else if ((_se & 0x20) != 0) {
                graj(SOUND_FLAME);
            } else if ((_se & 0x80) != 0) {
                graj(SOUND_SMIERC);
            } else if ((_se & 0x10) != 0) {
                graj(SOUND_GUN);
            } else if ((_se & 4) != 0) {
                graj(SOUND_WYGRANA);
            } else if ((_se & 1) != 0 || (_se & 2) != 0) {
                graj(SOUND_WEZ);
            } else if ((_se & 8) != 0) {
                graj(SOUND_TELEPORT);
            }
        } catch (Exception e) {
        }
        _se = 0;
    }

    /**
     * Applies key k to the current screen. repeat marks a call without a new key action: movement,
     * attacks, using objects and sliding are skipped, but tile triggers, object contact and
     * blocking are still checked at the current position.
     */
    public void key_obsluga(int k, boolean repeat) {
        if (pause && !repeat) {
            // While paused, '*' pressed more than 10 times in total closes the menu and ends the
            // level as won.
            if (k == 10) {
                cheat_ile++;
                if (cheat_ile > 10) {
                    cheat_ile = 0;
                    wylacz_pause();
                    wygrana = true;
                    stan = 5;
                    watek = false;
                }
            }
            // Menu keys act only while the box is opening or open (stan_ttl2 > 0): 2 and 8 move
            // within MENU_TEKSTY, 5 closes through wylacz_pause.
            if (stan_ttl2 > 0) {
                switch (k) {
                    case 2:
                        menu_id = Math.max(0, --menu_id);
                        break;
                    case 8:
                        menu_id = Math.min(MENU_TEKSTY.length - 1, ++menu_id);
                        break;
                    case 5:
                        wylacz_pause();
                        break;
                }
            }
            klawisz_wcisniety = false;
            return;
        }
        // Text screen: 2 and 8 scroll by two lines, most other keys set stan_ttl to 1.
        if (stan == 3) {
            switch (k) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                    stan_ttl = 1;
                    break;
                case 2:
                    linia_start -= 2;
                    break;
                case 8:
                    if (linia_max > 0) {
                        // Scrolling down stops at the last full page: linia_max 9 and LINIA_MAX 4
                        // allow linia_start up to 6.
                        linia_start = Math.min(linia_max + 1 - LINIA_MAX, linia_start + 2);
                        if (linia_start < 0) {
                            linia_start = 0;
                        }
                    }
                    break;
            }
            if (linia_start < 0) {
                linia_start = 0;
            }
            klawisz_wcisniety = false;
            return;
        }
        // Minimap: arrows move the cursor by a third of the width or a quarter of the height; 5 or
        // '*' returns to play.
        if (stan == 1) {
            switch (k) {
                case 4:
                    mapa_x -= GRA_WIDTH / 3;
                    break;
                case 6:
                    mapa_x += GRA_WIDTH / 3;
                    break;
                case 2:
                    mapa_y -= GRA_HEIGHT / 4;
                    break;
                case 8:
                    mapa_y += GRA_HEIGHT / 4;
                    break;
                case 5:
                case 10:
                    stan = 0;
                    break;
            }
            klawisz_wcisniety = false;
            return;
        }

        // Computer menu: 5 on the last entry starts closing the box, on any other runs
        // obsluga_komputera.
        if (stan == 6) {
            switch (k) {
                case 2:
                    komputer_id = Math.max(0, --komputer_id);
                    break;
                case 8:
                    komputer_id = Math.min(KOMPUTER_TEKSTY.length - 1, ++komputer_id);
                    break;
                case 5:
                    if (komputer_id == KOMPUTER_TEKSTY.length - 1) {
                        stan_ttl2 *= -1;
                    } else {
                        obsluga_komputera();
                    }
                    break;
            }
            klawisz_wcisniety = false;
            return;
        }

        // The step starts from the old position, which is restored when the move hits an object or
        // is blocked.
        int pos;
        int dx2 = _DX_X;
        int dy2 = _DY_Y;
        int hero_x_old = hero_x;
        int hero_y_old = hero_y;
        przelicz_plansze = false;
        if (!repeat) {
            if (robot_tryb == 0) {
                switch (k) {
                    // Diagonal keys move 4 px across and 2 px vertically; each direction also sets
                    // the camera's look-ahead point.
                    case 1:
                        hero_y -= dy2;
                        hero_x -= dx2;
                        hero_face = 3;
                        WYSW_KOREKTA_Y = WYSW_KOREKTA_Y_2;
                        WYSW_KOREKTA_X = WYSW_KOREKTA_X_2;
                        break;
                    case 2:
                        hero_y -= dy2;//up
                        hero_face = 0;
                        WYSW_KOREKTA_Y = WYSW_KOREKTA_Y_2;
                        break;
                    case 3:
                        hero_y -= dy2;
                        hero_x += dx2;
                        hero_face = 1;
                        WYSW_KOREKTA_Y = WYSW_KOREKTA_Y_2;
                        WYSW_KOREKTA_X = WYSW_KOREKTA_X_1;
                        break;
                    case 4:
                        hero_x -= dx2;
                        hero_face = 3;
                        WYSW_KOREKTA_X = WYSW_KOREKTA_X_2;
                        break;
                    // FIRE starts an attack unless the weapon's count is used up, or weapon 0 is
                    // chosen on level 7; weapon 1 also requests the flame sound. On level 3 it
                    // ends play.
                    case 5:
                        klawisz_ataku = true;
                        if ((typ_broni == 1 && STATUS[1] < 1)
                                || (typ_broni == 2 && STATUS[0] < 1)
                                || midlet.LEVEL == 7 && typ_broni == 0) {
                            klawisz_ataku = false;
                            klawisz_wcisniety = false;
                        } else if (stan == 0 && typ_broni == 1) {
                            _se = _se | 0x20;
                        }
                        if (midlet.LEVEL == 3) {
                            stan = 5;
                        }
                        // With the projectile idle, the attack completes at hero frame 8: weapon 1
                        // spends STATUS[1] and sets granat[0] = -101, weapon 2 launches through
                        // tworz_strzale; both end the attack and return.
                        if (granat[0] == -1) {
                            if (typ_broni == 1 && klatki == 8 && STATUS[1] > 0) {
                                //nozyk
                                STATUS[1]--;
                                granat[0] = -101;
                                granat[1] = hero_x;
                                granat[2] = hero_y;
                                klatki = 0;
                                klawisz_ataku = false;
                                klawisz_wcisniety = false;
                                return;
                            }
                            if (typ_broni == 2 && klatki == 8) {
                                tworz_strzale(hero_x, hero_y);
                                klatki = 0;
                                klawisz_ataku = false;
                                klawisz_wcisniety = false;
                                return;
                            }
                            if (typ_broni > 0 && klatki == 8) {
                                klawisz_ataku = false;
                                klawisz_wcisniety = false;
                            }
                            break;
                        }
                        // While a projectile is active the flame request is withdrawn and weapons
                        // 1 and 2 can't attack.
                        if (klawisz_ataku) {
                            _se = _se & (~0x20);
                            if (typ_broni > 0) {
                                klawisz_ataku = false;
                                klawisz_wcisniety = false;
                            }
                        }
                        break;
                    case 6:
                        hero_x += dx2;
                        hero_face = 1;
                        WYSW_KOREKTA_X = WYSW_KOREKTA_X_1;
                        break;
                    case 7:
                        hero_y += dy2;
                        hero_x -= dx2;
                        hero_face = 3;
                        WYSW_KOREKTA_Y = WYSW_KOREKTA_Y_1;
                        WYSW_KOREKTA_X = WYSW_KOREKTA_X_2;
                        break;
                    case 8:
                        hero_y += dy2;//down
                        hero_face = 2;
                        WYSW_KOREKTA_Y = WYSW_KOREKTA_Y_1;
                        break;
                    case 9:
                        hero_y += dy2;
                        hero_x += dx2;
                        hero_face = 1;
                        WYSW_KOREKTA_Y = WYSW_KOREKTA_Y_1;
                        WYSW_KOREKTA_X = WYSW_KOREKTA_X_1;
                        break;
                    // '*' opens the minimap with its cursor on the hero: mapa_x is the column
                    // within its part, mapa_y twice the line plus 1 for the second part, the
                    // layout rysuj_tilla_na_mapce uses.
                    case 10:
                        pos = get_map_position(hero_x, hero_y);
                        mapa_x = pos % (N + M);
                        mapa_y = (pos / (N + M)) * 2;
                        if (mapa_x >= N) {
                            mapa_x -= N;
                            mapa_y += 1;
                        }
                        stan = 1;
                        klawisz_wcisniety = false;
                        break;
                }
            } else {
                // Robot control: 2 steps diagonally by the robot's face (0 up-right, 1 down-right,
                // 2 down-left, 3 up-left), 4 and 6 turn it, 5 asks zmiana_planszy to hand control
                // back.
                switch (k) {
                    case 2:
                        switch (((Wrog) Wrogowie[robot_id_potw]).face) {
                            case 0:
                                hero_x += dx2;
                                hero_y -= dy2;
                                break;
                            case 1:
                                hero_x += dx2;
                                hero_y += dy2;
                                break;
                            case 2:
                                hero_x -= dx2;
                                hero_y += dy2;
                                break;
                            case 3:
                                hero_x -= dx2;
                                hero_y -= dy2;
                                break;
                        }
                        WYSW_KOREKTA_X = GRA_WIDTH / 2;
                        WYSW_KOREKTA_Y = GRA_HEIGHT / 2;
                        break;
                    case 4:
                        ((Wrog) Wrogowie[robot_id_potw]).face--;
                        if (((Wrog) Wrogowie[robot_id_potw]).face < 0) {
                            ((Wrog) Wrogowie[robot_id_potw]).face = 3;
                        }
                        klawisz_wcisniety = false;
                        break;
                    case 5:
                        robot_tryb = 3;
                        break;
                    case 6:
                        ((Wrog) Wrogowie[robot_id_potw]).face++;
                        if (((Wrog) Wrogowie[robot_id_potw]).face > 3) {
                            ((Wrog) Wrogowie[robot_id_potw]).face = 0;
                        }
                        klawisz_wcisniety = false;
                        break;
                }
            }

            // Coordinates can't go below 0; the upper limits are applied after blocking.
            if (hero_y < 0) {
                hero_y = 0;
            }
            if (hero_x < 0) {
                hero_x = 0;
            }
        }
        // Standing on a visible trap can hurt on every call, repeats included.
        pos = get_map_position(hero_x, hero_y);
        if (plansza[pos] == PULAPKA_WIDOCZNA) {
            pulapka_atak(false);
        }
        // The triggers below fire once per tile entered, tracked by last_tile_id.
        if (pos != last_tile_id) {
            // Teleport: jumps to the destination tile's anchor, hides uncovered rooms and redraws.
            if (plansza[pos] == TELEPORT) {
                _se = _se | 8;
                for (int k2 = 0; k2 < teleporty.length; k2++) {
                    if (teleporty[k2][0] == pos) {
                        get_tills_coords2(teleporty[k2][1]);
                        hero_x = TILL_X;
                        hero_y = TILL_Y;
                        zaslon_all();
                        przelicz_plansze = true;
                        refresh = true;
                        break;
                    }
                }
            } else if (plansza[pos] >= WYJSCIE) {
                // Exit: on level 6 it counts as won only when komputer_stan is 7, the three bits
                // 1, 2 and 4 set by obsluga_komputera; either way stan 5 ends play.
                wygrana = true;
                if (midlet.LEVEL == 6 && komputer_stan != 7) {
                    wygrana = false;
                }
                if (wygrana) {
                    _se = _se | 4;
                }
                stan = 5;
            } else if (plansza[pos] == AKTYWATOR_KULI) {
                // Activates every object listed for this tile, not only the first.
                for (int k2 = 0; k2 < KULE.length; k2++) {
                    if (KULE[k2][0] == pos) {
                        Wrogowie[KULE[k2][1]].aktywuj();
                    }
                }
            } else if (plansza[pos] == PULAPKA) {
                // Hidden trap: its whole connected area becomes visible and it deals 1 damage.
                odslon_pulapke(pos);
                pulapka_atak(true);
                refresh = true;
                refresh_scroll_skip = false;
            } else {
                try {
                    if (plansza[pos] == PULAPKA_WIDOCZNA) {
                        pulapka_atak(true);
                    }
                } catch (Exception e) {
                }
            }
            last_tile_id = pos;
        }

        // Contact: only listed objects inside the KOLIZJA box that pass kolizja_hero, skipping the
        // controlled robot.
        int _x = hero_x - KOLIZJA_X_MAX;
        int _x2 = hero_x + KOLIZJA_X_MAX;
        int _y = hero_y - KOLIZJA_Y_MAX;
        int _y2 = hero_y + KOLIZJA_Y_MAX;
        for (int i = Bufor_Z_ile - 1; i >= 0; i--) {//w Z
            int h = Bufor_Z[i];
            if ((Wrogowie[h].status & 4) != 0
                    && Wrogowie[h].x > _x && Wrogowie[h].x < _x2 && Wrogowie[h].y > _y && Wrogowie[h].y < _y2
                    && (robot_tryb == 0 || robot_id_potw != h)
                    && Wrogowie[h].kolizja_hero()) {
                // Objects without bit 0x20 are used on a fresh key when aktywuj returns true; in
                // every case the hero goes back to the old position.
                if ((Wrogowie[h].status & 0x20) == 0) {
                    if (!repeat && Wrogowie[h].aktywuj()) {
                        if (Wrogowie[h].typ == Cos._PRZELACZNIK || Wrogowie[h].typ == Cos._KOMPUTER_DZWIGNIA) {
                            // switch: the view shows the places it affects
                            Rzecz_temp = h;
                            id_przelacznika = h;
                            // Camera for the switch view: the mean anchor of its parametry[0]
                            // target tiles, stored at parametry[1], [4], [7] and so on, centred on
                            // screen; parametry[0] must be at least 1 since the sum is divided by
                            // it.
                            int ile = Wrogowie[h].parametry[0];
                            int miga = 0;
                            if ((Wrogowie[h].status & 0x40) != 0) {
                                miga++;
                            }
                            pocz_x = 0;
                            pocz_y = 0;
                            for (int k2 = 0; k2 < ile; k2++) {
                                get_tills_coords2(Wrogowie[h].parametry[3 * k2 + 1]);
                                pocz_x += TILL_X;
                                pocz_y += TILL_Y;
                            }
                            pocz_x /= ile;
                            pocz_y /= ile;
                            pocz_x -= GRA_WIDTH / 2;
                            pocz_y -= GRA_HEIGHT / 2;
                            przelicz_plansze = true;
                            refresh = true;
                            klawisz_wcisniety = false;
                            stan = 2;
                            stan_ttl = STAN_TTL_MAX;
                        } else if (robot_tryb == 0) {
                            if (Wrogowie[h].typ == Cos._KSIAZKA) {
                                stan = 3;
                                rysuj_tekst = true;
                                usun_obiekt_z_planszy(h);
                                refresh = true;
                                refresh_scroll_skip = false;
                                klawisz_wcisniety = false;
                                linia_max = -1;
                                linia_start = 0;
                                stan_ttl = 2000;
                                id_kom = Wrogowie[h].parametry[0];
                            } else if (Wrogowie[h].typ == Cos._SKRZYNIA) {
                                // _SKRZYNIA adds parametry[0] and [1] to STATUS[0] and [1], each
                                // capped at 6, and bron_0 and bron_1 keep what was actually added:
                                // 4 plus 5 gives 6 and shows 2.
                                bron_0 = STATUS[0];
                                bron_1 = STATUS[1];
                                STATUS[0] = (byte) Math.min(STATUS[0] + Wrogowie[h].parametry[0], 6);
                                STATUS[1] = (byte) Math.min(STATUS[1] + Wrogowie[h].parametry[1], 6);
                                bron_found = 20;
                                bron_0 = STATUS[0] - bron_0;
                                bron_1 = STATUS[1] - bron_1;
                                // The extra in parametry[2] is applied once and then cleared: 1
                                // marks the whole minimap as seen, 2 copies STATUS[3] into
                                // STATUS[1], 3 adds 90 to STATUS[0].
                                switch (Wrogowie[h].parametry[2]) {
                                    case 1:
                                        odslon_mapke();
                                        map_found = true;
                                        _se = _se | 1;
                                        break;
                                    case 2:
                                        STATUS[1] = STATUS[3];
                                        _se = _se | 1;
                                        break;
                                    case 3:
                                        STATUS[0] += 90;
                                        _se = _se | 1;
                                        break;
                                }
                                Wrogowie[h].parametry[2] = 0;
                                refresh = true;
                                refresh_scroll_skip = false;
                            } else if (Wrogowie[h].typ == Cos._FIOLKA) {
                                usun_obiekt_z_planszy(h);
                                refresh = true;
                                refresh_scroll_skip = false;
                                // _FIOLKA adds 5 to STATUS[2], capped at 99.
                                STATUS[2] = (byte) Math.min(99, STATUS[2] + 5);
                                _se = _se | 1;
                            } else if (Wrogowie[h].typ == Cos._KLUCZ) {
                                usun_obiekt_z_planszy(h);
                                refresh = true;
                                refresh_scroll_skip = false;
                                // _KLUCZ adds one to STATUS[3].
                                STATUS[3]++;
                                _se = _se | 1;
                            } else if (Wrogowie[h].typ == Cos._KOMPUTER) {
                                // _KOMPUTER: on level 6 the first entry shows teksty_gra[14] when
                                // this tile's bit is already in komputer_stan, else 13; the menu
                                // box then opens from size 0.
                                komputer_till_id = get_map_position(Wrogowie[h].x, Wrogowie[h].y);
                                if (midlet.LEVEL == 6) {
                                    switch (komputer_till_id) {
                                        case 968:
                                            if ((komputer_stan & 2) != 0) {
                                                KOMPUTER_TEKSTY[0] = 14;
                                            } else {
                                                KOMPUTER_TEKSTY[0] = 13;
                                            }
                                            break;
                                        case 1257:
                                            if ((komputer_stan & 4) != 0) {
                                                KOMPUTER_TEKSTY[0] = 14;
                                            } else {
                                                KOMPUTER_TEKSTY[0] = 13;
                                            }
                                            break;
                                        case 1270:
                                            if ((komputer_stan & 1) != 0) {
                                                KOMPUTER_TEKSTY[0] = 14;
                                            } else {
                                                KOMPUTER_TEKSTY[0] = 13;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                stan = 6;
                                stan_ttl2 = 0;
                            }
                        }
                    }
                } else if (robot_tryb == 2) {
                    // While controlling the robot, touching an object with bit 0x20 kills it.
                    zabij_stwora(Wrogowie[h]);
                }
                // Contact blocks the move.
                hero_x = hero_x_old;
                hero_y = hero_y_old;
            }
        }

        boolean ile = true;
        int keycode = -1;
        // tries the move, then the two sideways slides along a wall
        while (ile) {
            // At most three passes: the move itself, then for keys 2, 4, 6 and 8 a slide one way
            // (keycode -1) and the other (keycode 1); a pass whose three probes (centre and
            // hero_dx / 2 to each side) are all walkable ends the loop at that position.
            ile = false;
            boolean kolizja = false;
            byte till = plansza[get_map_position(hero_x, hero_y)];
            byte till_1 = plansza[get_map_position(hero_x - hero_dx / 2, hero_y)];
            byte till1 = plansza[get_map_position(hero_x + hero_dx / 2, hero_y)];
            // From the ground a scaffold tile can't be entered directly, only from stairs.
            if ((hero_rusztowanie == 0) && (till == TILL_RUSZTOWANIE || till_1 == TILL_RUSZTOWANIE || till1 == TILL_RUSZTOWANIE)) {
                hero_x = hero_x_old;
                hero_y = hero_y_old;
                kolizja = true;
            }
            if (till == TILL_SCHODY) {
                hero_rusztowanie = 1;
            }
            // On scaffolding every probe must stay on scaffolding or stairs.
            if (hero_rusztowanie == 2) {
                if (((till != TILL_RUSZTOWANIE && till != TILL_SCHODY) || (till_1 != TILL_RUSZTOWANIE && till_1 != TILL_SCHODY) || (till1 != TILL_RUSZTOWANIE && till1 != TILL_SCHODY))) {
                    hero_x = hero_x_old;
                    hero_y = hero_y_old;
                    kolizja = true;
                }
            }
            // The height level follows the tile under the centre.
            switch (plansza[get_map_position(hero_x, hero_y)]) {
                case TILL_RUSZTOWANIE:
                    hero_rusztowanie = 2;
                    break;
                case TILL_SCHODY:
                    hero_rusztowanie = 1;
                    break;
                default:
                    hero_rusztowanie = 0;
            }
            // Column 13 above 0 at all three probes means walkable.
            if (!kolizja && tiles[plansza[get_map_position(hero_x - hero_dx / 2, hero_y)]][13] > 0
                    && tiles[plansza[get_map_position(hero_x + hero_dx / 2, hero_y)]][13] > 0
                    && tiles[plansza[get_map_position(hero_x, hero_y)]][13] > 0) {
                continue;
            }
            if ((tiles[plansza[get_map_position(hero_x - hero_dx / 2, hero_y)]][13] == -1
                    || tiles[plansza[get_map_position(hero_x + hero_dx / 2, hero_y)]][13] == -1)
                    && STATUS[3] > 0) {
                // closed door: use an item to open it
                STATUS[3]--;
                _se = _se | 2;
                refresh = true;
                refresh_scroll_skip = false;
                // The door tile is the left probe if that one is closed, otherwise the right.
                int _pos = get_map_position(hero_x - hero_dx / 2, hero_y);
                if (tiles[plansza[_pos]][13] != -1) {
                    _pos = get_map_position(hero_x + hero_dx / 2, hero_y);
                }
                byte till_zad = plansza[_pos];
                // Opens the whole door run: from the tile back along -M and forward along +M,
                // values 24 and 25 become 22 and 23 until another value is met; DRZWI_BACKLASH
                // doors run along N instead.
                if (till_zad == DRZWI_SLASH_ZAMKNIETE || till_zad == DRZWI_SLASH_ZAMKNIETE + 1) {
                    int m = 0;
                    do {
                        if (plansza[_pos - m * M] == DRZWI_SLASH_ZAMKNIETE) {
                            plansza[_pos - m * M] = DRZWI_SLASH;
                        } else {
                            if (plansza[_pos - m * M] == DRZWI_SLASH_ZAMKNIETE + 1) {
                                plansza[_pos - m * M] = DRZWI_SLASH + 1;
                            } else {
                                break;
                            }
                        }
                        m = m + 1;
                    } while (true);
                    m = 1;
                    do {
                        if (plansza[_pos + m * M] == DRZWI_SLASH_ZAMKNIETE) {
                            plansza[_pos + m * M] = DRZWI_SLASH;
                        } else {
                            if (plansza[_pos + m * M] == DRZWI_SLASH_ZAMKNIETE + 1) {
                                plansza[_pos + m * M] = DRZWI_SLASH + 1;
                            } else {
                                break;
                            }
                        }
                        m = m + 1;
                    } while (true);
                }
                if (till_zad == DRZWI_BACKLASH_ZAMKNIETE || till_zad == DRZWI_BACKLASH_ZAMKNIETE + 1) {
                    int m = 0;
                    do {
                        if (plansza[_pos - m * N] == DRZWI_BACKLASH_ZAMKNIETE) {
                            plansza[_pos - m * N] = DRZWI_BACKLASH;
                        } else {
                            if (plansza[_pos - m * N] == DRZWI_BACKLASH_ZAMKNIETE + 1) {
                                plansza[_pos - m * N] = DRZWI_BACKLASH + 1;
                            } else {
                                break;
                            }
                        }
                        m = m + 1;
                    } while (true);
                    m = 1;
                    do {
                        if (plansza[_pos + m * N] == DRZWI_BACKLASH_ZAMKNIETE) {
                            plansza[_pos + m * N] = DRZWI_BACKLASH;
                        } else {
                            if (plansza[_pos + m * N] == DRZWI_BACKLASH_ZAMKNIETE + 1) {
                                plansza[_pos + m * N] = DRZWI_BACKLASH + 1;
                            } else {
                                break;
                            }
                        }
                        m = m + 1;
                    } while (true);
                }
            }
            // Blocked: back to the old position before trying the next slide.
            hero_x = hero_x_old;
            hero_y = hero_y_old;
            if (robot_tryb == 0 && !repeat && keycode != 0) {
                ile = true;
                // For key 2 from (x, y) the slides are (x + 4, y - 2), then (x - 4, y - 2).
                // Diagonal keys change nothing here, so the next pass tests the old position.
                switch (k) {
                    case 2:
                        hero_x -= dx2 * keycode;
                        hero_y -= dy2;
                        break;
                    case 4:
                        hero_x -= dx2;
                        hero_y -= dy2 * keycode;
                        break;
                    case 6:
                        hero_x += dx2;
                        hero_y += dy2 * keycode;
                        break;
                    case 8:
                        hero_x += dx2 * keycode;
                        hero_y += dy2;
                        break;
                }
                if (keycode == -1) {
                    keycode = 1;
                    continue;
                }
                keycode = 0;
            }
        }//loop while

        // Upper clamp to the map size.
        hero_y = Math.min(hero_y, WY_MAX);
        hero_x = Math.min(hero_x, WX_MAX);

        // In robot mode the robot takes the resulting position.
        if (robot_tryb == 2) {
            Wrogowie[robot_id_potw].x = hero_x;
            Wrogowie[robot_id_potw].y = hero_y;
        }
    }

    /**
     * Draws liczba as ile digits from the im[15] strip, 5 px per digit and 6 px apart, last digit
     * rightmost; with ikonka an icon from offset 50 comes first. 57 with ile 2 draws 7 at x + 6
     * and 5 at x; higher digits are dropped.
     */
    public void liczba(int x, int y, int liczba, int ile, Graphics g, boolean ikonka) {
        int i = x;
        int j = y;
        if (ikonka) {
            g.setClip(i, j, 5, 6);
            g.drawImage(im[15], i - 50 - 0, j, Graphics.TOP | Graphics.LEFT);
            i += 6;
        }
        for (int k = 0; k < ile; k++) {
            g.setClip(i + (ile - k - 1) * 6, j, 5, 6);
            g.drawImage(im[15], i + (ile - k - 1) * 6 - 5 * (liczba % 10) - 0, j, Graphics.TOP | Graphics.LEFT);
            liczba = liczba / 10;
        }
    }

    /**
     * Draws the szer by wys piece of im[pic] starting at (off_x, off_y) at screen point (x, y).
     */
    public void rysuj_ikonke(int pic, int x, int y, int off_x, int off_y, int szer, int wys, Graphics g) {
        g.setClip(x, y, szer, wys);
        g.drawImage(im[pic], x - off_x, y - off_y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Minimap: each tile index becomes a MAPA_DX by MAPA_DY cell at 4 px per column and 2 px per
     * row, scrolled to keep the cursor (mapa_x, mapa_y) centred and inside the map.
     */
    public void rysuj_mape(Graphics g) {
        if (pause) {
            return;
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setClip(0, 0, width, height);
        g.setColor(155, 155, 119);
        // Window size in map units: width / 4 columns and height / 2 rows.
        int SCR_PW_X = width / 4;
        int SCR_PW_Y = height / 2;
        int scrX = mapa_x - SCR_PW_X / 2;
        int scrY = mapa_y - SCR_PW_Y / 2;
        // Clamps the window to the map and moves the cursor with it, so later key presses start
        // from the edge.
        if (scrX > N - SCR_PW_X) {
            scrX = N - SCR_PW_X;
            mapa_x = N - SCR_PW_X / 2;
        }
        if (scrY > 2 * (TILLS_MAX / (N + M)) - SCR_PW_Y) {
            scrY = 2 * (TILLS_MAX / (N + M)) - SCR_PW_Y;
            mapa_y = 2 * (TILLS_MAX / (N + M)) - SCR_PW_Y / 2;
        }
        if (scrX < 0) {
            mapa_x = SCR_PW_X / 2;
            scrX = 0;
        }
        if (scrY < 0) {
            mapa_y = SCR_PW_Y / 2;
            scrY = 0;
        }
        // Map units to pixels.
        scrX = scrX * 4;
        scrY = scrY * 2;

        // Only tiles of kind 5 and 7 are shown, styled by column 13 (0, 1 or other); the last two
        // lines are left out.
        for (int i = 0; i < TILLS_MAX - 2 * N - 2 * M; i++) {
            int temp;
            switch (tiles[plansza[i]][11]) {
                case 5:
                case 7:
                    if (tiles[plansza[i]][13] == 0) {
                        temp = 0;
                    } else if (tiles[plansza[i]][13] == 1) {
                        temp = 1;
                    } else {
                        temp = 2;
                    }
                    rysuj_tilla_na_mapce(i, g, temp, scrX, scrY);
                    break;
                default:
                    break;
            }
        }
        // Seen (bit 8) and live objects: style 3 with bit 0x20, else 4.
        for (int i = 0; i < Wrog._liczba_wrogow; i++) {
            if ((Wrogowie[i].status & 8) == 0 || (Wrogowie[i].status & 1) != 0) {
                continue;
            }
            int pos = get_map_position(Wrogowie[i].x, Wrogowie[i].y);
            int temp;
            if ((Wrogowie[i].status & 0x20) != 0) {
                temp = 3;
            } else {
                temp = 4;
            }
            rysuj_tilla_na_mapce(pos, g, temp, scrX, scrY);
        }
        // Pulsing circle diameter 1 to 20, one step per 100 ms.
        int dr = 1 + (int) (System.currentTimeMillis() / 100L % 20L);
        int pos = get_map_position(hero_x, hero_y);
        int temp = 5;//bohater
        rysuj_tilla_na_mapce(pos, g, temp, scrX, scrY);
        rysuj_kolko_na_mapce(pos, g, dr, scrX, scrY, 0x0000ff);
        // After a switch was used, its target tiles are circled in red.
        if (id_przelacznika >= 0) {
            int ile = Wrogowie[id_przelacznika].parametry[0];
            for (int k2 = 0; k2 < ile; k2++) {
                rysuj_kolko_na_mapce(Wrogowie[id_przelacznika].parametry[3 * k2 + 1], g, dr, scrX, scrY, 0xff0000);
            }
        }
        g.setColor(255, 255, 0);
        // Removes any translation left on g.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Circle of diameter dr centred on the minimap cell of tile id, placed as rysuj_tilla_na_mapce
     * places cells.
     */
    void rysuj_kolko_na_mapce(int id, Graphics g, int dr, int scrX, int scrY, int rgb) {
        int linia = id / (M + N) * 2;
        boolean cr = false;
        if ((id % (M + N)) < N) {
            cr = true;
        }
        id %= (M + N);
        if (!cr) {
            id = id - N;
            linia++;
        }
        int x = id * 4 - scrX;
        int y = linia * 2 - scrY;
        if (!cr) {
            x += 2;
        }
        g.setColor(rgb);
        g.setClip(0, 0, width, height);
        g.drawArc(x - dr / 2 + 1, y - dr / 2 + 1, dr, dr, 0, 360);
    }

    /**
     * First-part tiles land at x = column * 4, y = line * 4; second-part tiles one 2 px row lower
     * and 2 px to the right. With N = M = 10, id 35 lands at (22, 6) before scrolling; style picks
     * the cell from the mapa strip.
     */
    void rysuj_tilla_na_mapce(int id, Graphics g, int style, int scrX, int scrY) {
        int dy = id / (M + N) * 2;
        boolean cr = false;
        if ((id % (M + N)) < N) {
            cr = true;
        }
        int dx = id % (M + N);
        if (!cr) {
            dx = dx - N;
            dy++;
        }
        dx = dx * 4 - scrX;
        dy = dy * 2 - scrY;
        if (!cr) {
            dx = dx + 2;
        }
        g.setClip(dx, dy, MAPA_DX, MAPA_DY);
        g.drawImage(mapa, dx - style * MAPA_DX, dy, Graphics.TOP | Graphics.LEFT);
    }

    // image with several palettes: a chosen palette replaces the default one
    public void wczytaj_kolor_obraz(String nazwa_pliku, int wybor_koloru, int i) {
        try {
            // Header: three numbers of three bytes each, value = 127 * 127 * a + 127 * b + c, so
            // bytes 0, 1, 5 give 132; they are the image byte count, the palette offset inside it
            // and the palette length.
            InputStream is = this.getClass().getResourceAsStream(nazwa_pliku);
            int il_bit = 127 * 127 * is.read() + 127 * is.read() + is.read();
            int il_pal = 127 * 127 * is.read() + 127 * is.read() + is.read();
            int il_kol = 127 * 127 * is.read() + 127 * is.read() + is.read();
            byte[] bajty = new byte[il_bit];
            // readFully takes the whole image; the alternative palettes follow it in the stream.
            new DataInputStream(is).readFully(bajty);
            // Variant v > 0 skips v - 1 palettes and copies the next one over the default palette
            // at il_pal.
            if (wybor_koloru > 0) {
                is.skip(il_kol * (wybor_koloru - 1));
                for (int j = 0; j < il_kol; j++) {
                    bajty[il_pal + j] = (byte) is.read();
                }
            }
            is.close();
            is = null;
            // If reading failed earlier, im[i] keeps its old image; if decoding fails here it
            // stays null.
            im[i] = null;
            im[i] = Image.createImage(bajty, 0, bajty.length);
            bajty = null;
        } catch (Exception e) {
        }
    }

    /**
     * Creates any missing players (MIDI for the first three, MPEG for the rest) and sets each
     * volume from Load.glosnosc[midlet.SOUND - 1], so SOUND must be at least 1.
     */
    public void load_sound() {
        if (players == null) {
            players = new Player[PLAYER_ILE];
        }
        if (players[SOUND_WEZ] == null) {
            wczytaj_dzwiek("/wez.mid", SOUND_WEZ);
        }
        if (players[SOUND_WYGRANA] == null) {
            wczytaj_dzwiek("/won.mid", SOUND_WYGRANA);
        }
        if (players[SOUND_TELEPORT] == null) {
            wczytaj_dzwiek("/skok.mid", SOUND_TELEPORT);
        }
        if (players[SOUND_GUN] == null) {
            wczytaj_dzwiek_mp3("/gun_32.mp3", SOUND_GUN);
        }
        if (players[SOUND_FLAME] == null) {
            wczytaj_dzwiek_mp3("/fl_32.mp3", SOUND_FLAME);
        }
        if (players[SOUND_GRANADE] == null) {
            wczytaj_dzwiek_mp3("/ex_32.mp3", SOUND_GRANADE);
        }
        if (players[SOUND_SMIERC] == null) {
            wczytaj_dzwiek_mp3("/potwor_32.mp3", SOUND_SMIERC);
        }

        for (int i = 0; i < PLAYER_ILE; i++) {
            if (players != null && players[i] != null) {
                try {
                    VolumeControl vc = (VolumeControl) players[i].getControl("VolumeControl");
                    if (vc != null) {
                        vc.setLevel(Load.glosnosc[midlet.SOUND - 1]);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates and realizes a MIDI player from a resource; on failure the slot may stay null or
     * hold an unrealized player.
     */
    public void wczytaj_dzwiek(String nazwa_mp, int id) {
        try {
            players[id] = Manager.createPlayer(getClass().getResourceAsStream(nazwa_mp), "audio/midi");
            players[id].realize();
        } catch (Exception e) {
        }
    }

    /**
     * As wczytaj_dzwiek, for MPEG audio.
     */
    public void wczytaj_dzwiek_mp3(String nazwa_mp, int id) {
        try {
            players[id] = Manager.createPlayer(getClass().getResourceAsStream(nazwa_mp), "audio/mpeg");
            players[id].realize();
        } catch (Exception e) {
        }
    }

    /**
     * Launches from (x, y) when STATUS[0] is above 0 and the tick is negative: spends one, starts
     * at height 30, aims 50 px up or down or 80 px left or right by hero_face, and sets tick 0 for
     * animuj_strzaly.
     */
    public void tworz_strzale(int x, int y) {
        if (STATUS[0] > 0 && granat[0] < 0) {
            STATUS[0]--;
            granat[1] = x;
            granat[2] = y;
            granat[3] = x;
            granat[4] = y;
            granat[7] = 30;
            granat[8] = 30;
            switch (hero_face) {
                case 0:
                    granat[5] = x;
                    granat[6] = y - 50;
                    break;
                case 1:
                    granat[5] = x + 80;
                    granat[6] = y;
                    break;
                case 2:
                    granat[5] = x;
                    granat[6] = y + 50;
                    break;
                case 3:
                    granat[5] = x - 80;
                    granat[6] = y;
                    break;
            }
            granat[0] = 0;
        }
    }

    /**
     * Sets each fire's visibility flag: a fire on a kind-7 tile stays hidden; otherwise it shows
     * when a kind-7 tile lies in the next two lines below, or when neither kind is there and a
     * third line exists, and stays hidden when a kind-5 tile comes first.
     */
    void update_pochodni() {
        for (int j = 0; j < ogien.length; j++) {
            ogien[j][3] = 0;
            int temp = ogien[j][2];
            if (tiles[plansza[temp]][11] != 7) {
                int pos = temp + (M + N);
                int ile = 0;
                for (; pos < TILLS_MAX; pos += N + M) {
                    ile++;
                    byte typ_till = tiles[plansza[pos]][11];
                    if (typ_till == 7 || ile > 2) {
                        ogien[j][3] = 1;
                        break;
                    }
                    if (typ_till == 5) {
                        ogien[j][3] = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the chosen computer entry by level: 1 and 5 start taking over the robot and close the
     * menu; 2 sets three fixed tiles to DRZWI_BACKLASH, restores image 5's default palette and
     * changes the text; 6 sets the bit for the tile used and changes the text.
     */
    public void obsluga_komputera() {
        switch (midlet.LEVEL) {
            case 1:
            case 5:
                robot_tryb = 1;
                stan_ttl2 *= -1;
                break;
            case 2:
                plansza[1679] = DRZWI_BACKLASH;
                plansza[1592] = DRZWI_BACKLASH;
                plansza[1505] = DRZWI_BACKLASH;
                if (variant != 0) {
                    im[5] = null;
                    wczytaj_kolor_obraz("/5.png", 0, 5);
                    variant = 0;
                }
                KOMPUTER_TEKSTY[0] = 12;
                break;
            // Level 6: bits 1, 2 and 4 for the three tiles; together they make the 7 that the exit
            // checks.
            case 6:
                switch (komputer_till_id) {
                    case 968:
                        komputer_stan |= 2;
                        KOMPUTER_TEKSTY[0] = 14;
                        return;
                    case 1257:
                        komputer_stan |= 4;
                        KOMPUTER_TEKSTY[0] = 14;
                        return;
                    case 1270:
                        komputer_stan |= 1;
                        KOMPUTER_TEKSTY[0] = 14;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Clears the object from its tile; if the tile holds a scaffold object, the link in its
     * parametry[0] is cut instead, so the scaffold stays.
     */
    public void usun_obiekt_z_planszy(int id) {
        int ile = plansza_stwory[get_map_position(Wrogowie[id].x, Wrogowie[id].y)] + 125;
        if (ile >= 0 && (Wrogowie[ile].typ == Cos._RUSZTOWANIE_PRAWE || Wrogowie[ile].typ == Cos._RUSZTOWANIE_LEWE)) {
            Wrogowie[ile].parametry[0] = -1;
        } else {
            plansza_stwory[get_map_position(Wrogowie[id].x, Wrogowie[id].y)] = -126;
        }
    }

    /**
     * Subtracts du from STATUS[2], not below 0, and ends play with stan 5 at 0; 3 - 9999 clamps to
     * 0.
     */
    void obsluga_obrazen(int du) {
        if (du > 0) {
            zraniony = 3;
        }
        STATUS[2] = (byte) Math.max(STATUS[2] - du, 0);
        if (STATUS[2] <= 0) {
            stan = 5;
        }
    }

    /**
     * Starts the menu box from size 0.
     */
    public void wlacz_pause() {
        pause = true;
        stan_ttl2 = 0;
    }

    /**
     * Starts closing the menu box by negating stan_ttl2; entries 1 and 2 also clear watek.
     */
    public void wylacz_pause() {
        stan_ttl2 *= -1;
        switch (menu_id) {
            case 1:
            case 2:
                watek = false;
                break;
            default:
                break;
        }
    }
}
