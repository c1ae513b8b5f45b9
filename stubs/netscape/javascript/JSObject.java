/*
 * Stand-in for netscape.javascript.JSObject, the LiveConnect class that a browser's Java
 * plug-in supplied: the page's JavaScript objects (above all its window) seen from an applet.
 * JDK 17's jdk.jsobject keeps only the instance methods, without getWindow(Applet); 002_quest
 * is compiled and tested against this copy instead (javac and java with --limit-modules
 * java.se, which hides the JDK's own). The abstract methods are the JDK class's; their
 * JSException (unchecked) is left out of the throws clauses.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
    protected JSObject() {
    }

    public abstract Object call(String methodName, Object... args);

    public abstract Object eval(String s);

    public abstract Object getMember(String name);

    public abstract void setMember(String name, Object value);

    public abstract void removeMember(String name);

    public abstract Object getSlot(int index);

    public abstract void setSlot(int index, Object value);

    /**
     * The page window of the applet: here its AppletContext when the host made that context a
     * JSObject, otherwise null (no page window).
     */
    public static JSObject getWindow(Applet applet) {
        Object context = applet.getAppletContext();
        return context instanceof JSObject ? (JSObject) context : null;
    }
}
