import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;

import static org.junit.Assert.fail;

/**
 * Drives the real APMidlet inside MicroEmulator's headless host, as a player would: taps on the
 * screen, and reads the game's state by reflection on the classes the host's MIDlet class loader
 * loaded (the copies on the test's class path are other classes).
 */
final class Midlet {

    /** What the game and the host printed, newest last. */
    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private Midlet() {
    }

    /** Starts the game at 400x240 with an in-memory record store and the given properties. */
    static void start(String... properties) throws Exception {
        // "--rms memory" starts each run with no saved records; the last argument is the MIDlet
        // class.
        String[] args = {"--rms", "memory", "--resizableDevice", "400", "240", "APMidlet"};
        if (properties.length > 0) {
            File jad = File.createTempFile("quiz", ".jad");
            jad.deleteOnExit();
            try (FileWriter out = new FileWriter(jad)) {
                for (String p : properties) {
                    out.write(p + "\n");
                }
            }
            // The properties are written one per line, as given, into a temporary JAD.
            args = new String[] {"--rms", "memory", "--propertiesjad", jad.getPath(), "--resizableDevice", "400", "240", "APMidlet"};
        }
        org.microemu.log.Logger.addAppender(event -> log.add(event.getMessage()));
        org.microemu.app.Headless.main(args);
        // A current displayable means startApp has shown the canvas.
        await("the MIDlet runs", () -> MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null);
    }

    /** Starts the MIDlet again in this host, with new copies of its classes (a new start). */
    static void restart() throws Exception {
        Object common = field(Class.forName("org.microemu.app.Common"), null, "instance");
        Object old = MIDletBridge.getCurrentMIDlet();
        common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
        // A new MIDlet object tells the new start from the old one.
        await("the MIDlet runs again", () -> MIDletBridge.getCurrentMIDlet() != old && display().getCurrent() != null);
    }

    static boolean logged(String text) {
        synchronized (log) {
            for (String line : log) {
                if (line != null && line.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Class<?> cls(String name) throws Exception {
        // The MIDlet's own loader is used. After restart, this gives the new copies of the
        // classes.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    static Object get(String cls, String name) throws Exception {
        return field(cls(cls), null, name);
    }

    static int num(String cls, String name) throws Exception {
        // Number covers byte, short and int fields alike.
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception {
        Field f = find(cls(cls), name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A field of obj (static when obj is null), looked up in its class and superclasses. */
    static Object field(Class<?> c, Object obj, String name) throws Exception {
        // With obj given, its runtime class is searched, so fields of subclasses are found too.
        Field f = find(obj != null ? obj.getClass() : c, name);
        f.setAccessible(true);
        return f.get(obj);
    }

    static Object field(Object obj, String name) throws Exception {
        return field(null, obj, name);
    }

    private static Field find(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a static method of the game by name and argument count. */
    static Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : cls(cls).getDeclaredMethods()) {
            // The first method matching name and argument count is used. getDeclaredMethods has no
            // set order, so overloads with the same count are ambiguous.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Waits up to 40 seconds, polling every 20 ms; an exception from condition ends the wait.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }

    static void tap(int x, int y) {
        // Press and release at one point, with no drag between them, make a tap.
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    /** Taps the centre of a widget once a frame has placed it. */
    static void tap(Object widget) throws Exception {
        await("the button is drawn", () -> placed(widget));
        tap(centreX(widget), centreY(widget));
    }

    /** A frame has drawn the widget (null while its menu is still being built). */
    static boolean placed(Object widget) throws Exception {
        return widget != null && (Boolean) field(widget, "placed");
    }

    /** The middle of where the host's screen shows the colour of image's centre, or null. */
    static int[] shown(Object image) throws Exception {
        Image picture = (Image) image;
        int[] colour = new int[1];
        // One pixel at the image centre is sampled; that colour elsewhere on screen widens the
        // span.
        picture.getRGB(colour, 0, 1, picture.getWidth() / 2, picture.getHeight() / 2, 1, 1);
        Object host = field(Class.forName("org.microemu.app.Common"), null, "instance");
        Image screen = ((EmulatorContext) field(host, "emulatorContext")).getDisplayComponent().getDisplayImage();
        int w = screen.getWidth();
        int[] pixels = new int[w * screen.getHeight()];
        screen.getRGB(pixels, 0, w, 0, 0, w, screen.getHeight());
        int first = -1;
        int last = -1;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour[0]) {
                last = i;
                first = first < 0 ? i : first;
            }
        }
        // Uses the first and last matches in row order. Matches at (5, 10) and (15, 20) give (10,
        // 15).
        return first < 0 ? null : new int[] {(first % w + last % w) / 2, (first / w + last / w) / 2};
    }

    /** Taps the middle of the image where a frame has drawn it. */
    static void tapShown(Object image) throws Exception {
        await("the picture is drawn", () -> shown(image) != null);
        int[] spot = shown(image);
        tap(spot[0], spot[1]);
    }

    static int centreX(Object widget) throws Exception {
        return (Integer) field(widget, "posX") + (Integer) field(widget, "width") / 2;
    }

    static int centreY(Object widget) throws Exception {
        return (Integer) field(widget, "posY") + (Integer) field(widget, "height") / 2;
    }

    static int menu() throws Exception {
        return num("MenuController", "currentMenu");
    }

    static Object item(int i) throws Exception {
        Object items = get("MenuController", "menuItems");
        return items == null ? null : ((Object[]) items)[i];
    }

    /** Taps menu item i of the current menu and waits until it opens another menu. */
    static void tapItem(int i) throws Exception {
        Object items = get("MenuController", "menuItems");
        tap(((Object[]) items)[i]);
        await("menu item " + i + " opens a menu", () -> {
            Object now = get("MenuController", "menuItems");
            // Menus get a new items array, so identity tells the new menu from the old one.
            return now != items && now != null && placed(((Object[]) now)[0]);
        });
    }

    static String string(int id) throws Exception {
        return (String) call("StringTable", "get", id);
    }

    /** Waits out the splashes of a start; on a first start picks locale from the list. */
    static void toMainMenu(int locale) throws Exception {
        await("the language list or main menu", () -> num("StartupScreens", "stateId") == 3 || menu() == 0);
        // The state is read again to see which of the two the wait ended on.
        if (num("StartupScreens", "stateId") == 3) {
            tap(((Object[]) get("StartupScreens", "localeButtons"))[locale]);
        }
        await("the main menu", () -> menu() == 0 && placed(item(0)));
    }
}
