/*
 * Starts the game in MicroEmulator's headless mode and gives tests three kinds of access. Keys and
 * screen commands go through the emulator's DisplayAccess, the game's fields are read and written
 * by reflection through the MIDlet's class loader, and waits poll a condition until a timeout. A
 * Phone is made only after start has seen a new MIDlet with a current screen, since the
 * constructor takes that MIDlet's loader. playUntil uses worthShot and the canvas's units and
 * lanes arrays to play until a test's condition holds.
 */
package Elvetec.GunRush;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as MicroEmulator runs it: started headless, driven by keys and commands,
 * read through the classes the emulator loaded.
 */
class Phone {
    /**
     * The loader of the running MIDlet; game classes are looked up through it so that field reads
     * see the statics of the game the emulator runs.
     */
    private final ClassLoader loader;

    private Phone() {
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts MainClass; extra arguments go to the emulator (such as "--rms", "file"). */
    static Phone start(String... args) throws Exception {
        // Puts the emulator options first and the MIDlet class name last in the arguments for
        // Headless.main.
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "Elvetec.GunRush.MainClass";
        // Remembering the MIDlet from an earlier start keeps the wait below from passing on the
        // previous game.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(all);
        waitFor("the MIDlet starts", 30, () -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null);
        return new Phone();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 10 ms and fails the test with the given text once the time is up. The condition
     * is checked before the first sleep, so one that already holds returns at once, and an
     * exception it throws ends the wait.
     */
    static void waitFor(String what, int seconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    Field field(Object owner, String name) throws Exception {
        // A String owner names a game class by its simple name and means a static field. Any other
        // owner is an instance whose own runtime class is searched, and getDeclaredField does not
        // look into superclasses.
        Class<?> type = owner instanceof String ? loader.loadClass("Elvetec.GunRush." + owner) : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    Object get(Object owner, String name) throws Exception {
        // Static fields are read with a null target.
        return field(owner, name).get(owner instanceof String ? null : owner);
    }

    void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof String ? null : owner, value);
    }

    int number(Object owner, String name) throws Exception {
        // Going through Number reads byte, short and int fields alike, such as the byte state.
        return ((Number) get(owner, name)).intValue();
    }

    boolean flag(Object owner, String name) throws Exception {
        return (Boolean) get(owner, name);
    }

    int state() throws Exception {
        return number("GameCanvas", "state");
    }

    Object canvas() throws Exception {
        return get("GameCanvas", "instance");
    }

    Object unit(int door) throws Exception {
        return Array.get(get(canvas(), "units"), door);
    }

    Object lane(int door) throws Exception {
        return Array.get(get(canvas(), "lanes"), door);
    }

    void waitForState(int state, int seconds) throws Exception {
        waitFor("GameCanvas.state is " + state, seconds, () -> state() == state);
    }

    void key(int code) {
        // Sends the raw key code to the current screen through the emulator, as a phone key press.
        display().keyPressed(code);
    }

    Displayable screen() {
        return display().getCurrent();
    }

    /** Runs the command of the current screen that has this label, and waits until the screen changes. */
    void command(String label) throws Exception {
        // Displayable keeps its commands behind a non-public getCommands, reached by reflection.
        // The first command whose label matches exactly is run, and the call then waits up to 10
        // seconds for a different screen; if no label matches, it throws AssertionError.
        Displayable before = screen();
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(before)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, before);
                waitFor(label + " leaves the screen", 10, () -> screen() != before);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen());
    }

    /** Whether a shot at this unit now scores (or, for code 10, gives a life) rather than hitting an innocent. */
    boolean worthShot(Object unit) throws Exception {
        // Each case is a frame window for one sequence code. The default window runs from
        // threshold up to endIndex exclusive, so threshold 4 and endIndex 9 allow frames 4 to 8.
        // Codes 2, 16 and 21 are never shot, and code 17 allows frames 30 to 33 once alerted,
        // otherwise 0 to 2.
        int frame = number(unit, "frameIndex");
        int threshold = number(unit, "threshold");
        int end = number(unit, "endIndex");
        switch (number(unit, "sequence")) {
            case 2: case 16: case 21: return false;
            case 8: case 24: return frame < threshold;
            case 9: case 10: case 19: return frame < 6;
            case 17: return flag(unit, "alerted") ? frame > 29 && frame < 34 : frame < 3;
            case 22: return frame < 4;
            case 1: return frame >= 3 && frame < 7;
            case 3: return frame >= 2 && frame < 12;
            case 20: return frame >= 1 && frame < 8;
            default: return frame >= threshold && frame < end;
        }
    }

    /** Plays as a player who shoots each gang member when he aims and spares the innocents (and the spared codes), until the condition holds. */
    void playUntil(String what, int seconds, Condition condition, int... spared) throws Exception {
        // Each poll decides all six shots, presses the keys and then tests the condition,
        // repeating every 10 ms until it holds or time runs out.
        waitFor(what, seconds, () -> {
            boolean[] shoot = new boolean[6];
            Object canvas = canvas();
            // decided while the game's tick holds still
            synchronized (canvas) {
                // Deciding stops as soon as the state leaves 9 or SpriteAnimator.levelOver is set,
                // leaving later doors unshot in that round.
                for (int door = 0; door < 6 && state() == 9 && !flag("SpriteAnimator", "levelOver"); door++) {
                    Object unit = unit(door);
                    Object lane = lane(door);
                    // A unit is shot when it runs, has not been hit and is worth a shot, and its
                    // lane reports isAtTarget; codes 9 and 8 are shot whatever the lane says.
                    java.lang.reflect.Method open = lane.getClass().getDeclaredMethod("isAtTarget");
                    int code = number(unit, "sequence");
                    shoot[door] = flag(unit, "running") && !flag(unit, "hitTriggered") && worthShot(unit)
                            && ((Boolean) open.invoke(lane) || code == 9 || code == 8);
                    // A spared code clears the shot for that door.
                    for (int kept : spared) {
                        shoot[door] &= code != kept;
                    }
                }
            }
            // Keys are pressed only after the lock is released, so the game's key handling does
            // not run while the test holds the canvas.
            for (int door = 0; door < 6; door++) {
                if (shoot[door]) {
                    key('1' + door);
                }
            }
            return condition.holds();
        });
    }

    /** From the main menu, opens the entry at this index with Seleccion. */
    void open(int entry) throws Exception {
        // Waits for a List screen, selects the entry and runs Seleccion, which waits for the
        // screen to change.
        waitFor("the main menu", 30, () -> screen() instanceof javax.microedition.lcdui.List);
        ((javax.microedition.lcdui.List) screen()).setSelectedIndex(entry, true);
        command("Seleccion");
    }
}
