import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files into the folder given (src/main/resources):
 * txt.bin, local.bin, level.bin, the placeholder images and sounds.
 * Run from the project's root: java tools/Dane.java src/main/resources
 * It is not part of the game's jar. Formats: as Load.java and gra.java read them.
 */
public class Dane {

    static File cel;

    // ---------------------------------------------------------------- texts
    static final String[] TEKSTY = {
            "Continue", "New game", "Sound", "Vibration", "Info", "Controls", "Exit", "Off", "On",
            "No, keep it", "Yes, start anew", "Light", "Options", "Main menu", "Back",
            "Back returns to the menu.", "Level ", "Up-left", "Keys:\n", "A dungeon game. Version ",
            "Up", "Down", "Left", "Right", "Fire / use", "Map", "Change weapon", "", "Up-right",
            "Loading...", "Down-left", "Down-right", "", "Low", "Medium", "High"};

    static final String[] TEKSTY_GRA = {
            "Level complete!", "You have been killed.", "", "Take over the robot", "Exit", "Continue",
            "You have finished the last level. Well done!", "Weapons found", "Use the computer",
            "Press 5", "Leave", "Menu", "The door is open.", "Shut down this reactor", "Reactor is off",
            "Please wait..."};

    // level messages: [level-1] -> its messages (a book holds the message's number within its level)
    static final String[][] KOMUNIKATY = {
            {"An old book.|A key opens a locked door.|Press $ for the map and ^ to change weapon.|Press % and @ too.|"
                    + "The crate holds knives|and grenades.|The switch opens a wall.|The computer|drives the robot ball.|"
                    + "Mind the traps,|the rolling ball|and the monsters.|Find the exit."},
            {"The door to the exit is shut.|The computer opens it."},
            {"Do not fight here.|Your fist ends the game."},
            {}, {},
            {"Shut down all three reactors|before the time runs out."},
            {"Your fists are weak here.|Take the knives."}};

    // ---------------------------------------------------------------- tiles
    static final int FLOOR = 0, VOID = 1, WALL = 2, TORCH = 14, DOOR_B = 18, LOCKED_B = 20, DOOR_S = 22,
            LOCKED_S = 24, TELEPORT = 45, TRAP = 46, ACTIVATOR = 66, EXIT = 91;
    static final int H_WALL = 48, H_LOW = 8, H_FLAT = 16;

    // ---------------------------------------------------------------- pictures (rows of Cos.ITEMS), in image 3
    // {width, height, colour}
    static final int[][] OBRAZKI = {
            {8, 8, 0x808080}, {8, 8, 0x808080},
            {16, 14, 0x8b5a2b}, {16, 6, 0xc49a6c},       // 2,3 crate closed / open
            {8, 16, 0xffff00}, {8, 16, 0x808000},        // 4,5 switch on / off
            {10, 6, 0xffffff}, {6, 10, 0xff00ff},        // 6 book, 7 potion
            {14, 40, 0xa0a0a0}, {8, 4, 0xffd700},        // 8 column, 9 key
            {16, 20, 0x00ffff}, {16, 20, 0x008b8b},      // 10 computer, 11 lever
            {32, 20, 0xdeb887}, {32, 20, 0xdeb887},      // 12,13 scaffolds
            {32, 10, 0xcd853f}, {32, 10, 0xcd853f},      // 14,15 stairs
            {12, 18, 0x228b22}, {12, 18, 0x7cfc00},      // 16,17 archer (24)
            {12, 18, 0x006400}, {12, 18, 0x00ff00},      // 18,19 alien (25), attacking
            {12, 18, 0xff4500}, {12, 18, 0xff8c00},      // 20,21 fire (26)
            {14, 10, 0x8b4513}, {14, 10, 0xa0522d},      // 22,23 dog (27)
            {16, 16, 0x4169e1}, {16, 16, 0x6495ed},      // 24,25 ball (28)
            {12, 18, 0x2e8b57}, {12, 18, 0x3cb371},      // 26,27 alien from the left (29)
            {10, 12, 0xff6347}, {10, 12, 0xffa500}};     // 28,29 burning fire (30)

