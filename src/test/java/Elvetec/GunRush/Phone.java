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
    private final ClassLoader loader;

    private Phone() {
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts MainClass; extra arguments go to the emulator (such as "--rms", "file"). */
    static Phone start(String... args) throws Exception {
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "Elvetec.GunRush.MainClass";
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

    static void waitFor(String what, int seconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    Object get(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof String ? loader.loadClass("Elvetec.GunRush." + owner) : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof String ? null : owner);
    }

    void set(String owner, String name, Object value) throws Exception {
        Field field = loader.loadClass("Elvetec.GunRush." + owner).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    int number(Object owner, String name) throws Exception {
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

    void waitForState(int state, int seconds) throws Exception {
        waitFor("GameCanvas.state is " + state, seconds, () -> state() == state);
    }

    void key(int code) {
        display().keyPressed(code);
    }

    Displayable screen() {
        return display().getCurrent();
    }

    /** Runs the command of the current screen that has this label, and waits until the screen changes. */
    void command(String label) throws Exception {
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

    /** From the main menu, opens the entry at this index with Seleccion. */
    void open(int entry) throws Exception {
        waitFor("the main menu", 30, () -> screen() instanceof javax.microedition.lcdui.List);
        ((javax.microedition.lcdui.List) screen()).setSelectedIndex(entry, true);
        command("Seleccion");
    }
}
