/*
 * Plays AMR sound resources through the Nokia Sound API and vibrates the display. requestPlay
 * stores the index in pendingSound and starts a new thread on the single instance, whose run plays
 * it unless the index is 100. The constructor must have run before requestPlay. Sound 0 is loaded
 * when the class initializes and the others on first play.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

public final class Effects implements Runnable {
	private static final String[] soundFiles = new String[]{"/center.amr", "/doska.amr", "/start.amr", "/stena.amr", "/vybor.amr", "/win.amr"};
	private static Object[] soundData = new Object[soundFiles.length];
	public static boolean enabled = true;
	public static Effects instance;
	private static long lastPlayTime;
	private static Sound player;
	public static int pendingSound;
	
	static {
		loadSound(0);
		lastPlayTime = 0L;
		pendingSound = -1;		
	}

	public static final void loadSound(int file) {
		// Sound 0 gets a 50000-byte read buffer and the others 15000. The bytes read are copied
		// into an array of exact size, and any failure stores null.
		byte[] data = new byte[file == 0 ? 50000 : 15000];
		try {
			 InputStream stream = GameMidlet.midlet.getClass().getResourceAsStream(soundFiles[file]);
			 int bytesRead = stream.read(data);
			 stream.close();
			 byte[] destination = new byte[bytesRead];
			 System.arraycopy(data, 0, destination, 0, bytesRead);
			 soundData[file] = destination;
		}catch(Exception e) {
			soundData[file]=null;
		}
		data = null;
		System.gc();
		
		System.out.println("sound loaded: "+ soundFiles[file] + " " + soundData[file]);
	}

	public Effects() {
		instance = this;
	}

	public static final void requestPlay(int soundIndex) {
		pendingSound = soundIndex;
		(new Thread(instance)).start();
	}

	public static final synchronized void playPending() {
		int sound = pendingSound;
		if (sound < 0) {
			return;
		}
	
		if (MainScreen.soundOption == 0) {
			return;
		}
		
		// Plays are at least one second apart; a request made sooner is dropped, not queued.
		if (System.currentTimeMillis() - lastPlayTime < 1000L) {
			return;
		}
		
		lastPlayTime = System.currentTimeMillis();
		stopSound();
		
		if (soundData[sound] == null) {
			loadSound(sound);
		}
		
		try {
			// One Sound object is reused, with later plays re-initialized on the new data.
			if (player == null) {
				player = new Sound(((byte[])soundData[sound]), 5);
			} else {
				player.init(((byte[])soundData[sound]), 5);
			}
			player.play(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void stopSound() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void playHitEffect() {
		Display.getDisplay(GameMidlet.midlet).vibrate(200);
	}

	public static void pause() {
	}

	public void run() {
		if (pendingSound == 100) {
			pause();
		} else {
			playPending();
		}
	}
}