    // Cos._DXY by object type: {width, height, drawing dx, drawing dy, first picture}
    static int[][] dxy() {
        int[][] t = new int[31][];
        for (int i = 0; i < 31; i++) t[i] = new int[]{0, 0, 0, 0, 0};
        t[0] = new int[]{16, 10, 0, 0, 2};
        t[1] = new int[]{8, 6, 0, 0, 4};
        t[2] = new int[]{10, 6, 0, 0, 6};
        t[3] = new int[]{6, 6, 0, 0, 7};
        t[4] = new int[]{14, 8, 0, 0, 8};
        t[10] = new int[]{8, 6, 0, 0, 9};
        t[13] = new int[]{16, 8, 0, 0, 10};
        t[19] = new int[]{16, 8, 0, 0, 11};
        t[20] = new int[]{0, 0, 0, 0, 12};
        t[21] = new int[]{0, 0, 0, 0, 13};
        t[22] = new int[]{0, 0, 0, 0, 14};
        t[23] = new int[]{0, 0, 0, 0, 15};
        for (int typ = 24; typ <= 30; typ++) t[typ] = new int[]{12, 8, 0, 0, 16 + 2 * (typ - 24)};
        // This overrides the size the loop gave type 28; its first picture, 24, stays the same.
        t[28] = new int[]{16, 8, 0, 0, 24};
        // Stored transposed: 5 rows, one per field, of 31 types.
        return transpose(t);
    }

    // gra.tiles: {image, sx, sy, height, image2, sx2, sy2, w2, h2, dx2, dy2, kind, twin, hero, monsters}
    static int[][] kafle() {
        int[][] t = new int[92][];
        // Tiles not set below draw nothing (image -1), are flat, and have the hero and monster
        // fields at 1.
        for (int i = 0; i < t.length; i++) t[i] = kafel(-1, 0, H_FLAT, 0, 0, 1, 1);
        t[FLOOR] = kafel(0, 0, H_FLAT, 0, 0, 1, 1);
        t[VOID] = kafel(2, 0, H_FLAT, 0, 0, 0, 0);
        sciana(t, WALL, 1, 0, 0);
        sciana(t, TORCH, 2, 0, 0);
        sciana(t, 16, 2, 0, 0);
        sciana(t, 40, 2, 0, 0);
        sciana(t, 64, 2, 0, 0);
        sciana(t, DOOR_B, 3, 1, 0);
        sciana(t, LOCKED_B, 4, -1, 0);
        sciana(t, DOOR_S, 3, 1, 0);
        sciana(t, LOCKED_S, 4, -1, 0);
        sciana(t, 85, 11, 0, 0);
        sciana(t, 87, 11, 0, 0);
        t[42] = kafel(2, 8, H_FLAT, 0, 0, 1, 1);         // blood
        t[TELEPORT] = kafel(2, 6, H_FLAT, 0, 0, 1, 0);
        t[TRAP] = kafel(-1, 0, H_FLAT, 0, 0, 1, 1);      // hidden: looks like the floor
        t[47] = kafel(2, 7, H_FLAT, 0, 0, 1, 1);
        t[56] = kafel(2, 11, H_FLAT, 0, 0, 1, 1);        // the hole a dog came out of
        t[ACTIVATOR] = kafel(2, 9, H_FLAT, 0, 0, 1, 1);
        t[EXIT] = kafel(2, 5, H_FLAT, 0, 0, 1, 1);
        return t;
    }

    static int[] kafel(int img, int kolumna, int h, int rodzaj, int blizniak, int bohater, int stwory) {
        // Tile columns 0..11 go four to an image. Example: column 5 is image 4, source x 32.
        if (img == 2) img = OBRAZY_KAFLI[kolumna / 4];   // a source x is a signed byte: four columns an image
        // Source y is the image height 48 less the tile's height: 32 for a flat tile, 0 for a full
        // wall, 40 for a low one.
        return new int[]{img, kolumna % 4 * 32, H_WALL - h, h, -1, 0, 0, 0, 0, 0, 0, rodzaj, blizniak, bohater, stwory};
    }

    // a wall and its twin cut low while its room is shown (kind 5 <-> 7)
    static void sciana(int[][] t, int id, int kolumna, int bohater, int stwory) {
        // The twin takes id + 1, so the ids given here must leave the next one free. Each wall and
        // its twin name each other.
        t[id] = kafel(2, kolumna, H_WALL, 5, id + 1, bohater, stwory);
        t[id + 1] = kafel(2, kolumna, H_LOW, 7, id, bohater, stwory);
    }

    // colours of the tile columns (32 x 48 each), four in each of the images 2, 4 and 6
    static final int[] OBRAZY_KAFLI = {2, 4, 6};
    static final int[] KOLORY_2 = {0x000000, 0x707070, 0x8a7060, 0x8b4513, 0xb22222, 0x00c000,
            0x9400d3, 0x8b0000, 0x5c0000, 0xb8b800, 0x404040, 0x202020};

