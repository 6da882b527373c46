	/**
	 * Runs the gra owner's game loop on its own thread. It repaints twice around a 100 ms startup
	 * pause, then loops while owner.watek stays true, spacing passes to roughly 60 ms. Each pass
	 * handles pending commands, then, unless autopause is set, steps the granat countdown and key
	 * handling. While not paused it also ticks time, scrolls or redraws the back buffer, repaints,
	 * and steps the stan-driven timers. All shared state lives in owner fields and statics of gra
	 * and midlet. Once watek is cleared it sets stan to 10, cleans up, saves progress on a win,
	 * and either destroys the app or returns to the Load screen.
	 */
	class GraClosure extends Thread
{
	private final gra owner;
	private final midlet p;

	GraClosure(gra g, midlet p)
	{
		this.owner = g;
		this.p = p;
	}

	public void run()
	{
		this.owner.repaint();
		this.owner.serviceRepaints();

		try
		{
			Thread.sleep(100L);
		}
		catch (Exception e)
		{
		}

		// Catches a size change that happened during the startup pause, so inicjalizacja runs
		// before the second repaint.
		if (this.owner.sizechanged)
		{
			this.owner.inicjalizacja();
		}

		this.owner.repaint();
		this.owner.serviceRepaints();

		long lastT = System.currentTimeMillis();
		// Setting watek here lets the loop below run; clearing it from elsewhere ends the loop and
		// starts the shutdown steps after it.
		this.owner.watek = true;

		while (this.owner.watek)
		{
			if (owner.sizechanged) {
				owner.inicjalizacja();
			}

			try
			{
				long curT = System.currentTimeMillis();
				// Sleeps for whatever is left of a 60 ms frame, measured from the end of the
				// previous sleep. If the pass took 25 ms, it sleeps 60-25=35 ms. If the pass took
				// 70 ms, max clamps the sleep to 0, and min caps it at 60 if the clock stepped
				// back.
				Thread.sleep(Math.max(0, Math.min(60, 60 - curT + lastT)));
			}
			catch (Exception e)
			{
			}

			// timing
			lastT = System.currentTimeMillis();

			// A non-negative command is pending work; it is handled before the autopause check, so
			// commands are still served while autopaused.
			if (this.owner.command >= 0) {
				this.owner.commandAction_exe();
			}

			// Autopause skips everything below, including repainting, so only size changes and
			// commands are handled.
			if (this.owner.autopause)
			{
				continue;
			}

			if (this.owner.trzesienie > 0) {
				this.owner.trzesienie -= 1;
			}

			// Runs once: granat[0] is reset to -64 at once. Entries 0..8 of Wrogowie are placed at
			// granat[1],granat[2] plus offsets from MIOTACZ rows 2*hero_face and 2*hero_face+1.
			if (this.owner.granat[0] == -101) {
				this.owner.granat[0] = -64;
				for (int w = 0; w < 9; w++) {
					gra.Wrogowie[w].x = (this.owner.granat[1] + gra.MIOTACZ[(2 * gra.hero_face)][w]);
					gra.Wrogowie[w].y = (this.owner.granat[2] + gra.MIOTACZ[(2 * gra.hero_face + 1)][w]);
					int i = gra.get_map_position(gra.Wrogowie[w].x, gra.Wrogowie[w].y);
					gra.Wrogowie[w].status &= ~1;
					gra.Wrogowie[w].aktywuj();
					// The range check keeps i inside plansza before tiles is indexed with the
					// cell's value.
					if ((i >= 0) && (i < gra.plansza.length) && (gra.tiles[gra.plansza[i]][13] != 0)) {
						for (int b = 0; b < gra.Bufor_Z_ile; b++) {
							int potwor_z_bufora = gra.Bufor_Z[b];
							// Only buffered indexes above 9 can be killed, so the entries just
							// placed are never hit. A target must share cell i, have status bit
							// 0x20 set and have bit 0x1 clear.
							if ((potwor_z_bufora > 9) &&
									(i == gra.get_map_position(gra.Wrogowie[potwor_z_bufora].x, gra.Wrogowie[potwor_z_bufora].y)) &&
									((gra.Wrogowie[potwor_z_bufora].status & 0x20) != 0) && ((gra.Wrogowie[potwor_z_bufora].status & 0x1) == 0))
								this.owner.zabij_stwora(gra.Wrogowie[potwor_z_bufora]);
						}
					} else {
						// Cells out of range, or whose tiles column 13 is zero, set bit 0x1 and
						// clear bit 0x4 on the placed entry.
						gra.Wrogowie[w].status |= 1;
						gra.Wrogowie[w].status &= ~4;
					}
				}
				this.owner.update_potworow = true;
				gra.refresh = true;
			}

			// Same handling as the -101 case, but over a 3x3 grid centred on granat[5],granat[6]
			// with steps DX and DY. dx runs in the outer loop, so entry 4 is the centre (dx=0,
			// dy=0).
			if (this.owner.granat[0] == -100) {
				if (this.owner.stan == 0) {
					owner._se |= 64;
				}

				// trzesienie drops by one per active pass, so 10 lasts ten passes.
				this.owner.trzesienie = 10;
				this.owner.granat[0] = -64;
				int granat_paczka = 0;
				for (int dx = -1; dx < 2; dx++) {
					for (int dy = -1; dy < 2; dy++) {
						gra.Wrogowie[granat_paczka].x = (this.owner.granat[5] + gra.DX * dx);
						gra.Wrogowie[granat_paczka].y = (this.owner.granat[6] + gra.DY * dy);
						gra.Wrogowie[granat_paczka].status &= ~1;
						gra.Wrogowie[granat_paczka].aktywuj();
						int i = gra.get_map_position(gra.Wrogowie[granat_paczka].x, gra.Wrogowie[granat_paczka].y);
						if ((i >= 0) && (i < gra.plansza.length) && (gra.tiles[gra.plansza[i]][13] != 0)) {
							for (int b = 0; b < gra.Bufor_Z_ile; b++) {
								int potwor_z_bufora = gra.Bufor_Z[b];
								if ((potwor_z_bufora > 9) &&
										(i == gra.get_map_position(gra.Wrogowie[potwor_z_bufora].x, gra.Wrogowie[potwor_z_bufora].y)) &&
										((gra.Wrogowie[potwor_z_bufora].status & 0x20) != 0) && ((gra.Wrogowie[potwor_z_bufora].status & 0x1) == 0)) {
									this.owner.zabij_stwora(gra.Wrogowie[potwor_z_bufora]);
								}
							}
						} else {
							gra.Wrogowie[granat_paczka].status |= 1;
							gra.Wrogowie[granat_paczka].status &= ~4;
						}
						granat_paczka++;
						this.owner.update_potworow = true;
						gra.refresh = true;
					}
				}
			}

			// Counts up to -1 and stops there. From -64 that takes 63 passes, the first in this
			// same pass. A value below -101 counts up and triggers the first block when it reaches
			// -101.
			if (this.owner.granat[0] < -1) {
				this.owner.granat[0] += 1;
			}

			// Passing przelicz_plansze lets key_obsluga recompute even when no key is held.
			if ((this.owner.klawisz_wcisniety) || (this.owner.przelicz_plansze)) {
				this.owner.key_obsluga(this.owner.klawisz, this.owner.przelicz_plansze);
			}

			if (this.owner.klawisz_puszczony) {
				this.owner.key_puszcz_obsluga();
			}

			if (!this.owner.pause) {
				// Wraps to 0 on overflow, which keeps time % 3 at the repaint check non-negative.
				this.owner.time += 1;
				if (this.owner.time < 0) {
					this.owner.time = 0;
				}

				// Steps odplyniecie_ikony_broni toward 22 when typ_broni is 0 and toward 0
				// otherwise, clamped at both ends.
				if (this.owner.typ_broni == 0) {
					this.owner.odplyniecie_ikony_broni += 1;
					if (this.owner.odplyniecie_ikony_broni > 22) {
						this.owner.odplyniecie_ikony_broni = 22;
					}
				}
				else {
					this.owner.odplyniecie_ikony_broni -= 1;
					if (this.owner.odplyniecie_ikony_broni < 0) {
						this.owner.odplyniecie_ikony_broni = 0;
					}
				}
				this.owner.se();
				this.owner.animuj_strzaly();

				this.owner.zmiana_planszy();

				// Outside stan 0 the flag stays set, so the update runs on the first later pass
				// that is back in stan 0.
				if ((this.owner.stan == 0) &&
						(this.owner.update_potworow)) {
					this.owner.update_potworow();
					this.owner.update_pochodni();
					this.owner.update_potworow = false;
				}

				// Treats bufor_g as a GRA_WIDTH by GRA_HEIGHT ring whose origin sits at
				// offset_x,offset_y. Only columns or rows newly exposed by the move are drawn;
				// each strip is drawn in two draw_map calls, one on each side of the other axis's
				// wrap point.
				if (!gra.refresh) {
					// scroll the wrapping back buffer, drawing only the newly exposed strips
					if ((this.owner.pocz_x - this.owner.pocz_x_old != 0)) {
						// A move that crosses the ring edge is split in two. With GRA_WIDTH 100,
						// offset_x 90 and dx 25, it first draws 10 columns at 90 and wraps
						// offset_x to 0 with did 15. It then draws 15 columns at 0, leaving
						// offset_x 15 and counter 0.
						int x = this.owner.pocz_x_old;
						int dx = this.owner.pocz_x - x;
						int y = this.owner.pocz_y_old;
						byte counter = 1;
						int did = 0;
						for (;;) {
							if (counter == 0) {
								break;
							}
							if (dx > 0) {
								if (this.owner.offset_x + dx > this.owner.GRA_WIDTH) {
									did = dx - (this.owner.GRA_WIDTH - this.owner.offset_x);
									dx = this.owner.GRA_WIDTH - this.owner.offset_x;
								} else {
									counter = 0;
								}
								this.owner.draw_map(this.owner.bufor_g, x + this.owner.GRA_WIDTH, y + this.owner.GRA_HEIGHT - this.owner.offset_y, this.owner.offset_x, 0, dx, this.owner.offset_y);
								this.owner.draw_map(this.owner.bufor_g, x + this.owner.GRA_WIDTH, y, this.owner.offset_x, this.owner.offset_y, dx, this.owner.GRA_HEIGHT - this.owner.offset_y);
								this.owner.offset_x += dx;
								if (this.owner.offset_x == this.owner.GRA_WIDTH) {
									this.owner.offset_x = 0;
								}
							} else {
								if (this.owner.offset_x + dx < 0) {
									did = dx + this.owner.offset_x;
									dx = -this.owner.offset_x;
									// When offset_x is already 0, it first wraps to GRA_WIDTH so
									// the strip lands at the right end. With offset_x 5 and dx
									// -12, it draws 5 columns at 0, then offset_x goes 100 then 93
									// and 7 columns are drawn at 93.
									if (dx == 0) {
										this.owner.offset_x += this.owner.GRA_WIDTH;
										dx = did;
										counter = 0;
									}
								} else {
									counter = 0;
								}
								// For leftward moves offset_x moves before drawing, so the strip
								// is drawn at the new origin, the columns being uncovered.
								this.owner.offset_x += dx;
								if (dx < 0) {
									this.owner.draw_map(this.owner.bufor_g, x + dx, y + this.owner.GRA_HEIGHT - this.owner.offset_y, this.owner.offset_x, 0, -dx, this.owner.offset_y);
									this.owner.draw_map(this.owner.bufor_g, x + dx, y, this.owner.offset_x, this.owner.offset_y, -dx, this.owner.GRA_HEIGHT - this.owner.offset_y);
								}
							}
							x += dx;
							// Advanced piece by piece, so pocz_x_old equals pocz_x when the loop
							// ends.
							this.owner.pocz_x_old = x;
							if (counter != 0) {
								dx = did;
							}
							if (dx == 0) {
								break;
							}
						}
					}
					// Starts from the already-updated pocz_x_old and mirrors the horizontal pass,
					// using offset_y and GRA_HEIGHT, with rows split at offset_x.
					if (this.owner.pocz_y - this.owner.pocz_y_old != 0) {
						int x = this.owner.pocz_x_old;
						int y = this.owner.pocz_y_old;
						int dy = this.owner.pocz_y - y;
						byte counter = 1;
						int did = 0;
						for (;;) {
							if (counter == 0) {
								break;
							}
							if (dy > 0) {
								if (this.owner.offset_y + dy > this.owner.GRA_HEIGHT) {
									did = dy - (this.owner.GRA_HEIGHT - this.owner.offset_y);
									dy = this.owner.GRA_HEIGHT - this.owner.offset_y;
								} else {
									counter = 0;
								}
								this.owner.draw_map(this.owner.bufor_g, x + this.owner.GRA_WIDTH - this.owner.offset_x, y + this.owner.GRA_HEIGHT, 0, this.owner.offset_y, this.owner.offset_x, dy);
								this.owner.draw_map(this.owner.bufor_g, x, y + this.owner.GRA_HEIGHT, this.owner.offset_x, this.owner.offset_y, this.owner.GRA_WIDTH - this.owner.offset_x, dy);
								this.owner.offset_y += dy;
								if (this.owner.offset_y == this.owner.GRA_HEIGHT) {
									this.owner.offset_y = 0;
								}
							} else {
								if (this.owner.offset_y + dy < 0) {
									did = dy + this.owner.offset_y;
									dy = -this.owner.offset_y;
									if (dy == 0) {
										this.owner.offset_y += this.owner.GRA_HEIGHT;
										dy = did;
										counter = 0;
									}
								} else {
									counter = 0;
								}
								this.owner.offset_y += dy;
								if (dy < 0) {
									this.owner.draw_map(this.owner.bufor_g, x + this.owner.GRA_WIDTH - this.owner.offset_x, y + dy, 0, this.owner.offset_y, this.owner.offset_x, -dy);
									this.owner.draw_map(this.owner.bufor_g, x, y + dy, this.owner.offset_x, this.owner.offset_y, this.owner.GRA_WIDTH - this.owner.offset_x, -dy);
								}
							}
							y += dy;
							this.owner.pocz_y_old = y;
							if (counter != 0) {
								dy = did;
							}
							if (dy == 0) {
								break;
							}
						}
					}
				}
				else
				{
					// When refresh_scroll_skip is false, the pending scroll is discarded by moving
					// pocz back to the old position. Setting the flag afterwards means only the
					// first refresh after it is cleared reverts.
					if (this.owner.refresh_scroll_skip) {
						this.owner.pocz_x_old = this.owner.pocz_x;
						this.owner.pocz_y_old = this.owner.pocz_y;
					}
					else {
						this.owner.pocz_x = this.owner.pocz_x_old;
						this.owner.pocz_y = this.owner.pocz_y_old;
					}
					this.owner.refresh_scroll_skip = true;

					// A full redraw fills the buffer from its top-left, which is why both offsets
					// restart at 0.
					this.owner.draw_map(this.owner.bufor_g, this.owner.pocz_x_old, this.owner.pocz_y_old, 0, 0, this.owner.GRA_WIDTH, this.owner.GRA_HEIGHT);

					this.owner.offset_x = 0;
					this.owner.offset_y = 0;
					gra.refresh = false;
				}

				if (this.owner.stan == 0) {
					this.owner.animacja_postaci();
				}

			}

			// On LEVEL 6, time_limit drops once per unpaused pass unless komputer_stan is 7.
			// Falling below 1 sets stan 5 and pins time_limit at 1.
			if ((midlet.LEVEL == 6) &&
					(this.owner.komputer_stan != 7) && (!this.owner.pause)) {
				this.owner.time_limit -= 1;
				if (this.owner.time_limit < 1) {
					this.owner.stan = 5;
					this.owner.time_limit = 1;
				}
			}

			// In stan 3 without rysuj_tekst, only every third time tick repaints.
			if ((this.owner.stan != 3) || (this.owner.rysuj_tekst) || (this.owner.time % 3 == 0)) {
				this.owner.repaint(0, 0, this.owner.width, this.owner.height);
				this.owner.serviceRepaints();
			}
			// stan_ttl2 climbs by 5 while it is at most 85; a negative value gains 10 more. From
			// -30 it goes to -15 and then 0, at which point stan returns to 0, pause clears and a
			// full refresh with board recalculation is requested.
			if ((this.owner.stan == 6) || (this.owner.pause)) {
				if (this.owner.stan_ttl2 <= 85) {
					this.owner.stan_ttl2 += 5;
				}
				if (this.owner.stan_ttl2 < 0) {
					this.owner.stan_ttl2 += 10;
					if (this.owner.stan_ttl2 >= 0) {
						this.owner.stan = 0;
						this.owner.pause = false;
						gra.refresh = true;
						this.owner.przelicz_plansze = true;
					}
				}
			}

			// While paused, the stan 2 and 3 countdowns, zraniony and pierwsze_przejscie stay
			// frozen.
			if (this.owner.pause) {
				continue;
			}
			if (this.owner.stan == 2) {
				this.owner.stan_ttl -= 1;
				// parametry[0] counts triples of (plansza cell, value, alternate value). inv
				// starts from status bit 0x40 and flips at 17 and 12. With the bit clear, ticks 17
				// and 12 write parametry[3k+3] and ticks 15 and 10 write parametry[3k+2], so the
				// board alternates and ends on 3k+2.
				if ((this.owner.stan_ttl == 10) || (this.owner.stan_ttl == 15) || (this.owner.stan_ttl == 17) || (this.owner.stan_ttl == 12)) {
					if ((this.owner.Rzecz_temp >= 0) && ((gra.Wrogowie[this.owner.Rzecz_temp].typ == Cos._PRZELACZNIK) || (gra.Wrogowie[this.owner.Rzecz_temp].typ == Cos._KOMPUTER_DZWIGNIA))) {
						int inv = 0;

						if ((gra.Wrogowie[this.owner.Rzecz_temp].status & 0x40) != 0) {
							inv = 1;
						}

						if ((this.owner.stan_ttl == 17) || (this.owner.stan_ttl == 12)) {
							inv = inv == 0 ? 1 : 0;
						}

						int add = 0;
						if (inv == 1) {
							add++;
						}

						for (int k = 0; k < gra.Wrogowie[this.owner.Rzecz_temp].parametry[0]; k++) {
							gra.plansza[gra.Wrogowie[this.owner.Rzecz_temp].parametry[(3 * k + 1)]] = ((byte) gra.Wrogowie[this.owner.Rzecz_temp].parametry[(3 * k + 2 + add)]);
						}
					}
					this.owner.przelicz_plansze = true;
					gra.refresh = true;
				}

				// Once the countdown passes 0, zaslon_all runs, play returns to stan 0 with a full
				// refresh, and Rzecz_temp is cleared to -1.
				if (this.owner.stan_ttl < 0) {
					this.owner.zaslon_all();
					this.owner.stan = 0;
					this.owner.przelicz_plansze = true;
					gra.refresh = true;
					this.owner.Rzecz_temp = -1;
				}

			}

			// stan 3 counts stan_ttl down, then returns to stan 0 with rysuj_tekst set and a full
			// refresh.
			if (this.owner.stan == 3) {
				this.owner.stan_ttl -= 1;
				if (this.owner.stan_ttl < 0) {
					this.owner.stan = 0;
					this.owner.przelicz_plansze = true;
					gra.refresh = true;
					this.owner.rysuj_tekst = true;
				}

			}

			if (this.owner.zraniony > 0) {
				this.owner.zraniony -= 1;
			}
			if (this.owner.pierwsze_przejscie) {
				this.owner.pierwsze_przejscie = false;
			}
		}

		// stan 10 is set and painted before cleanup, so the last frame drawn reflects it.
		this.owner.stan = 10;
		this.owner.repaint();
		this.owner.serviceRepaints();

		this.owner.clean_sound();

		this.owner.clean();

		midlet.ZACZNIJ_OD_RAZU = false;
		// A win advances LEVEL and saves. Winning level 7 gives 8, above LEVEL_MAX, so CONT resets
		// to 0 and ZACZNIJ_OD_RAZU stays false.
		if (this.owner.wygrana) {
			midlet.LEVEL = (byte) (midlet.LEVEL + 1);
			midlet.ZACZNIJ_OD_RAZU = true;
			if (midlet.LEVEL > midlet.LEVEL_MAX) {
				midlet.CONT = 0;
				midlet.ZACZNIJ_OD_RAZU = false;
			}
			midlet.zapisz_preferencje();
		}

		// menu_id 2 ends the application; any other value rebuilds a fresh Load screen.
		if (this.owner.menu_id == 2)
			try {
				this.p.destroyApp(true);
			}
			catch (Exception e)
			{
			}
		else
			this.p.selectDisplay(midlet._DISP_LOAD);
	}
}
