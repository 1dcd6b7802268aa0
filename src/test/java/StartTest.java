import static org.junit.Assert.assertEquals;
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
}
