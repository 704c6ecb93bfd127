/*
 * Runs frame-by-frame animation sequences for one animated figure per instance, and turns hits on
 * that figure into score, progress, bar and life changes in GameCanvas. While the animator is
 * idle, a start method (startSequence, startSequenceAt or startFrom) sets a sequence id and a
 * screen position. update() is then called once per tick and dispatches on the sequence id to a
 * private update method that counts ticks, steps through frame/duration pairs in frameTable and
 * reacts when hitTriggered is set. The static flags levelOver, innocentHit, playerHit and
 * hitCountdown are shared by all instances, so once one figure sets levelOver, most others stop
 * advancing frames unless they are hit. Two static loaders fill the palette and frame-bitmap
 * arrays from bundled resources.
 */
package Elvetec.GunRush;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds one animation's position, sequence id, current frame pair and per-run flags. A start
 * method takes effect only while running is false, so a new sequence cannot cut into one already
 * playing. A sequence ends when its update method clears running, but updateWait and the paths
 * that hold on the last frame (capture, flank, unhit guard) leave running true.
 */
public class SpriteAnimator {
    /**
     * Sequence ids. update() maps each of the 28 values to one update method. startSequence also
     * uses the value as the frameTable row and reads sequenceBounds at value*2 and value*2+1. Both
     * tables have 25 entries (ids 0 to 24), so startSequence needs an id no higher than jumpState.
     * waitState, delayState and pauseState are counter-only sequences, driven by startFrom and
     * startSequenceAt without a table lookup.
     */
    public static final byte strikeState = 0;
    public static final byte dodgeState = 1;
    public static final byte stallState = 2;
    public static final byte tauntState = 3;
    public static final byte blockState = 4;
    public static final byte guardState = 5;
    public static final byte spinState = 6;
    public static final byte flankState = 7;
    public static final byte defendState = 8;
    public static final byte snipeState = 9;
    public static final byte recoverState = 10;
    public static final byte retreatState = 11;
    public static final byte fallState = 12;
    public static final byte rushState = 13;
    public static final byte captureState = 14;
    public static final byte chaseState = 15;
    public static final byte stepState = 16;
    public static final byte dropState = 17;
    public static final byte scoutState = 18;
    public static final byte burstState = 19;
    public static final byte collectState = 20;
    public static final byte searchState = 21;
    public static final byte attackState = 22;
    public static final byte fleeState = 23;
    public static final byte jumpState = 24;
    public static final byte waitState = 25;
    public static final byte delayState = 26;
    public static final byte pauseState = 27;
    public static final byte hitCodeA = (byte)0x8D;
    public static final byte hitCodeB = (byte)0x87;
    public static final byte hitCodeC = (byte)0x85;
    public static final byte hitCodeD = (byte)0x80;
    public static final byte hitCodeE = (byte)0x91;
    /**
     * As bytes these equal -3 and -2. The update methods compare durations against variableMarker
     * and swap in maxTicks. The value -3 appears as a frame code in frameTable, and the shown
     * update code treats it as an ordinary code, checking frame codes only against endMarker (-1).
     */
    public static final byte loopMarker = (byte)0xFD;
    public static final byte variableMarker = (byte)0xFE;
    /**
     * Shared by every animator. innocentShot, playerShot and the victory branches set it, and
     * nothing in this class sets it back to false. While it is true, the update methods stop
     * incrementing frameIndex unless this figure's hitTriggered is set, so unhit figures hold
     * their current frame while their timers keep cycling.
     */
    public static boolean levelOver = false;
    /**
     * Set to true by innocentShot and playerShot respectively; no method in this class clears
     * either flag.
     */
    public static boolean innocentHit = false;
    public static boolean playerHit = false;
    /**
     * Set to 100 / GameCanvas.speedDivisor by both shot helpers and by several end-of-sequence
     * branches. With a divisor of 2 it becomes 50. This class never counts it down.
     */
    public static int hitCountdown;

    /**
     * Fills MainClass.palettes with PALETTE_COUNT arrays of eight shorts, read in order from one
     * resource stream. Each call allocates new arrays, replacing any that were loaded before.
     */
    public static void loadPalettes() {
        InputStream is = new Object().getClass().getResourceAsStream("/Elvetec/GunRush/Images/paletas.bin");
        DataInputStream ds = new DataInputStream(is);

        // DataInputStream.readShort reads two bytes big-endian, so palette i occupies bytes 16*i
        // to 16*i+15. Palette 2, for example, is bytes 32 to 47. A read that throws leaves that
        // entry at 0, and the loop still tries every remaining entry.
        for(int i = 0; i < MainClass.PALETTE_COUNT; i++) {
            MainClass.palettes[i] = new short[8];
            for(int j = 0; j < 8; j++) {
                try {
                    MainClass.palettes[i][j] = ds.readShort();
                } catch(IOException ex) {
                }
            }
        }
    }

    /**
     * Reads amount consecutive fixed-size frames from the resource, starting after the first index
     * frames, into data[0] through data[amount-1]. The frame size comes from sx, sy and bigFile.
     * The stream is closed after the last frame.
     */
    public static void loadFrames(byte data[][], String fileName, int amount, int index, int sx,
            int sy, boolean bigFile) {
        InputStream is;
        
        try {
            is = new Object().getClass().getResourceAsStream(fileName);

            // bigFile gives sx*sy/4 bytes per frame; otherwise it is (sx*sy/8)*3. For sx = sy = 32
            // that is 256 bytes with bigFile and (1024>>3)*3 = 384 without. The shift truncates,
            // so for sx*sy = 100 the second form gives (100>>3)*3 = 36.
            int fsize = (bigFile) ? (sx * sy) >> 2 : ((sx * sy) >> 3) * 3;
            
            // Moves past the frames before the requested one. For index 3 and a 384-byte frame
            // size it skips 1152 bytes.
            is.skip(fsize * index);
            for(int i = 0; i < amount; i++) {
                // Output always starts at data[0] whatever index is, so data must have at least
                // amount slots. Each slot gets a fresh array of fsize bytes.
                data[i] = new byte[fsize];
                is.read(data[i]);
            }
            is.close();
            is = null;
        } catch(IOException ex) {
        }
    }
    static final int waitLength = 20;

    static final int cycleLength = 6;

    /**
     * Starts a counter-only sequence, used by updateDelay for delayState and pauseState. It does
     * nothing while running. It does not call loadFrame, so frameCode and frameDuration keep their
     * old values. endFrame = 3 means a delay or pause lasts three delay periods.
     */
    public void startSequenceAt(int i, byte state) {
        if(!running) {
            frameTimer = 0;

            frameIndex = 0;
            running = true;
            sequence = state;
            endFrame = 3;

            // Slots 0 to 2 sit in the upper row at y 7 and slots 3 and up in the lower row at y
            // 41, each column 32 pixels apart with a 5-pixel inset. Slot 4 gives x = (4-3)*32+5 =
            // 37 and y = 41.
            drawX = (i < 3) ? i * 32 + 5 : (i - 3) * 32 + 5;
            drawY = (i < 3) ? 7 : 41;
        }
    }

    /**
     * Starts the waitState counter at a position derived from door; i does not take part. No frame
     * pair is loaded. updateWait advances frameIndex from 0 to endFrame after waitTicks ticks and
     * then holds there, and it never clears running.
     */
    public void startFrom(int i, int door) {
        if(!running) {
            // Same grid as startSequenceAt but without the 5-pixel inset, with rows at y 0 and 34.
            // Door 5 gives x = 64 and y = 34.
            drawX = (door < 3) ? door * 32 : (door - 3) * 32;
            drawY = (door < 3) ? 0 : 34;

            frameTimer = 0;
            sequence = waitState;
            frameIndex = 0;
            endFrame = frameIndex + 1;

            running = true;
        }
    }

    static final int minDelay = 1;

    static final int maxCooldown = 20;

    static final int stepSize = 4;