    // ---------------------------------------------------------------- levels
    static final int N = 44, M = N - 1, LINIE = 34, X0 = 672, Y0 = 16;

    static class Poziom {
        /**
         * One byte per cell: LINIE rows of N + M cells, 34 * 87 = 2958 in all, every cell starting
         * as VOID.
         */
        byte[] mapa = new byte[LINIE * (N + M)];
        List<int[]> kule = new ArrayList<>();
        int start;
        ByteArrayOutputStream obiekty = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(obiekty);
        int ile_obiektow = 0;
        List<int[]> teleporty = new ArrayList<>();

        Poziom() {
            java.util.Arrays.fill(mapa, (byte) VOID);
        }

        // tile id of the place (a, b): +a goes down-right (+N), +b down-left (+M)
        static int id(int a, int b) {
            // Each step in a or b moves 16 px across and 8 px down. Even a + b lands in the first
            // N cells of a row of 87, odd a + b in the last M, which sit 16 px right and 8 px
            // lower. Example: (22, 12) gives x 832, y 288, so 18 * 87 + 26 = 1592.
            int x = X0 + 16 * (a - b), y = Y0 + 8 * (a + b);
            int id;
            if (((a + b) & 1) == 0) id = (y / 16) * (N + M) + x / 32;
            else id = ((y - 8) / 16) * (N + M) + N + (x - 16) / 32;
            // The bounds test comes after the id is worked out but still throws before any cell is
            // written; negative a or b are fine while x and y stay inside.
            if (x < 32 || x > (M - 1) * 32 || y < 16 || y > (LINIE - 2) * 16) throw new IllegalArgumentException(a + "," + b);
            return id;
        }

        void k(int a, int b, int kafel) {
            mapa[id(a, b)] = (byte) kafel;
        }

        // a room: floor inside a0..a1 x b0..b1, walls around it (walls of rooms beside it are shared)
        void pokoj(int a0, int a1, int b0, int b1) {
            // A wall is laid only on VOID, so it never covers an earlier floor, door or other
            // tile. A later room's floor does overwrite an earlier wall, and anything already
            // inside it. Build the rooms before placing tiles in them.
            for (int a = a0 - 1; a <= a1 + 1; a++)
                for (int b = b0 - 1; b <= b1 + 1; b++) {
                    boolean brzeg = a < a0 || a > a1 || b < b0 || b > b1;
                    if (!brzeg) k(a, b, FLOOR);
                    else if (mapa[id(a, b)] == VOID) k(a, b, WALL);
                }
        }

        DataOutputStream obiekt(int typ, int a, int b) throws IOException {
            // Every object goes through here, so the count bajty() writes matches the records.
            // Callers append their own bytes to the returned stream right after the tile id.
            ile_obiektow++;
            o.writeByte(typ);
            o.writeShort(id(a, b));
            return o;
        }

        void skrzynia(int a, int b, int granaty, int noze, int bonus) throws IOException {
            obiekt(0, a, b).write(new byte[]{(byte) granaty, (byte) noze, (byte) bonus});
        }

        // switch (1) or lever (19): each tile {a, b, tile id now, tile id when switched}
        void przelacznik(int typ, int a, int b, int[]... kafle) throws IOException {
            // The tile count comes first. Each tile is then a short id, the byte for now, and the
            // byte for when switched.
            obiekt(typ, a, b).writeByte(kafle.length);
            for (int[] k : kafle) {
                o.writeShort(id(k[0], k[1]));
                o.writeByte(k[2]);
                o.writeByte(k[3]);
            }
        }

        void stwor(int typ, int a, int b) throws IOException {
            // Monster types 24..30 are stored as 64..70.
            obiekt(typ - 24 + 64, a, b);
        }

        // a ball (28) and the tile that starts it rolling
        void kula(int a, int b, int aa, int ab) throws IOException {
            k(aa, ab, ACTIVATOR);
            kule.add(new int[]{id(aa, ab), id(a, b)});
            stwor(28, a, b);
        }

        void teleport(int a, int b, int ca, int cb) {
            k(a, b, TELEPORT);
            teleporty.add(new int[]{id(a, b), id(ca, cb)});
        }

        // hero stands on the tile below-left (+M) of the start tile: start at (a, b-1) puts him on (a, b)
        void bohater(int a, int b) {
            // Example: bohater(3, 3) stores id(3, 2).
            start = id(a, b - 1);
        }

