/*
 * Stand-in for the browser's JavaScript bridge, which the browser's Java plug-in used to hand in.
 * It holds only what TDXPlayer calls. call prints one line naming the page function and its
 * arguments, which is where the page's handlers show what they got. The page function confirm
 * answers the user's choice from the system property page.confirm (default: the user declines).
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String name, Object[] args) {
		System.out.println("page: " + name + " " + Arrays.toString(args));
		if (name.equals("confirm")) {
			return Boolean.getBoolean("page.confirm");
		}
		return null;
	}
}
