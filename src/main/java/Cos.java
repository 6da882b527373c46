/**
 * Base for placed objects: each carries a position, a type code indexing the static _DXY table, a
 * status bit set and a parametry array. Collision tests build boxes from _DXY rows 0 and 1:
 * kolizja compares two objects, and kolizja_hero compares this object with the hero fields held in
 * gra. Subclasses supply aktywuj and get_pic and may override animuj, which does nothing here.
 */
abstract public class Cos
{
   public int x,y;
   public int wytrzymalosc;
   public byte typ;
   public int[] parametry;
   /**
    * Bit flags shared with subclasses, which set and test single bits such as 0x1, 0x2, 0x4, 0x20
    * and 0x40.
    */
   int status=0;

   public static int ITEMS[][] = null;

   //tabela parametrow: [0] szerokosc, [1] wysokosc, [4] numer obrazka
   public static byte[][] _DXY = null;


   public static final byte _PRZELACZNIK = 1;
   public static final byte _KSIAZKA     = 2;
   public static final byte _FIOLKA      = 3;
   public static final byte _KOLUMNA     = 4;

   public static final byte _KLUCZ       = 10;

   public static final byte _KOMPUTER    = 13;
   public static final byte _KOMPUTER_DZWIGNIA  = 19;
   public static final byte _RUSZTOWANIE_PRAWE  = 20;
   public static final byte _RUSZTOWANIE_LEWE   = 21;
   public static final byte _RUSZTOWANIE_PRAWE_SCHODY  = 22;
   public static final byte _RUSZTOWANIE_LEWE_SCHODY   = 23;

   public static final byte _LUCZNIK     = 24;
   public static final byte _ALIEN       = 25;
   public static final byte _FIRE        = 26;
   public static final byte _PIESEK      = 27;
   public static final byte _KULA        = 28;
   public static final byte _ALIEN_Z_LEWEJ = 29;
   public static final byte _FIRE_GASNACY = 30;

   public static final byte _SKRZYNIA    = 0;


   public boolean rusztowanie=false;

   public abstract boolean aktywuj();
   public void animuj() {};


    public static boolean kolizja(Cos o1,Cos o2)
	{
		if(_DXY[0][o2.typ]==0) return false;
		// Boxes run rightwards from x by the width and overlap on x when the span of both is at
		// most the summed widths; e.g. x 10 width 8 and x 16 width 6 give 22-10=12, which is not
		// above 14, so the test goes on to y.
		if((Math.max(o1.x+_DXY[0][o1.typ],o2.x+_DXY[0][o2.typ])-(Math.min(o1.x,o2.x)))>(_DXY[0][o1.typ]+_DXY[0][o2.typ])) return false;
		if((Math.max(o1.y,o2.y)-(Math.min(o1.y-_DXY[1][o1.typ],o2.y-_DXY[1][o2.typ])))>(_DXY[1][o1.typ]+_DXY[1][o2.typ])) return false;
		return true;
	}

	public boolean kolizja_hero()
	{
		if(_DXY[0][this.typ]==0) return false;
		// The hero only collides with objects whose rusztowanie flag matches whether the hero's
		// map cell is scaffolding.
		if(gra.czy_rusztowanie(gra.get_map_position(gra.hero_x,gra.hero_y)) != rusztowanie) return false;
		// Unlike kolizja, this box is centred on x, spreading half its width to each side.
		if((Math.max(x+(Cos._DXY[0][this.typ])/2,gra.hero_x+gra.hero_dx/2)-(Math.min(x-(Cos._DXY[0][this.typ])/2,gra.hero_x-gra.hero_dx/2)))>(Cos._DXY[0][this.typ]+gra.hero_dx)) return false;
        if((Math.max(y,gra.hero_y)-(Math.min(y-_DXY[1][this.typ],gra.hero_y-gra.hero_dy)))>(_DXY[1][this.typ]+gra.hero_dy)) return false;
        return true;
	}

   public abstract int get_pic();
}