    /**
     * Starts a table-driven sequence if the animator is idle. It sets the position, picks the
     * starting frame and the two bounds the update method tests hits against, loads the first
     * pair, then clears the per-run flags. endIndex is the frame a hit usually jumps to and that
     * ends most hit windows. threshold splits early frames from late ones, or marks the frame
     * where the player is shot.
     */
    public void startSequence(byte index, byte state) {
        if(!running) {

            // Snipe uses the upper row at x = index*32 and y = 0. Defend and jump use the lower
            // row at x = (index-3)*32 and y = 34, so they expect index 3 or more; index 4 gives x
            // = 32. Every other id uses the inset grid of startSequenceAt.
            if(state == snipeState) {
                drawX = index * 32;
                drawY = 0;
            } else if(state == defendState || state == jumpState) {
                drawX = (index - 3) * 32;
                drawY = 34;
            } else {
                drawX = (index < 3) ? index * 32 + 5 : (index - 3) * 32 + 5;
                drawY = (index < 3) ? 7 : 41;
            }

            sequence = state;
            // An alerted drop starts at frame 28 with its own bounds (threshold 29, endIndex 37),
            // and updateAlertedDrop then works inside that part of row 17. alerted is read again
            // in update(), so it has to keep the same value for the whole run.
            if(state == dropState && alerted) {
                frameIndex = alertStartFrame;
                endIndex = 37;
                threshold = 29;
            } else {
                frameIndex = 0;
                // Bounds come from the sequence's pair, threshold first. For strikeState (0) that
                // gives threshold 5 and endIndex 9; for snipeState (9), threshold 0 and endIndex
                // 7.
                endIndex = sequenceBounds[sequence * 2 + 1];
                threshold = sequenceBounds[sequence * 2];
            }
            // loadFrame reads sequence and frameIndex, so it must come after both are set. It also
            // zeroes frameTimer for the first frame.
            loadFrame();

            running = true;
            // These flags are per run. Clearing them here stops a hit or exit from the previous
            // sequence leaking into the new one; guard in particular stops updating while exitFlag
            // is true.
            exitFlag = false;
            hitTriggered = false;
            hitFlag = false;
            attacking = false;
            tier = 0;
        }
    }

    static final int lateLength = 21;

    static final int earlyWindow = 8;

    /**
     * Called once per tick. It does nothing unless running, and otherwise hands the tick to the
     * update method for the current sequence id. Each of the 28 ids has a branch.
     */
    public void update() {
        if(running) {
            if(sequence == fallState) {
                updateFall();
            } else if(sequence == tauntState) {
                updateTaunt();
            } else if(sequence == blockState) {
                updateBlock();
            } else if(sequence == snipeState) {
                updateSnipe();
            } else if(sequence == strikeState) {
                updateStrike();
            } else if(sequence == stallState) {
                updateStall();
            } else if(sequence == recoverState) {
                updateRecover();
            } else if(sequence == rushState) {
                updateRush();
            } else if(sequence == defendState) {
                updateDefend();
            } else if(sequence == spinState) {
                updateSpin();
            } else if(sequence == flankState) {
                updateFlank();
            } else if(sequence == guardState) {
                updateGuard();
            } else if(sequence == captureState) {
                updateCapture();
            } else if(sequence == dodgeState) {
                updateDodge();
            } else if(sequence == retreatState) {
                updateRetreat();
            } else if(sequence == waitState) {
                updateWait();
            } else if(sequence == delayState || sequence == pauseState) {
                updateDelay();
            } else if(sequence == dropState) {
                // Both drop variants share sequence id 17. alerted, fixed at start, picks which
                // bounds and which tick logic apply.
                if(alerted) {
                    updateAlertedDrop();
                } else {
                    updateDrop();
                }
            } else if(sequence == chaseState) {
                updateChase();
            } else if(sequence == stepState) {
                updateStep();
            } else if(sequence == scoutState) {
                updateScout();
            } else if(sequence == burstState) {
                updateBurst();
            } else if(sequence == collectState) {
                updateCollect();
            } else if(sequence == searchState) {
                updateSearch();
            } else if(sequence == attackState) {
                updateAttack();
            } else if(sequence == fleeState) {
                updateFlee();
            } else if(sequence == jumpState) {
                updateJump();
            }
        }
    }
    /**
     * True from a successful start until the sequence's update method clears it. Every start
     * method returns without effect while it is set.
     */
    boolean running = false;
    /**
     * Counts stages in collect, taunt, flee, scout and burst, and grades later hits. In collect,
     * flee, taunt and scout, tier 0 adds 10 progress, tier 1 adds 8, and anything higher adds 6.
     * startSequence resets it to 0.
     */
    int tier;
    /**
     * Ticks the current frame lasts after scaling by GameCanvas.speedDivisor. The tick loops
     * compare frameTimer == frameDuration right after incrementing from 0, so a frame advances
     * only when this value is at least 1.
     */
    int frameDuration;
    /**
     * Frame code of the current pair, checked against endMarker to detect the end of a run.
     */
    int frameCode;
    boolean active;
    /**
     * When divided by speedDivisor, becomes the duration of any frame whose table duration is -2.
     * No method in this class assigns it.
     */
    int maxTicks;

    /**
     * Loads the pair at frameIndex in row sequence and restarts the frame timer. Start and
     * hit-jump paths call it so the new frame gets its full duration. It loads whatever pair is
     * there, end marker included, so jump targets need to index a real frame.
     */
    private void loadFrame() {
        frameTimer = 0;
        // frameTable row r belongs to sequence r. Pair k sits at positions 2k (frame code) and
        // 2k+1 (unscaled duration), so frameIndex 3 reads positions 6 and 7. A row can hold
        // several runs, each closed by -1, and hit and loop jumps land on frame indices inside
        // later runs.
        frameCode = frameTable[sequence][frameIndex * 2];
        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
        // Integer division scales durations: 30 ticks at a divisor of 2 become 15, and 8 at a
        // divisor of 3 become 2.
        if(frameDuration == variableMarker)
            frameDuration = maxTicks / GameCanvas.speedDivisor;
        else
            frameDuration /= GameCanvas.speedDivisor;
    }
    /**
     * Set by several update methods when a figure leaves or finishes, and cleared by
     * startSequence. Within this class only updateGuard reads it, stopping entirely once it is
     * set.
     */
    boolean exitFlag;
    /**
     * Set whenever a hit is taken or dropped in most sequences, and cleared by startSequence.
     */
    boolean hitFlag;

    /**
     * Shares the shape of most update methods. While hitTriggered is set and the frame is below
     * endIndex, the hit branch runs that tick instead of the timer. Otherwise the timer counts up
     * and, at frameDuration, moves to the next pair or stops on the end marker. Here a hit in the
     * window counts as an innocent shot, and any other hit is dropped.
     */
    private void updateStep() {
        if(running) {
            // With step's bounds (threshold 3, endIndex 12), a hit on frames 3 to 7 calls
            // innocentShot and jumps to frame 12. A hit on frame 2 or on frames 8 to 11 only
            // clears hitTriggered.
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex >= threshold && frameIndex < earlyWindow) {
                    innocentShot();
                    frameIndex = endIndex;
                    loadFrame();
                    attacking = true;
                } else
                    hitTriggered = false;
                // Set on both outcomes. Because the window test fails after the jump or the clear,
                // the hit branch runs once per hit.
                hitFlag = true;
            } else {
                // The timer keeps counting even while frameIndex is held by levelOver, so the held
                // frame's pair is re-read each period.
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    // Once the level is over, a figure that was not hit stays on its current
                    // frame. A hit figure still plays out its post-hit frames.
                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    frameCode = frameTable[sequence][frameIndex * 2];
                    // Reaching the -1 that closes the run stops the sequence. Because post-hit
                    // jumps land in a later run, that run's own -1 is what ends the animation.
                    if(frameCode == endMarker)
                        running = false;
                    else {
                        // Divides the table value directly, without the variableMarker check used
                        // by most other update methods.
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1] / GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }
    /**
     * Ticks spent on the current frame. The grading checks compare it with fractions of
     * frameDuration.
     */
    int frameTimer;