        byte[] bajty() throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bo);
            // Header: the width N, then the height in half-rows, 2 * LINIE.
            d.writeShort(N);
            d.writeShort(2 * LINIE);
            // Tiles are listed by value, 1..127, so cells holding 0 (FLOOR) are never listed. For
            // each value present the output is its byte, one gap per cell, then -128.
            for (int kafel = 1; kafel < 128; kafel++) {
                int ostatnie = 0;
                boolean jest = false;
                for (int i = 0; i < mapa.length; i++) {
                    if (mapa[i] != kafel) continue;
                    if (!jest) d.writeByte(kafel);
                    jest = true;
                    // A gap counts cells from the one after the previous match, and from 0 at the
                    // start. A gap under 127 is one byte in -127..-1, so it never clashes with 127
                    // (a short gap follows) or with -128 (end). Example: cells 5 and 7 give gaps 5
                    // and 1, written as -122 and -126.
                    int odstep = i - ostatnie;
                    if (odstep < 127) d.writeByte(odstep - 127);
                    else {
                        d.writeByte(127);
                        d.writeShort(odstep);
                    }
                    ostatnie = i + 1;
                }
                if (jest) d.writeByte(-128);
            }
            // A second -128 after the last tile ends the whole list.
            d.writeByte(-128);
            d.writeByte(kule.size());
            for (int[] k : kule) {
                d.writeShort(k[0]);
                d.writeShort(k[1]);
            }
            // The start tile is written three times.
            for (int i = 0; i < 3; i++) d.writeShort(start);
            d.writeShort(ile_obiektow);
            // The count above must equal the records in this buffer.
            o.flush();
            d.write(obiekty.toByteArray());
            d.writeByte(teleporty.size());
            for (int[] t : teleporty) {
                d.writeShort(t[0]);
                d.writeShort(t[1]);
            }
            return bo.toByteArray();
        }
    }

    // Level 1: four rooms in a square (A top, B right, C left, D bottom), every kind of thing
    static Poziom poziom1() throws IOException {
        Poziom p = new Poziom();
        p.pokoj(1, 9, 1, 9);      // A
        p.pokoj(11, 19, 1, 9);    // B
        p.pokoj(1, 9, 11, 19);    // C
        p.pokoj(11, 19, 11, 19);  // D
        p.k(10, 3, DOOR_S);       // A - B
        p.k(5, 10, LOCKED_B);     // A - C, locked
        p.k(15, 10, DOOR_B);      // B - D
        p.k(10, 15, DOOR_S);      // C - D
        p.k(0, 5, TORCH);
        p.bohater(3, 3);
        // A: the robot ball first (Load makes the first ball the robot), key, potion, book, crate, switch
        p.stwor(28, 8, 8);
        p.obiekt(10, 3, 7);
        p.obiekt(3, 6, 3);
        p.obiekt(2, 3, 5).writeByte(0);
        p.skrzynia(6, 6, 3, 4, 1);
        p.przelacznik(1, 1, 8, new int[]{10, 7, WALL, DOOR_S});
        p.obiekt(13, 9, 1);
        // B: the monsters; the three fires stand still
        p.stwor(25, 15, 5);
        p.stwor(26, 16, 3);
        p.stwor(26, 18, 8);
        p.stwor(26, 18, 2);
        p.stwor(27, 17, 6);
        p.stwor(24, 13, 1);      // comes out of the grate at (13, 0)
        p.stwor(29, 11, 6);      // comes out of the grate at (10, 6)
        p.stwor(30, 14, 9);
        p.obiekt(4, 13, 8);
        // C: trap, teleport, scaffolding with its stairs
        p.k(3, 13, TRAP);
        p.k(4, 13, TRAP);
        p.teleport(2, 18, 13, 17);
        p.obiekt(22, 6, 13);
        p.obiekt(20, 6, 14);
        // D: a ball that rolls once its tile is stepped on, and the exit
        p.kula(16, 13, 12, 12);
        p.k(18, 18, EXIT);
        return p;
    }

    // Level 2: the computer opens the door (tiles 1505, 1592, 1679) in the corridor to the exit
    static Poziom poziom2() throws IOException {
        Poziom p = new Poziom();
        p.pokoj(18, 26, 2, 9);
        p.pokoj(22, 22, 10, 14);
        p.pokoj(18, 26, 15, 20);
        p.k(22, 12, LOCKED_B);
        p.k(17, 5, TORCH);
        p.bohater(20, 4);
        p.obiekt(13, 24, 5);
        p.obiekt(2, 25, 3).writeByte(0);
        p.k(20, 18, EXIT);
        return p;
    }

    // a start room, a door, a second room with the exit; what each level adds comes after
    static Poziom dwa_pokoje() {
        Poziom p = new Poziom();
        p.pokoj(1, 8, 1, 8);
        p.pokoj(10, 17, 1, 8);
        p.k(9, 4, DOOR_S);
        p.bohater(3, 3);
        p.k(16, 7, EXIT);
        return p;
    }

    static Poziom poziom3() throws IOException {
        Poziom p = dwa_pokoje();
        p.obiekt(2, 5, 2).writeByte(0);
        return p;
    }

    static Poziom poziom4() throws IOException {
        Poziom p = dwa_pokoje();
        p.stwor(25, 11, 8);
        p.stwor(25, 16, 1);
        p.obiekt(3, 6, 6);
        p.skrzynia(2, 7, 2, 2, 0);
        return p;
    }

    static Poziom poziom5() throws IOException {
        Poziom p = dwa_pokoje();
        p.stwor(28, 12, 2);
        p.obiekt(13, 2, 6);
        p.stwor(25, 14, 6);
        return p;
    }

    // Level 6: computers at tiles 968 (0,20), 1257 (31,-5) and 1270 (1,26)
    static Poziom poziom6() throws IOException {
        Poziom p = new Poziom();
        p.pokoj(8, 26, -6, 20);   // hall
        p.pokoj(-2, 6, 16, 29);   // west room
        p.pokoj(28, 33, -7, -3);  // east room
        p.k(7, 18, DOOR_S);
        p.k(27, -5, DOOR_S);
        p.bohater(12, 2);
        p.obiekt(13, 0, 20);
        p.obiekt(13, 1, 26);
        p.obiekt(13, 31, -5);
        p.obiekt(2, 14, 2).writeByte(0);
        p.k(24, 18, EXIT);
        // Stops the run if the layout no longer puts the computers on the tile ids named above.
        if (Poziom.id(0, 20) != 968 || Poziom.id(31, -5) != 1257 || Poziom.id(1, 26) != 1270) throw new IllegalStateException();
        return p;
    }

    // Level 7: fists do not fight; the crate's knives open a way through a line of fires across room 2
    static Poziom poziom7() throws IOException {
        Poziom p = dwa_pokoje();
        p.skrzynia(6, 5, 3, 6, 0);
        p.obiekt(2, 5, 2).writeByte(0);
        for (int b = 1; b <= 8; b++) p.stwor(26, 13, b);
        // Room 2's usual exit is turned back into floor; this level's exit is at (17, 3).
        p.k(16, 7, FLOOR);
        p.k(17, 3, EXIT);
        return p;
    }

    // ---------------------------------------------------------------- writing
    public static void main(String[] args) throws Exception {
        // With no argument the folder is taken relative to the working directory.
        cel = new File(args.length > 0 ? args[0] : "src/main/resources");
        cel.mkdirs();
        // These door tiles are checked before any file is written, so a changed layout stops the
        // run with nothing written.
        if (Poziom.id(22, 12) != 1592 || Poziom.id(21, 11) != 1505 || Poziom.id(23, 13) != 1679) throw new IllegalStateException();
        teksty();
        local();
        levele();
        obrazki();
        dzwieki();
    }

    static void teksty() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeInt(TEKSTY.length);
        for (String s : TEKSTY) d.writeUTF(s);
        List<String> kom = new ArrayList<>();
        for (String[] k : KOMUNIKATY) for (String s : k) kom.add(s);
        d.writeInt(kom.size());
        for (String s : kom) d.writeUTF(s);
        d.writeInt(TEKSTY_GRA.length);
        for (String s : TEKSTY_GRA) d.writeUTF(s);
        zapisz("txt.bin", bo.toByteArray());
    }

    static void local() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        // 1. messages of each level: [0][level-1] how many, [i+1][level-1] index in komunikaty
        int najwiecej = 0;
        for (String[] k : KOMUNIKATY) najwiecej = Math.max(najwiecej, k.length);
        int[][] kom = new int[najwiecej + 1][KOMUNIKATY.length];
        // Messages are numbered in the same flattened order teksty() writes them. Level 1 gets 0,
        // levels 2 and 3 get 1 and 2, levels 4 and 5 none, levels 6 and 7 get 3 and 4. Row 0 is
        // {1, 1, 1, 0, 0, 1, 1}.
        int nr = 0;
        for (int l = 0; l < KOMUNIKATY.length; l++) {
            kom[0][l] = KOMUNIKATY[l].length;
            for (int i = 0; i < KOMUNIKATY[l].length; i++) kom[i + 1][l] = nr++;
        }
        bajty(d, kom);
        // 2. monster animations: one picture, the next one while an alien attacks (+32)
        int[][] anims = new int[7][64];
        // There are seven rows, one for each monster type 24..30, and entries 32..63 hold 1.
        for (int[] a : anims) for (int i = 32; i < 64; i++) a[i] = 1;
        bajty(d, anims);
        // 3. the 9 pieces of a thrown knife: x (row 2*face) and y (row 2*face+1) offsets
        int[][] miotacz = new int[8][9];
        // Only rows 1, 2, 5 and 6 are set. At the ninth piece they reach -72, 108, 72 and -108,
        // all within a signed byte, as bajty() needs.
        for (int i = 0; i < 9; i++) {
            miotacz[1][i] = -8 * (i + 1);
            miotacz[2][i] = 12 * (i + 1);
            miotacz[5][i] = 8 * (i + 1);
            miotacz[6][i] = -12 * (i + 1);
        }
        bajty(d, miotacz);
        // 4. monster parameters: alien, archer, dog
        shorty(d, new int[][]{{3, 3, 3, 2, 0, 400, 13000, 1}, {0, 3, 3, 2, 0, 8400, 13000, 1}, {2, 2, 2, 2, 0, 400, 13000, 1}});
        // 5. objects
        bajty(d, dxy());
        // 6. status of a new game: grenades, knives, health, keys
        bajty(d, new int[][]{{0, 0, 50, 0, 0, 0, 0, 0}});
        // 7. tiles
        bajty(d, kafle());
        // 8. which tile a pixel of a 32x16 cell belongs to
        int[][] off = new int[16][32];
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 32; x++) {
                // Distances from the cell's centre are in half-widths. A pixel whose centre is
                // inside the diamond (dx + dy <= 1) belongs to the cell (2). The rest go to the
                // corner tiles: 0 top-left, 1 top-right, 3 bottom-left, 4 bottom-right. Example:
                // pixel (0, 0) gives 0.97 + 0.94 > 1, so 0.
                double dx = Math.abs(x + 0.5 - 16) / 16, dy = Math.abs(y + 0.5 - 8) / 8;
                if (dx + dy <= 1) off[y][x] = 2;
                else off[y][x] = (y < 8 ? 0 : 3) + (x < 16 ? 0 : 1);
            }
        bajty(d, off);
        // 9. pictures, all in image 3, side by side
        int[][] items = new int[OBRAZKI.length][];
        int sx = 0;
        for (int i = 0; i < OBRAZKI.length; i++) {
            // Order and widths must match the strip obrazki() builds from the same OBRAZKI rows.
            // These are written as shorts because sx passes 127.
            items[i] = new int[]{3, sx, 0, OBRAZKI[i][0], OBRAZKI[i][1], OBRAZKI[i][0] / 2};
            sx += OBRAZKI[i][0];
        }
        shorty(d, items);
        // 10. the hero's frames in image 1: standing and walking at x 0, fighting (frames 10 on) at x 12
        d.writeInt(d.size() + 4);
        d.writeInt(0);
        int[][] hero = new int[5][49];
        for (int i = 0; i < 49; i++) {
            hero[0][i] = i < 10 ? 0 : 12;
            hero[2][i] = 12;
            hero[3][i] = 22;
            hero[4][i] = 6;
        }
        shorty(d, hero);
        zapisz("local.bin", bo.toByteArray());
    }

    static void levele() throws IOException {
        Poziom[] p = {poziom1(), poziom2(), poziom3(), poziom4(), poziom5(), poziom6(), poziom7()};
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        byte[][] b = new byte[p.length][];
        // All seven lengths come first, then the data, so level i starts at 28 bytes plus the
        // lengths before it.
        for (int i = 0; i < p.length; i++) {
            b[i] = p[i].bajty();
            d.writeInt(b[i].length);
        }
        for (byte[] x : b) d.write(x);
        zapisz("level.bin", bo.toByteArray());
    }

    static void bajty(DataOutputStream d, int[][] t) throws IOException {
        d.writeInt(t.length);
        // Every row is taken to be as long as row 0, and an empty table throws. writeByte keeps
        // only the low 8 bits, so values must fit a byte.
        d.writeInt(t[0].length);
        for (int[] r : t) for (int v : r) d.writeByte(v);
    }

    static void shorty(DataOutputStream d, int[][] t) throws IOException {
        d.writeInt(t.length);
        d.writeInt(t[0].length);
        for (int[] r : t) for (int v : r) d.writeShort(v);
    }

    static int[][] transpose(int[][] t) {
        int[][] r = new int[t[0].length][t.length];
        for (int i = 0; i < t.length; i++) for (int j = 0; j < t[0].length; j++) r[j][i] = t[i][j];
        return r;
    }

    // ---------------------------------------------------------------- images: flat colours only
    static void obrazki() throws IOException {
        obraz("0.png", 32, 48, 0x3a3a30);
        obraz("1.png", 24, 22, 0x1e50ff, 12, 0x9ec8ff);
        for (int o = 0; o < OBRAZY_KAFLI.length; o++) {
            int[] k2 = new int[8];
            for (int i = 0; i < 4; i++) {
                k2[2 * i] = 32;
                k2[2 * i + 1] = KOLORY_2[4 * o + i];
            }
            paski(OBRAZY_KAFLI[o] + ".png", 48, k2);
        }
        int[] k3 = new int[OBRAZKI.length * 2];
        int wys = 0;
        for (int i = 0; i < OBRAZKI.length; i++) {
            k3[2 * i] = OBRAZKI[i][0];
            k3[2 * i + 1] = OBRAZKI[i][2];
            wys = Math.max(wys, OBRAZKI[i][1]);
        }
        paski("3.png", wys, k3);
        for (int i : new int[]{7, 9, 10, 11, 12, 13}) obraz(i + ".png", 8, 8, 0x808080);
        paski("8.png", 12, new int[]{16, 0xc0c0c0, 16, 0xe0e0ff, 16, 0x406020});
        obraz("14.png", 13, 7, 0x101010);
        int[] cyfry = new int[22];
        for (int i = 0; i < 10; i++) {
            cyfry[2 * i] = 5;
            cyfry[2 * i + 1] = 0x1a1a1a * (i + 1) + 0x0a0a0a;
        }
        cyfry[20] = 5;
        cyfry[21] = 0xff0000;
        paski("15.png", 6, cyfry);
        paski("ekg.png", 10, new int[]{10, 0x00a000, 10, 0x00d000, 10, 0x00ff00});
        paski("mapa.png", 3, new int[]{4, 0xa0a0a0, 4, 0x8b4513, 4, 0xff0000, 4, 0xff8c00, 4, 0xffff00, 4, 0x4040ff});
        obraz("status1.png", 30, 28, 0x202040);
        obraz("status2.png", 44, 20, 0x202040);
        obraz("pocisk.png", 4, 4, 0xffffff);
        paski("soul.png", 16, new int[]{16, 0xc0c0ff, 16, 0xa0a0ff, 16, 0x8080ff});
        obraz("splash0.png", 176, 220, 0x400000);
        obraz("splash1.png", 176, 220, 0x004000);
        obraz("splash2.png", 176, 220, 0x000040);
        obraz("splash.png", 176, 220, 0x202030);
        plomienie();
    }

    static void obraz(String nazwa, int w, int h, int kolor) throws IOException {
        obraz(nazwa, w, h, kolor, w, kolor);
    }

    // one colour, and a second one from x = od on
    static void obraz(String nazwa, int w, int h, int kolor, int od, int kolor2) throws IOException {
        paski(nazwa, h, new int[]{od, kolor, w - od, kolor2});
    }

    // side by side areas {width, colour, width, colour, ...}
    static void paski(String nazwa, int h, int[] paski) throws IOException {
        int w = 0;
        for (int i = 0; i < paski.length; i += 2) w += paski[i];
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        int x = 0;
        for (int i = 0; i < paski.length; i += 2) {
            g.setColor(new Color(paski[i + 1]));
            g.fillRect(x, 0, paski[i], h);
            x += paski[i];
        }
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        zapisz(nazwa, bo.toByteArray());
    }

    // /5.png, the torches' flames: a paletted PNG in a container of three numbers (127*127*a + 127*b + c):
    // the PNG's length, the offset of its PLTE data, the count of bytes a variant replaces (data and CRC);
    // then the PNG, then variant 1 (blue flames, used on level 2)
    static void plomienie() throws IOException {
        byte[] r = {(byte) 0x30, (byte) 0xff, (byte) 0xff}, gr = {(byte) 0x20, (byte) 0x80, (byte) 0xd0},
                bl = {(byte) 0x10, 0, 0x20};
        // The palette has three colours, and the fills below use entries 0 and 1 exactly, so every
        // pixel maps to an exact entry.
        IndexColorModel cm = new IndexColorModel(8, 3, r, gr, bl);
        BufferedImage im = new BufferedImage(120, 128, BufferedImage.TYPE_BYTE_INDEXED, cm);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0x30, 0x20, 0x10));
        g.fillRect(0, 0, 120, 128);
        g.setColor(new Color(0xff, 0x80, 0x00));
        g.fillRect(0, 40, 120, 88);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        byte[] png = bo.toByteArray();
        int plte = -1;
        // plte ends up at the start of the PLTE data, right after its type.
        for (int i = 0; i + 4 <= png.length; i++)
            if (png[i] == 'P' && png[i + 1] == 'L' && png[i + 2] == 'T' && png[i + 3] == 'E') {
                plte = i + 4;
                break;
            }
        // The chunk length is the big-endian int 8 bytes before the data.
        int dl = ((png[plte - 8] & 0xff) << 24) | ((png[plte - 7] & 0xff) << 16) | ((png[plte - 6] & 0xff) << 8) | (png[plte - 5] & 0xff);
        byte[] wariant = new byte[dl + 4];
        System.arraycopy(png, plte, wariant, 0, dl);
        for (int i = 0; i + 2 < dl; i += 3) {   // swap red and blue
            byte t = wariant[i];
            wariant[i] = wariant[i + 2];
            wariant[i + 2] = t;
        }
        // A PNG chunk's CRC covers its type and data, not its length.
        CRC32 crc = new CRC32();
        crc.update(new byte[]{'P', 'L', 'T', 'E'});
        crc.update(wariant, 0, dl);
        long c = crc.getValue();
        for (int i = 0; i < 4; i++) wariant[dl + i] = (byte) (c >> (24 - 8 * i));
        ByteArrayOutputStream wy = new ByteArrayOutputStream();
        // Each number is three base-127 digits, so values must stay below 127^3. Example: 20000 is
        // written as 1, 30, 61.
        for (int v : new int[]{png.length, plte, dl + 4}) {
            wy.write(v / (127 * 127));
            wy.write((v / 127) % 127);
            wy.write(v % 127);
        }
        wy.write(png);
        wy.write(wariant);
        zapisz("5.png", wy.toByteArray());
    }

    // ---------------------------------------------------------------- sounds
    static void dzwieki() throws IOException {
        midi("h.mid", 60, 8);
        midi("wez.mid", 72, 1);
        midi("won.mid", 76, 3);
        midi("skok.mid", 67, 1);
        for (String s : new String[]{"gun_32.mp3", "fl_32.mp3", "ex_32.mp3", "potwor_32.mp3"}) mp3(s);
    }

    // a MIDI file (format 0) of a few notes going up
    static void midi(String nazwa, int nuta, int ile) throws IOException {
        ByteArrayOutputStream sciezka = new ByteArrayOutputStream();
        for (int i = 0; i < ile; i++) {
            // A note-on at delta 0 with velocity 100 is followed 0x30 = 48 ticks later by a
            // note-off. At 96 ticks a quarter, each note lasts an eighth. Pitches rise by 2 and
            // must stay under 128.
            sciezka.write(new byte[]{0, (byte) 0x90, (byte) (nuta + 2 * i), 100});
            sciezka.write(new byte[]{0x30, (byte) 0x80, (byte) (nuta + 2 * i), 0});
        }
        // The end-of-track meta event closes the track.
        sciezka.write(new byte[]{0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeBytes("MThd");
        // Header length 6, format 0, one track, 96 ticks a quarter.
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(sciezka.size());
        d.write(sciezka.toByteArray());
        zapisz(nazwa, bo.toByteArray());
    }

    // an MP3 of silent frames: MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono, 417 bytes a frame
    static void mp3(String nazwa) throws IOException {
        // Eight frames: 144 * 128000 / 44100 rounds down to 417 with no padding.
        byte[] b = new byte[417 * 8];
        for (int i = 0; i < b.length; i += 417) {
            // The first two bytes are the sync and MPEG-1 layer III without CRC. 0x90 picks 128
            // kbit/s at 44.1 kHz, and 0xc0 picks mono. The zero bytes after the header fill the
            // rest of the frame.
            b[i] = (byte) 0xff;
            b[i + 1] = (byte) 0xfb;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0xc0;
        }
        zapisz(nazwa, b);
    }

    static void zapisz(String nazwa, byte[] b) throws IOException {
        // An existing file of the same name is overwritten.
        try (FileOutputStream f = new FileOutputStream(new File(cel, nazwa))) {
            f.write(b);
        }
    }
}
