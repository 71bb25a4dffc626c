/*
 * Stand-in for the web page that hosts the applet, as a browser with the Java plug-in did. It takes
 * the applet's parameters as Name=value arguments, gives the applet an AppletStub with them and the
 * current folder as document base, and an AppletContext whose showDocument prints what it was asked
 * to open. It shows the applet in a window, calls init and start, then runs the page's script from
 * standard input, a call a line ("SetCameraPosition 1 2 3"), and prints what a call returns. At the
 * end of input it leaves the page: doUnload, stop, destroy.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TDXPage {

	public static TDXPlayer open(String... args) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			params.put(pair[0], pair[1]);
		}
		URL base = Paths.get("").toAbsolutePath().toUri().toURL();
		Object host = Proxy.newProxyInstance(TDXPage.class.getClassLoader(), new Class<?>[] {AppletStub.class, AppletContext.class},
				(proxy, method, a) -> {
					switch (method.getName()) {
					case "isActive": return true;
					case "getDocumentBase": case "getCodeBase": return base;
					case "getParameter": return params.get(a[0]);
					case "getAppletContext": return proxy;
					case "showDocument": System.out.println("showDocument " + Arrays.toString(a));
					}
					return null;
				});
		TDXPlayer applet = new TDXPlayer();
		applet.setStub((AppletStub) host);
		Frame frame = new Frame("TDXPlayer");
		frame.add(applet);
		frame.setSize(640, 480);
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	public static void main(String[] args) throws Exception {
		TDXPlayer applet = open(args);
		BufferedReader script = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = script.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			Method method = null;
			for (Method m : TDXPlayer.class.getMethods()) {
				if (m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1) {
					method = m;
				}
			}
			if (method == null) {
				System.out.println("No such method: " + line);
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				values[i] = types[i] == int.class ? (Object) Integer.valueOf(word) : types[i] == float.class ? Float.valueOf(word)
						: types[i] == boolean.class ? Boolean.valueOf(word) : word;
			}
			Object result = method.invoke(applet, values);
			if (method.getReturnType() != void.class) {
				System.out.println(words[0] + " = " + result);
			}
		}
		applet.doUnload();
		applet.stop();
		applet.destroy();
		System.exit(0);
	}
}
