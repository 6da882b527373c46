/**
 * Enemy whose state advances on each animuj call; the constructor picks a parameter array by typ
 * and sets two patrol endpoints, and get_pic maps face and ramka to an image through ANIMS. animuj
 * runs one of four routines: face stepping for _FIRE_GASNACY, diagonal movement with turning for
 * _KULA, a three-stage change for three other types, and walking for the rest. Walkers take a
 * target from wylicz_preferencje, step toward it one axis at a time, validate moves with
 * check_possible_position and set status bit 0x2 when the hero is close, on the same scaffold
 * level and in front.
 */
public class Wrog extends Cos
{
	   public byte face;
	   byte face_old;
		public int ramka;
		public static byte[][] ANIMS;
		public static int _liczba_wrogow=0;


		/**
		 * Indexes read: [2] initial wytrzymalosc, [5] squared distance below which bit 0x2 may be
		 * set (400 means within 20), [6] squared distance above which the enemy patrols, [7]
		 * nonzero to allow walking.
		 */
		public static int[] zaba_par ={3,3,3,2,0,400,13000,1};
		public static int[] lucznik_par={0,3,3,2,0,8400,13000,1};
		public static int[] fire_par ={3,3,3,2,0,400,13000,0};
		public static int[] pies_par ={3,3,3,2,0,400,13000,1};
		public static int[] kula_par ={1000,1000,1000,1000,1000,400,13000,1};


		//przesuniecia dla kolejnych kierunkow ruchu
		static final byte kx[]={-2,0,2,2,2,0,-2,-2,0};
		/**
		 * Indexed by st: 0 to 7 are eight directions and 8 means no move; x steps are twice the y
		 * steps.
		 */
		static final byte ky[]={-1,-1,-1,0,1,1,1,0,0};
		boolean patrol;

		private byte preferencje=0;
		byte xy_licznik;


		int x1,y1,x2,y2;
		int xx_old,yy_old;
		boolean xy;
		int st_old;
		int poz_x=0,poz_y=0;

		public Wrog(int ix,int iy,byte itype)
		{
		   	  ramka=0;
		   	    	st_old = 0;

		    	  face=0;
		    	  face_old=0;
		    	  patrol=true;
			      status|=0x20;
				  x=ix;
				  y=iy;
				  x1=x;
				  y1=y;
				  // The second patrol endpoint lies 50 further in x and 140 further in y than the
				  // start.
				  x2=x1+50;
				  y2=y1+140;
				  typ=itype;
				  switch(typ)
					{
				      case(_LUCZNIK): parametry=zaba_par; break;
				      case(_ALIEN): parametry=zaba_par;preferencje=(byte)gra.random(4); break;
				      case(_ALIEN_Z_LEWEJ): parametry=zaba_par; break;
				      case(_FIRE): parametry=fire_par; break;
				      case(_FIRE_GASNACY): parametry=fire_par; break;
				      case(_PIESEK): parametry=pies_par; iy=iy+5; this.y+=5; break;
				      // face_old of -1 keeps the ball still until the first aktywuj call sets it
				      // moving with face 1.
				      case(_KULA): parametry=kula_par; face=3; face_old=-1;break; 
					}
				  // typ must match one of the cases above, because parametry is read here.
				  wytrzymalosc=parametry[2];
		}


		 public boolean aktywuj()
		 {
			 if(this.typ==_KULA && face_old==-1) { face_old=0; face=1; }
			 if(this.typ==_FIRE_GASNACY) {face=0; ramka=gra.random(7);}
			 return false;
		 }

		 public int get_pic()
		 {
			 int anim;
			 anim=0;
			 // Image index is face*8+ramka, plus 32 for an _ALIEN with bit 0x2; e.g. face 2 and
			 // ramka 3 give 19. ANIMS rows start at type 24.
			 anim+=face*8;
			 if(typ==_ALIEN && (status&0x2)!=0) anim+=32; 
			 
			 anim+=ramka;
			 
			 return (_DXY[4][typ]+ANIMS[typ-24][anim]);
		 }

