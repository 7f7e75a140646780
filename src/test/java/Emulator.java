import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real GameMIDlet in MicroEmulator's headless mode on the 240x320 device
 * and drives it with key codes through the emulator's own display, as the device keypad does.
 * Surefire gives each test class a fresh JVM, so each class starts one game.
 */
final class Emulator {
    /** URLs the game handed to the host and whether it asked to be destroyed. */
    static final Vector requests = new Vector();
    static boolean destroyed;
    /** Everything the game printed on stderr, where the emulator reports paint and key failures. */
    static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    private Emulator() {
    }

    static void start() {
        System.setErr(new PrintStream(new TeeStream(System.err, errors), true));
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "GameMIDlet"});
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.addElement(args[0]);
                        } else if (m.getName().equals("notifyDestroyed")) {
                            destroyed = true;
                        }
                        return m.invoke(host, args);
                    }
                }));
        waitFor("the canvas is shown", new Condition() {
            public boolean holds() {
                return GameCanvas.instance != null && GameCanvas.paintCount > 2;
            }
        });
    }

    /** Presses one key, holds it for two frames as a finger does, releases it and lets a few frames pass. */
    static void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        frames(2);
        display.keyReleased(key);
        frames(3);
    }

    /** From the splash: main menu, new game, until the hero stands on the first map. */
    static void newGame() {
        toMainMenu();
        press(GameCanvas.KEY_RIGHT);
        press(GameCanvas.KEY_FIRE);
        waitForScreen(7);
    }

    /** Walks the hero one tile per press. */
    static void walk(int key, int steps) {
        for (int i = 0; i < steps; i++) {
            press(key);
            frames(10);
        }
    }

    /** The hero's tile column and row. */
    static int col() {
        return MainScene.npcs[MainScene.currentNpc].getHomeX() / 16;
    }

    static int row() {
        return MainScene.npcs[MainScene.currentNpc].getHomeBottom() / 16 - 1;
    }

    /** Presses fire through dialogue pages and messages until the map has control again. */
    static void closeDialogs() {
        for (int i = 0; i < 30 && (GameCanvas.currentScreen != 7 || GameCanvas.inputLocked); i++) {
            press(GameCanvas.KEY_FIRE);
            frames(10);
        }
        waitForScreen(7);
    }

    /** Presses fire on what the hero faces and on each dialogue page until the given screen shows. */
    static void talkUntil(int screen) {
        for (int i = 0; i < 12 && GameCanvas.currentScreen != screen; i++) {
            press(GameCanvas.KEY_FIRE);
        }
        waitForScreen(screen);
    }

    /** Presses the right soft key (closing messages, backing out of screens) until the map has control. */
    static void backToMap() {
        for (int i = 0; i < 6 && GameCanvas.currentScreen != 7; i++) {
            press(GameCanvas.KEY_SOFT_RIGHT);
        }
        waitForScreen(7);
    }

    static void waitForPhase(final int phase) {
        waitFor("battle phase " + phase, new Condition() {
            public boolean holds() {
                return BattleScene.phase == phase;
            }
        });
    }

    /** Waits (painting) until the named map is shown and in control. */
    static void waitForMap(final String name) {
        waitFor("map " + name, new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == 7 && MainScene.view != null
                        && name.equals(MainScene.view.mapName);
            }
        });
    }

    /** A new game, then through the village's east exit onto the grassland, arriving at (1,11). */
    static void toGrassland() {
        newGame();
        walk(GameCanvas.KEY_UP, 5);
        walk(GameCanvas.KEY_RIGHT, 10);
        waitForMap("草原");
    }

    /** From the grassland's arrival tile, up column 4 into the first wandering enemy. */
    static void walkIntoEncounter() {
        walk(GameCanvas.KEY_RIGHT, 3);
        for (int i = 0; i < 10 && GameCanvas.currentScreen == 7; i++) {
            walk(GameCanvas.KEY_UP, 1);
        }
        waitForScreen(22);
    }

    /**
     * Lets the battle run, pressing fire on its messages, until it asks for a command (true) or
     * play has left the battle (false).
     */
    static boolean nextCommand() {
        for (int i = 0; i < 3000; i++) {
            int screen = GameCanvas.currentScreen;
            if (screen == 22 && BattleScene.phase == 4 && !GameCanvas.inputLocked) {
                return true;
            }
            if (screen != 22 && screen != 23 && screen != 48) {
                return false;
            }
            if (GameCanvas.inputLocked || BattleScene.phase == 10 || BattleScene.phase == 11) {
                press(GameCanvas.KEY_FIRE);
            } else {
                frames(1);
            }
        }
        throw new AssertionError("the battle neither asked for a command nor ended");
    }

    /** From the map: menu, system tab, the save screen. */
    static void openSaveScreen() {
        press(GameCanvas.KEY_SOFT_LEFT);
        press(GameCanvas.KEY_LEFT);
        press(GameCanvas.KEY_FIRE);
        press(GameCanvas.KEY_FIRE);
        waitForScreen(46);
    }

    /** Talks to the merchant and takes his menu's entry, which opens the given shop screen. */
    static void openShop(int entry, int screen) {
        press(GameCanvas.KEY_FIRE);
        waitForScreen(56);
        press(GameCanvas.KEY_DOWN, entry);
        press(GameCanvas.KEY_FIRE);
        waitForScreen(screen);
    }

    /** Chooses the highlighted goods, sets the quantity with right presses, confirms. */
    static void deal(int morePresses) {
        press(GameCanvas.KEY_FIRE);
        waitForScreen(29);
        press(GameCanvas.KEY_RIGHT, morePresses);
        press(GameCanvas.KEY_FIRE);
    }

    /** Presses a key that ends the MIDlet and waits until the host is told; no frame follows. */
    static void pressToExit(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        waitFor("the key to be handled", new Condition() {
            public boolean holds() {
                return destroyed;
            }
        });
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * Waits until the canvas has painted n more frames. Each paint bumps paintCount (a new map sets
     * it back to 0), so every change seen is one frame.
     */
    static void frames(final int n) {
        final int[] seen = {GameCanvas.paintCount, 0};
        waitFor(n + " frames", new Condition() {
            public boolean holds() {
                if (GameCanvas.paintCount != seen[0]) {
                    seen[0] = GameCanvas.paintCount;
                    seen[1]++;
                }
                return seen[1] >= n;
            }
        });
    }

    /** Waits (painting) until the given screen state is shown. */
    static void waitForScreen(final int state) {
        waitFor("screen " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen == state;
            }
        });
    }

    static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen "
                        + GameCanvas.currentScreen + "; stderr:\n" + errors());
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Splash, sound question (yes) and loading, up to the main menu. */
    static void toMainMenu() {
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                return !SplashScreen.introPhase && GameCanvas.cursorIndex > 21;
            }
        });
        press(GameCanvas.KEY_FIRE);
        waitForScreen(0);
        waitForScreen(2);
    }

    /**
     * What the game printed on stderr, less the reports of a machine without a sound device (the
     * emulator's MIDI player still gets created and started there).
     */
    static String errors() {
        StringBuffer kept = new StringBuffer();
        boolean skip = false;
        String[] lines = errors.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (!line.startsWith("\t") && !line.startsWith("Caused by") && !line.startsWith(" ")) {
                skip = line.indexOf("MidiUnavailableException") >= 0;
            }
            if (!skip) {
                kept.append(line).append('\n');
            }
        }
        return kept.toString();
    }

    interface Condition {
        boolean holds();
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
