/*
 * Shows a logo for a few 450 ms frames, preloads the menu image, starts sound 2, then installs the
 * main screen and creates the game.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseCanvas {
	private Image logoImage;
	private int frameCount = 0;

	public SplashScreen(GameMidlet midlet) {
		this.frameDelay = 450L;
		this.logoImage=ImageLoader.loadImage("/logo1.png");
	}

	public final void onKeyPressed(int keyCode) {
	}

	public final void updateAndPaint(Graphics g) {
		if(this.logoImage!=null)
			g.drawImage(this.logoImage, 0, 0, 16|4);

		if (this.frameCount == 20000) {
			this.frameCount = 21;
		}

		++this.frameCount;
		
		if (this.frameCount == 2) {
			MainScreen.ensureMenuImage();
		}
		
		if (this.frameCount == 3) {
			this.logoImage=null;
			Effects.requestPlay(2);
		}
		
		// Installs the main screen directly instead of through switchScreen, so no dialog appears.
		// Keys are cleared so that presses made during the splash are not delivered.
		if (this.frameCount >= 5) {
			GameMidlet.mainScreen.finished = false;
			this.finished = true;
			GameMidlet.mainScreen.onEnter();
			GameCanvas.setScreen(GameMidlet.mainScreen);
			GameCanvas.instance.serviceRepaints();
			this.onExit();
			this.frameDelay = 0L;
			GameMidlet.game = new TargetGame();
			GameCanvas.clearKeys();
		}
	}
}
