import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidletAndLeavesTheScreen() {
		Host.start();
		// Title entry 5 is the one this test presses fire on to end the game.
		Host.select(5);
		// The last paint ends the MIDlet, so no later frame takes the release.
		GameCanvas.instance.keyPressed(Host.FIRE);
		// The frame loop stops first, and only then does the host drop this MIDlet.
		Host.waitFor(() -> GameCanvas.stopped);
		Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
		assertNotSame(GameMidlet.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
