import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: loads the glyph sheets and the tile map, creates the sound player, the canvas and
 * the screens, then shows the splash and sets the frame loop going.
 */
public final class GameMidlet extends MIDlet {
	public static GameMidlet midlet;
	public static MainScreen mainScreen;
	public static TargetGame game;
	private GameCanvas canvas;

	public void startApp() {
		// The host calls this again after a pause; everything is made only once.
		if (canvas != null) {
			return;
		}
		midlet = this;
		try {
			// A failed load is only printed, so start-up goes on and the screens are made without
			// it.
			ImageLoader.loadSheet(0);
			ImageLoader.loadSheet(1);
			ImageLoader.loadTileMap(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Effects();
		canvas = new GameCanvas(this);
		mainScreen = new MainScreen();
		// Screen 0 is the title. It is set before the splash, which later hands over to it.
		MainScreen.setScreen(0);
		GameCanvas.setScreen(new SplashScreen(this));
		Display.getDisplay(this).setCurrent(canvas);
		canvas.restart();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
