/*
 * Drives TDXPlayer through TDXPage.open and judges it only by captured console output. Renderer
 * calls appear as "NP3DX ..." lines, page function calls as "page: ..." lines and opened documents
 * as "showDocument ..." lines. Calls made straight on the player are checked with assertAsked at
 * once. Reactions to user events are written to the events file before open and may arrive later,
 * so those tests poll with await. PageTest tears the player down, restores the console and deletes
 * the events file after each test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class TDXPlayerTest extends PageTest {

	@Test
	void startHandsParametersToRenderer() throws Exception {
		open("Filename=a.3dx", "Gravity=9.8", "HeadLight=false");
		assertAsked("SetDocumentBase file,," + Paths.get("").toAbsolutePath() + "/", "SetProperty Gravity 9.8",
				"SetProperty HeadLight false");
		// A split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence: two means Filename did not become a property.
		assertEquals(2, output().split("SetProperty", -1).length - 1);
	}

	@Test
	void loadWithCurrentOrNewerVersionLoadsFile() throws Exception {
		open("Filename=scene.3dx").tdxLoad();
		assertAsked("load scene.3dx 0 0");
		// No confirm line means the version check passed without asking the user.
		assertFalse(output().contains("page: confirm"));
		assertTrue(player.GetSceneInfo().startsWith("file=scene.3dx objects=1 "));
	}

	@Test
	void eventsReachPageFunctions() throws Exception {
		// Written before open so the events are in place when the scene loads.
		userDoes("ON_CLICK/box", "ON_KEYDOWN/65,1", "ON_KEYUP/65,0");
		open("OnLoad=loaded", "OnClick=clicked", "OnKeyDown=down", "OnKeyUp=up", "OnCameraMove=moved",
				"OnAnimationGroupEnd=ended").tdxLoad();
		player.SetCameraRotation(4, 5, 6);
		player.SetCameraPosition(1, 2, 3);
		player.PlayAnimationGroup(7);
		// OnLoad gets no arguments, printed as null, and a camera move reports position then
		// rotation, though rotation was set first.
		for (String call : new String[] {"loaded null", "clicked [box]", "down [65, 1]", "up [65, 0]",
				"moved [1, 2, 3, 4, 5, 6]", "ended [7]"}) {
			await("page: " + call + "\n");
		}
	}

	@Test
	void eventsWithoutSlashOrHandlerReachNoPageFunction() throws Exception {
		userDoes("ON_CLICK", "ON_KEYDOWN/65,1", "ON_CLICK/box");
		open("OnClick=clicked").tdxLoad();
		await("page: clicked [box]\n");
		// Limit -1 counts every "page: " line. Exactly one means the bare ON_CLICK and the key
		// event without an OnKeyDown handler reached no page function.
		assertEquals(1, output().split("page: ", -1).length - 1);
	}

	@Test
	void onlyWebLinksAreOpened() throws Exception {
		// http and https links are shown with their target, while the ftp link is only reported as
		// not opened.
		userDoes("ON_LINK/http://example.org/a,_blank", "ON_LINK/https://example.org/b,_self", "ON_LINK/ftp://example.org/c,_blank");
		open().tdxLoad();
		await("showDocument [http://example.org/a, _blank]");
		await("showDocument [https://example.org/b, _self]");
		await("Link not opened: ftp://example.org/c");
		assertFalse(output().contains("showDocument [ftp"));
	}

	@Test
	void cameraIsSetMovedAndReadBack() throws Exception {
		open().tdxLoad();
		player.SetCameraPosition(1, 2, 3);
		player.SetCameraRotation(4, 5, 6);
		player.MoveCamera(1, 1, 1);
		// MoveCamera adds (1,1,1) to position (1,2,3), giving (2,3,4), and leaves rotation (4,5,6)
		// untouched.
		assertArrayEquals(new float[] {2, 3, 4, 4, 5, 6}, new float[] {player.CameraPositionX(), player.CameraPositionY(),
				player.CameraPositionZ(), player.CameraRotationX(), player.CameraRotationY(), player.CameraRotationZ()});
		player.GoForward(2);
		player.TurnLeftRight(3);
		player.RotateCameraView(4);
		player.Straighten();
		player.SetCameraHeight(5);
		// These calls are only checked as forwarded, not read back.
		assertAsked("GoForward 2", "TurnLeftRight 3", "RotateCameraView 4", "Straighten", "SetCameraHeight 5");
		player.Home();
		// Home puts both the position's and the rotation's Y back to 0.
		assertEquals(0, player.CameraPositionY());
		assertEquals(0, player.CameraRotationY());
	}

	@Test
	void zoomAndProjection() throws Exception {
		open().tdxLoad();
		player.ZoomIn();
		player.ZoomOut();
		player.ZoomDefault();
		player.ProjectionAngle(45);
		player.ProjectionDistance(10);
		assertAsked("ZoomIn", "ZoomOut", "ZoomDefault", "ProjectionAngle 45", "ProjectionDistance 10");
	}

	@Test
	void navigationModesAndAxes() throws Exception {
		open().tdxLoad();
		player.NavigationMode(1);
		player.WalkThroughMode(2);
		player.TranslationMode(3);
		player.SetCameraMode(4);
		player.SetTopView(5);
		player.SetMoveAxis(1, 0, 1);
		player.SetRotationAxis(0, 1, 0);
		player.SetRotationIncrement(15);
		player.Speed(2);
		assertAsked("NavigationMode 1", "WalkThroughMode 2", "TranslationMode 3", "SetCameraMode 4", "SetTopView 5",
				"SetMoveAxis 1 0 1", "SetRotationAxis 0 1 0", "SetRotationIncrement 15", "Speed 2");
	}

	@Test
	void objectsAndTheirSizeScaleCollisionLock() throws Exception {
		open("Filename=room.3dx").tdxLoad();
		player.AddObject("chair.3dx");
		player.Add3DX("table.3dx", 5, 6);
		player.DeleteObject();
		// room.3dx plus the two added objects makes three, and DeleteObject takes one away,
		// leaving two.
		assertTrue(player.GetSceneInfo().contains(" objects=2 "));
		player.SetObjectSize(1, 2, 3);
		player.SetObjectScale(4, 5, 6);
		// Size and scale read back as comma-joined values.
		assertEquals("1,2,3", player.GetObjectSize());
		assertEquals("4,5,6", player.GetObjectScale());
		player.SetObjectCollision(true);
		player.SetObjectLock(false);
		// Collision and lock are set to opposite values and then swapped, so each getter is seen
		// returning both true and false.
		assertTrue(player.GetObjectCollision());
		assertFalse(player.GetObjectLock());
		player.SetObjectCollision(false);
		player.SetObjectLock(true);
		assertFalse(player.GetObjectCollision());
		assertTrue(player.GetObjectLock());
		player.TurnObject(0, 90, 0);
		player.DeselectObject();
		assertAsked("AddObject chair.3dx", "Add3DX table.3dx 5 6", "TurnObject 0 90 0", "DeselectObject");
	}

	@Test
	void texturesColoursAndRenderOptions() throws Exception {
		open().tdxLoad();
		player.SetObjectTexture("wall", "wood.jpg");
		player.SetAttributeTexture("floor", "tile.jpg");
		player.SetObjectColor("wall", 255, 0, 0);
		player.SetAttributeColor("floor", 0, 0, 255);
		player.SetBoundingBox(true);
		player.SetEnvMapping(1);
		player.SetAntiAliasing(4);
		player.Redraw();
		player.DrawBox(10, 20);
		assertAsked("SetObjectTexture wall wood.jpg", "SetAttributeTexture floor tile.jpg", "SetObjectColor wall 255 0 0",
				"SetAttributeColor floor 0 0 255", "SetBoundingBox true", "SetEnvMapping 1", "SetAntiAliasing 4", "Redraw",
				"DrawBox 10 20");
	}

	@Test
	void animation() throws Exception {
		open().tdxLoad();
		player.Play();
		player.Pause();
		player.PlayAnimationFrame(1, 25);
		player.Stop();
		player.StopAnimation();
		assertAsked("Play", "Pause", "PlayAnimationFrame 1 25");
		// Stop and StopAnimation both reach the renderer as "Stop", hence two occurrences.
		assertEquals(2, output().split("NP3DX Stop\n", -1).length - 1);
	}

	@Test
	void captureSceneInfoAndProperty() throws Exception {
		open("Filename=hall.3dx").tdxLoad();
		player.Capture();
		player.Print();
		player.SetProperty("HeadLight", "true");
		assertAsked("Capture", "Print");
		// A property set after loading shows up in the scene info as name:value.
		assertTrue(player.GetSceneInfo().matches("file=hall\\.3dx .*properties=.*HeadLight:true.*"));
	}

	@Test
	void unloadStopsEventsAndDestroyUnloadsRenderer() throws Exception {
		open("OnCameraMove=moved").tdxLoad();
		// After doUnload a camera move must reach no page function; the 200 ms sleep gives a late
		// callback time to appear.
		player.doUnload();
		player.SetCameraPosition(7, 7, 7);
		Thread.sleep(200);
		assertFalse(output().contains("page: moved"));
		player.stop();
		player.destroy();
		// Nulling the field keeps PageTest.leave from unloading a second time; the unload lines
		// are checked after destroy.
		player = null;
		assertAsked("unload");
		assertTrue(output().contains("Glue:Unloaded"));
	}

	@Test
	void paintDrawsLoadingOnce() {
		// A player with no stub, init or start is painted directly. The first paint must match
		// "Loading...." drawn at (0,18) and the second must leave the image blank.
		TDXPlayer applet = new TDXPlayer();
		BufferedImage first = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
		BufferedImage text = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
		BufferedImage second = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
		applet.paint(first.getGraphics());
		text.getGraphics().drawString("Loading....", 0, 18);
		applet.paint(second.getGraphics());
		// Pixels of a fresh, untouched image serve as the blank reference.
		int[] blank = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB).getRGB(0, 0, 100, 30, null, 0, 100);
		assertArrayEquals(text.getRGB(0, 0, 100, 30, null, 0, 100), first.getRGB(0, 0, 100, 30, null, 0, 100));
		assertFalse(java.util.Arrays.equals(blank, first.getRGB(0, 0, 100, 30, null, 0, 100)));
		assertArrayEquals(blank, second.getRGB(0, 0, 100, 30, null, 0, 100));
	}
}
