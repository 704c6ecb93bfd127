/*
 * Boots the game MIDlet. startApp loads the palettes, the background and door images, the sprite
 * frames and five tone sounds from bundled resources into static fields. It then reads or creates
 * the stored high-score and settings record and opens the game screen. setScreen switches screens
 * by instantiating a class by name from a table indexed by screen id, so the screen classes read
 * currentScreen and the other statics while they are being constructed. The settings and the
 * three-entry high-score table live in static fields that the screens edit and then persist
 * through saveHighScores, whose byte layout must match the reader in startApp.
 */
package Elvetec.GunRush;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainClass extends MIDlet{
    public static MainClass instance;

    public static final byte SCREEN_GAME=0;
    public static final byte SCREEN_INSTRUCTIONS=1;
    public static final byte SCREEN_DIFFICULTY=2;
    public static final byte SCREEN_RECORDS=3;
    public static final byte SCREEN_OPTIONS=4;
    public static final byte SCREEN_NAME_ENTRY=5;
    public static final byte SCREEN_MAIN_MENU=6;
    public static byte currentScreen;

    public static final int SCREEN_WIDTH=96;
    public static final int SCREEN_HEIGHT=65;
    public static final int SPRITE_COUNT=28;
    /**
     * Per-sprite frame arrays indexed by sprite id; loadSprites fills the ids listed in a
     * count-prefixed array, and releaseSprites sets them back to null.
     */
    public static byte[][][] spriteFrames;

    public static final int MAX_ENEMIES=7;
    public static final int MAX_BULLETS=8;


    public static Sound soundFire;
    public static Sound soundTitle;
    public static Sound soundIntro;
    public static Sound soundVictory;
    public static Sound soundGameOver;
    public static short[][] paletteData;
    public static byte[][] bossFrames;
    public static byte[][] playerFrames;
    public static final int PALETTE_COUNT=36;
    public static short[][] palettes;
    public static String firstName;
    public static int firstScore;
    public static String secondName;
    public static int secondScore;
    public static String thirdName;
    public static int thirdScore;
    public static int difficulty;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static Image backgroundImage;
    public static Image doorImage;
    public static int[] firstBossSprites=(new int[]{4,3,17,16,18});
    public static int[] secondBossSprites=(new int[]{5,22,23,24,21,20});
    /**
     * Opened by startApp and by saveHighScores mode 0; on first launch it stays open until
     * saveHighScores(1) adds the record and closes it.
     */
    public RecordStore recordStore;
    // first entry is the count of sprite indices that follow
    private static int[] spriteIndices;
    // class names instantiated by setScreen, indexed by screen id
    private String[] screenClassNames= new String[]{"Elvetec.GunRush.GameCanvas","Elvetec.GunRush.OptionsForm",
                                                    "Elvetec.GunRush.OptionsForm",
                                                    "Elvetec.GunRush.OptionsForm",
                                                    "Elvetec.GunRush.OptionsForm",
                                                    "Elvetec.GunRush.OptionsForm",
                                                    "Elvetec.GunRush.MainMenu"};
    private Displayable currentDisplayable;

    static {
        System.gc();
        // Only the outer arrays are allocated here; the frame contents are filled in startApp and
        // loadSprites.
        spriteFrames= new byte[SPRITE_COUNT][][];
        paletteData=new short[1][];
        bossFrames=new byte[1][];
        playerFrames=new byte[1][];
        palettes=new short[PALETTE_COUNT][];
        spriteIndices=new int[]{19, 1, 6, 13, 15, 25, 27, 26, 10, 5, 7, 2, 4, 11, 9, 0, 8, 12, 19, 14};
    }

    public MainClass(){
        instance=this;
    }

    public void startApp(){
        DeviceControl.setLights(0, 100);
        SpriteAnimator.loadPalettes();
        byte[][] frameData=new byte[1][];
        // Scratch buffer sized for the 32x65 background, since 32 * 65 = 2080 pixels; the door
        // image below reuses it.
        short[] pixels=new short[2080];
        SpriteAnimator.loadFrames(frameData, "/Elvetec/GunRush/Images/fondo_3510.bin", 1, 0, 32, SCREEN_HEIGHT, false);
        GameCanvas.unpack3bpp(frameData[0], pixels, 28, 2080);
        backgroundImage=Image.createImage(32, SCREEN_HEIGHT);
        // Draws the unpacked pixels with a scanline length of 32 in the DirectGraphics 4444 ARGB
        // format.
        DirectUtils.getDirectGraphics(backgroundImage.getGraphics()).drawPixels(pixels, false, 0, 32, 0, 0, 32, SCREEN_HEIGHT, 0, 4444);
        SpriteAnimator.loadFrames(frameData, "/Elvetec/GunRush/Images/tira40x40.bin", 1, 0, 32, 31, true);
        // Only 768 pixels are unpacked, 24 rows of 32, although the strip frame is 32x31; the door
        // is then cut as the left 24 columns with the same stride of 32.
        GameCanvas.unpack2bpp(frameData[0], pixels, 29, 768);
        doorImage=Image.createImage(24, 24);
        DirectUtils.getDirectGraphics(doorImage.getGraphics()).drawPixels(pixels, false, 0, 32, 0, 0, 24, 24, 0, 4444);
        // The scratch buffers are dropped before the sprite frames are loaded, so their memory can
        // be reclaimed.
        frameData=null;
        pixels=null;
        loadSprites(spriteIndices, "/Elvetec/GunRush/Images/frames01.bin");
        SpriteAnimator.loadFrames(bossFrames, "/Elvetec/GunRush/Images/bossyou_3510.bin", 1, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true);
        SpriteAnimator.loadFrames(playerFrames, "/Elvetec/GunRush/Images/frames01.bin", 1, 83, 24, 19, true);

        byte[] buffer=new byte[14];

        InputStream stream=getClass().getResourceAsStream("/Elvetec/GunRush/Images/tunes_3510_fast.bin");

        DataInputStream data=new DataInputStream(stream);

        try{

            // The tune resource is one stream of five tone blobs read back to back. The buffer
            // sizes 14, 115, 81, 32 and 27 decide which bytes belong to which sound, so their
            // order must match the file.
            data.read(buffer);
            soundFire=new Sound(buffer, 1);
            buffer=new byte[115];
            data.read(buffer);
            soundTitle=new Sound(buffer, 1);
            buffer=new byte[81];
            data.read(buffer);
            soundIntro=new Sound(buffer, 1);
            buffer=new byte[32];
            data.read(buffer);
            soundVictory=new Sound(buffer, 1);
            buffer=new byte[27];
            data.read(buffer);
            soundGameOver=new Sound(buffer, 1);
            stream.close();
    }
        catch(IOException ex){
        }

        buffer=null;
        stream=null;
        // Every sound is set to gain 255, the top of the Nokia Sound gain range.
        soundIntro.setGain(255);
        soundTitle.setGain(255);
        soundGameOver.setGain(255);
        soundVictory.setGain(255);
        soundFire.setGain(255);
        try{
            recordStore=RecordStore.openRecordStore("HighScore", true);
            // An empty store means first launch. Defaults are set and saved with mode 1, which
            // adds the record to this still-open store so that it gets record ID 1, the ID that
            // every later read and setRecord uses.
            if(recordStore.getNumRecords()==0){
                resetHighScores();
                soundEnabled=true;
                vibrationEnabled=true;
                difficulty=0;
                saveHighScores(1);

            }
            else{
                buffer=recordStore.getRecord(1);


                // Fields are read in exactly the order saveHighScores writes them; an exception
                // while reading leaves the remaining statics at their current values.
                DataInputStream stream2=new DataInputStream(new ByteArrayInputStream(buffer));
                firstName=stream2.readUTF();
                firstScore=stream2.readInt();
                secondName=stream2.readUTF();
                secondScore=stream2.readInt();
                thirdName=stream2.readUTF();
                thirdScore=stream2.readInt();
                difficulty=stream2.readInt();
               soundEnabled=stream2.readBoolean();
                vibrationEnabled=stream2.readBoolean();
            stream2.close();
                recordStore.closeRecordStore();

            }
        }
        catch(Exception ex){
        }
        // GameCanvas statics are set before setScreen creates the canvas.
        GameCanvas.state=0;
        GameCanvas.timer=220;
        setScreen(SCREEN_GAME);
    }


    /**
     * Defaults are in descending order, which the ranking insertion in OptionsForm depends on when
     * it shifts entries down.
     */
    public static void resetHighScores(){
        firstName="***";
        firstScore=80000;
        secondName="***";
        secondScore=40000;
        thirdName="***";
        thirdScore=20000;
    }

    // mode 0 reopens the store and overwrites record 1; any other mode adds the record to the already open store
    public void saveHighScores(int mode){
        // Record layout: the name and score for places one to three as a UTF string and an int,
        // then the difficulty int, then the sound and vibration booleans.
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        
        DataOutputStream outputData=new DataOutputStream(stream);
        try{
            outputData.writeUTF(firstName);
            outputData.writeInt(firstScore);
            outputData.writeUTF(secondName);
            outputData.writeInt(secondScore);
            outputData.writeUTF(thirdName);
            outputData.writeInt(thirdScore);
            outputData.writeInt(MainClass.difficulty);
            outputData.writeBoolean(soundEnabled);
            outputData.writeBoolean(vibrationEnabled);
            outputData.close();
            byte[] data=stream.toByteArray();

            // setRecord expects record 1 to exist already, as it is created on first launch.
            if(mode==0){
                recordStore=RecordStore.openRecordStore("HighScore", true);
                recordStore.setRecord(1, data, 0, data.length);
            }
            else{
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch(Exception ex){
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit(){
        // destroyApp is called directly before notifyDestroyed, because notifyDestroyed does not
        // make the platform call destroyApp.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Uses the same count-prefixed id list as loadSprites; clearing the references lets the
     * garbage collector reclaim the frames until loadSprites allocates them again.
     */
    public static void releaseSprites(int[] indices){
        for(int i=0; i<indices[0]; i++){
            int index=indices[i+1];
            spriteFrames[index]=null;
        }
    }

    public static void loadSprites(int[] indices, String path){
        for(int i=0; i<indices[0]; i++){
            int index=indices[i+1];
            // spriteTable holds two ints per sprite: the odd slot gives the frame count and array
            // length, and the even slot gives the start value passed to loadFrames. For example,
            // sprite 5 uses spriteTable[10] and spriteTable[11].
            spriteFrames[index]=new byte[SpriteAnimator.spriteTable[index*2+1]][];
            // these sprites are taken from the 40x40 strip instead of the given file
            if(index==9 || index==8 || index==24 || index==25){
                SpriteAnimator.loadFrames(spriteFrames[index], "/Elvetec/GunRush/Images/tira40x40.bin", SpriteAnimator.spriteTable[index*2+1], SpriteAnimator.spriteTable[index*2], 32, 31, true);
            }
            else{
                // All other sprites come from the given file as 24x19 frames.
                SpriteAnimator.loadFrames(spriteFrames[index], path, SpriteAnimator.spriteTable[index*2+1], SpriteAnimator.spriteTable[index*2], 24, 19, true);
            }
        }
    }

    public void setScreen(byte screenIndex){
       // currentScreen is set before instantiation because OptionsForm builds its content from it
       // in its constructor; ids 1 to 5 all map to OptionsForm.
       currentScreen=screenIndex;
       try{
           // The old screen is dropped and collected first so that two screens are not held in
           // memory at once; if creation throws, setCurrent is skipped and the display keeps the
           // previous screen.
           currentDisplayable=null;
           System.gc();
           // Screen classes need a public no-argument constructor because Class.newInstance is
           // used.
           currentDisplayable=(Displayable)Class.forName(screenClassNames[currentScreen]).newInstance();
           Display.getDisplay(instance).setCurrent(currentDisplayable);
       }
       catch(Exception ex){
           
       }
    }


}
