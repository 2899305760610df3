import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it creates the game canvas, shows it and starts its loop once.
 */
public final class Main extends MIDlet {

	static Main m_midlet;
	private GameCanvas canvas;

	public Main() {
		m_midlet = this;
	}

	protected void startApp() {
		// startApp runs again after every pause. The canvas and its loop are created only the
		// first time; later calls only show the canvas again.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startGame();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
