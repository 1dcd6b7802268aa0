package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, the phone's audio device, which no registry serves: it
 * keeps the clip it was given and whether it plays, and makes no sound.
 */
public class Sound {
	private byte[] data;
	private boolean playing;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
		playing = false;
	}

	/**
	 * This makes no sound and ignores loops, whereas Nokia's Sound plays the clip.
	 */
	public void play(int loops) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
