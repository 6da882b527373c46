/*
 * Form showing the text held in the static title and body buffers, which are read once when it is
 * built. Any command returns to the Load screen, since commandAction does not check which one
 * fired.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class opis extends Form
		implements CommandListener
{
	private final Command BACK = new Command(Load.teksty[14], Command.BACK, 2);
	private midlet p;
	public static StringBuffer title = new StringBuffer("");
	public static StringBuffer body = new StringBuffer("");
	private StringItem pole = null;

	public opis(midlet p) {
		super(title.toString());

		this.p = p;
		this.pole = new StringItem("", body.toString());

		append(this.pole);
		addCommand(this.BACK);
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable disp) {
		this.p.selectDisplay(midlet._DISP_LOAD);
	}
}
