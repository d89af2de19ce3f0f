import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless mode, with the test's
 * class path, and drives it with the phone's keys.
 */
final class Phone {
    /**
     * These are key codes as given to keyPressed; letters and digits go in as their characters.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_RIGHT = -7;

    private static SlotsCanvas canvas;

    static synchronized SlotsCanvas canvas() {
        if (canvas == null) {
            // The system class loader makes the MIDlet share these classes and their static
            // fields. "memory" keeps record stores out of files.
            Thread phone = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Init"}));
            // A daemon thread does not keep the JVM alive after the tests.
            phone.setDaemon(true);
            phone.start();
            // the canvas's constructor asks for the MIDlet's display before it starts the thread
            waitFor("the MIDlet's canvas", () -> SlotsCanvas.thread != null
                    && Display.getDisplay(SlotsCanvas.midlet).getCurrent() instanceof SlotsCanvas);
            canvas = (SlotsCanvas) Display.getDisplay(SlotsCanvas.midlet).getCurrent();
        }
        return canvas;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Waits thirty seconds at most, polling every 10 ms. The failure names the state reached.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " in state " + SlotsCanvas.state);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses a key and waits until the game loop has handled it. */
    static void press(int key) {
        canvas().keyPressed(key);
        // The release is sent too, so no key stays held between presses.
        canvas().keyReleased(key);
        // pendingKey back at 0 and busy false mean the game loop has handled the key.
        waitFor("key " + key + " to be handled", () -> canvasInt("pendingKey") == 0 && !SlotsCanvas.busy);
    }

    /** Moves the main menu's line to the item and selects it. */
    static void choose(int item) {
        waitFor("the main menu", () -> SlotsCanvas.state == 3);
        // Takes at most eight steps; SELECT then takes whatever item is current.
        for (int i = 0; i < 8 && canvasInt("menuItem") != item; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    static int canvasInt(String name) {
        try {
            Field field = SlotsCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            // With a null target, only static fields can be read.
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
