/**
 * Map item driven by status bit 0x40: get_pic picks image 4 or 5 for a switch and 2 or 3 for a
 * chest from that bit, else _DXY[4][typ]. aktywuj toggles the switch, clears the chest bit once,
 * or sets bit 0x1 on book, vial and key items; the static last_used throttle is shared by every
 * Rzecz, so one activation blocks all items for 700 ms.
 */
public class Rzecz extends Cos
{
	public static long last_used=0;
	
	public Rzecz(int ix,int iy,byte itype)
	{
	    status&=~0x20;status|=0x40;
	    x=ix;
		  y=iy;
		  typ=itype;
	 }

	 public int get_pic()
	 {
		  switch(typ)
			{
		    case(_PRZELACZNIK):
		    	if((status&0x40)!=0) return 4;
		    	else return 5;
		    case(_SKRZYNIA): if((status&0x40)!=0) return 2; else return 3;
			}
			return _DXY[4][typ];
	 }

	 public boolean aktywuj()
	 {
		 if((System.currentTimeMillis()-last_used)<700) return false;
		 last_used=System.currentTimeMillis();

		 	switch(typ)
			{
	    	case(_PRZELACZNIK):
	    		if((status&0x40)==0) status|=0x40;
	    		else status&=~0x40;
	    		break;
	    	case(_SKRZYNIA): 
	    		if((status&0x40)==0) return false;
	    		else status&=~0x40; break;
	    	case(_FIOLKA):
	    	case(_KSIAZKA): 
	    	case(_KLUCZ): //znikaja po przejsciu
	    		status&=~0x4;
	    		status|=0x1;
	    		break;
			}
			return true;
	 }
}
