/*
 * Checks the state right after start-up: the title is current with entry 1 highlighted and clip 2
 * pending, and loadSound fills every slot of Effects' clip array.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashHandsOverToTheTitleWithPlayHighlightedAndTheStartClip() {
		Host.start();
		assertSame(GameMidlet.mainScreen, Host.current());
		assertEquals(0, Host.screenId());
		assertEquals(1, MainScreen.menuSelection);
		assertEquals(2, Effects.pendingSound);
	}

	@Test
	public void everyClipLoadsFromItsFile() {
		Host.start();
		Object[] clips = (Object[]) Host.get(Effects.class, "soundData");
		for (int i = 0; i < clips.length; i++) {
			// Loads each slot in turn and expects it filled afterwards.
			Effects.loadSound(i);
			assertNotNull(clips[i]);
		}
	}
}
