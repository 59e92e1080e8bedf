import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts MainApp in MicroEmulator (headless, in the test JVM, in the emulator's own MIDlet
 * class loader as on the phone), presses its keys and reads its state.
 */
final class Phone {
    /**
     * Key codes as the MIDlet receives them. Digits and '#' are sent as their characters.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, BACK = -21, SOFT = -22, CLEAR = -8;
    static ClassLoader loader;
    static Object midlet;
    /** every MMAPI player the MIDlet makes */
    static final List<Object> players = new ArrayList<Object>();

    /** Starts the MIDlet with phone/ufo.jad plus the given lines; fresh: on an empty record store. */
    static void start(boolean fresh, String... jadLines) throws Exception {
        File home = new File(System.getProperty("user.home"), ".microemulator");
        if (fresh && home.exists()) {
            // Deletes the longest paths first, so files go before the folders that hold them.
            Files.walk(home.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length()).forEach(File::delete);
        }
        File jad = File.createTempFile("ufo", ".jad");
        jad.deleteOnExit();
        // The given lines are appended after the descriptor's own.
        Files.write(jad.toPath(), (new String(Files.readAllBytes(Paths.get("phone/ufo.jad")), "UTF-8") + String.join("\n", jadLines) + "\n").getBytes("UTF-8"));
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes", "MainApp", "--propertiesjad", jad.getPath()});
        // Waits for a MIDlet other than the one left by an earlier start.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() != null, 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
        // MIDlet classes live in the emulator's loader. get and call load names through it, so
        // they reach the running game's statics.
        loader = midlet.getClass().getClassLoader();
        // Swaps in a list that also records each player the MIDlet makes.
        Field list = MIDletBridge.class.getDeclaredField("players");
        list.setAccessible(true);
        list.set(null, new ArrayList<Object>() {
            public boolean add(Object player) {
                players.add(player);
                return super.add(player);
            }
        });
        // The first menu is either the main menu or menu 48.
        waitFor("the first menu", () -> scene() == 1 && (menu() == 0 || menu() == 48), 30000);
    }

    /** Ends the MIDlet as its Exit does; MicroEmulator rejects the Display call that follows notifyDestroyed. */
    static void stop() {
        try {
            call(rooter(), "exit");
        } catch (RuntimeException e) {
            // the MIDlet is destroyed already
        }
    }

    static Object rooter() {
        return get(midlet, "game");
    }

    static int scene() {
        // Returns -1 until the MIDlet has made its Rooter.
        return rooter() == null ? -1 : (Integer) get("Rooter", "stateIndex");
    }

    static int menu() {
        return (Integer) get("Menu", "currentState");
    }

    static String text(int id) {
        return (String) call("TextLoader", "getText", id);
    }

    /** Presses and releases each key, one a few frames after the other. */
    static void key(int... codes) {
        for (int code : codes) {
            press(code);
            // The pause lets each key be handled in its own frames before the next.
            sleep(300);
        }
    }

    static void press(int code) {
        call(rooter(), "keyPressed", code);
        call(rooter(), "keyReleased", code);
    }

    static void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A static field of a MIDlet class (name) or a field of an object. */
    static Object get(Object owner, String field) {
        try {
            Class<?> c = owner instanceof String ? loader.loadClass((String) owner) : owner.getClass();
            // Walks up the superclasses; at the last one the NoSuchFieldException is rethrown.
            for (; ; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(field);
                    f.setAccessible(true);
                    return f.get(owner instanceof String ? null : owner);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A static method of a MIDlet class (name) or a method of an object, found by name and argument count. */
    static Object call(Object owner, String method, Object... args) {
        try {
            Class<?> c = owner instanceof String ? loader.loadClass((String) owner) : owner.getClass();
            for (; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // The first method with this name and argument count wins, so overloads of the
                    // same arity cannot be told apart.
                    if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(owner instanceof String ? null : owner, args);
                    }
                }
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
