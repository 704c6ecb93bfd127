/*
 * Plays whole games in the headless emulator. Each test gets to play through playing(), then
 * presses number keys and soft key codes or runs screen commands through Phone, and checks
 * GameCanvas fields by reflection. Phone.playUntil plays as a careful shooter, and innocentDoor
 * finds the door where a shot would hit an innocent, so a test can cost the player a life on
 * purpose. Tests wait on GameCanvas.state values rather than fixed times. Some set fields such as
 * score, state or pips directly to reach a case quickly.
 */
package Elvetec.GunRush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** A game played with the keys and soft keys, as MicroEmulator runs it. */
public class GameplayTest {
    /**
     * Opens the first menu entry and follows the start of a level: state 8 or 6, then 6 with the
     * ready message, then 9, the only state in which playUntil fires. The first wait accepts 8 or
     * 6 so it still passes if the level card has already gone by.
     */
    static Phone playing() throws Exception {
        Phone phone = ScreensTest.menu();
        phone.open(0);
        Phone.waitFor("the level card", 10, () -> phone.state() == 8 || phone.state() == 6);
        phone.waitForState(6, 20);
        assertEquals("\u00bf preparado ?", phone.get("GameCanvas", "message"));
        phone.waitForState(9, 20);
        return phone;
    }

    /** The door of an innocent that a shot now hits, or -1. */
    static int innocentDoor(Phone phone) throws Exception {
        // Returns the first of doors 0 to 5 whose unit runs while its lane's state is 2, and is
        // either sequence 2 in frames 3 to 7 or sequence 0 without a shield in frames 0 to 4.
        // Sequence 2 at frame 8 is already past its window and is skipped.
        for (int door = 0; door < 6; door++) {
            Object unit = phone.unit(door);
            Object lane = phone.lane(door);
            int frame = phone.number(unit, "frameIndex");
            int code = phone.number(unit, "sequence");
            if (phone.flag(unit, "running") && phone.number(lane, "state") == 2
                    && (code == 2 && frame >= 3 && frame < 8 || code == 0 && !phone.flag(unit, "hasShield") && frame < 5)) {
                return door;
            }
        }
        return -1;
    }

    /**
     * Waits for the form titled Nuevo Record!, writes the name into its first item, a TextField,
     * and confirms with Ok, which also waits until the form has gone.
     */
    static void enterName(Phone phone, String name) throws Exception {
        Phone.waitFor("name entry", 10, () -> "Nuevo Record!".equals(phone.screen().getTitle()));
        ((TextField) ((Form) phone.screen()).get(0)).setString(name);
        phone.command("Ok");
    }

    @Test
    public void shootingAGangMemberScoresAndAnInnocentCostsALife() throws Exception {
        Phone phone = playing();
        assertEquals(0, phone.number("GameCanvas", "level"));
        // A score above 0 shows a gang member was hit, and remaining still at 3 shows that hit
        // cost no life.
        phone.playUntil("a gang member is hit", 30, () -> phone.number("GameCanvas", "score") > 0);
        assertEquals(3, phone.number("GameCanvas", "remaining"));
        phone.playUntil("an innocent is hit", 60, () -> {
            int door = innocentDoor(phone);
            // Number keys send their characters as key codes, so door 0 presses '1' and door 5
            // presses '6'.
            if (door >= 0) {
                phone.key('1' + door);
            }
            return phone.number("GameCanvas", "remaining") < 3;
        });
        assertEquals("inocente alcanzado", phone.get("GameCanvas", "message"));
        assertEquals(2, phone.number("GameCanvas", "remaining"));
        // After the lost life the state passes through 3 and play resumes in state 9.
        phone.waitForState(3, 10);
        phone.waitForState(9, 10);
    }

