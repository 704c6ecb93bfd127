/*
 * Checks the start of the game and each screen behind the main menu, driving them through Phone.
 * Keys get past the intro and title, List selection and commands move between screens, and
 * reflection on MainClass's statics shows the record table, difficulty and sound and vibration
 * settings. menu() is the shared way in, also used by GameplayTest, while text and choices read
 * items of the current Form. One test stores records in files with the emulator's --rms option and
 * starts the game twice to see them read back.
 */
package Elvetec.GunRush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the menu and the screens behind it, as MicroEmulator runs them. */
public class ScreensTest {
    static String title(Phone phone) {
        return phone.screen().getTitle();
    }

    static String text(Phone phone, int item) {
        return ((StringItem) ((Form) phone.screen()).get(item)).getText();
    }

    static ChoiceGroup choices(Phone phone) {
        return (ChoiceGroup) ((Form) phone.screen()).get(0);
    }

    static void waitForMenu(Phone phone) throws Exception {
        // The menu is recognised by the runtime class name of the current screen.
        Phone.waitFor("the main menu", 10, () -> phone.screen().getClass().getName().equals("Elvetec.GunRush.MainMenu"));
    }

    static Phone menu(String... args) throws Exception {
        Phone phone = Phone.start(args);
        // The first '5' comes during the intro; waiting for state 2 lets the second '5' act on the
        // title, which leads to the menu.
        phone.key('5');
        phone.waitForState(2, 10);
        phone.key('5');
        waitForMenu(phone);
        return phone;
    }

    @Test
    public void startLoadsEverythingShowsIntroThenTitleThenMenu() throws Exception {
        Phone phone = Phone.start();
        assertEquals("Elvetec.GunRush.GameCanvas", phone.screen().getClass().getName());
        // Right after start the canvas is in state 0. MainClass already holds the default records
        // 80000, 40000 and 20000 under ***, both settings on, difficulty 0, and the sounds,
        // palettes up to index 35 and background loaded.
        assertEquals(0, phone.state());
        assertEquals("***", phone.get("MainClass", "firstName"));
        assertEquals(80000, phone.number("MainClass", "firstScore"));
        assertEquals(40000, phone.number("MainClass", "secondScore"));
        assertEquals(20000, phone.number("MainClass", "thirdScore"));
        assertTrue(phone.flag("MainClass", "soundEnabled"));
        assertTrue(phone.flag("MainClass", "vibrationEnabled"));
        assertEquals(0, phone.number("MainClass", "difficulty"));
        assertNotNull(phone.get("MainClass", "soundGameOver"));
        assertNotNull(Array.get(phone.get("MainClass", "palettes"), 35));
        assertNotNull(phone.get("MainClass", "backgroundImage"));
        // the intro ends by itself, the title on a key
        phone.waitForState(2, 20);
        phone.key('5');
        waitForMenu(phone);
    }

