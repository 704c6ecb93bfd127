/*
 * Drives the game's timed state machine, run once per timer tick. Unless the canvas is paused, it
 * decrements the shared GameCanvas.timer for the current non-play state, and when the countdown
 * hits zero it performs that state's transition: loading scripts or backgrounds, recomputing
 * difficulty indices, freeing boss sprites and playing sounds. In STATE_PLAY it hands the work to
 * canvas.tick(). State, timer, level and the bar values are static GameCanvas fields shared with
 * the canvas, so whoever enters a timed state must first set a positive timer.
 */
package Elvetec.GunRush;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

/** 
 * A TimerTask run at every tick of the canvas.
 * The run() method advances the canvas's game states
 * and then repaints it.
 */
class CClosure extends TimerTask
{
    
    private final GameCanvas canvas;
    
    /** Creates a new instance of CClosure */
    CClosure(GameCanvas canvas) 
    { 
        this.canvas=canvas; 
    }
    
    public void run() 
    {
        // Re-applied on every tick, paused or not, so the Nokia backlight is held at full
        // brightness.
        DeviceControl.setLights(0,100);
        
        // While paused, no state or timer changes, but the canvas is still repainted below.
        if (canvas.pausedFlag==0)
        {
            // NOT paused
            if (GameCanvas.state==GameCanvas.STATE_LIVES)
            { 
                GameCanvas.timer--;
                // Transitions fire only on the exact tick the countdown reaches zero, so each
                // timed state must be entered with a positive timer.
                if(GameCanvas.timer==0)
                {
                    GameCanvas.rightBar=29;
                    // Integer halving, e.g. stageProgress 7 gives speedLevel 3.
                    canvas.speedLevel=(canvas.stageProgress/2);
                    if(canvas.scripted)
                    {
                        canvas.spawnLevel=0;
                        // spawnLevel becomes the first index whose threshold exceeds speedLevel,
                        // e.g. row {2,5,...} with speedLevel 3 gives 1; the row needs an entry
                        // above speedLevel to stop the scan.
                        while(canvas.speedLevel>= canvas.spawnTable[GameCanvas.level][canvas.spawnLevel])
                        {
                            canvas.spawnLevel++;
                        }
                    }
                    else
                    {
                        canvas.phase=0;
                        // Column 0 of stageTable holds the goal (see the results branch), so
                        // thresholds are compared from column 1; phase ends as the last index
                        // whose next threshold is still at or below speedLevel.
                        while(canvas.speedLevel>=canvas.stageTable[GameCanvas.level][canvas.phase+1]) 
                            canvas.phase++;
                    }
                    if (GameCanvas.remaining==0)
                    {
                        canvas.loadBackground(1);
                        GameCanvas.state=GameCanvas.STATE_GAME_OVER;
                        // Boss sprites are released before System.gc() so their memory can be
                        // reclaimed.
                        MainClass.releaseSprites(canvas.bossSprites(GameCanvas.level));
                        System.gc();
                        GameCanvas.playSound(MainClass.soundGameOver);
                    } 
                    else
                    {
                        canvas.showReadyMessage();
                    }
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_READY)
            { 
                GameCanvas.timer--;
                if(GameCanvas.timer==0)
                {
                    SpriteAnimator.levelOver=false;
                    GameCanvas.state=GameCanvas.STATE_PLAY;
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_BOSS_INTRO)
            { 
                GameCanvas.timer--;
                if(GameCanvas.timer==0)
                {  
                    // load the boss stage script
                    canvas.bossActive=false;
                    canvas.column=-1;
                    canvas.frameTimer=-1;
                    canvas.stageProgress=0;
                    canvas.speedLevel=0;
                    try
                    {
                        // Reads one 342-byte record chosen by spriteKinds[level], e.g. kind 2
                        // skips 684 bytes; an IOException is ignored and scriptData keeps its
                        // earlier bytes.
                        InputStream is=new Object().getClass().getResourceAsStream("/Elvetec/GunRush/Images/fasesBoss.bin");
                        is.skip(342*canvas.spriteKinds[GameCanvas.level]);
                        is.read(canvas.scriptData,0,342);
                        is.close();
                        is=null;
                    }
                    catch(IOException exc){}
                    canvas.scripted=true;
                    canvas.showReadyMessage();
                    // rowIndex is always a multiple of 3.
                    canvas.rowIndex=GameCanvas.randomUpTo(5)*3;
                    canvas.frameDelay=0;
                    GameCanvas.leftBar=29;
                    GameCanvas.rightBar=29;
                    canvas.spawnLevel=0;
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_VICTORY)
            { 
                GameCanvas.timer--;
                if(GameCanvas.timer==0)
                {
                    // percentage of the round's points, clamped to 0..100
                    canvas.percent=GameCanvas.progress*100/canvas.roundPoints;
                    if(canvas.percent>100) 
                        canvas.percent=100;
                    if(canvas.percent<0) 
                        canvas.percent=0;
                    if(canvas.percent>90)
                    {
                        canvas.pips+=2;
                    }
                    else
                    {
                        if(canvas.percent>80) 
                            canvas.pips+=1;
                    }
                    // pips are capped at 10.
                    if(canvas.pips>10) 
                        canvas.pips=10;
                    // The results screen lasts fewer ticks at higher speedDivisor, e.g. 2 gives
                    // 75.
                    GameCanvas.timer=150/GameCanvas.speedDivisor;
                    canvas.scripted=false;
                    canvas.loadBackground(4);
                    GameCanvas.state=GameCanvas.STATE_RESULTS;
                    canvas.placeUnits();
                    MainClass.releaseSprites(canvas.bossSprites(GameCanvas.level));
                    System.gc();
                    GameCanvas.playSound(MainClass.soundVictory);
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_LEVEL_START)
            { 
                GameCanvas.timer--;
                if(GameCanvas.timer==0)
                {
                    canvas.loadStage();
                    canvas.showReadyMessage();
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_RESULTS)
            { 
                GameCanvas.timer--;
                if(GameCanvas.timer==0)
                {
                    // Level 6 is the final level.
                    if (GameCanvas.level==6)
                    {
                        // last level done: no repaint on this tick
                        canvas.loadBackground(5);
                        GameCanvas.state=GameCanvas.STATE_END;
                        return;
                    } 
                    GameCanvas.level++;
                    // The next level's goal is read before startRound() begins it.
                    canvas.goal=(canvas.stageTable[GameCanvas.level][0]);
                    canvas.startRound();
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_START)
            { 
                GameCanvas.timer--;
                if(GameCanvas.timer==0)
                {
                    canvas.loadBackground(0);
                    GameCanvas.state=GameCanvas.STATE_TITLE;
                    GameCanvas.playSound(MainClass.soundTitle);
                    // The title screen then counts down 330 ticks.
                    GameCanvas.timer=330;
                } 
                else if (GameCanvas.timer==210)
                {
                    // Played once, as the start countdown passes 210 on its way to zero.
                    GameCanvas.playSound(MainClass.soundIntro);
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_TITLE)
            { 
                GameCanvas.timer--;
                if(GameCanvas.timer==0)
                {
                    MainClass.soundTitle.stop();
                    // Dropped after stopping so the title clip is no longer referenced.
                    MainClass.soundTitle=null;
                    canvas.stopAndNavigate(MainClass.SCREEN_MAIN_MENU);
                }
            } 
            else if (GameCanvas.state==GameCanvas.STATE_PLAY)
            { 
                // Play has no countdown here; each tick is delegated to the canvas.
                canvas.tick();
            }
        }
        
        canvas.repaint();
    }
}