    /**
     * Joins the canvas's frameTimer and column with the frameTimer of each of the six units; two
     * equal snapshots taken apart mean nothing has advanced.
     */
    static String snapshot(Phone phone) throws Exception {
        StringBuilder all = new StringBuilder(phone.number(phone.canvas(), "frameTimer") + " " + phone.number(phone.canvas(), "column"));
        for (int door = 0; door < 6; door++) {
            all.append(' ').append(phone.number(phone.unit(door), "frameTimer"));
        }
        return all.toString();
    }

    @Test
    public void keyZeroAndLeavingTheScreenPauseThePlay() throws Exception {
        Phone phone = playing();
        phone.key('0');
        Phone.waitFor("pausa", 10, () -> "pausa".equals(phone.get("GameCanvas", "message")));
        // The short sleep lets a tick already under way finish before the first snapshot, and the
        // half-second gap gives a running game time to change it.
        Thread.sleep(100);
        String paused = snapshot(phone);
        Thread.sleep(500);
        assertEquals(paused, snapshot(phone));
        phone.key('0');
        Phone.waitFor("the message back", 10, () -> "\u00bf preparado ?".equals(phone.get("GameCanvas", "message")));
        // Unpausing must bring back the ready message and then change the snapshot, showing the
        // timers run again.
        Phone.waitFor("play goes on", 10, () -> !snapshot(phone).equals(paused));

        Object canvas = phone.screen();
        // Hiding the canvas behind another screen and showing it again must pause play by itself;
        // the wait also requires the canvas to be current again.
        Phone.display().setCurrent(new Form("llamada"));
        Phone.display().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        Phone.waitFor("pausa", 10, () -> "pausa".equals(phone.get("GameCanvas", "message")) && phone.screen() == canvas);
        Thread.sleep(100);
        String left = snapshot(phone);
        Thread.sleep(500);
        assertEquals(left, snapshot(phone));
    }

    @Test
    public void livesRunOutThenContinueDividesScoresAndEndGoesToTheMenu() throws Exception {
        Phone phone = playing();
        // With no shots fired, the units cost a life within 30 seconds, and the message is one of
        // the two loss messages.
        Phone.waitFor("a life is lost", 30, () -> phone.number("GameCanvas", "remaining") == 2);
        assertTrue(phone.get("GameCanvas", "message").toString().matches("\u00a1 te han dado !|reh\u00e9n asesinado"));
        phone.waitForState(3, 10);
        phone.waitForState(9, 10);
        // Still without shots, the lives run out and the state reaches 1 with remaining at 0.
        phone.waitForState(1, 60);
        assertEquals(0, phone.number("GameCanvas", "remaining"));

        // Key code -7 in state 1 continues the game: retries becomes 1 and lives go back to 3.
        phone.key(-7);
        phone.waitForState(9, 20);
        assertEquals(1, phone.number("GameCanvas", "retries"));
        assertEquals(3, phone.number("GameCanvas", "remaining"));
        phone.playUntil("a gang member is hit", 30, () -> phone.number("GameCanvas", "score") > 0);
        int score = phone.number("GameCanvas", "score");
        // The test expects a continue to halve what a hit scores, so the first hit after it gives
        // 750 or 250.
        assertTrue("halved: " + score, score == 750 || score == 250);

        // Lives run out again, and the test expects key code -6 in state 1 to lead straight to the
        // main menu here, with no name entry between.
        phone.waitForState(1, 90);
        phone.key(-6);
        ScreensTest.waitForMenu(phone);
    }

    @Test
    public void theBossBarDrainsUnderShotsUntilTheLevelIsComplete() throws Exception {
        Phone phone = playing();
        // Shooting through the level until state 5 brings the boss; scripted is then set and the
        // boss's bar, leftBar, starts at 29.
        phone.playUntil("the boss comes", 180, () -> phone.state() == 5);
        assertEquals("\u00a1 liquida al Jefe !", phone.get("GameCanvas", "message"));
        phone.waitForState(9, 20);
        assertTrue(phone.flag(phone.canvas(), "scripted"));
        assertEquals(29, phone.number("GameCanvas", "leftBar"));
        phone.playUntil("his men drain the player's bar and shots drain the boss's", 90,
                () -> phone.number("GameCanvas", "rightBar") < 29 && phone.number("GameCanvas", "leftBar") < 29, 3, 18);
        // Each shot on this level takes two off leftBar, so after k shots it is 29 minus 2k, an
        // odd number, as checked here.
        assertEquals("two a shot on level 1", 1, phone.number("GameCanvas", "leftBar") % 2);
        // When state 7 comes, the bar is at 0 and the level-complete message shows.
        phone.playUntil("the boss is beaten", 180, () -> phone.state() == 7);
        assertEquals(0, phone.number("GameCanvas", "leftBar"));
        assertEquals("nivel completado", phone.get("GameCanvas", "message"));
    }

