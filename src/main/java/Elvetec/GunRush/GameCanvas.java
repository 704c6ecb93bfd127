/*
 * Runs a six-door shooting gallery on a full-screen Nokia canvas. startTimer schedules a CClosure
 * task for this canvas every 16 ms, tick advances play by one step, paint draws whatever the
 * current state calls for, and keyPressed turns the number keys into shots and handles pause and
 * menus. Most game state is held in static fields (state, timer, message, score, remaining, level)
 * and in static flags on SpriteAnimator, so other classes can read and change it. In normal play
 * tick walks rows of 3-byte cells in stageData, opening a door through a Slider and starting a
 * SpriteAnimator sequence for each cell. Once stageProgress reaches goal and every door is idle,
 * tick switches to the boss intro; while scripted is set it walks scriptData instead and leaves
 * the doors alone. tick, paint, loadBackground and the firing branch of keyPressed all lock the
 * canvas, so a frame never draws a half-finished update.
 */
package Elvetec.GunRush;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
  {
    /**
     * Divides every countdown and every cell delay, so the game runs at its intended pace under
     * the 16 ms tick; for example the level-start timer becomes 47 / 2 = 23.
     */
    public static int        speedDivisor = 2;
    /**
     * Set by the constructor to the canvas most recently built.
     */
    public static GameCanvas instance;
    /**
     * Lives left. resetRound sets it to 3, the lives screen draws one icon per life, and fewer
     * than 3 lives makes the recovery sequence possible in tick.
     */
    public static int        remaining;
    /**
     * Total score. addScore raises it, and at the end it is compared with MainClass.thirdScore to
     * decide whether name entry is shown.
     */
    public static int        score;
    public static int        progress;
    /**
     * Widths in pixels of the two boss energy bars. Both start at 29, and paint draws each one red
     * once it is 10 or less.
     */
    public static int        leftBar;
    public static int        rightBar;
    public Command           startCommand;
    /**
     * Row index into stageTable, spawnTable and stageDelays, which have seven rows each, and the
     * block number in fases.bin (level 2 starts at byte 1140).
     */
    public static byte       level;
    public Command           exitCommand;
    /**
     * Text shown in the message box. savedMessage keeps the previous text while "pausa" is on
     * screen, and un-pausing puts it back.
     */
    public static String     message;
    public static String     savedMessage;
    /**
     * Countdown for timed screens. Each state that sets it divides its value by speedDivisor,
     * except the title at 330, and the lives screen blinks on it.
     */
    public static int        timer      = 0;
    /**
     * Holds one of the STATE_ values below; paint and keyPressed branch on it.
     */
    public static byte       state;
    public static final byte STATE_START       = 0;
    public static final byte STATE_GAME_OVER   = 1;
    public static final byte STATE_TITLE       = 2;
    public static final byte STATE_LIVES       = 3;
    public static final byte STATE_RESULTS     = 4;
    public static final byte STATE_BOSS_INTRO  = 5;
    public static final byte STATE_READY       = 6;
    public static final byte STATE_VICTORY     = 7;
    public static final byte STATE_LEVEL_START = 8;
    public static final byte STATE_PLAY        = 9;
    public static final byte STATE_END         = 10;
    /**
     * Counts restarts after game over. addScore divides every award by retries + 1, so one retry
     * halves all later points.
     */
    public static int        retries;

    /**
     * Number of finished stage rows needed before the boss appears, taken from column 0 of
     * stageTable for the level.
     */
    int              goal;
    /**
     * A signed remainder of nextInt lies between -n and n, and negating the negative ones folds it
     * into 0..n. For example, with n = 5 a remainder of -3 gives 3. Zero comes from one remainder
     * only, so it turns up about half as often as each other value.
     */
    public static int randomUpTo(final int n)
    {
        // Returns an integer between 0 and n, both inclusive
        int             x = random.nextInt() % (n + 1);

        if (x < 0)
        {
            x = -1 * x;
        }
        return x;
    }

    /**
     * Points per opcode (opCode & 0x7f, 0..24). tick adds the entry to roundPoints each time it
     * starts a sequence.
     */
    private byte[]   pointTable              =
                                                { 10, 10, 0, 10, 10, 10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 0, 10, 10, 10
                                                };

    byte[]          spriteKinds              =
                                                { 0, 2, 1, 3, 1, 2, 3
                                                };
    /**
     * One-slot holder that SpriteAnimator.loadFrames fills with a packed 2-bit full-screen
     * picture; paint unpacks backgrounds[0] with backgroundPalette.
     */
    private byte[][] backgrounds             = new byte[1][];
    /**
     * One-slot holder for the packed 32x31 picture that paint shows on the level-start screen.
     */
    private byte[][] toolbarSprites          = new byte[1][];
    private String   label;
    /**
     * Rows finished since the last recovery sequence. It must exceed 15 before tick may start
     * another one, and tick resets it to 0 when it does.
     */
    private int      spawnCounter;
    /**
     * Set when the boss fight starts; while it is set, paint draws the boss portrait on the
     * boss-intro screen.
     */
    boolean          bossActive              = false;
    /**
     * Sum of pointTable entries for the sequences started since the last reset.
     */
    int              roundPoints;
    /**
     * Percentage and pip count shown on the results screen. Each pip is half an icon, so 5 pips
     * draw two icons and a half.
     */
    int              percent;
    int              pips;
    private static Random random = new Random();
    /**
     * Chooses the boss path in tick: rows come from scriptData, doors are not updated, and
     * placeUnits leaves every lane inactive.
     */
    boolean          scripted;
    /**
     * Vibrates for ms milliseconds when vibration is on in the settings. If the device rejects the
     * request with IllegalStateException, any running vibration is stopped instead.
     */
    public static void vibrate(final int ms)
    {
        if (MainClass.vibrationEnabled)
        {
            try
            {
                DeviceControl.startVibra(1, ms);
            }
            catch (final IllegalStateException e)
            {
                DeviceControl.stopVibra();
            }
        }
    }

    /**
     * Each byte holds four 2-bit palette indices, leftmost pixel in the top two bits, so 0x1B (00
     * 01 10 11) yields palette entries 0, 1, 2, 3 in array[i..i+3]. buffer needs count / 4 bytes,
     * and array must have room for count rounded up to a multiple of 4, because the loop writes
     * four pixels at a time.
     */
    public static void unpack2bpp(final byte[] buffer, final short[] array, final int color, final int count)
    {
        // Convert 2-bit packed pixels into 16-bit color values using the palette
        int    i = 0;
        int bufferIdx = 0;
        int tmp;
        while (i < count)
        {
            tmp = buffer[bufferIdx] & 0xff;
            array[i + 3] = MainClass.palettes[color][tmp & 3]; // 1st pixel
            tmp >>= 2;
            array[i + 2] = MainClass.palettes[color][tmp & 3]; // 2nd pixel
            tmp >>= 2;
            array[i + 1] = MainClass.palettes[color][tmp & 3]; // 3rd pixel
            tmp >>= 2;
            array[i + 0] = MainClass.palettes[color][tmp & 3]; // 4th pixel

            i += 4;
            bufferIdx += 1;
        }
    }

    /**
     * Three bytes form a 24-bit group of eight 3-bit indices, read from the most significant bit.
     * array[i] gets bits 7-5 of the first byte, and pixels 3 and 6 straddle byte boundaries: pixel
     * 3 is the first byte's low two bits plus the second byte's top bit. buffer needs 3 bytes per
     * 8 pixels, and array needs room for count rounded up to a multiple of 8.
     */
    public static void unpack3bpp(final byte[] buffer, final short[] array, final int color, final int count)
    {
        // Convert 3-bit packed pixels into 16-bit color values using the palette
        int    i = 0;
        int bufferIdx = 0;
        int tmp0, tmp1, tmp2;
        while (i < count)
        {
            tmp0 = buffer[bufferIdx] & 0xff;
            tmp1 = buffer[bufferIdx+1] & 0xff;
            tmp2 = buffer[bufferIdx+2] & 0xff;

            array[i + 7] = MainClass.palettes[color][tmp2 & 7];          // 1st pixel
            tmp2 >>= 3;
            array[i + 6] = MainClass.palettes[color][tmp2 & 7];          // 2nd pixel
            // Bit 0 of the second byte becomes bit 2 of the index, and the two top bits of the
            // third byte fill bits 1-0; tmp1 is shifted only after this line so its bit 0 is still
            // in place.
            array[i + 5] = MainClass.palettes[color][((tmp2 >> 3) & 3) | ((tmp1 << 2) & 4)]; // 3rd pixel
            tmp1 >>= 1;
            array[i + 4] = MainClass.palettes[color][tmp1 & 7];          // 4th pixel
            tmp1 >>= 3;
            array[i + 3] = MainClass.palettes[color][tmp1 & 7];          // 5th pixel
            // Bits 1-0 of the first byte become bits 2-1, and bit 7 of the second byte, now at bit
            // 3 after four shifts, becomes bit 0.
            array[i + 2] = MainClass.palettes[color][((tmp1 >> 3) & 1) | ((tmp0 << 1) & 6)]; // 6th pixel
            tmp0 >>= 2;
            array[i + 1] = MainClass.palettes[color][tmp0 & 7];          // 7th pixel
            array[i + 0] = MainClass.palettes[color][(tmp0 >> 3) & 7];   // 8th pixel

            i += 8;
            bufferIdx += 3;
        }
    }

    /**
     * Integer steps in order. For s = 100, retries = 1 and difficulty 5 the award is (100 / 2) *
     * (1 + 10 / 10) = 100; any difficulty below 5 leaves the multiplier at 1, because 8 / 10 is 0.
     */
    public static void addScore(final int s)
    {
        score = score
                        + ((s / (retries + 1)) * (1 + ((MainClass.difficulty * 2) / 10)));
    }

    /**
     * Plays the clip once, and only when sound is on in the settings.
     */
    public static void playSound(final Sound sound)
    {
        if (MainClass.soundEnabled)
        {
            sound.play(1);
        }
    }

    /**
     * Door sliders per lane. Lanes 0-2 form the top row (y 3) and lanes 3-5 the bottom row (y 37),
     * with x stepping by 32 from 5.
     */
    private Slider[]         lanes     = new Slider[6];
    private Timer    gameTimer;
    /**
     * The animated figure behind each door, indexed like lanes; tick starts its sequences and
     * paint draws its current frame.
     */
    private SpriteAnimator[] units     = new SpriteAnimator[6];
    /**
     * Single animation started from a lane when that lane's unit sets shotDown.
     */
    private SpriteAnimator   enemyShot;
    /**
     * Per-lane hit effect that tick starts when the player fires at that lane.
     */
    private SpriteAnimator[] shotMarks = new SpriteAnimator[6];
    private Font     italicFont;
    private Font     boldFont;
    /**
     * Cell index within the current row; each cell is 3 bytes (lane, opcode, delay), so a cell
     * starts at rowIndex * 19 + column * 3.
     */
    int              column;
    /**
     * Ticks since the last cell was read. Setting it to -1 with frameDelay 0 makes the very next
     * tick read a cell again.
     */
    int              frameTimer;
    /**
     * Rows finished this stage. Normal play moves to the boss once it reaches goal, and the boss
     * path caps it at 14.
     */
    int              stageProgress;
    /**
     * Also counts finished rows. It raises the phase or spawnLevel thresholds and scales how much
     * cell delays shrink.
     */
    int              speedLevel;
    /**
     * Current row in stageData (0..29) or scriptData (0..17).
     */
    int              rowIndex;
    int              frameDelay;
    /**
     * Base speed-up percent per level. tick adds half of it per difficulty point, so level 0 at
     * difficulty 2 gives 5 + 5 * 2 * 50 / 100 = 10.
     */
    private byte[]   stageDelays = new byte[]
                                                { 5, 6, 7, 8, 9, 10, 11
                                                };
    /**
     * Per level: column 0 is goal, and columns 1-5 are the speedLevel values (minus difficulty) at
     * which phase moves from 0 to 4. For level 0 at difficulty 0, phase becomes 1 after 4 rows, 2
     * after 8, 3 after 11 and 4 after 14.
     */
    byte[][]         stageTable  =
                                                {
                                                        { 17, 4, 8, 11, 14, 18 },
                                                        { 17, 4, 7, 10, 14, 18 },
                                                        { 17, 4, 7, 10, 13, 18 },
                                                        { 17, 3, 7, 10, 13, 18 },
                                                        { 18, 3, 6, 9, 13, 19 },
                                                        { 19, 3, 6, 9, 13, 20 },
                                                        { 24, 2, 5, 8, 12, 25 } };
    /**
     * Offset 0..4 inside each group of five rows; rowIndex = phase + next * 5 with next 0..5
     * covers rows 0..29, exactly the 30 rows of stageData.
     */
    byte            phase;
    /**
     * Per level, the speedLevel thresholds (minus difficulty) that move spawnLevel from 0 to 1 to
     * 2 on the boss path. For level 0 at difficulty 0 that happens at 4 and at 10 finished rows.
     */
    byte[][]       spawnTable =
                                                {
                                                        { 4, 10, 16 },
                                                        { 4, 9, 16 },
                                                        { 3, 9, 16 },
                                                        { 3, 8, 16 },
                                                        { 2, 8, 16 },
                                                        { 2, 7, 16 },
                                                        { 2, 6, 16 }
                                                        };
    /**
     * Offset 0..2 on the boss path; rowIndex = spawnLevel + next * 3 with next 0..5 covers rows
     * 0..17, the 18 rows of scriptData.
     */
    byte            spawnLevel;
    /**
     * Base maxTicks per opcode, cut by 10% per difficulty point with integer math; 72 at
     * difficulty 2 becomes 72 - 72 * 2 * 10 / 100 = 72 - 14 = 58.
     */
    private byte[]  durations  = new byte[] {
                                                        72, 48, 0, 46, 0, 58, 72, 65, 55, 17, 0, 58, 58,
                                                        72, 58, 58, 0, 46, 52, 96, 40, 14, 36, 36, 42
                                                        };
    /**
     * Lane byte -1 marks the end of a row. With 19 bytes per row, the seventh cell's first byte at
     * offset 18 is the last that fits, so a row carries at most six cells before the marker.
     */
    private final byte  noValue;
    private byte[]    stageData = new byte[570];  // one stage: 30 rows of 19 bytes, 3 bytes per cell
    byte[]        scriptData = new byte[342]; // 18 rows of 19 bytes, 3 bytes per cell
    /**
     * Palette index for backgrounds[0], set by loadBackground.
     */
    private int     backgroundPalette;
    /**
     * 24x19 scratch image drawn through directGraphics. paint unpacks small icons into it and then
     * copies it out with clipping.
     */
    private Image   buffer;
    private DirectGraphics      directGraphics;
    /**
     * 1 while paused. keyPressed toggles it with '0', and hideNotify sets it.
     */
    byte pausedFlag = 0;
    private Command doCommand;
    private Command backCommand;

    public GameCanvas()
    {
        super();
        // The final noValue must be assigned here, before loadResources reaches any code that
        // compares with it.
        noValue = -1;
        instance = this;
        try
        {
            // A failed load is only printed, so the canvas is still built but may lack resources
            // or a running timer.
            loadResources();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds everything tick and paint touch: scratch image, fonts, and the per-lane sliders and
     * animators. The timer starts last so the first tick finds them all in place. From STATE_START
     * only the intro background is loaded; from any other state a new game starts at level 0 with
     * score, pips and retries cleared, and the level-start screen comes up.
     */
    private void loadResources() throws Exception
    {
        int i;

        // Sized to the 24-pixel scan width and 19-row height of the packed unit frames.
        buffer = Image.createImage(24, 19);
        directGraphics = DirectUtils.getDirectGraphics(buffer.getGraphics()); // initialize direct graphics from buffer

        italicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC,
                                        Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                        Font.SIZE_SMALL);
        for (i = 0; i < lanes.length; ++i)
        {
            lanes[i] = new Slider(i);
            units[i] = new SpriteAnimator();
            shotMarks[i] = new SpriteAnimator();
        }
        enemyShot = new SpriteAnimator();
        if (state == STATE_START)
        {
            loadBackground(6);
        }
        else
        {
            level = 0;
            goal = stageTable[level][0];

            // Presets
            pips = 0;
            score = 0;
            retries = 0;

            // resetRound calls placeUnits, so the lanes and units created above must already
            // exist.
            resetRound();
            startRound();
        }
        startTimer();
    }

    /**
     * Cancels the timer before changing screens, so no more game steps run once another screen has
     * taken over.
     */
    void stopAndNavigate(final byte screen)
    {
        gameTimer.cancel();
        MainClass.instance.setScreen(screen);
    }

    /**
     * Resets the row-walking counters and loads the current level's 30 rows into stageData by
     * skipping 570 bytes per earlier level. An IOException is swallowed, leaving the previous
     * contents of stageData in place.
     */
    final void loadStage()
    {
        resetLevelState();
        progress = 0;
        roundPoints = 0;

        try
        {
            final InputStream is =
                            new Object().getClass()
                                            .getResourceAsStream(
                                                            "/Elvetec/GunRush/Images/fases.bin");
            is.skip(570 * level);
            is.read(stageData, 0, 570);
            is.close();
        }
        catch (final IOException e)
        {
        }
    }

    /**
     * Shows the level-start screen for 47 / speedDivisor ticks, with a level-specific 32x31
     * picture from tira40x40.bin chosen by adding level to its base index, over background 3.
     */
    final void startRound()
    {
        timer = 47 / speedDivisor;
        SpriteAnimator.loadFrames(toolbarSprites,
                                        "/Elvetec/GunRush/Images/tira40x40.bin", 1, 21 + level, 32, 31,
                                        true);
        loadBackground(3);
        state = STATE_LEVEL_START;
    }

    /**
     * Puts up "¿ preparado ?" for 80 / speedDivisor ticks. Setting SpriteAnimator.levelOver makes
     * keyPressed ignore the fire keys until it is cleared.
     */
    final void showReadyMessage()
    {
        state = STATE_READY;
        timer = 80 / speedDivisor;
        message = "\u00bf preparado ?";
        SpriteAnimator.levelOver = true;
    }

    /**
     * Stops every unit and the enemy shot, and starts each slider at its lane's home position:
     * lane 4 goes to x = (4 - 3) * 32 + 5 = 37, y = 1 * 34 + 3 = 37. Lanes are activated only in
     * normal play outside the boss intro, so the caller must set state and scripted first.
     */
    final void placeUnits()
    {
        int i;
        int row = 0;
        i = 0;
        while (i < 6)
        {
            units[i].running = false;
            units[i].finished = false;
            lanes[i].start(i < 3 ? (i * 32) + 5 : ((i - 3) * 32) + 5,
                                            row * 34 + 3);
            if (!scripted && state != STATE_BOSS_INTRO)
            {
                lanes[i].active = true;
            }
            else
            {
                lanes[i].active = false;
            }
            // Increments i first, so lane 3 is the first to get the bottom row.
            row = ++i < 3 ? 0 : 1;
        }
        enemyShot.running = false;
    }

    /**
     * Picks the palette with the picture: indexes below 5 share palette 30, and others use index +
     * 26, so the intro background 6 uses 32. Locked so paint never unpacks a half-replaced
     * background.
     */
    final synchronized void loadBackground(final int i)
    {
        backgroundPalette = i < 5 ? 30 : i + 26;
        SpriteAnimator
                        .loadFrames(backgrounds,
                                        "/Elvetec/GunRush/Images/fondos_3510.bin", 1,
                                        i, MainClass.SCREEN_WIDTH, MainClass.SCREEN_HEIGHT, true);
    }

    /**
     * The choice depends on level, not on the argument: levels 0, 2 and 4 use the first boss
     * sprites, and levels 1, 3, 5 and 6 the second. paint's boss portrait uses the same split.
     */
    int[] bossSprites(final int stage)
    {
        if (!((level & 1) != 0 || level > 4))
        {
            return MainClass.firstBossSprites;
        }
        else
        {
            return MainClass.secondBossSprites;
        }
    }

    /**
     * state is set to STATE_BOSS_INTRO before placeUnits, which makes placeUnits leave all six
     * doors inactive for the intro. The message stays up for 180 / speedDivisor ticks.
     */
    private void startBossFight()
    {
        MainClass.loadSprites(bossSprites(level),
                                        "/Elvetec/GunRush/Images/framesboss.bin");
        state = STATE_BOSS_INTRO;
        bossActive = true;
        message = "\u00a1 liquida al Jefe !";
        timer = 180 / speedDivisor;
        placeUnits();
    }

    // Starts the game timer, firing every 16 ms
    private void startTimer()
    {
        gameTimer = new Timer();
        // The first run comes 16 ms after scheduling; each new Timer brings its own background
        // thread.
        gameTimer.schedule(new CClosure(this), 16L, 16L);
    }

    /**
     * One game step, locked against paint and the fire keys. It first handles the end of a hit,
     * then walks the boss script or the stage rows, and finally updates every unit, door and
     * effect.
     */
    final synchronized void tick()
    {
        int i;

        // After a hit, SpriteAnimator.hitCountdown counts down. When it runs out with a hit still
        // flagged, the lanes are reset, the lives screen shows for 110 / speedDivisor ticks, and
        // the rest of this step is skipped.
        if (SpriteAnimator.hitCountdown != 0)
        {
            --SpriteAnimator.hitCountdown;
            if (SpriteAnimator.hitCountdown == 0
                            && (SpriteAnimator.innocentHit || SpriteAnimator.playerHit))
            {
                placeUnits();
                loadBackground(2);
                state = STATE_LIVES;
                SpriteAnimator.innocentHit = false;
                SpriteAnimator.playerHit = false;
                timer = 110 / speedDivisor;
                return;
            }
        }
        if (scripted)
        {
            // No new cell is read while a hit is pending.
            if (!SpriteAnimator.playerHit && !SpriteAnimator.innocentHit)
            {
                ++frameTimer;
                if (frameTimer >= frameDelay)
                {
                    boolean consumed = false;
                    byte spriteIndex;
                    frameTimer = 0;
                    // Moves to the next cell; a lane byte of -1 means the row is used up.
                    column++;
                    spriteIndex = scriptData[(rowIndex * 19) + (column * 3)];
                    // A finished row bumps all three counters. Both caps at 14 stop further
                    // growth, and once stageProgress is capped spawnLevel no longer advances.
                    if (spriteIndex == noValue)
                    {
                        ++stageProgress;
                        ++speedLevel;
                        ++spawnCounter;
                        if (speedLevel > 14)
                        {
                            speedLevel = 14;
                        }
                        if (stageProgress > 14)
                        {
                            stageProgress = 14;
                        }
                        else if (speedLevel >= spawnTable[level][spawnLevel]
                                        - MainClass.difficulty)
                        {
                            ++spawnLevel;
                            if (spawnLevel > 2)
                            {
                                spawnLevel = 2;
                            }
                        }
                        // Pick another row at random
                        int next;
                        // Draws a row number until it lands on a different row and next differs
                        // from the lane byte of the cell just before the end marker.
                        do
                        {
                            next = randomUpTo(5);
                        } while (next == (scriptData[(rowIndex * 19)
                                        + (column * 3) - 3]) || rowIndex == spawnLevel + next * 3);
                        column = 0;
                        rowIndex = spawnLevel + next * 3;
                        spriteIndex = scriptData[(rowIndex * 19) + (column * 3)];
                    }
                    byte opCode;
                    opCode = scriptData[(rowIndex * 19) + (column * 3) + 1];
                    // If the target unit is still running, the same cell is tried again on the
                    // next tick.
                    if (units[spriteIndex].running)
                    {
                        column--; // Repeat same position
                        frameTimer = -1;
                        frameDelay = 0;
                        consumed = true;
                    }
                    else
                    {
                        // Opcodes 17, 22 and 24 are played one at a time. The finished flag marks
                        // the unit running one of them; while such a unit still runs, the cell
                        // waits, otherwise stale marks are cleared and this unit takes the mark.
                        if ((opCode & 0x7f) == 17 || (opCode & 0x7f) == 22
                                        || (opCode & 0x7f) == 24)
                        {
                            boolean busy = false;
                            for (i = 0; i < 6; ++i)
                            {
                                if (units[i].running
                                                && units[i].finished)
                                {
                                    busy = true;
                                }
                                else
                                {
                                    units[i].finished = false;
                                }
                            }
                            if (busy)
                            {
                                column--;
                                frameTimer = -1;
                                frameDelay = 0;
                                consumed = true;
                            }
                            else
                            {
                                units[spriteIndex].finished = true;
                            }
                        }
                    }
                    if (!consumed)
                    {
                        // The opcode's high bit is a flag; the low seven bits select the sequence.
                        if ((opCode & 0x80) == 0x80)
                        {
                            units[spriteIndex].alerted = true;
                        }
                        else
                        {
                            units[spriteIndex].alerted = false;
                        }
                        // Recovery is possible only after 15 rows without one, with fewer than 3
                        // lives, and past row 9. It needs a draw of 0 from 0..16 with one life or
                        // less, or from 0..32 with two lives.
                        if (spawnCounter > 15 && remaining < 3
                                        && stageProgress > 9)
                        {
                            final int spawn = randomUpTo(remaining < 2 ? 16 : 32);
                            if (spawn == 0)
                            {
                                units[spriteIndex].startSequence(
                                                spriteIndex, SpriteAnimator.recoverState);
                                spawnCounter = 0;
                            }
                            else
                            {
                                units[spriteIndex]
                                                .startSequence(
                                                                spriteIndex,
                                                                (byte) (opCode & 0x7f));
                            }
                        }
                        else
                        {
                            units[spriteIndex].startSequence(spriteIndex,
                                            (byte) (opCode & 0x7f));
                        }
                        // Duration is defined by previous array, hurried by the difficulty setting
                        units[spriteIndex].maxTicks = durations[opCode & 0x7f]
                                        - ((durations[opCode & 0x7f]
                                                        * MainClass.difficulty * 10) / 100);
                        // Adds the opcode's points whether the recovery sequence or the opcode's
                        // own sequence was started.
                        roundPoints = roundPoints
                                        + pointTable[opCode & 0x7f];
                        // Get current delay value
                        frameDelay = scriptData[(rowIndex * 19)
                                        + (column * 3) + 2];
                        // Speed up units movement by the fixed values at top and
                        // the difficulty setting
                        final int boost = stageDelays[level]
                                        + (stageDelays[level]
                                                        * MainClass.difficulty * 50 / 100);
                        // Shrinks the cell's delay by boost percent scaled by speedLevel / 17. A
                        // delay of 40 with boost 10 after 8 rows gives 4 * 8 / 17 = 1, then (40 -
                        // 1) / 2 = 19 ticks.
                        frameDelay = (frameDelay - (((frameDelay * boost) / 100)
                                        * speedLevel / 17)) / speedDivisor;
                        // Delays are signed bytes, so a negative value is clamped to 0, which
                        // reads the next cell on the next tick.
                        if (frameDelay < 0)
                        {
                            frameDelay = 0;
                        }
                    }
                }
            }
        }
        else
        {
            // When a door is done and its unit wants to leave, the door is set back to
            // STATE_INCREASING; once that door is idle, the unit is stopped.
            for (byte b = 0; b < 6; ++b)
            {
                if (lanes[b].state == Slider.STATE_DONE)
                {
                    if (units[b].exitFlag)
                    {
                        lanes[b].state = Slider.STATE_INCREASING;
                    }
                }
                if (units[b].exitFlag)
                {
                    if (lanes[b].state == Slider.STATE_IDLE)
                    {
                        units[b].running = false;
                    }
                }
            }
            // Once enough rows are done, the boss starts only after all six doors are idle and no
            // hit is pending; until then this step reads no more cells.
            if (stageProgress >= goal)
            {
                byte n = 0;
                byte b;
                for (b = 0; b < 6; ++b)
                {
                    if (lanes[b].state == Slider.STATE_IDLE)
                    {
                        ++n;
                    }
                }
                if (n == 6 && !SpriteAnimator.innocentHit
                                && !SpriteAnimator.playerHit)
                {
                    startBossFight();
                    return;
                }
            }
            else if (!SpriteAnimator.playerHit && !SpriteAnimator.innocentHit)
            {
                ++frameTimer;
                if (frameTimer >= frameDelay)
                {
                    byte p;
                    frameTimer = 0;
                    column++;
                    p = stageData[(rowIndex * 19) + (column * 3)];
                    if (p == noValue)
                    {
                        ++stageProgress;
                        ++speedLevel;
                        ++spawnCounter;
                        // Past the goal no new row is picked, p stays -1, and the check below
                        // skips starting anything.
                        if (stageProgress < goal)
                        {
                            if (speedLevel >= stageTable[level][phase + 1]
                                            - MainClass.difficulty)
                            {
                                ++phase;
                                if (phase > 4)
                                {
                                    phase = 4;
                                }
                            }
                            // Pick another row at random
                            int next;
                            // Same rejection rule as on the boss path, over stageData. rowIndex =
                            // phase + next * 5 keeps the row inside the current phase's group.
                            do
                            {
                                next = randomUpTo(5);
                            } while ((next == (stageData[(rowIndex * 19)
                                            + (column * 3) - 3])) || rowIndex == phase + next * 5);
                            column = 0;
                            rowIndex = phase + next * 5;
                            p = stageData[(rowIndex * 19) + (column * 3)];
                        }
                    }
                    if (stageProgress < goal)
                    {
                        // A cell is played only when its lane's door is idle and that unit is not
                        // running sequence 8 or 9; otherwise the cell is retried on the next tick.
                        if (lanes[p].state == Slider.STATE_IDLE)
                        {
                            if ((units[p].sequence == 9 && units[p].running)
                                            || (units[p].sequence == 8 && units[p].running))
                            {
                                column--; // Repeat same position
                                frameTimer = -1;
                                frameDelay = 0;
                            }
                            else
                            {
                                // Stops the unit before maxTicks and the new sequence are set.
                                units[p].running = false;
                                byte opCode;
                                opCode = stageData[(rowIndex * 19) + (column * 3) + 1];
                                // Duration is defined by previous array, hurried by the difficulty setting
                                units[p].maxTicks = durations[opCode & 0x7f]
                                                - ((durations[opCode & 0x7f]
                                                                * MainClass.difficulty * 10) / 100);
                                // Recovery here also needs more than 70% of goal done (more than
                                // 11 rows when goal is 17) and a zero drawn from 0..16.
                                if (spawnCounter > 15 && remaining < 3
                                                && stageProgress > (goal * 70 / 100)
                                                && randomUpTo(16) == 0)
                                {
                                    units[p].startSequence(p, SpriteAnimator.recoverState);
                                    spawnCounter = 0;
                                }
                                else
                                {
                                    units[p].startSequence(p, (byte) (opCode & 0x7f));
                                }
                                // Opens the door at 6 * speedDivisor per update. Sequences 8 and 9
                                // are drawn large over the closed door, and their doors are never
                                // opened.
                                if (lanes[p].active)
                                {
                                    if ((units[p].sequence != 9)
                                                    && (units[p].sequence != 8))
                                    {
                                        lanes[p].setDelta(6 * speedDivisor);
                                    }
                                }
                                roundPoints = roundPoints + pointTable[opCode & 0x7f];
                                // The opcode's high bit turns on the unit's shield.
                                if ((opCode & 0x80) == 0x80)
                                {
                                    units[p].hasShield = true;
                                }
                                else
                                {
                                    if (opCode == 13
                                                    || opCode == 5
                                                    || opCode == 7
                                                    || opCode == 11
                                                    || opCode == 0
                                                    || opCode == 12)
                                    {
                                        // these kinds score nothing unless flagged
                                        roundPoints = roundPoints
                                                        - pointTable[opCode];
                                    }
                                    units[p].hasShield = false;
                                }
                                // Get current delay value
                                frameDelay = stageData[(rowIndex * 19)
                                                + (column * 3) + 2];
                                // Speed up units movement by the fixed values at top and
                                // the difficulty setting
                                int boost = stageDelays[level]
                                                + (stageDelays[level]
                                                                * MainClass.difficulty * 50 / 100);
                                // Same shrink as on the boss path but scaled by speedLevel / goal,
                                // so at speedLevel = goal the full boost applies: 40 becomes (40 -
                                // 4) / 2 = 18.
                                frameDelay = (frameDelay - (((frameDelay * boost) / 100)
                                                * speedLevel / goal)) / speedDivisor;
                                if (frameDelay < 0)
                                {
                                    frameDelay = 0;
                                }
                            }
                        }
                        else
                        {
                            column--; // Repeat same position
                            frameTimer = -1;
                            frameDelay = 0;
                        }
                    }
                }
            }
        }
        // In normal play a door that went inactive is switched back on once its unit stops; on the
        // boss path doors are neither updated nor reopened.
        for (i = 0; i < 6; ++i)
        {
            units[i].update();
            if (!scripted)
            {
                lanes[i].update();
                if (!units[i].running && !lanes[i].active)
                {
                    lanes[i].active = true;
                }
            }
            // hitFlag is set by a fire key. It starts the lane's shot mark, using effect 27 if the
            // unit was attacking and 26 otherwise.
            if (units[i].hitFlag)
            {
                units[i].hitFlag = false;
                if (units[i].attacking)
                {
                    shotMarks[i].startSequenceAt(i, (byte) 27);
                    units[i].attacking = false;
                }
                else
                {
                    shotMarks[i].startSequenceAt(i, (byte) 26);
                }
            }
            shotMarks[i].update();
            // A unit that shot the player triggers a 500 ms vibration and starts the enemy shot
            // from that lane.
            if (units[i].shotDown)
            {
                vibrate(500);
                units[i].shotDown = false;
                enemyShot.startFrom(0, i);
            }
        }
        enemyShot.update();
    }

    /**
     * Restores three lives and full energy bars and clears any pending hit. scripted is cleared
     * before placeUnits so the doors come back active, unless the state is the boss intro.
     */
    private void resetRound()
    {
        spawnCounter = 0;
        remaining = 3;
        scripted = false;
        placeUnits();
        SpriteAnimator.hitCountdown = 0;
        SpriteAnimator.innocentHit = false;
        SpriteAnimator.playerHit = false;
        rightBar = 29;
        leftBar = 29;
        progress = 0;
        roundPoints = 0;
    }

    /**
     * column -1 makes the first advance read cell 0. The starting row is one of 0, 5, ..., 25, all
     * rows of phase 0.
     */
    private void resetLevelState()
    {
        column = -1; // Force it to start with 0, after that it's autoincrement
        frameTimer = -1;
        stageProgress = 0;
        speedLevel = 0;
        phase = 0;
        rowIndex = randomUpTo(5) * 5;
        frameDelay = 0;
    }

    /**
     * Called when the canvas leaves the screen. Pauses the game with the "pausa" message and keeps
     * the old text for '0' to restore.
     */
    protected synchronized void hideNotify()
    {
        savedMessage = message;
        message = "pausa";
        pausedFlag = 1;
    }

    /**
     * Draws the whole frame from state. Menu-type states show a packed background plus a per-state
     * overlay; play states show the units, doors, effects and boss panel. A message box goes on
     * top whenever a hit, ready, boss intro, victory or pause calls for one.
     */
    protected synchronized void paint(final Graphics g)
    {
        // Allocated on every paint and sized for a full screen, so it fits the largest unpack done
        // below.
        final short[] tmpBuffer = new short[MainClass.SCREEN_WIDTH * MainClass.SCREEN_HEIGHT]; // holds color data copied from sprites
        int i;
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g); // initialize direct graphics from target
        g.setClip(0, 0, MainClass.SCREEN_WIDTH, MainClass.SCREEN_HEIGHT);
        if (state == STATE_TITLE || state == STATE_LEVEL_START
                        || state == STATE_RESULTS || state == STATE_GAME_OVER
                        || state == STATE_START || state == STATE_LIVES
                        || state == STATE_END)
        {   // no soldiers
            // Pixels use the 4444 ARGB format of DirectGraphics, read from a 96-pixel scan line.
            unpack2bpp(backgrounds[0], tmpBuffer, backgroundPalette, MainClass.SCREEN_WIDTH * MainClass.SCREEN_HEIGHT);
            dg.drawPixels(tmpBuffer, false, 0, 96, 0, 0, 96, 65, 0, 4444);
            if (state == STATE_LEVEL_START) // toolbar
            {
                unpack2bpp(toolbarSprites[0], tmpBuffer, 35, 32 * 31);
                dg.drawPixels(tmpBuffer, false, 0, 32, 54, 19, 32, 31, 0, 4444);
            }
            else if (state == STATE_RESULTS)
            {
                // Display scores
                g.setFont(italicFont);
                g.drawString(Integer.toString(score), 94, 10, Graphics.TOP
                                | Graphics.RIGHT);
                g.drawString(Integer.toString(percent) + "%", 94, 32, Graphics.TOP
                                | Graphics.RIGHT);
                // The player icon is unpacked into the scratch image once and then copied per pip.
                // An odd count adds one more copy clipped to 5 of its 11 columns: 5 pips give
                // icons at x 44 and 54 and a half icon at 64.
                unpack2bpp(MainClass.playerFrames[0], tmpBuffer, 34, 11 * 24);
                directGraphics.drawPixels(tmpBuffer, false, 0, 24, 0, 0, 11, 11, 0, 4444);
                // Paint the pips, a half one for an odd count
                for (i = 0; i < pips / 2; ++i)
                {
                    g.setClip(44 + (10 * i), 53, 11, 11);
                    g.drawImage(buffer, 44 + (10 * i), 53, Graphics.TOP
                                    | Graphics.LEFT);
                }
                if ((pips % 2) != 0)
                {
                    g.setClip(44 + (10 * i), 53, 5, 11);
                    g.drawImage(buffer, 44 + (10 * i), 53, Graphics.TOP
                                    | Graphics.LEFT);
                }
            }
            else if (state == STATE_LIVES)
            {
                // Display scores
                g.setFont(boldFont);
                g.drawString(Integer.toString(score), 3, 12, Graphics.TOP
                                | Graphics.LEFT);
                // Life icon drawn once into the scratch image, then copied at 14-pixel steps from
                // x = 2.
                unpack2bpp(MainClass.spriteFrames[10][6], tmpBuffer, 10, 13 * 24);
                directGraphics.drawPixels(tmpBuffer, false, 0, 24, 0, 0, 13, 13, 0, 4444);

                for (i = 0; i < remaining; ++i)
                {
                    g.setClip(i * 14 + 2, 26, 13, 13);
                    g.drawImage(buffer, i * 14 + 2, 26, Graphics.TOP
                                    | Graphics.LEFT);
                }
                // While timer is above 30 / speedDivisor, one more icon blinks in the next slot,
                // switching every 4 counts of timer.
                if (((timer / 4) & 1) == 1 && timer > 30 / speedDivisor)
                {
                    g.setClip(i * 14 + 2, 26, 13, 13);
                    unpack2bpp(MainClass.spriteFrames[10][7], tmpBuffer, 10, 13 * 24);
                    directGraphics.drawPixels(tmpBuffer, false, 0, 24, 0, 0, 13, 13, 0, 4444);
                    g.drawImage(buffer, i * 14 + 2, 26, Graphics.TOP
                                    | Graphics.LEFT);
                }
            }
        }
        else
        {
            // paint soldiers
            i = 0;
            // The 32-pixel background tile is repeated three times across the screen.
            g.drawImage(MainClass.backgroundImage, 0, 0,
                                            Graphics.TOP | Graphics.LEFT);
            g.drawImage(MainClass.backgroundImage, 32, 0,
                                            Graphics.TOP | Graphics.LEFT);
            g.drawImage(MainClass.backgroundImage, 64, 0,
                                            Graphics.TOP | Graphics.LEFT);
            while (i < 6)
            {   // paint soldiers
                // Frame code -3 hides a unit. Sequences 8, 9 and 24 are skipped here and drawn
                // after the doors, so that they cover them.
                if (units[i].running && units[i].frameCode != -3
                                && units[i].sequence != 8
                                && units[i].sequence != 9
                                && units[i].sequence != 24)
                {
                    g.setClip(units[i].drawX, units[i].drawY,
                                                    22, 19);
                    // Unit frames are 24 pixels per scan line, clipped to 22x19 on screen, and
                    // each sequence index doubles as its palette index.
                    unpack2bpp(MainClass.spriteFrames[units[i].sequence][units[i].frameCode],
                                                    tmpBuffer, units[i].sequence, 19 * 24);
                    dg.drawPixels(tmpBuffer, false, 0,
                                                    24, units[i].drawX,
                                                    units[i].drawY, 24,
                                                    19, 0, 4444);
                }
                ++i;
            }
            // draw slide doors
            for (i = 0; i < 6; ++i)
            {
                if (lanes[i].active)
                {
                    // The clip starts at the lane's top edge (3 or 37) and ends 24 pixels below
                    // the door's current y, so the part of the door slid above its frame stays
                    // hidden. At position -7 in the top row, rows 3..16 show.
                    g.setClip(lanes[i].startPosition,
                                                    i < 3 ? 3 : 37,
                                                    22,
                                                    24
                                                                    - ((i < 3 ? 3
                                                                                    : 37) - lanes[i].position));
                    g.drawImage(MainClass.doorImage,
                                                    lanes[i].startPosition, lanes[i].position,
                                                    Graphics.TOP | Graphics.LEFT);
                }
            }
            for (i = 0; i < 6; ++i)
            {
                if (units[i].running && units[i].frameCode != -3)
                {
                    if (units[i].sequence == 8
                                    || units[i].sequence == 9
                                    || units[i].sequence == 24)
                    {
                        // The large sequences use 32x31 frames drawn with transparency over the
                        // doors.
                        g.setClip(units[i].drawX, units[i].drawY,
                                                        32,
                                                        31);
                        unpack2bpp(
                                                        MainClass.spriteFrames[units[i].sequence][units[i].frameCode],
                                                        tmpBuffer, units[i].sequence, 31 * 32);
                        dg.drawPixels(tmpBuffer, true, 0,
                                                        32, units[i].drawX,
                                                        units[i].drawY,
                                                        32,
                                                        31, 0, 4444);
                    }
                }
            }
            // draw the player's shots on the screen
            for (i = 0; i < 6; ++i)
            {
                if (shotMarks[i].running)
                {
                    g.setClip(shotMarks[i].drawX, shotMarks[i].drawY,
                                                    22,
                                                    19);
                    unpack2bpp(MainClass.spriteFrames[shotMarks[i].sequence][shotMarks[i].frameIndex],
                                                    tmpBuffer, shotMarks[i].sequence,
                                                    19 * 24);
                    dg.drawPixels(tmpBuffer, true, 0,
                                                    24, shotMarks[i].drawX,
                                                    shotMarks[i].drawY, 24,
                                                    19, 0, 4444);
                }
            }

            // draw the shot that hit the player on the screen
            if (enemyShot.running)
            {
                g.setClip(enemyShot.drawX, enemyShot.drawY,
                                                32,
                                                31);
                unpack2bpp(MainClass.spriteFrames[enemyShot.sequence][enemyShot.frameIndex],
                                                tmpBuffer, enemyShot.sequence,
                                                31 * 32);
                dg.drawPixels(tmpBuffer, true, 0,
                                                32, enemyShot.drawX,
                                                enemyShot.drawY, 32,
                                                31, 0, 4444);
            }
            // Display energy bars
            if (state == STATE_PLAY && scripted)
            {
                // The boss energy panel is a 96x11 strip at y 27. The left bar grows right from x
                // 19, and the right bar grows left so it ends at x 81.
                g.setClip(0, 27, 96, 11);
                unpack2bpp(MainClass.bossFrames[0], tmpBuffer, 33, 33 * 32);
                dg.drawPixels(tmpBuffer, false, 0, 96, 0, 27, 96, 11, 0, 4444);
                if (leftBar > 10)
                {
                    g.setColor(0xff00); // green
                }
                else
                {
                    g.setColor(0xff0000); // red
                }
                g.fillRect(19, 32, leftBar, 3);
                if (rightBar > 10)
                {
                    g.setColor(0xff00); // green
                }
                else
                {
                    g.setColor(0xff0000); // red
                }
                g.fillRect(81 - rightBar, 32, rightBar, 3);
            }
            if (state == STATE_BOSS_INTRO)
            {
                if (bossActive)
                {
                    g.setClip(37, 7, 22,
                                                    19);
                    // Uses the same level split as bossSprites, with level >= 5 matching level >
                    // 4.
                    if ((level & 1) != 0 || level >= 5)
                    {
                        unpack2bpp(MainClass.spriteFrames[22][3],
                                                        tmpBuffer, 22, 19 * 24);
                        dg.drawPixels(tmpBuffer, false, 0,
                                                        24, 37, 7,
                                                        24,
                                                        19, 0, 4444);
                    }
                    else
                    {
                        unpack2bpp(MainClass.spriteFrames[17][2],
                                                        tmpBuffer, 17,
                                                        19 * 24);
                        dg.drawPixels(tmpBuffer, false, 0,
                                                        24, 37, 7,
                                                        24,
                                                        19, 0, 4444);
                    }
                }
            }
        }

        if (SpriteAnimator.innocentHit || SpriteAnimator.playerHit
                        || state == STATE_READY
                        || state == STATE_BOSS_INTRO
                        || state == STATE_VICTORY || pausedFlag == 1)
        {

            // Display messages
            g.setClip(0, 25, 96, 16);
            g.setColor(0x000000); // black
            g.fillRoundRect(0, 25, 96, 16, 8, 8);

            // The outer box is black; the inner color is light blue for ready or pause, otherwise
            // green for victory, yellow for the boss intro, or red after a hit, in that order of
            // priority.
            if (!(state == STATE_READY || pausedFlag == 1))
            {
                // Message box color depends on the state
                if (state == STATE_VICTORY)
                {
                    g.setColor(0x40ff00); // green
                }
                else if (state == STATE_BOSS_INTRO)
                {
                    g.setColor(0xddd846); // yellow
                }
                else if (SpriteAnimator.innocentHit || SpriteAnimator.playerHit)
                {
                    g.setColor(0xe05325); // red
                }
            }
            else
            {
                g.setColor(0xa0d0ff); // light blue
            }
            g.fillRoundRect(1, 26, 94, 14, 8, 8);
            g.setColor(0x000000); // black
            g.setFont(boldFont);
            g.drawString(message, 48, 28, Graphics.TOP
                            | Graphics.HCENTER);
        }
    }


    /**
     * Key '0' toggles pause in every state. The other keys depend on state: any key leaves the
     * start and title screens or the end screen, key codes -6 and -7 quit or retry after game
     * over, and keys '1'-'6' fire at lanes 0-5 during play.
     */
    protected void keyPressed(final int keyCode)
    {
        // Pressing zero causes game to pause
        if (keyCode == '0')
        {
            // Toggle pause on / off
            pausedFlag ^= 1;
            if (pausedFlag == 1)
            {
                savedMessage = message;
                message = "pausa";
            }
            else
            {
                message = savedMessage;
            }
        }
        else if (state == STATE_TITLE)
        {
            // Any key on the title stops its sound and drops the reference before leaving for the
            // main menu.
            MainClass.soundTitle.stop();
            MainClass.soundTitle = null;
            stopAndNavigate(MainClass.SCREEN_MAIN_MENU);
        }
        else if (state == STATE_START)
        {
            loadBackground(0);
            MainClass.soundIntro.stop();
            playSound(MainClass.soundTitle);
            state = STATE_TITLE;
            // The title countdown is not divided by speedDivisor.
            timer = 330;
        }
        else if (state == STATE_END)
        {
            // Name entry is shown only when the score beats the third-best stored score.
            if (score > MainClass.thirdScore)
            {
                stopAndNavigate(MainClass.SCREEN_NAME_ENTRY);
            }
            else
            {
                stopAndNavigate(MainClass.SCREEN_MAIN_MENU);
            }
        }
        // Left soft key causes current game to end
        else if (keyCode == -6)
        {
            if (state == STATE_GAME_OVER)
            {
                pips = 0;
                if (score > MainClass.thirdScore)
                {
                    stopAndNavigate(MainClass.SCREEN_NAME_ENTRY);
                }
                else
                {
                    stopAndNavigate(MainClass.SCREEN_MAIN_MENU);
                }
            }
        }
        else if (keyCode == -7)
        {
            if (state == STATE_GAME_OVER)
            {
                // Restarts the current level with three lives but keeps the score. The retry count
                // rises, so addScore divides later awards by one more.
                startRound();
                resetRound();
                resetLevelState();
                retries++;
            }
        }
        else if (state != STATE_BOSS_INTRO && state != STATE_READY)
        {
            // Locked so a shot is not applied in the middle of a tick or a paint; ignored while
            // SpriteAnimator.levelOver is set.
            synchronized (this)
            {
                if (!SpriteAnimator.levelOver)
                {
                    if (keyCode == '1')
                    {
                        // A shot lands (hitTriggered) only on a running unit whose door has
                        // reached its target, or on a unit in sequence 9, whose door never opens.
                        // Anything else sets hitFlag, which tick turns into a shot mark. The top
                        // lanes check sequence 9 and the bottom lanes sequence 8.
                        if (!units[0].running
                                        || !(lanes[0].isAtTarget() || units[0].sequence == 9))
                        {
                            units[0].hitFlag = true;
                        }
                        else
                        {
                            units[0].hitTriggered = true;
                        }
                        playSound(MainClass.soundFire);
                    }
                    else if (keyCode == '2')
                    {
                        if (!units[1].running
                                        || !(lanes[1].isAtTarget() || units[1].sequence == 9))
                        {
                            units[1].hitFlag = true;
                        }
                        else
                        {
                            units[1].hitTriggered = true;
                        }
                        playSound(MainClass.soundFire);
                    }
                    else if (keyCode == '3')
                    {
                        if (!units[2].running
                                        || !(lanes[2].isAtTarget() || units[2].sequence == 9))
                        {
                            units[2].hitFlag = true;
                        }
                        else
                        {
                            units[2].hitTriggered = true;
                        }
                        playSound(MainClass.soundFire);
                    }
                    else if (keyCode == '4')
                    {
                        if (!units[3].running
                                        || !(lanes[3].isAtTarget() || units[3].sequence == 8))
                        {
                            units[3].hitFlag = true;
                        }
                        else
                        {
                            units[3].hitTriggered = true;
                        }
                        playSound(MainClass.soundFire);
                    }
                    else if (keyCode == '5')
                    {
                        if (!units[4].running
                                        || !(lanes[4].isAtTarget() || units[4].sequence == 8))
                        {
                            units[4].hitFlag = true;
                        }
                        else
                        {
                            units[4].hitTriggered = true;
                        }
                        playSound(MainClass.soundFire);
                    }
                    else if (keyCode == '6')
                    {
                        if (!units[5].running
                                        || !(lanes[5].isAtTarget() || units[5].sequence == 8))
                        {
                            units[5].hitFlag = true;
                        }
                        else
                        {
                            units[5].hitTriggered = true;
                        }
                        playSound(MainClass.soundFire);
                    }
                }
            }
        }
    }
}
