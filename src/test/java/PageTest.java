import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;

/**
 * Opens TDXPlayer on the page's stand-in and collects what reaches the console: the renderer's
 * calls, the page functions called and the documents shown.
 */
abstract class PageTest {
	static final Path EVENTS = Path.of(System.getenv("NP3DX_EVENTS"));
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final PrintStream console = System.out;
	TDXPlayer player;

	TDXPlayer open(String... params) throws Exception {
		System.setOut(new PrintStream(out, true));
		player = TDXPage.open(params);
		return player;
	}

	/** What the user does in the renderer's window once the scene has loaded. */
	void userDoes(String... events) throws Exception {
		Files.write(EVENTS, List.of(events));
	}

	String output() {
		return out.toString();
	}

	void assertAsked(String... calls) {
		for (String call : calls) {
			assertTrue(output().contains("NP3DX " + call + "\n"), call);
		}
	}

	void await(String line) throws InterruptedException {
		for (int i = 0; i < 100 && !output().contains(line); i++) {
			Thread.sleep(20);
		}
		assertTrue(output().contains(line), line);
	}

	@AfterEach
	void leave() throws Exception {
		if (player != null) {
			player.doUnload();
			player.stop();
			player.destroy();
		}
		System.setOut(console);
		console.print(output());
		Files.deleteIfExists(EVENTS);
	}
}
