/*
 * Builds the host in main: args[0] names the applet class, args[1] the folder, and each later
 * argument adds parameters. The same object then serves the applet as stub, context and page
 * window, so base, params and applet are the state its methods read. The stub is set before init,
 * and start runs only after the frame is shown, so the applet can read its parameters and bases
 * while it initialises.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import netscape.javascript.JSObject;

/**
 * The browser's part for one applet: QuestHost CLASS FOLDER [NAME=VALUE | FILE.properties]...
 * puts the applet in a frame, with the folder as its code base and document base and the
 * parameters looked up without regard to case, as browsers do. The context prints each document
 * and status the applet asks to show and, being the page window too, each call of the page script.
 */
@SuppressWarnings("removal")
public class QuestHost extends JSObject implements AppletStub, AppletContext {
    private final Properties params = new Properties();
    private URL base;
    private Applet applet;

    public static void main(String[] args) throws Exception {
        QuestHost host = new QuestHost();
        // A folder that exists gets a URI ending in a slash, so relative URLs the applet builds
        // resolve inside it.
        host.base = new File(args[1]).getAbsoluteFile().toURI().toURL();
        for (int i = 2; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            if (equals != -1) {
                // Only the first '=' splits, so "Query=a=b" stores key "query" with value "a=b";
                // names are lower-cased here so getParameter can match them in any case.
                host.params.put(args[i].substring(0, equals).toLowerCase(), args[i].substring(equals + 1));
                continue;
            }
            // An argument with no '=' is read as a properties file; a file that cannot be opened
            // ends main with its exception.
            Properties file = new Properties();
            try (InputStream in = new FileInputStream(args[i])) {
                file.load(in);
            }
            // Arguments are applied in order, so a later setting of the same lower-cased name
            // replaces an earlier one.
            for (String name : file.stringPropertyNames())
                host.params.put(name.toLowerCase(), file.getProperty(name));
        }
        // As a plug-in did; the applets look for the page window only under Netscape.
        System.setProperty("browser", "Netscape Navigator");
        // The class must have a no-argument constructor the host can reach.
        host.applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Frame frame = new Frame(args[0]);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the JVM at once; the applet's stop and destroy are not
                // called.
                System.exit(0);
            }
        });
        host.applet.setStub(host);
        frame.add(host.applet);
        host.applet.init();
        frame.setSize(640, 480);
        frame.setVisible(true);
        host.applet.start();
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        // Looks up the lower-cased name, so "TITLE" finds a value given as "Title=...".
        return params.getProperty(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        // A request without a target is reported as "_self".
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        print("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        print("showStatus " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }

    // JSObject: the page window

    public Object call(String name, Object... args) {
        // Each page-window call is only printed and answers null, so any script result the applet
        // reads is null.
        return print("call " + name + " " + Arrays.toString(args));
    }

    public Object eval(String script) {
        return print("eval " + script);
    }

    public Object getMember(String name) {
        return print("getMember " + name);
    }

    public void setMember(String name, Object value) {
        print("setMember " + name + " " + value);
    }

    public void removeMember(String name) {
        print("removeMember " + name);
    }

    public Object getSlot(int index) {
        return print("getSlot " + index);
    }

    public void setSlot(int index, Object value) {
        print("setSlot " + index + " " + value);
    }

    /**
     * Returns null so that call, eval, getMember and getSlot can pass its result straight back.
     */
    private static Object print(String line) {
        System.out.println(line);
        return null;
    }
}
