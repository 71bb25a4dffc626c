/*
 * Checks the path tdxLoad takes when the renderer is older than the player. The page's confirm
 * answer comes from the page.confirm system property, and it decides whether a download page opens
 * instead of a load or the scene loads anyway.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs with the renderer answering version 2.0.0.1, older than the player's 2.0.0.2. */
class OldRendererTest extends PageTest {

	@AfterEach
	void forgetAnswer() {
		// Clearing the property lets later tests see the default answer, which declines.
		System.clearProperty("page.confirm");
	}

	@Test
	void acceptingUpdateOpensDownloadPageAndLoadsNothing() throws Exception {
		System.setProperty("page.confirm", "true");
		open("Filename=scene.3dx").tdxLoad();
		assertTrue(output().contains("CURRENT VERSION: 2.0.0.1\n LATEST VERSION:  2.0.0.2"));
		assertTrue(output().contains("showDocument [http://www.vendor.example/3da/3dx/index.htm, _blank]"));
		assertFalse(output().contains("NP3DX load"));
	}

	@Test
	void decliningUpdateLoads() throws Exception {
		open("Filename=scene.3dx").tdxLoad();
		assertTrue(output().contains("page: confirm"));
		assertFalse(output().contains("showDocument"));
		assertAsked("load scene.3dx 0 0");
	}
}