		 public void animuj()
		 {
			 if(this.typ==_FIRE_GASNACY)			
			 {
				 ramka++;
				 // ramka wraps every 8 calls, so face rises once per 8 calls; after face reaches 7
				 // the next wrap sets bit 0x1 and clears 0x4 and 0x2.
				 if(ramka>7) { ramka=0;
									 status&=~0x2;
									 int dx=gra.hero_x-this.x;
									 int dy=gra.hero_y-this.y;
									 if(((this.rusztowanie && gra.hero_rusztowanie>0) || (!this.rusztowanie && gra.hero_rusztowanie==0)) && ((dx*dx+dy*dy)<this.parametry[5])) status|=0x2;
									 if(face<7) face++; 
									 else { status|= 0x1; status&=~0x4; status&=~0x2; }
									 } 
			 	}
			 else
			 if(this.typ==_KULA)			
			 {
				 int old_x=this.x;
				 int old_y=this.y;
				 // Moves 4 in x and 2 in y along the diagonal chosen by face; a blocked position
				 // is undone and face turns to the next of 0 to 3.
				 if(face_old>=0)
				 {
					 switch(face)
					 {
					 case(0): this.x+=4; this.y-=2;  break;
					 case(1): this.x+=4; this.y+=2; break;
					 case(2): this.x-=4; this.y+=2; break;
					 case(3): this.x-=4; this.y-=2; break;
					 }
				 }
                if(!check_possible_position()) {this.x=old_x; this.y=old_y; face++; if(face>3) face=0; }
				 ramka++;
				 if(ramka>7) ramka=0;
			 }
			 else
			 if(this.typ==_PIESEK || this.typ==_LUCZNIK || this.typ==_ALIEN_Z_LEWEJ)
			 {
				 ramka++;
				 if(ramka>7)
				 {
					 ramka=0;
					 // face goes 0, 1, 2 on successive wraps; at the wrap after 2 the type writes
					 // a tile into gra.plansza, at its own cell or one offset by gra.N or gra.M,
					 // and becomes _ALIEN, which then takes the walking branch.
					 if(face<2) face++; else
					 {
						 if(this.typ==_PIESEK)
						 {
						 gra.plansza[gra.get_map_position(x,y)]=gra.DZIURA_PO_STWORZE;
						 gra.refresh=true;
						 }
						 if(this.typ==_ALIEN_Z_LEWEJ)
						 {
						  gra.plansza[gra.get_map_position(x,y)-gra.N]=gra.KRATKA_WYLAMANA_R;
    					 gra.refresh=true;
						 }
						 if(this.typ==_LUCZNIK)
						 {
							  gra.plansza[gra.get_map_position(x,y)-gra.M]=gra.KRATKA_WYLAMANA_L;
							  gra.refresh=true;
						}
						 typ=_ALIEN;
					 }
				 }
			 }
			 else
			 {
       //czy wrog sie przemiescil w tym kroku
       boolean ruch=true;
       if(this.ramka<7) this.ramka++; else this.ramka=0;
       // Only types with parametry[7] above 0 walk. Because x moves in steps of 2, poz_x first
       // takes x's parity (x 10 and poz_x 15 give 14), otherwise x could never equal poz_x.
       if(parametry[7]>0)
       {
    	  //teraz przemieszczamy sie do celu
    	   
    	   if((this.x%2)==0) { if((this.poz_x%2)==1) this.poz_x--; }
    	   else
    	   { if((this.poz_x%2)==0) this.poz_x--; }
    	   
    	   face_old=face;
    	   int old_x=this.x;
    	   int old_y=this.y;
    	   boolean bylPatrol=patrol;
    	   // Squared distance to the hero above parametry[6] means patrol; e.g. offsets 100 and 60
    	   // give 13600, above 13000.
    	   if(((gra.hero_x-this.x)*(gra.hero_x-this.x)+(gra.hero_y-this.y)*(gra.hero_y-this.y))>this.parametry[6]) patrol=true;
    	   else patrol=false;
				  if(bylPatrol!=patrol || gra.random(30)<1)
					{
						zmien_preferencje();
						wylicz_preferencje();
					}
	  		    if(this.x==poz_x && this.y==poz_y) wylicz_preferencje();
	  		    
	  		  int st=0; 
					// st is the direction toward the target from the signs of x-poz_x and y-poz_y;
					// e.g. x and y both beyond the target give 0, whose step is -2, -1.
					if(this.x>poz_x)
					{
						if(this.y>poz_y) st=0;
						else if(this.y==poz_y) st=7;
						else st=6;
					}
					else if(this.x==poz_x)
					{
						if(this.y>poz_y) st=1;
						else if(this.y==poz_y) st=8;
						else st=5;
					}
					else
					{
						if(this.y>poz_y) st=2;
						else if(this.y==poz_y) st=3;
						else st=4;
					}
					if(st != 8)
					{
						// The moving axis is redrawn when bit 0x10 is set, the direction changed
						// or the 15-step counter ran out; an axis whose step for st is zero is
						// then swapped.
						if((status&0x10)!=0 || st!=st_old || xy_licznik<0) 
						{
							if(gra.random(2)==0) xy=true; else xy=false;
							xy_licznik=15;
						}
						if(xy_licznik>=0) xy_licznik--;
						if(kx[st]==0 && xy == true) xy=false;
						else if(ky[st]==0 && xy == false) xy=true;
		  		  
						if(xy)
							this.x+=kx[st]; 
		  		  else this.y+=ky[st];
					
					  // Out of bounds or on an invalid cell, the target is shifted by
					  // gra.random(50)-25 on each axis and, unless already reached, preferencje
					  // becomes 4, which wylicz_preferencje leaves alone; a still bad position
					  // undoes the step.
					  if(this.x<0 || (this.x+_DXY[0][typ])>gra.WX_MAX || (this.y-_DXY[1][typ])<0 || this.y>gra.WY_MAX || (!check_possible_position()) || ((status&0x10)!=0))
					  {
						  if(this.x == poz_x && this.y==poz_y)
						  {
							  if(preferencje==4) {poz_x=poz_x+gra.random(50)-25; poz_y=poz_y+gra.random(50)-25;}
					  	  }
						  else { preferencje=4; poz_x=poz_x+gra.random(50)-25; poz_y=poz_y+gra.random(50)-25; }
					  	  if(this.x<0 || (this.x+_DXY[0][typ])>gra.WX_MAX || (this.y-_DXY[1][typ])<0 || this.y>gra.WY_MAX || (!check_possible_position()) || ((status&0x10)!=0))
							      { this.x=old_x;this.y=old_y; }
					  }
  				}
					st_old=st;
					// face follows the real move since the last frame: +x gives 1, -x 3, -y 0, +y
					// 2; an unmoved enemy turns toward the hero along the larger gap.
					if(this.x>xx_old) face=1; else if(this.x<xx_old) face=3; else if(this.y<yy_old) face=0;
					else if(this.y>yy_old) face=2;
					else
					{
						//stoi - obraca sie w strone hero
						ruch=false;
						if(Math.abs(this.x-gra.hero_x)<Math.abs(this.y-gra.hero_y))
						{
							if(this.y-gra.hero_y>0) face=0; else face=2;
						}
						else
						{
							if(this.x-gra.hero_x>0) face=3; else face=1;
						}
					}
					xx_old=this.x; yy_old=this.y;
       }

       int dx=gra.hero_x-this.x;
       int dy=gra.hero_y-this.y;
       boolean na_twarz=false;
       // na_twarz holds when the hero lies on the facing side along the axis with the larger gap.
       if(Math.abs(dy)<Math.abs(dx))
       {
    	   if((face==3 && dx<=0) || (face==1 && dx>=0)) na_twarz=true;
       }
       else if((face==0 && dy<=0) || (face==2 && dy>=0)) na_twarz=true;
       
       

       
       status&=~0x2; //status off
       // Bit 0x2 needs the hero's scaffold state, facing the hero unless parametry[7] is 0, and
       // squared distance under parametry[5].
       if(((this.rusztowanie && gra.hero_rusztowanie>0) || (!this.rusztowanie && gra.hero_rusztowanie==0)) && (na_twarz==true || this.parametry[7]==0) && ((dx*dx+dy*dy)<this.parametry[5])) { status|=0x2; }

       // A still enemy without bit 0x2 shows frame 4.
       if((status&0x2)==0 && !ruch) ramka=4;
			 }
		 }

