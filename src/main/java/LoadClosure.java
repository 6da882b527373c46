/*
 * Runs start-up on its own thread, driving a Load canvas by writing its fields and forcing
 * repaints. Unless midlet.ZACZNIJ_OD_RAZU is set, it shows up to three numbered splash images,
 * loads the menu image and preferences, starts looping MIDI and then handles key presses until
 * Load.menu is cleared. Afterwards it closes the player if one exists, then destroys the app,
 * opens _DISP_OPIS for typ 2 or 3, or loads the level and switches to _DISP_GRA. Key presses
 * arrive through klawisz_wcisniety, which this thread consumes by clearing it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

class LoadClosure extends Thread {
    private final Load loadRef;
    private final midlet midletRef;

    LoadClosure(Load loadRef, midlet midletApp) {
        this.loadRef = loadRef;
        this.midletRef = midletApp;
    }

    // Wczytywanie
    @Override
    public void run() {
        midlet.pisz_level = false;

        if (!midlet.ZACZNIJ_OD_RAZU) {
            this.loadRef.repaint();
            this.loadRef.serviceRepaints();

            if (!this.midletRef.skip_splash) {
                boolean skip_splash_screens = false;

                // A missing splash image is skipped, while a key press during any pause ends the
                // whole sequence.
                for (int i = 0; i < 3; i++) {
                    // wczytanie splash
                    skip_splash_screens = false;

                    this.loadRef.splash = null;
                    try {
                        // Any load failure leaves splash null, so the display step below is
                        // bypassed.
                        this.loadRef.splash = Image.createImage("/splash" + Integer.toString(i) + ".png");
                    } catch (Exception ex) {
                    }

                    if (this.loadRef.splash != null) {
                        // wyswietlenie splasha
                        this.loadRef.typ = 1;
                        this.loadRef.repaint();
                        this.loadRef.serviceRepaints();

                        // pauza
                        for (int j = 0; j < 100; j++) {
                            if (this.loadRef.klawisz_wcisniety) {
                                this.loadRef.klawisz_wcisniety = false;
                                skip_splash_screens = true;
                                break;
                            }
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (skip_splash_screens) {
                        break;
                    }
                }
            }
            // wczytywanie obrazka menu

            this.loadRef.typ = 0;
            this.loadRef.splash = null;

            try {
                this.loadRef.splash = Image.createImage("/splash.png");
            } catch (Exception ex) {
            }

            this.loadRef.typ = 1;
            this.loadRef.repaint();
            this.loadRef.serviceRepaints();

            // wczytanie preferencji
            this.midletRef.wczytaj_preferencje();

            // setkontynuacji
            if (midlet.CONT == 0) {
                this.loadRef._menu_mask[0][1] = 0;
            }
            if (midlet.CONT == 1) {
                this.loadRef.id_x = 1;
            }

            // muzyka

            try {
                // Errors while creating or preparing the player are ignored, so start-up goes on
                // without music.
                this.loadRef.p1 = Manager.createPlayer(this.getClass().getResourceAsStream("/h.mid"), "audio/midi");


                this.loadRef.p1.realize();
                this.loadRef.p1.prefetch();
            } catch (IOException ioe) {
            } catch (MediaException me) {
            }

            // jesli dzwiek wlaczony - start muzyki i ustawienie glosnosci
            try {
                // The catch-all also covers p1 being null or never prefetched.
                if (midlet.SOUND != 0) {
                    this.loadRef.p1.setLoopCount(-1);
                    this.loadRef.p1.start();
                    this.loadRef.zmien_glosnosc();
                }
            } catch (Exception ex) {
            }

            // jesli klawisz wcisniety to omija ekrany powitalne
            if (!this.midletRef.skip_splash) {
                // Setting skip_splash makes any later run of this thread skip the splash loop
                // above.
                this.midletRef.skip_splash = true;
                // Waits up to 200 ms; a key press here is consumed and ends the wait, so it never
                // reaches obsluga_klawisza.
                for (int i = 0; i < 2; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                    if (this.loadRef.klawisz_wcisniety) {
                        this.loadRef.klawisz_wcisniety = false;
                        break;
                    }
                }
            }

            this.loadRef.menu = true;

            // A pending key is handled by obsluga_klawisza with refresh set; otherwise the thread
            // sleeps 50 ms. Each pass repaints with refresh cleared, and while pomoc_do_refresh is
            // positive it drops by one and sets refresh again between passes.
            while (this.loadRef.menu) {
                if (this.loadRef.klawisz_wcisniety) {
                    this.loadRef.refresh = true;
                    this.loadRef.klawisz_wcisniety = false;
                    this.loadRef.obsluga_klawisza();
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }

                this.loadRef.refresh = false;
                this.loadRef.repaint();
                this.loadRef.serviceRepaints();

                if (this.loadRef.pomoc_do_refresh > 0) {
                    this.loadRef.pomoc_do_refresh--;
                    this.loadRef.refresh = true;
                }
            }
        }

        // Reached on every path, including the ZACZNIJ_OD_RAZU case where no player was created
        // here.
        if (this.loadRef.p1 != null) {
            try {
                this.loadRef.p1.stop();
                this.loadRef.p1.close();
                this.loadRef.p1 = null;
            } catch (Exception e) {
            }
        }

        if (this.loadRef.exit) {
            try {
                this.midletRef.destroyApp(true);
            } catch (Exception e) {
                }
        } else {
            switch (this.loadRef.typ) {

                case 2:
                case 3:
                    this.midletRef.selectDisplay(midlet._DISP_OPIS);
                    break;
                default:
                    midlet.pisz_level = true;

                    // The canvas is repainted in typ 0 before wczytaj_level runs.
                    this.loadRef.typ = 0;
                    this.loadRef.repaint();
                    this.loadRef.serviceRepaints();

                    this.loadRef.splash = null;
                    this.loadRef.wczytaj_level();
                    // Menu-only references are dropped once the level is loaded so their memory
                    // can be reclaimed.
                    this.loadRef.STATUS_START = null;
                    this.loadRef.par_start = null;
                    this.loadRef.komunikaty = null;
                    this.loadRef.kom_levele = null;

                    opis.body.setLength(0);
                    opis.title.setLength(0);
                    this.loadRef.teksty = null;

                    // start gry
                    this.midletRef.selectDisplay(midlet._DISP_GRA);
            }
        } // exit
    } // run
}