    /**
     * Works like updateStep, but the innocent-shot window runs from threshold to frame 9. With
     * search's bounds (threshold 2, endIndex 14) that is frames 2 to 9, and variable durations are
     * honoured.
     */
    private void updateSearch() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex >= threshold && frameIndex < 10) {
                    innocentShot();
                    frameIndex = endIndex;
                    loadFrame();
                    attacking = true;
                } else
                    hitTriggered = false;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker)
                        running = false;
                    else {
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                        if(frameDuration == variableMarker)
                            frameDuration = maxTicks / GameCanvas.speedDivisor;
                        else
                            frameDuration /= GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }
    static final int pauseLength = 19;
    static final int sleepLength = 20;

    /**
     * Handles the attack sequence. A hit before frame 9 is graded by frame. Reaching frame 9
     * without a hit shoots the player. Reaching the end of a run after leftBar has emptied
     * switches GameCanvas to the victory state. leftBar is reduced only by hits on the first four
     * frames.
     */
    private void updateAttack() {
        if(running) {
            // The hit branch tests frame 9 rather than endIndex, and every jump target below (9,
            // 14 or 19) is 9 or more, so one hit is handled once while hitTriggered stays set.
            if(hitTriggered && frameIndex < 9) {
                if(frameIndex < 4) {
                    GameCanvas.addScore(1500);
                    // damageTable is indexed by level. At level 0 with leftBar 3, the first early
                    // hit leaves 1 and jumps to endIndex 14; the next early hit would give -1,
                    // which is clamped to 0 and jumps to frame 19 with levelOver set.
                    GameCanvas.leftBar -= damageTable[GameCanvas.level];
                    if(GameCanvas.leftBar <= 0) {
                        GameCanvas.leftBar = 0;
                        frameIndex = 19;
                        levelOver = true;
                        attacking = true;
                        hitFlag = true;
                    } else
                        frameIndex = endIndex;
                    GameCanvas.progress += 10;
                } else {
                    // Hits on frames 4 to 8 score 500 instead of 1500 and skip leftBar: frames 4
                    // to 7 add 9 progress and frame 8 adds 8. All of them continue from frame 9.
                    GameCanvas.addScore(500);
                    if(frameIndex < 8)
                        GameCanvas.progress += 9;
                    else
                        GameCanvas.progress += 8;
                    frameIndex = 9;
                }
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    // The same freeze rule as updateStep. After playerShot sets levelOver at frame
                    // 9, an unhit attacker stays there.
                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    // Frame 9 is where the player gets shot if nothing else has ended the level
                    // first. If levelOver is already set the frame passes with no effect.
                    if(frameIndex == 9) {
                        if(!levelOver) {
                            playerShot();
                        }
                    }
                    else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            finished = false;
                            if(hitTriggered && levelOver)
                                hitCountdown = 100 / GameCanvas.speedDivisor;
                            // leftBar is checked only when a run finishes, so victory comes after
                            // the killing hit's animation has played out. The timer is scaled like
                            // durations: 160 at a divisor of 2 gives 80.
                            if(GameCanvas.leftBar == 0) {
                                levelOver = true;
                                GameCanvas.message = "nivel completado";
                                GameCanvas.timer = 160 / GameCanvas.speedDivisor;
                                GameCanvas.state = GameCanvas.STATE_VICTORY;
                            }
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }
    /**
     * Index of the current pair in the row, not a byte offset; the byte offset is twice this
     * value.
     */
    int frameIndex;

    /**
     * Like updateAttack, but with jump's bounds (threshold 4, endIndex 6). A hit on frames 0 to 3
     * always damages leftBar. Reaching frame 4 unhit shoots the player, with a 500 vibrate, and
     * clears shotDown. On a fatal hit it jumps to frame 13; otherwise it jumps to frame 6.
     */
    private void updateJump() {
        if(running) {
            if(hitTriggered && frameIndex < threshold) {
                GameCanvas.addScore(1500);
                GameCanvas.leftBar -= damageTable[GameCanvas.level];
                if(GameCanvas.leftBar <= 0) {
                    GameCanvas.leftBar = 0;
                    frameIndex = 13;
                    levelOver = true;
                    attacking = true;
                    hitFlag = true;
                } else
                    frameIndex = endIndex;
                GameCanvas.progress += 10;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    // The extra frameIndex == threshold case lets the figure leave the shot frame
                    // on the next period even though playerShot has just set levelOver.
                    if(!levelOver || hitTriggered || frameIndex == threshold)
                        frameIndex++;

                    if(frameIndex == threshold) {
                        if(!levelOver) {
                            playerShot();
                            shotDown = false;
                            GameCanvas.vibrate(500);
                        }
                    }
                    else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            finished = false;
                            if(hitTriggered && levelOver)
                                hitCountdown = 100 / GameCanvas.speedDivisor;
                            if(GameCanvas.leftBar == 0) {
                                levelOver = true;
                                GameCanvas.message = "nivel completado";
                                GameCanvas.timer = 160 / GameCanvas.speedDivisor;
                                GameCanvas.state = GameCanvas.STATE_VICTORY;
                            }
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }
    /**
     * Frame that most hits jump to, and the upper limit of most hit windows. Several sequences
     * also shoot the player when the timer reaches it.
     */
    int endIndex;

    /**
     * Loops on a stage that wears down GameCanvas.rightBar, and scores hits with the tier grading.
     * With collect's bounds (threshold 1, endIndex 14), a hit on frames 1 to 7 scores and jumps to
     * frame 14. Any other hit is dropped.
     */
    private void updateCollect() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                // tier rises by one each time frame 5 is reached, so later hits are worth less: 10
                // progress on the first pass, 8 on the second, 6 after that.
                if(frameIndex >= threshold && frameIndex < 8) {
                    if(tier == 0)
                        GameCanvas.progress += 10;
                    else if(tier == 1)
                        GameCanvas.progress += 8;
                    else
                        GameCanvas.progress += 6;
                    GameCanvas.addScore(1500);
                    frameIndex = endIndex;
                    loadFrame();
                    attacking = true;
                } else
                    hitTriggered = false;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    // Each pass through frame 5 costs one point of rightBar unless the level is
                    // over. The pass that brings it to exactly 0 calls playerShot.
                    if(frameIndex == 5) {
                        tier++;
                        if(!levelOver) {
                            GameCanvas.vibrate(100);
                            GameCanvas.rightBar--;
                            if(GameCanvas.rightBar == 0)
                                playerShot();
                        }
                    }
                    else {
                        // When randomUpTo(1) returns 0, frame 8 is swapped for frame 4, so the
                        // next period reaches frame 5 again and repeats the bar drain. Any other
                        // result lets the run continue from frame 8.
                        if(frameIndex == 8) {
                            if(GameCanvas.randomUpTo(1) == 0)
                                frameIndex = 4;
                        }

                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }
    /**
     * Frame that splits early hits from late ones. Depending on the sequence it starts the scoring
     * window, ends the innocent window, or marks where the player gets shot.
     */
    int threshold;

    /**
     * With flee's bounds (threshold 8, endIndex 16), a hit on frames 0 to 7 is an innocent shot
     * and a hit on frames 8 to 15 scores with the tier grading. Both jump to frame 16. Without a
     * hit, the figure cycles frames 10 to 15.
     */
    private void updateFlee() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex >= threshold) {
                    GameCanvas.addScore(1500);
                    if(tier == 0)
                        GameCanvas.progress += 10;
                    else if(tier == 1)
                        GameCanvas.progress += 8;
                    else
                        GameCanvas.progress += 6;
                }
                else
                    innocentShot();
                frameIndex = endIndex;
                attacking = true;
                hitFlag = true;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    // Frames 11 and 12 each cost one rightBar point per loop, and they fix tier at
                    // 1 and then 2 rather than counting up. A hit later in a loop therefore scores
                    // 6.
                    if(frameIndex == 11) {
                        tier = 1;
                        if(!levelOver) {
                            GameCanvas.vibrate(100);
                            GameCanvas.rightBar--;
                            if(GameCanvas.rightBar == 0)
                                playerShot();
                        }
                    } else if(frameIndex == 12) {
                        tier = 2;
                        if(!levelOver) {
                            GameCanvas.vibrate(100);
                            GameCanvas.rightBar--;
                            if(GameCanvas.rightBar == 0)
                                playerShot();
                        }
                    } else if(frameIndex == endIndex)
                        frameIndex = 10;

                    // Reaching frame 16 by ticking wraps back to frame 10, so the unhit loop never
                    // enters the post-hit run; only a hit jump reaches it.
                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker)
                        running = false;
                    else {
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                        if(frameDuration == variableMarker)
                            frameDuration = maxTicks / GameCanvas.speedDivisor;
                        else
                            frameDuration /= GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }
    /**
     * Computed once, at class initialisation, from the divisor at that moment. With a divisor of 2
     * they are 3 and 4 ticks, used by updateDelay as the period for delay and pause.
     */
    static final int shortDelay = 6 / GameCanvas.speedDivisor;
    static final int longDelay = 8 / GameCanvas.speedDivisor;

    /**
     * Needs two hits to finish. Frame 0 holds until the first hit, which scores 500 and moves to
     * frame 1 with tier 1. Frames 1 to 5 then play and hold on 5 until a second hit, which scores
     * 1000 and moves to frame 6 with tier 2. The figure is never an innocent target, and frames
     * advance even after levelOver.
     */
    private void updateBurst() {
        if(running) {
            // The test reduces to frameIndex < 6. Clearing hitTriggered after each jump re-arms
            // the figure, so the second hit can be counted.
            if(hitTriggered && (frameIndex == 0 || frameIndex < 6)) {
                // With frameDuration 8, a hit on frame 0 at timer 3 adds 10 and one at timer 5
                // adds 8. Any hit on frames 1 to 4 adds 9, and one on frame 5 adds 8.
                if(frameIndex == 0 && frameTimer < frameDuration / 2)
                    GameCanvas.progress += 10;
                else if(frameIndex != 0 && frameIndex < 5)
                    GameCanvas.progress += 9;
                else
                    GameCanvas.progress += 8;
                if(frameIndex == 0) {
                    GameCanvas.addScore(500);
                    tier = 1;
                    hitTriggered = false;
                    frameIndex = 1;
                } else {
                    tier = 2;
                    GameCanvas.addScore(1000);
                    hitTriggered = false;
                    frameIndex = 6;
                }
                loadFrame();
            } else {
                // A hit at frame 6 or later falls here and is dropped.
                if(hitTriggered) {
                    hitTriggered = false;
                    hitFlag = true;
                }
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    frameIndex++;

                    // Stepping back undoes the increment, so the figure stays on frame 0 in tier 0
                    // or frame 5 in tier 1. exitFlag is raised on every such held period, not
                    // once.
                    if((tier == 0 && frameIndex == 1) || (tier == 1 && frameIndex == 6)) {
                        frameIndex--;
                        exitFlag = true;
                    }

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker) {
                        running = false;
                        exitFlag = true;
                    }
                    else {
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                        if(frameDuration == variableMarker)
                            frameDuration = maxTicks / GameCanvas.speedDivisor;
                        else
                            frameDuration /= GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }
    /**
     * Set by playerShot. jump, defend and capture clear it again right after their own playerShot
     * call.
     */
    boolean shotDown = false;

    /**
     * With chase's bounds (threshold 2, endIndex 5), a hit on frames 0 and 1 is dropped, and a hit
     * on frames 2 to 4 scores and jumps to frame 5. If the timer reaches frame 5 unhit, the player
     * is shot.
     */
    private void updateChase() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex >= threshold) {
                    // Only frame 4 reaches the finer grading. With frameDuration 8, timer 0 to 3
                    // adds 10, 4 to 5 adds 8, and 6 to 7 adds 6 (6 = 8 - 8/4).
                    if(frameIndex < 4 || (frameIndex == 4 && frameTimer < frameDuration / 2))
                        GameCanvas.progress += 10;
                    else if(frameIndex != 4 || frameTimer >= frameDuration - frameDuration / 4)
                        GameCanvas.progress += 6;
                    else
                        GameCanvas.progress += 8;
                    GameCanvas.addScore(1500);
                    frameIndex = endIndex;
                    loadFrame();
                    attacking = true;
                } else
                    hitTriggered = false;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    } else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        // The post-hit run ends by setting hitCountdown if the level is over, and
                        // otherwise by raising exitFlag.
                        if(frameCode == endMarker) {
                            running = false;
                            if(hitTriggered && levelOver)
                                hitCountdown = 100 / GameCanvas.speedDivisor;
                            else {
                                exitFlag = true;
                            }
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * Unalerted drop, with threshold 0 and endIndex 8. A hit on frames 0 to 2 damages leftBar,
     * adds 10 progress and jumps to frame 8, or to frame 18 if the bar empties. A hit on frames 3
     * to 7 scores 500 and jumps to frame 13. If the timer reaches frame 8 unhit, the player is
     * shot.
     */
    private void updateDrop() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < 3) {
                    GameCanvas.addScore(1500);
                    GameCanvas.leftBar -= damageTable[GameCanvas.level];
                    if(GameCanvas.leftBar <= 0) {
                        GameCanvas.leftBar = 0;
                        frameIndex = 18;
                        levelOver = true;
                        attacking = true;
                        hitFlag = true;
                    } else
                        frameIndex = endIndex;
                    GameCanvas.progress += 10;
                } else {
                    // Frames 3 to 5 add 9 progress and frames 6 and 7 add 8. These hits never
                    // touch leftBar.
                    GameCanvas.addScore(500);
                    if(frameIndex < 6)
                        GameCanvas.progress += 9;
                    else
                        GameCanvas.progress += 8;
                    frameIndex = 13;
                }
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    }
                    else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            finished = false;
                            if(hitTriggered && levelOver)
                                hitCountdown = 100 / GameCanvas.speedDivisor;
                            // The same victory check as updateAttack: it runs only when a run's
                            // end marker is reached.
                            if(GameCanvas.leftBar == 0) {
                                levelOver = true;
                                GameCanvas.message = "nivel completado";
                                GameCanvas.timer = 160 / GameCanvas.speedDivisor;
                                GameCanvas.state = GameCanvas.STATE_VICTORY;
                            }
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * Drop variant started at frame 28 with threshold 29 and endIndex 37. Only hits on frames 30
     * to 33 count. They cost leftBar, add 12 progress without score, and jump to frame 37, or to
     * frame 43 on a fatal hit. Other hits are dropped.
     */
    private void updateAlertedDrop() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                // The strict > means frame 29 itself is outside the window, unlike the >= used by
                // most other sequences.
                if(frameIndex > threshold && frameIndex < 34) {
                    GameCanvas.leftBar -= damageTable[GameCanvas.level];
                    GameCanvas.progress += 12;
                    if(GameCanvas.leftBar <= 0) {
                        GameCanvas.leftBar = 0;
                        frameIndex = 43;
                        levelOver = true;
                        attacking = true;
                        hitFlag = true;
                    } else
                        frameIndex = endIndex;
                    loadFrame();
                } else {
                    hitTriggered = false;
                    hitFlag = true;
                }
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    // Frame 33 drains one rightBar point each time it is reached while the level
                    // runs. Unlike collect, the frame pair is still loaded on that tick.
                    if(frameIndex == 33 && !levelOver) {
                        GameCanvas.vibrate(100);
                        GameCanvas.rightBar--;
                        if(GameCanvas.rightBar == 0)
                            playerShot();
                    }

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker) {
                        running = false;
                        finished = false;
                        if(hitTriggered && levelOver)
                            hitCountdown = 100 / GameCanvas.speedDivisor;
                        if(GameCanvas.leftBar == 0) {
                            levelOver = true;
                            GameCanvas.message = "nivel completado";
                            GameCanvas.timer = 160 / GameCanvas.speedDivisor;
                            GameCanvas.state = GameCanvas.STATE_VICTORY;
                        }
                    }
                    else {
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                        if(frameDuration == variableMarker)
                            frameDuration = maxTicks / GameCanvas.speedDivisor;
                        else
                            frameDuration /= GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }
    /**
     * Cleared when attack, jump, drop and alerted-drop runs end; no method in this class sets it
     * to true.
     */
    boolean finished;

    private void updateDelay() {
        if(running) {
            frameTimer++;
            // delayState uses shortDelay and pauseState uses longDelay. With endFrame 3 from
            // startSequenceAt and a divisor of 2, a delay lasts 3*3 = 9 ticks and a pause lasts
            // 3*4 = 12.
            int duration = (sequence == delayState) ? shortDelay : longDelay;

            if(frameTimer == duration) {
                frameTimer = 0;
                frameIndex++;
                // Ending here also clears attacking, which the table-driven sequences set on a
                // hit.
                if(frameIndex == endFrame) {
                    running = false;
                    attacking = false;
                }
            }
        }
    }
    /**
     * Pending hit on this figure. No method in this class sets it to true; the update methods and
     * startSequence only clear it. Several methods leave it set after a hit so that frames keep
     * advancing once levelOver is true.
     */
    boolean hitTriggered;

    /**
     * Moves frameIndex from 0 to endFrame, one step each waitTicks ticks, then returns early on
     * every later call. running stays true.
     */
    private void updateWait() {
        if(running) {
            if(frameIndex == endFrame)
                return;

            frameTimer++;
            if(frameTimer == waitTicks) {
                frameTimer = 0;
                frameIndex++;
            }
        }
    }

    /**
     * With retreat's bounds (threshold 11, endIndex 15), a hit on frames 0 to 10 is an innocent
     * shot and a hit on frames 11 to 14 scores. Both jump to frame 15. A shielded figure skips
     * frames 4 to 10.
     */
    private void updateRetreat() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();
                } else {
                    GameCanvas.addScore(1500);
                    // Only frame 14 is graded by time. With frameDuration 8, timer 0 to 3 adds 8
                    // and timer 4 to 7 adds 6 (4 = 8 - 8/2). Frames 11 to 13 add 10.
                    if(frameIndex < 14)
                        GameCanvas.progress += 10;
                    else if(frameIndex != 14 || frameTimer >= frameDuration - frameDuration / 2)
                        GameCanvas.progress += 6;
                    else
                        GameCanvas.progress += 8;
                }
                frameIndex = endIndex;
                attacking = true;
                hitFlag = true;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    } else {
                        // With a shield the innocent frames are skipped, so reaching frame 4 lands
                        // straight on threshold 11.
                        if(frameIndex == 4 && hasShield)
                            frameIndex = threshold;

                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            if(!levelOver)
                                exitFlag = true;
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * With dodge's bounds (threshold 3, endIndex 12), a hit on frames 3 to 6 scores 500 and jumps
     * to frame 12; it is never an innocent shot. A hit on frames 0 to 2 or 8 to 11 is dropped.
     */
    private void updateDodge() {
        if(running) {
            if(hitTriggered
                            && frameIndex
                            < endIndex
                            && (frameIndex
                                            >= threshold
                                            && frameIndex < 7)) {
                // Frames 3 to 5 add 10. On frame 6 with frameDuration 8, timer 0 to 3 adds 8 and
                // timer 4 to 7 adds 6.
                if(frameIndex < 6) {
                    GameCanvas.progress += 10;
                }
                else if(frameIndex != 6 || frameTimer >= frameDuration / 2) {
                    GameCanvas.progress += 6;
                } else {
                    GameCanvas.progress += 8;
                }
                frameIndex = endIndex;
                loadFrame();
                GameCanvas.addScore(500);
            } else {
                // A hit on frame 7 matches neither test, so it stays pending. Because hitTriggered
                // lets frames advance even after levelOver, it is then dropped on frame 8.
                if(hitTriggered
                                && (frameIndex
                                                < threshold
                                        || frameIndex
                                        > 7)
                                && frameIndex
                                < endIndex) {
                    hitTriggered = false;
                    hitFlag = true;
                }

                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker) {
                        running = false;
                        exitFlag = true;
                    }
                    else {
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                        if(frameDuration == variableMarker)
                            frameDuration = maxTicks / GameCanvas.speedDivisor;
                        else
                            frameDuration /= GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }

    /**
     * With capture's bounds (threshold 13, endIndex 15), a hit on frames 0 to 12 is an innocent
     * shot and jumps to frame 20. A hit on frames 13 and 14 scores and jumps to frame 27. Reaching
     * frame 15 unhit shoots the player, sets the hostage message and sets captured.
     */
    private void updateCapture() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                // Jump targets 20 and 27 both lie past endIndex, so the hit branch runs once per
                // hit.
                if(frameIndex < threshold) {
                    innocentShot();
                    frameIndex = 20;
                } else {
                    GameCanvas.addScore(1500);
                    // Frames 13 and 14 are the scoring frames. Frame 13, or the first half of
                    // frame 14, adds 10, and the rest of frame 14 adds 8. With frameDuration 8,
                    // timer 4 on frame 14 adds 8.
                    if(frameIndex < 14 || (frameIndex == 14 && frameTimer < frameDuration / 2))
                        GameCanvas.progress += 10;
                    else
                        GameCanvas.progress += 8;
                    frameIndex = captureHitFrame;
                }
                loadFrame();
                attacking = true;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    // loadFrame() also resets frameTimer
                    if(!levelOver || hitTriggered || captured)
                        frameIndex++;
                    // The index moves before the pair is loaded, so this tick sees the new frame's
                    // code, including an end marker, straight away.
                    loadFrame();

                    // captured is set so that the advance test above keeps the figure moving
                    // through its shot run even though playerShot has set levelOver.
                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                            GameCanvas.message = "reh\u00e9n asesinado";
                            shotDown = false;
                            captured = true;
                        }
                    } else if(frameCode == endMarker) {
                        // On the end marker the figure steps back and reloads the last real frame,
                        // holding on it with running still true. captured is cleared so the next
                        // period does not advance again.
                        frameIndex--;
                        loadFrame();

                        if(!levelOver) {
                            exitFlag = true;
                        }
                        captured = false;
                    }
                }
            }
        }
    }
    /**
     * Lets capture keep advancing after levelOver while its shot run plays out. updateCapture sets
     * and clears it, and startSequence does not touch it.
     */
    boolean captured = false;

    /**
     * Stops updating entirely once exitFlag is set, hits included, until a new start clears the
     * flag. With guard's bounds (threshold 9, endIndex 14), a hit on frames 0 to 8 is an innocent
     * shot and jumps to frame 14, and a later hit scores and jumps to frame 21.
     */
    private void updateGuard() {
        if(running && !exitFlag) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();
                    frameIndex = endIndex;
                } else {
                    GameCanvas.addScore(1500);
                    // Grading follows the same rule as strike and flank, keyed on frame 14:
                    // earlier frames or its first half add 10, its last quarter adds 6, and the
                    // rest adds 8.
                    if(frameIndex < 14 ||
                                    (frameIndex == 14 &&
                                            frameTimer < frameDuration / 2
                                            ))
                        GameCanvas.progress += 10;
                    else if(frameIndex != 14 || frameTimer >= frameDuration - frameDuration / 4)
                        GameCanvas.progress += 6;
                    else
                        GameCanvas.progress += 8;

                    frameIndex = 21;
                }
                attacking = true;
                hitFlag = true;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    } else {
                        // Reaching frame 8 either raises exitFlag, which freezes this figure from
                        // the next tick on, or, with a shield, skips straight to threshold 9.
                        if(frameIndex == 8) {
                            if(!hasShield)
                                exitFlag = true;
                            else
                                frameIndex++;
                        }

                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            // Only a hit run ends the sequence. An unhit end marker steps back one
                            // frame and keeps the previous duration, so the figure holds on its
                            // last frame while still running.
                            if(hitTriggered) {
                                running = false;
                                if(!levelOver)
                                    exitFlag = true;
                                hitCountdown = 100 / GameCanvas.speedDivisor;
                            } else {
                                frameIndex--;
                                frameCode = frameTable[sequence][frameIndex * 2];
                            }
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * With flank's bounds (threshold 10, endIndex 13), a hit on frames 0 to 9 is an innocent shot
     * and a hit on frames 10 to 12 scores. A shielded figure skips frames 4 to 9. On the end
     * marker the figure holds its last frame and keeps running.
     */
    private void updateFlank() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();

                    // Innocent hits from frame 4 on jump to frame 20; earlier ones jump to
                    // endIndex 13. These are two different post-hit runs.
                    if(frameIndex >= 4)
                        frameIndex = 20;
                    else
                        frameIndex = endIndex;
                } else {
                    GameCanvas.addScore(1500);
                    // With frameDuration 8 on frame 12, timer 0 to 3 adds 10, 4 to 5 adds 8, and 6
                    // to 7 adds 6. Frames 10 and 11 always add 10.
                    if(frameIndex < 12 ||
                                    (frameIndex == 12 &&
                                            frameTimer < frameDuration / 2
                                            ))
                        GameCanvas.progress += 10;
                    else if(frameIndex != 12 || frameTimer >= frameDuration - frameDuration / 4)
                        GameCanvas.progress += 6;
                    else
                        GameCanvas.progress += 8;
                    frameIndex = endIndex;
                }
                attacking = true;
                hitFlag = true;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    } else {
                        if(frameIndex == 4 && hasShield)
                            frameIndex = threshold;

                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            // exitFlag is raised unless this is a hit figure after the level
                            // ended. Stepping back keeps the figure on its last frame.
                            if(!hitTriggered || !levelOver)
                                exitFlag = true;

                            frameIndex--;
                            frameCode = frameTable[sequence][frameIndex * 2];
                        } else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * With spin's bounds (threshold 9, endIndex 13), a hit on frames 0 to 8 is an innocent shot
     * and jumps to frame 19. A hit on frames 9 to 12 scores and jumps to frame 13. Reaching frame
     * 13 unhit shoots the player.
     */
    private void updateSpin() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();
                    frameIndex = 19;
                } else {
                    // Frames 9 to 11 add 10. On frame 12, with frameDuration 8, timer 0 to 3 adds
                    // 10, 4 to 5 adds 8, and 6 to 7 adds 6.
                    if(frameIndex < 12 || frameTimer < frameDuration / 2)
                        GameCanvas.progress += 10;
                    else if(frameTimer >= frameDuration - frameDuration / 4)
                        GameCanvas.progress += 6;
                    else
                        GameCanvas.progress += 8;
                    GameCanvas.addScore(1500);
                    frameIndex = endIndex;
                }
                attacking = true;
                hitFlag = true;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    }
                    else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            if(hitTriggered && levelOver)
                                hitCountdown = 100 / GameCanvas.speedDivisor;
                            else
                                exitFlag = true;
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * With defend's bounds (threshold 3, endIndex 5), a hit on frames 0 to 2 scores and jumps to
     * frame 5. Reaching frame 3 unhit shoots the player, vibrates for 500 and clears shotDown.
     */
    private void updateDefend() {
        if(running) {
            if(hitTriggered && frameIndex < threshold) {
                GameCanvas.addScore(1500);
                GameCanvas.progress += 10;
                frameIndex = endIndex;
                loadFrame();
                attacking = true;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    // As in updateJump, the threshold case lets the figure move past the shot
                    // frame on the next period after playerShot sets levelOver.
                    if(!levelOver || hitTriggered || frameIndex == threshold)
                        frameIndex++;

                    if(frameIndex == threshold) {
                        if(!levelOver) {
                            playerShot();
                            GameCanvas.vibrate(500);
                            shotDown = false;
                        }
                    }
                    else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * With rush's bounds (threshold 9, endIndex 13), a hit on frames 0 to 8 is an innocent shot
     * and jumps to frame 13. A hit on frames 9 to 12 is graded by frame 12 and jumps to frame 20.
     * An unshielded figure loops frames 1 to 5.
     */
    private void updateRush() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();
                    frameIndex = endIndex;
                } else {
                    if(frameIndex < 12 ||
                                    (frameIndex == 12 &&
                                            frameTimer < frameDuration / 2))
                        GameCanvas.progress += 10;
                    else if(frameIndex != 12 || frameTimer >= frameDuration - frameDuration / 4)
                        GameCanvas.progress += 6;
                    else
                        GameCanvas.progress += 8;
                    GameCanvas.addScore(1500);
                    frameIndex = 20;
                }
                loadFrame();
                attacking = true;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    } else {
                        // Without a shield, reaching frame 6 raises exitFlag and restarts at frame
                        // 1, so the figure cycles frames 1 to 5 and never reaches the scoring
                        // frames.
                        if(frameIndex == 6 && !hasShield) {
                            if(!exitFlag) {
                                exitFlag = true;
                            }

                            frameIndex = 1;
                        }

                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;

                            if(!levelOver)
                                exitFlag = true;
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * With recover's bounds (endIndex 8), any hit on frames 0 to 7 grants one
     * GameCanvas.remaining, up to a cap of 3, and jumps to frame 8. It sets neither attacking nor
     * hitFlag and adds no score.
     */
    private void updateRecover() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                // With remaining at 2 the hit brings it to 3; at 3 or more it stays unchanged.
                if(GameCanvas.remaining < 3)
                    GameCanvas.remaining++;
                frameIndex = endIndex;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker) {
                        running = false;
                        exitFlag = true;
                    }
                    else
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1] / GameCanvas.speedDivisor;
                }
            }
        }
    }

    /**
     * Same shape as updateStep, with stall's bounds (threshold 3, endIndex 13). A hit on frames 3
     * to 7 is an innocent shot, and any other hit is dropped. The run ends with exitFlag unless
     * the level is over.
     */
    private void updateStall() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex >= threshold && frameIndex < 8) {
                    innocentShot();
                    frameIndex = endIndex;
                    loadFrame();
                    attacking = true;
                } else {
                    hitTriggered = false;
                }
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker) {
                        running = false;
                        if(!levelOver) {
                            exitFlag = true;
                        }
                    }
                    else
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1] / GameCanvas.speedDivisor;
                }
            }
        }
    }
    /**
     * Ticks per step of updateWait, fixed at class initialisation: 3 with a divisor of 2.
     */
    static final int waitTicks = 6 / GameCanvas.speedDivisor;

    /**
     * With strike's bounds (threshold 5, endIndex 9), a hit on frames 0 to 4 is an innocent shot
     * and a hit on frames 5 to 8 scores; both jump to frame 9. An unshielded figure never passes
     * frame 4, and a shielded one shoots the player on reaching frame 9 unhit.
     */
    private void updateStrike() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();
                } else {
                    GameCanvas.addScore(1500);
                    // Frames 5 to 7 add 10. On frame 8, with frameDuration 8, timer 0 to 3 adds
                    // 10, 4 to 5 adds 8, and 6 to 7 adds 6.
                    if(frameIndex < 8 || (frameIndex == 8 && frameTimer < frameDuration / 2))
                        GameCanvas.progress += 10;
                    else if(frameIndex != 8 || frameTimer >= frameDuration - frameDuration / 4)
                        GameCanvas.progress += 6;
                    else
                        GameCanvas.progress += 8;
                }
                frameIndex = endIndex;
                loadFrame();
                attacking = true;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    }
                    else {
                        // Without a shield, reaching frame 5 raises exitFlag and restarts at frame
                        // 1, so frames 1 to 4 repeat.
                        if(frameIndex == threshold && !hasShield) {
                            exitFlag = true;
                            frameIndex = 1;
                        }
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            if(!levelOver)
                                exitFlag = true;
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }
    /**
     * Screen position set by the start methods. The update methods do not change it.
     */
    int drawX;
    int drawY;
    static final int retreatLength = 43;
    static final int flankLength = 7;
    static final int recoverLength = 8;
    static final int defendLength = 13;
    static final int stepCount = 4;
    static final int guardLength = 3;
    static final int fallBase = 34;
    static final int hitWindow = 8;
    static final int fallLength = 18;
    /**
     * First frame of the alerted drop. startSequence pairs it with threshold 29 and endIndex 37.
     */
    static final int alertStartFrame = 28;
    /**
     * Frame that updateCapture jumps to after a scoring hit.
     */
    static final int captureHitFrame = 27;
    /**
     * Current sequence id. It selects the update method and, for table-driven sequences, the
     * frameTable row.
     */
    byte sequence;
    /**
     * Step count at which updateDelay stops and updateWait holds: 3 from startSequenceAt, 1 from
     * startFrom.
     */
    int endFrame;
    /**
     * Selects the alerted drop at start and again on each update, so it must not change during a
     * drop run.
     */
    boolean alerted = false;
    /**
     * Decides whether strike, rush, retreat, flank, guard and fall skip their early frames and go
     * on to the frames where the player can be shot.
     */
    boolean hasShield = false;
    /**
     * Set on most hits and cleared by startSequence and updateDelay.
     */
    boolean attacking;

    /**
     * With snipe's bounds (threshold 0, endIndex 7), any hit on frames 0 to 6 scores 1500 and
     * jumps to frame 7; it is never an innocent shot. Reaching frame 7 unhit shoots the player.
     */
    private void updateSnipe() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                GameCanvas.addScore(1500);
                // Frames 0 to 4 add 10 progress and frames 5 and 6 add 8.
                if(frameIndex <= 4)
                    GameCanvas.progress += 10;
                else if(frameIndex <= 6)
                    GameCanvas.progress += 8;
                else
                    GameCanvas.progress += 6;
                frameIndex = endIndex;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    // hitCountdown is set before playerShot, which sets the same value again.
                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            hitCountdown = 100 / GameCanvas.speedDivisor;
                            playerShot();
                        }
                    }
                    else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                        }
                        else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];

                            if(frameDuration == variableMarker) {
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            } else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }

    /**
     * With block's bounds (threshold 2, endIndex 8), a hit on frames 0 and 1 is dropped, and a hit
     * on frames 2 to 7 scores and jumps to frame 8. Reaching frame 8 unhit shoots the player.
     */
    private void updateBlock() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex >= threshold) {
                    GameCanvas.addScore(1500);
                    // Frames 2 to 5 add 10, frame 6 adds 8, and frame 7 adds 6.
                    if(frameIndex <= 5)
                        GameCanvas.progress += 10;
                    else if(frameIndex <= 6)
                        GameCanvas.progress += 8;
                    else
                        GameCanvas.progress += 6;
                    frameIndex = endIndex;
                    loadFrame();
                } else {
                    hitTriggered = false;
                    hitFlag = true;
                }
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;


                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    }
                    else {
                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            // The run ends by setting hitCountdown when a hit came after the level
                            // ended, and otherwise by raising exitFlag.
                            if(hitTriggered && levelOver)
                                hitCountdown = 100 / GameCanvas.speedDivisor;
                            else {
                                exitFlag = true;
                            }
                        }
                        else
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1] / GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }

    /**
     * With taunt's bounds (endIndex 15), a hit on frames 2 to 11 scores with the tier grading and
     * jumps to frame 15. Other hits are dropped. Frames 6 and 7 each drain one rightBar point and
     * fix tier at 1 and then 2.
     */
    private void updateTaunt() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex >= 2 && frameIndex < 12) {
                    GameCanvas.addScore(1500);

                    // A hit before frame 6 adds 10, one between frames 6 and 7 adds 8, and any
                    // later one adds 6.
                    if(tier == 0)
                        GameCanvas.progress += 10;
                    else if(tier == 1)
                        GameCanvas.progress += 8;
                    else
                        GameCanvas.progress += 6;

                    frameIndex = endIndex;
                    loadFrame();
                    attacking = true;
                } else
                    hitTriggered = false;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    if(frameIndex == 6) {
                        tier = 1;
                        if(!levelOver) {
                            GameCanvas.vibrate(100);
                            GameCanvas.rightBar--;
                            if(GameCanvas.rightBar == 0)
                                playerShot();
                        }
                    } else if(frameIndex == 7) {
                        tier = 2;
                        if(!levelOver) {
                            GameCanvas.vibrate(100);
                            GameCanvas.rightBar--;
                            if(GameCanvas.rightBar == 0)
                                playerShot();
                        }
                    }
                    else if(frameIndex == 10) {
                        // When randomUpTo(1) returns 0, frame 10 becomes frame 5, so frames 6 and
                        // 7 play again and drain rightBar once more.
                        if(GameCanvas.randomUpTo(1) == 0)
                            frameIndex = 5;
                    }

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker) {
                        running = false;
                    }
                    else {
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                        if(frameDuration == variableMarker)
                            frameDuration = maxTicks / GameCanvas.speedDivisor;
                        else
                            frameDuration /= GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }

    /**
     * With scout's bounds (threshold 9, endIndex 17), a hit on frames 0 to 8 is an innocent shot
     * and a later hit scores with the tier grading. Both jump to frame 17. Without a hit the
     * figure loops frames 13 to 16.
     */
    private void updateScout() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();
                    frameIndex = endIndex;
                } else {
                    GameCanvas.addScore(1500);
                    if(tier == 0)
                        GameCanvas.progress += 10;
                    else if(tier == 1)
                        GameCanvas.progress += 8;
                    else
                        GameCanvas.progress += 6;

                    frameIndex = endIndex;
                }
                loadFrame();
                attacking = true;
                hitFlag = true;
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)
                        frameIndex++;

                    // tier rises on every pass through frame 14, so a hit on the first loop adds
                    // 10, on the second 8, and on any later loop 6. Each pass also drains one
                    // rightBar point.
                    if(frameIndex == 14) {
                        tier++;
                        if(!levelOver) {
                            GameCanvas.vibrate(100);
                            GameCanvas.rightBar--;
                            if(GameCanvas.rightBar == 0)
                                playerShot();
                        }
                    } else if(frameIndex == 17) {
                        // Frame 17 is endIndex, so this wrap keeps the timer from ever reaching
                        // the post-hit run; only a hit jump enters it.
                        frameIndex = 13;
                    }

                    frameCode = frameTable[sequence][frameIndex * 2];
                    if(frameCode == endMarker) {
                        running = false;
                    }
                    else {
                        frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                        if(frameDuration == variableMarker)
                            frameDuration = maxTicks / GameCanvas.speedDivisor;
                        else
                            frameDuration /= GameCanvas.speedDivisor;
                    }
                }
            }
        }
    }

    /**
     * With fall's bounds (threshold 11, endIndex 21), a hit on frames 0 to 10 is an innocent shot
     * and jumps to frame 28. A hit on frames 11 to 14 scores and jumps to frame 15, and a hit on
     * frames 15 to 20 scores and jumps to frame 21. The player is shot on reaching frame 15 or 21
     * unhit.
     */
    private void updateFall() {
        if(running) {
            if(hitTriggered && frameIndex < endIndex) {
                if(frameIndex < threshold) {
                    innocentShot();
                    frameIndex = 28;
                } else if(frameIndex < 15) {
                    GameCanvas.addScore(1500);

                    // Clearing the hit after the first scoring jump lets a second hit on frames 15
                    // to 20 count as well. The jump to frame 15 goes through the hit branch, so it
                    // does not trigger the shot tied to frame 15.
                    hitTriggered = false;
                    GameCanvas.progress += 10;
                    frameIndex = 15;
                } else {
                    GameCanvas.addScore(1500);
                    frameIndex = endIndex;
                    GameCanvas.progress += 10;
                }
                attacking = true;
                hitFlag = true;
                loadFrame();
            } else {
                frameTimer++;
                if(frameTimer == frameDuration) {
                    frameTimer = 0;

                    if(!levelOver || hitTriggered)

                        frameIndex++;

                    // Frames 15 and 21 are both shot points. When the timer reaches frame 15
                    // unhit, the second stage never starts because levelOver freezes the figure
                    // there.
                    if(frameIndex == 15 || frameIndex == endIndex) {
                        if(!levelOver) {
                            playerShot();
                        }
                    }

                    else {

                        // Without a shield the figure raises exitFlag at frame 6 but keeps
                        // playing. With a shield it jumps to frame 10 (threshold - 1), so the next
                        // period reaches the scoring window.
                        if(frameIndex == 6) {
                            if(!hasShield)
                                exitFlag = true;
                            else
                                frameIndex = threshold - 1;
                        }

                        frameCode = frameTable[sequence][frameIndex * 2];
                        if(frameCode == endMarker) {
                            running = false;
                            if(!levelOver)
                                exitFlag = true;
                        } else {
                            frameDuration = frameTable[sequence][frameIndex * 2 + 1];
                            if(frameDuration == variableMarker)
                                frameDuration = maxTicks / GameCanvas.speedDivisor;
                            else
                                frameDuration /= GameCanvas.speedDivisor;
                        }
                    }
                }
            }
        }
    }
    static final int burstLimit = 15;

    /**
     * Shared outcome of hitting a non-target: costs one GameCanvas.remaining, ends the level for
     * every animator, sets innocentHit and the message, and starts hitCountdown at 100 /
     * speedDivisor.
     */
    private void innocentShot() {
        GameCanvas.remaining--;
        levelOver = true;
        innocentHit = true;
        GameCanvas.message = "inocente alcanzado";
        hitCountdown = 100 / GameCanvas.speedDivisor;
    }

    /**
     * Shared outcome when a figure shoots the player. Same effects as innocentShot, but it sets
     * playerHit and a different message, and also sets shotDown.
     */
    private void playerShot() {
        GameCanvas.remaining--;
        levelOver = true;
        playerHit = true;
        GameCanvas.message = "¡ te han dado !";
        hitCountdown = 100 / GameCanvas.speedDivisor;

        shotDown = true;
    }

    /**
     * leftBar damage per scoring hit, indexed by GameCanvas.level, so level must be 0 to 6. Levels
     * 0 to 2 take 2 per hit and levels 3 to 6 take 1.
     */
    private static byte[] damageTable = {2, 2, 2, 1, 1, 1, 1};
    static final int chargeLength = 6;
    static int[] spriteTable = {173, 12, 0, 19, 128, 15, 0, 13, 143, 11, 84, 21, 19, 18, 105, 23, 1, 10, 11, 8,
        75, 8, 154, 19, 185, 24, 37, 23, 219, 22, 60, 9, 53, 14, 13, 40, 67, 20, 209, 10, 144, 14, 129, 15, 105,
        24, 87, 18, 28, 18, 19, 2, 72, 3, 69, 3};
    /** tipos de animacion: pares fotograma / duracion, -2 duracion variable, -1 fin de secuencia **/
    private static byte[][] frameTable = {
        // 0
        {0, 30, 1, 30, 2, 30, 1, 30, 0, 30, 3, 6, 4, 6, 5, 6, 6, -2, 7, 8, 8, 8, 9, 8, 10, 8, 11, 8, -1},

        // 1
        {-3, 30, 0, 8, 1, 8, 2, 8, 3, 8, 4, 8, 5, -2, 6, 8, 7, 8, 8, 8, 9, 8, -1, 8, 10, 8, 11, 8, 12, 8, 13, 8,
            14, 8, 15, 8, 16, 8, 17, 8, 18, 20, -1},

        // 2
        {-3, 30, 0, 8, 1, 8, 2, 8, 3, 8, 4, 8, 5, 8, 6, 8, 7, 8, 8, 8, 9, 8, -3, 20, -1, 4, 10, 6, 11, 6, 12, 6,
            13, 6, 14, 6, -3, 6, -1},

        // 3
        {-3, 30, 0, 6, 1, 6, 2, 6, 3, -2, 9, 6, 10, 6, 11, 6, 12, 6, 3, 18, 2, 8, 1, 8, 0, 6, -3, 6, -1, 0, 4,
            8, 5, 8, 6, 8, 7, 8, 8, 8, -3, 8, -1},

        // 4
        {-3, 30, 0, 6, 1, 6, 2, 12, 3, 12, 4, 12, 5, 12, 6, 12, 7, 8, 8, 8, 9, 8, 10, 8, -1},

        // 5
        {0, 30, 1, 12, 2, 12, 1, 12, 0, 12, 3, 6, 4, 6, 5, 30, -1, 0, 11, 8, 12, 8, 13, 6, 14, 6, 15, -2, 6, 6,
            7, 6, 8, 6, 9, 6, 10, 6, -3, 6, -1, 0, 16, 8, 17, 8, 18, 8, 19, 8, 20, 8, -3, 8, -1},

        // 6
        {0, 8, 1, 8, 2, 8, 1, 8, 0, 8, 1, 8, 2, 8, 1, 8, 3, 6, 4, 6, 5, 6, 6, 6, 7, -2, 8, 8, 9, 8, 10, 8, 11,
            8, 12, 8, -1, 0, 13, 6, 14, 6, 15, 6, 16, 6, 17, 6, -1},

        // 7
        {0, 40, 1, 6, 2, 6, 3, 12, 4, 8, 5, 8, 6, 8, 7, 30, -1, 0, 14, 8, 15, 8, 16, 8, 17, -2, 18, 8, 19, 8,
            20, 8, 21, 8, 22, 8, -3, 8, -1, 0, 8, 6, 9, 6, 10, 6, 11, 6, 12, 6, 13, 6, -1},

        // 8
        {0, 6, 1, -2, 2, 8, 3, 8, 4, 30, 5, 8, 6, 8, 7, 8, 8, 8, 9, 8, -1},

        // 9
        {0, 6, 1, 6, 2, -2, 3, -2, 2, -2, 3, -2, 2, -2, 4, 8, 5, 8, 6, 8, 7, 8, -1},

        // 10
        {0, 20, -3, 12, 0, 12, -3, 12, 0, 12, -3, 12, 0, 12, -1, 0, 1, 6, 2, 6, 3, 6, 4, 6, 5, 30, -3, 6, -1},

        // 11
        {0, 18, 1, 18, 2, 18, 3, 18, 4, 18, 5, 18, 6, 18, 7, 18, 8, 18, 9, 18, -1, 0, 10, 6, 11, 6, 12, 6, 13,
            -2, 14, 8, 15, 8, 16, 8, 17, 8, 18, 8, -3, 8, -1, 0},

        // 12
        {0, 30, 1, 8, 2, 8, 3, 8, 4, 60, 3, 8, 2, 8, 1, 8, 0, 30, -1, 0, 5, 6, 9, 6, 10, 6, 11, 6, 12, -2, 13,
            8, 14, 8, 15, 8, 16, 8, 17, 8, 18, -2, 19, 8, 20, 8, 21, 8, 22, 8, 23, 8, -3, 8, -1, 0, 6, 6, 7, 6, 8,
            6, 22, 6, 23, 6, -3, 6, -1},

        // 13
        {0, 30, 1, 12, 2, 12, 3, 12, 4, 12, 5, 30, 8, 6, 9, 6, 10, 12, 13, 6, 14, 6, 15, 6, 16, -2, 6, 6, 7, 6,
            11, 6, 12, 6, 22, 6, -3, 6, -1, 0, 17, 8, 18, 8, 19, 8, 20, 8, 21, 8, -3, 8, -1},

        // 14
        {0, 40, 1, 12, 0, 8, 1, 12, 0, 8, 1, 12, 0, 8, 2, 12, 3, 12, 4, 12, 3, 12, 4, 12, 3, 12, 5, 8, 6, -2, 7,
            8, 8, 8, 9, 8, 10, 8, -1, 0, 11, 6, 12, 6, 13, 6, 14, 6, 15, 6, -3, 6, -1, 0, 16, 8, 17, 8, 18, 8, 19,
            8, 20, 8, 21, 8, -1, 0},

        // 15
        {-3, 30, 0, 6, 1, 6, 2, 6, 3, -2, 4, 8, 5, 8, 6, 8, 7, 8, 8, 8, -1},

        // 16
        {-3, 30, 0, 8, 1, 8, 2, 8, 3, 8, 4, 8, 5, 8, 6, 8, 7, 8, 8, 8, -3, 20, -1, 4, 9, 6, 10, 6, 11, 6, 12, 6,
            13, 6, -3, 20, -1},

        // 17
        {0, 6, 1, 6, 2, -2, 3, 8, 4, 8, 5, 8, 6, 8, 7, 8, 8, 8, 9, 8, 10, 8, 11, 8, -1, 0, 12, 8, 13, 8, 14, 8,
            15, 8, -1, 0, 16, 8, 17, 8, 18, 8, 19, 8, 20, 8, 21, 8, 22, 8, 23, 8, -3, 8, -1, 0, 24, 8, 25, 8, 26, 8,
            27, 8, 28, 8, 29, 8, 30, 8, -3, 8, -1, 0, 31, 8, 32, 8, 33, 8, 39, 8, -3, 8, -1, 0, 34, 8, 35, 8, 36, 8,
            37, 8, 38, 8, 21, 8, 22, 8, 23, 8, -3, 8, -1, 0},

        // 18
        {0, 6, 1, 6, 2, 6, 3, 20, 4, 6, 5, 20, 4, 20, 6, 6, 7, 12, 8, 6, 9, 6, 10, 6, 11, -2, 12, 8, 13, 8, 14,
            8, 11, -2, 15, 8, 16, 8, 17, 8, 18, 8, 19, 8, -3, 6, -1},

        // 19
        {0, -2, 1, 8, 2, 8, 3, 20, 4, 8, 5, 50, 6, 8, 7, 8, 8, 20, 9, 8, -1, 0},

        // 20
        {0, 6, 1, 6, 2, 6, 3, -2, 4, 8, 5, 8, 6, 8, 3, -2, 7, 8, 8, 8, -3, 8, -1, 0, 9, 8, 10, 8, 11, 8, 12, 8,
            13, 8, -3, 8, -1, 0},

        // 21
        {0, 8, 1, 8, 2, 8, 3, 8, 4, -2, 5, 8, 6, 12, 5, 8, 4, -2, 7, 8, 8, 8, 9, 8, -3, 8, -1, 0, 10, 6, 11, 6,
            12, 6, 13, 6, 14, 6, -3, 6, -1, 0},

        // 22
        {0, 6, 1, 6, 2, 6, 3, -2, 2, 12, 4, 12, 5, 12, 6, 12, 7, 12, 8, 8, 9, 8, 10, 8, 11, 8, -1, 0, 12, 8, 13,
            8, 14, 8, 15, 8, -1, 0, 16, 8, 17, 8, 18, 8, 19, 8, 20, 8, 21, 8, 22, 8, 23, 8, -3, 8, -1, 0},

        // 23
        {0, 8, 1, 8, 2, 8, 3, 8, 4, 36, 3, 8, 2, 36, 3, 8, 10, 6, 11, 6, 12, -2, 13, 8, 14, 8, 15, 8, 16, 8, 17,
            8, 5, 6, 6, 6, 7, 6, 8, 6, 9, 6, -3, 6, -1, 0},

        // 24
        {0, 6, 1, 6, 2, -2, 3, 8, 4, 8, 5, 8, 6, 8, 7, 8, 8, 8, 9, 8, -1, 0, 10, 8, 11, 8, 12, 8, 13, 8, 14, 8,
            15, 8, 16, 8, 17, 8, -1, 0}
    };
    /** final de secuencia de fotogramas **/
    private static final byte endMarker = (byte)0xFF;
    /** pares umbral / fotograma final por secuencia **/
    private static byte[] sequenceBounds = {5, 9,  // 0
        3, 12,  // 1
        3, 13,  // 2
        2, 15,  // 3
        2, 8,  // 4
        9, 14,  // 5
        9, 13,  // 6
        10, 13,  // 7
        3, 5,  // 8
        0, 7,  // 9
        0, 8,  // 10
        11, 15,  // 11
        11, 21,  // 12
        9, 13,  // 13
        13, 15,  // 14
        2, 5,  // 15
        3, 12,  // 16
        0, 8,  // 17
        9, 17,  // 18
        0, 5,  // 19
        1, 14,  // 20
        2, 14,  // 21
        1, 14,  // 22
        8, 16,  // 23
        4, 6,  // 24
    };
}