		 public boolean check_possible_position()
		 {
			 // A position passes only when its scaffold state matches rusztowanie and tile column
			 // 14 is nonzero at the centre and at three half-width, half-height offsets.
			 if(rusztowanie)
			 {
				 if(!gra.czy_rusztowanie(gra.get_map_position(x,y))) return false;
			 }
			 else
			 {
				 if(gra.czy_rusztowanie(gra.get_map_position(x,y))) return false;
			 }
			 if(gra.tiles[gra.plansza[gra.get_map_position(x,y)]][14]==0) return false;
			 if(gra.tiles[gra.plansza[gra.get_map_position(x+_DXY[0][typ]/2,y-_DXY[1][typ]/2)]][14]==0) return false;
			 if(gra.tiles[gra.plansza[gra.get_map_position(x+_DXY[0][typ]/2,y+_DXY[1][typ]/2)]][14]==0) return false;
			 if(gra.tiles[gra.plansza[gra.get_map_position(x-_DXY[0][typ]/2,y-_DXY[1][typ]/2)]][14]==0) return false;
			 return true;
		 }

		 private void wylicz_preferencje()
		 {
			 // Patrol picks one endpoint at random; otherwise preferencje 0 to 3 put the target at
			 // the hero's left, right, smaller y or larger y, with _LUCZNIK kept 40 further in x
			 // or 20 in y.
			 if(this.patrol)
			 {
					if(gra.random(2)==0)
					{
	          poz_x=x1; poz_y=y1;
					}
					else
					{
						poz_x=x2; poz_y=y2;
					}				 
			 }
			 else 
			 {
				 switch(preferencje)
				 {
				 case 0:
					 poz_y=gra.hero_y;
					 if(typ==_LUCZNIK) poz_x=gra.hero_x-_DXY[0][typ]-40;
					 else
					 poz_x=gra.hero_x-_DXY[0][typ];
					 break;
				 case 1:
					 poz_y=gra.hero_y; 
					 if(typ==_LUCZNIK) poz_x=gra.hero_x+gra.hero_dx+40;
					 else
					 poz_x=gra.hero_x+gra.hero_dx; break;
				 case 2:
					 poz_y=gra.hero_y-gra.hero_dy;
					  if(typ==_LUCZNIK) poz_y=poz_y-(16+4);
	                 poz_x=gra.hero_x;break;
				 case 3:
					 poz_y=gra.hero_y; 
					 if(typ==_LUCZNIK) poz_y=poz_y+(16+4);
					 poz_x=gra.hero_x;break;
				 default:
					 break;
				 }
			 }
			 //tutaj dopasowuje czy wartosci nie maja bledu parzystosci
			 if((this.x%2)==0)
			 { if((this.poz_x%2)==1) this.poz_x--; }
			 else
			 { if((this.poz_x%2)==0) this.poz_x--; }
		 }

		 private void zmien_preferencje()
		 {
			 preferencje=(byte)(gra.random(3));
		 }
}
