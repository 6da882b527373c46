/*
 * Application entry that shows one screen at a time and keeps settings and progress in statics.
 * startApp opens the Load screen once per run, guarded by the static start flag. selectDisplay
 * drops all three screen references and builds a fresh gra, Load or opis for the chosen id.
 * Settings persist as 13 bytes in record 1 of the rmsdat store: SOUND, VIBRA, CONT, LIGHT, LEVEL,
 * then eight gra.STATUS bytes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class midlet extends MIDlet
{
	public gra _gra = null;
	public Load _load = null;
	public opis _opis = null;
	public static final int _DISP_GRA = 0;
	public static final int _DISP_LOAD = 1;
	public static final int _DISP_OPIS = 2;

	public static boolean pisz_level = false;

	public boolean skip_splash = false;

	public static boolean start = false;
	public static byte VIBRA = 1;
	public static byte SOUND = 1;
	public static byte LIGHT = 1;
	public static byte CONT = 0;
	public static byte LEVEL = 1;
	public static byte BOHATER = 0;
	public static boolean ZACZNIJ_OD_RAZU = false;
	public static byte LEVEL_MAX = 7;

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		start = false;
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	public void selectDisplay(int display) {
		// Clearing all three first leaves only the new screen referenced. An unknown id leaves all
		// three null and the display unchanged.
		this._gra = null;
		this._load = null;
		this._opis = null;

		switch (display) {
		case _DISP_GRA:
			this._gra = new gra(this);
			Display.getDisplay(this).setCurrent(this._gra);
			break;
		case _DISP_LOAD:
			this._load = new Load(this);
			Display.getDisplay(this).setCurrent(this._load);
			break;
		case _DISP_OPIS:
			this._opis = new opis(this);
			Display.getDisplay(this).setCurrent(this._opis);
			break;
		}
	}

	protected void startApp()
			throws MIDletStateChangeException
	{
		// start is static and cleared only in destroyApp, so a later startApp call keeps the
		// current screen.
		if (start) {
			return;
		}

		start = true;

		selectDisplay(_DISP_LOAD);
	}

	public static void wczytaj_preferencje() {
		int dl = 0;
		try {
			RecordStore store = RecordStore.openRecordStore("rmsdat", true);

			byte[] bytes = new byte[13];

			dl = store.getNumRecords();

			// On first run the defaults go into the first record a new store assigns, id 1, with
			// STATUS bytes zero and CONT 0. LEVEL and STATUS are only read back when a record
			// exists.
			if (dl != 0) {
				store.getRecord(1, bytes, 0);
				LEVEL = bytes[4];
				for (int i = 0; i < 8; i++) {
					gra.STATUS[i] = bytes[(5 + i)];
				}
			} else {
				bytes[0] = SOUND;
				bytes[1] = VIBRA;
				bytes[2] = 0;
				bytes[3] = LIGHT;
				bytes[4] = LEVEL;
				store.addRecord(bytes, 0, bytes.length);
			}
			store.closeRecordStore();

			SOUND = bytes[0];
			VIBRA = bytes[1];
			CONT = bytes[2];
			LIGHT = bytes[3];
			bytes = null;
		} catch (Exception ex1) {
		}
	}

	public static void zapisz_preferencje() {
		try {
			byte[] bytes = new byte[13];

			bytes[0] = SOUND;
			bytes[1] = VIBRA;
			bytes[2] = CONT;
			bytes[3] = LIGHT;
			bytes[4] = LEVEL;
			for (int i = 0; i < 8; i++) {
				bytes[(5 + i)] = gra.STATUS[i];
			}

			RecordStore store = RecordStore.openRecordStore("rmsdat", true);
			// Writes over record 1, which wczytaj_preferencje creates; any exception is dropped
			// and nothing is saved.
			store.setRecord(1, bytes, 0, bytes.length);
			store.closeRecordStore();

			bytes = null;
		}
		catch (Exception e) {
		}
	}
}