    @Test
    public void mainMenuOpensTheChosenScreenAndSalidaEndsTheGame() throws Exception {
        Phone phone = menu();
        List list = (List) phone.screen();
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        assertArrayEquals(new String[] {"Comenzar", "Instrucciones", "Dificultad", "Records", "Opciones"}, entries);
        phone.open(3);
        assertEquals("Records", title(phone));
        phone.command("Volver");
        waitForMenu(phone);
        Object game = MIDletBridge.getCurrentMIDlet();
        // The test expects instance to be null once Salida has changed the screen, and then waits
        // for the emulator to end the MIDlet.
        phone.command("Salida");
        assertNull(phone.get("MainClass", "instance"));
        Phone.waitFor("the MIDlet ends", 10, () -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void instructionsShowTheControls() throws Exception {
        Phone phone = menu();
        phone.open(1);
        assertEquals("Instrucciones", title(phone));
        // The first item of the instructions form holds the key list, checked for the door key '1'
        // and the pause key '0'.
        assertTrue(text(phone, 0).contains("arriba-izqui. '1'"));
        assertTrue(text(phone, 0).contains("pausa '0'"));
        phone.command("Volver");
        waitForMenu(phone);
    }

    @Test
    public void difficultyIsPreselectedSavedAndSpeedsTheGameUp() throws Exception {
        Phone phone = menu();
        phone.open(2);
        ChoiceGroup levels = choices(phone);
        assertEquals("Experto", levels.getString(2));
        assertEquals(0, levels.getSelectedIndex());
        // Choosing Experto at index 2 and confirming with Ok stores 2 in difficulty, and reopening
        // the screen shows it preselected.
        levels.setSelectedIndex(2, true);
        phone.command("Ok");
        waitForMenu(phone);
        assertEquals(2, phone.number("MainClass", "difficulty"));
        phone.open(2);
        assertEquals(2, choices(phone).getSelectedIndex());
        phone.command("Ok");
        phone.open(0);
        phone.waitForState(9, 20);
        // a unit's waiting time is cut by a tenth for each step of difficulty
        Object durations = phone.get(phone.canvas(), "durations");
        // A one-element array lets the lambda advance the door counter. It tries doors 0 to 5 in
        // turn, one per poll, until one runs a sequence whose entry in durations is above 0.
        int[] door = {-1};
        Phone.waitFor("a unit with a waiting time", 30, () -> {
            Object unit = phone.unit(++door[0] % 6);
            return phone.flag(unit, "running") && Array.getByte(durations, phone.number(unit, "sequence")) > 0;
        });
        Object unit = phone.unit(door[0] % 6);
        int full = Array.getByte(durations, phone.number(unit, "sequence"));
        // At difficulty 2 the time is cut by two tenths with integer division: a full time of 50
        // becomes 50 - 1000 / 100 = 40, and 7 becomes 7 - 1 = 6.
        assertEquals(full - full * 20 / 100, phone.number(unit, "maxTicks"));
    }

    @Test
    public void recordsShowTheTableAndBorrarResetsIt() throws Exception {
        Phone phone = menu();
        // Editing the first record directly shows that the Records screen reads MainClass as it
        // stands, and Borrar puts back the defaults.
        phone.set("MainClass", "firstName", "ANA");
        phone.set("MainClass", "firstScore", 95000);
        phone.open(3);
        assertEquals("\n1 ANA --- 95000", text(phone, 0));
        assertEquals("\n2 *** --- 40000", text(phone, 1));
        assertEquals("\n3 *** --- 20000", text(phone, 2));
        phone.command("Borrar");
        // Borrar brings up a new Records screen, and the wait on its text covers the table being
        // rewritten.
        Phone.waitFor("the table reset", 10, () -> text(phone, 0).equals("\n1 *** --- 80000"));
        assertEquals("Records", title(phone));
        assertEquals(80000, phone.number("MainClass", "firstScore"));
        phone.command("Volver");
        waitForMenu(phone);
    }

    @Test
    public void optionsArePreselectedAndSaved() throws Exception {
        Phone phone = menu();
        phone.open(4);
        ChoiceGroup options = choices(phone);
        assertEquals("Sonido", options.getString(0));
        assertTrue(options.isSelected(0));
        assertTrue(options.isSelected(1));
        // Unticking only Sonido must leave vibration on, both in MainClass and in the reopened
        // form.
        options.setSelectedIndex(0, false);
        phone.command("Ok");
        waitForMenu(phone);
        assertFalse(phone.flag("MainClass", "soundEnabled"));
        assertTrue(phone.flag("MainClass", "vibrationEnabled"));
        phone.open(4);
        assertFalse(choices(phone).isSelected(0));
        assertTrue(choices(phone).isSelected(1));
    }

    @Test
    public void recordsAndSettingsAreReadBackAtTheNextStart() throws Exception {
        // Removing .microemulator under the user's home clears what earlier runs stored, so only
        // this test's writes can be read back.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Phone first = menu("--rms", "file");
        first.set("MainClass", "thirdName", "BOB");
        first.set("MainClass", "thirdScore", 25000);
        first.open(2);
        choices(first).setSelectedIndex(1, true);
        first.command("Ok");
        waitForMenu(first);
        first.open(4);
        choices(first).setSelectedIndex(1, false);
        first.command("Ok");
        waitForMenu(first);

        // The second start reads back the changed third record and settings, while values left
        // alone keep their defaults: first record 80000 and sound still on.
        Phone next = Phone.start("--rms", "file");
        assertEquals("BOB", next.get("MainClass", "thirdName"));
        assertEquals(25000, next.number("MainClass", "thirdScore"));
        assertEquals(80000, next.number("MainClass", "firstScore"));
        assertEquals(1, next.number("MainClass", "difficulty"));
        assertTrue(next.flag("MainClass", "soundEnabled"));
        assertFalse(next.flag("MainClass", "vibrationEnabled"));
    }

    static void delete(File file) {
        // Recurses into directories first so each is empty when deleted. listFiles gives null for
        // a plain or missing file, which is then just deleted, and failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
