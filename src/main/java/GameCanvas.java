/*
 * Full-screen Nokia canvas that drives the current BaseCanvas and collects key input. paint
 * renders the screen at most once every 20 ms and then asks for another repaint, so painting keeps
 * going while stopped is false; run adds a loop that repaints every 20 ms. Key callbacks fill
 * three vectors: pressedKeys holds keys now down, and BaseCanvas.render drains the press and
 * release queues one entry per frame. Once stopped is set, the next paint destroys the midlet, and
 * so does run when it ends.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable, CommandListener {
	private static BaseCanvas currentScreen;
	public static GameCanvas instance;
	public static final Vector pressedKeys = new Vector();
	private static final Vector keyPressQueue = new Vector();
	private static final Vector keyReleaseQueue = new Vector();
	public static GameMidlet midlet;
	public static boolean stopped = true;
	private static long nextFrameTime = System.currentTimeMillis();
	private static long lastPaintTime;
	private final Font font = Font.getFont(0, 1, 8);
	public static long lastKeyTime = 0L;
	public static boolean paused = false;
	public static Command[] softKeys = new Command[11];

	public GameCanvas(GameMidlet m) {
		midlet = m;
		instance = this;
	}

	public void showNotify() {
	}

	public void hideNotify() {
		Effects.stopSound();
	}

	public final void keyPressed(int key) {
		lastKeyTime = System.currentTimeMillis();
		// A key already held or already queued is not added again, so each code appears at most
		// once in both vectors. Past 10 pending presses the whole queue is dropped.
		if (!pressedKeys.contains(new Integer(key)) && !keyPressQueue.contains(new Integer(key))) {
			pressedKeys.addElement(new Integer(key));
			keyPressQueue.addElement(new Integer(key));
			if (keyPressQueue.size() > 10) {
				keyPressQueue.removeAllElements();
			}
		}
	}

	public final void keyReleased(int key) {
		pressedKeys.removeElement(new Integer(key));
		keyReleaseQueue.addElement(new Integer(key));
		if (keyReleaseQueue.size() > 10) {
			keyReleaseQueue.removeAllElements();
		}
	}

	public final void keyRepeated(int key) {
		lastKeyTime = System.currentTimeMillis();
	}

	public static void setScreen(BaseCanvas canvas) {
		currentScreen = canvas;
	}

	public final void paint(Graphics g) {
		if (paused) {
			return;
		}
		
		try {
			if (stopped) {
				return;
			}

			// nextFrameTime moves 20 ms ahead before rendering, so a paint that comes sooner only
			// sets colour and font.
			if (System.currentTimeMillis() - nextFrameTime >= 0L) {
				scheduleNextFrame(20L);
				if (currentScreen != null) {
					currentScreen.render(g);
				}
			}

			g.setColor(16777215);
			g.setFont(this.font);
		} catch (Exception e) {
			e.printStackTrace();
		}

		lastPaintTime = System.currentTimeMillis();
		if (!stopped) {
			this.repaint();
		} else {
			midlet.destroyApp(true);
		}

	}

	public static void stop() {
		stopped = true;
	}

	public void run() {
		try {
			while (!stopped) {
				synchronized (this) {
					this.repaint();
					this.serviceRepaints();
					Thread.yield();
					Thread.sleep(20L);
				}
			}
		} catch (Exception e) {
			this.restart();
		}

		midlet.destroyApp(true);
	}

	public void restart() {
		stopped = false;
		this.repaint();
	}

	public static boolean hasPressedKeys() {
		return keyPressQueue.size() > 0;
	}

	public static boolean hasReleasedKeys() {
		return keyReleaseQueue.size() > 0;
	}

	/**
	 * Takes the newest entry. The press queue holds no duplicates, so removeElement drops exactly
	 * that entry.
	 */
	public static int pollPressedKey() {
		int key = ((Integer) keyPressQueue.lastElement()).intValue();
		keyPressQueue.removeElement(keyPressQueue.lastElement());
		keyPressQueue.trimToSize();
		return key;
	}

	public static int pollReleasedKey() {
		int key = ((Integer) keyReleaseQueue.lastElement()).intValue();
		keyReleaseQueue.removeElement(keyReleaseQueue.lastElement());
		return key;
	}

	public static void scheduleNextFrame(long delay) {
		nextFrameTime = System.currentTimeMillis() + delay;
	}

	public static void clearKeys() {
		pressedKeys.removeAllElements();
		keyPressQueue.removeAllElements();
		keyReleaseQueue.removeAllElements();
	}

	public void commandAction(Command c, Displayable d) {
		// Priority 0 goes to the left soft key, any other priority to the right.
		if (c.getPriority() == 0) {
			currentScreen.onLeftSoftKey();
		} else {
			currentScreen.onRightSoftKey();
		}

	}

	public static void onIdle() {
	}
}