    @Test
    public void aCompletedLevelShowsItsResultThenTheNextLevel() throws Exception {
        Phone phone = playing();
        // Starting pips at 9 means the two pips a completed level adds would make 11; the check
        // for 10 shows the cap.
        phone.set(phone.canvas(), "pips", 9);
        phone.playUntil("the level is complete", 360, () -> phone.state() == 7);
        // State 4 shows the result, with percent over 90 after a level played by playUntil. State
        // 8 then brings the card for the next level, with level at 1.
        phone.waitForState(4, 10);
        int percent = phone.number(phone.canvas(), "percent");
        assertTrue("percent " + percent, percent > 90 && percent <= 100);
        assertEquals("two pips, no more than ten", 10, phone.number(phone.canvas(), "pips"));
        phone.waitForState(8, 10);
        assertEquals(1, phone.number("GameCanvas", "level"));
        phone.waitForState(9, 20);
        // The next level starts unscripted, with stageProgress back at 0.
        assertTrue(!phone.flag(phone.canvas(), "scripted"));
        assertEquals(0, phone.number(phone.canvas(), "stageProgress"));
    }

    @Test
    public void aScoreAboveTheThirdRecordIsNamedAndTakesItsPlace() throws Exception {
        Phone phone = playing();
        // Passing 40000 beats the second record of the default table of 80000, 40000 and 20000.
        phone.playUntil("the score beats the second record", 120, () -> phone.number("GameCanvas", "score") > 40000);
        int score = phone.number("GameCanvas", "score");
        phone.waitForState(1, 90);
        // Once lives run out, key code -6 leads to name entry because the score qualifies.
        phone.key(-6);
        enterName(phone, "ZE");
        Phone.waitFor("the records", 10, () -> "Records".equals(phone.screen().getTitle()));
        // The new score goes in second place, the old second record moves to third and 20000 drops
        // out. Names are padded to three characters, so ZE shows as "ZE ".
        assertEquals("\n1 *** --- 80000", ScreensTest.text(phone, 0));
        assertEquals("\n2 ZE  --- " + score, ScreensTest.text(phone, 1));
        assertEquals("\n3 *** --- 40000", ScreensTest.text(phone, 2));
    }

    @Test
    public void theEndScreenKeyLeadsToNameEntryOrTheMenuAndTheNamesMoveDown() throws Exception {
        Phone phone = playing();
        // Setting score to 90000 and state to 10 reaches the end screen at once with a score above
        // the first record, so '5' opens name entry.
        phone.set("GameCanvas", "score", 90000);
        phone.set("GameCanvas", "state", (byte) 10);
        phone.key('5');
        enterName(phone, "A");
        // The new record goes first and the other two move down one place.
        assertEquals("\n1 A   --- 90000", ScreensTest.text(phone, 0));
        assertEquals("\n2 *** --- 80000", ScreensTest.text(phone, 1));
        assertEquals("\n3 *** --- 40000", ScreensTest.text(phone, 2));

        // A second game reaches the end screen with its own score, which the test expects not to
        // qualify, so '5' leads straight to the menu.
        phone.command("Volver");
        phone.open(0);
        phone.waitForState(9, 30);
        phone.set("GameCanvas", "state", (byte) 10);
        phone.key('5');
        ScreensTest.waitForMenu(phone);
    }
}
