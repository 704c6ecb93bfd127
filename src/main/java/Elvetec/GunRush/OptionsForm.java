/*
 * Provides one form that serves as the instructions, difficulty, records, options and name-entry
 * screens, choosing its title, commands and items from MainClass.currentScreen when it is
 * constructed. commandAction copies the user's choices back into the MainClass statics, persists
 * them with saveHighScores(0) and switches screens through setScreen. setScreen builds a fresh
 * form each time rather than refreshing this one.
 */
package Elvetec.GunRush;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class OptionsForm extends Form implements CommandListener{
    public static OptionsForm instance;
    // title and command label pairs, indexed by (screen - 1) * 2
    private String[] commandLabels=new String[]{"Instrucciones","Volver",
                                                "Dificultad","Ok","Records",
                                                "Volver","Opciones","Ok",
                                                "Nuevo Record!","Ok"
    };
    private String[] difficultyNames=new String[]{"Fácil","Intermedio","Experto"};
    ChoiceGroup difficultyChoice=new ChoiceGroup("",Choice.EXCLUSIVE,difficultyNames,null);
    private String[] soundOptionNames=new String[]{"Sonido","Vibración"};
    ChoiceGroup soundChoice=new ChoiceGroup("",Choice.MULTIPLE,soundOptionNames,null);
    String instructionsText="Acaba con los miembros de la banda " +
            "cuando te apunten.\n¡No mates inocentes!\n\n" +
            "CONTROLES DE DISPARO:"+
            "\narriba-izqui. '1'\narriba '2'\narriba-derecha '3'"+
            "\nabajo-izqui. '4'\nabajo '5'\nabajo-derecha '6'\n\n"+
            "pausa '0'";
    /**
     * Maximum size is 3, so a typed name never exceeds the three characters that the padding in
     * commandAction fills up to.
     */
    private TextField nameField=new TextField("Nombre? ","",3,TextField.ANY);

    public OptionsForm(){
        super("Opciones");
        instance=this;

        try{
            buildScreen();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


    public void commandAction(Command command, Displayable screen){
        // Only the records screen adds an OK-type command, Borrar; it resets the table, saves it
        // and rebuilds the records screen to show the defaults. Every other command is CANCEL-type
        // and falls through to the checks below.
        if(MainClass.currentScreen==MainClass.SCREEN_RECORDS && command.getCommandType()==Command.OK){
            MainClass.resetHighScores();
            MainClass.instance.saveHighScores(0);
            MainClass.instance.setScreen(MainClass.SCREEN_RECORDS);
        }
        else{
            if(MainClass.currentScreen==MainClass.SCREEN_DIFFICULTY){
                // On the difficulty and options screens the single command, even the one labelled
                // Ok, stores the current selection before returning to the main menu.
                MainClass.difficulty=difficultyChoice.getSelectedIndex();
                MainClass.instance.saveHighScores(0);
            }
            else{
                if(MainClass.currentScreen==MainClass.SCREEN_OPTIONS){
                    MainClass.soundEnabled=soundChoice.isSelected(0);
                    MainClass.vibrationEnabled=soundChoice.isSelected(1);
                    MainClass.instance.saveHighScores(0);
                }
                else{
                    if(MainClass.currentScreen==MainClass.SCREEN_NAME_ENTRY){
                        String nameStr=nameField.getString();
                        String spaces="   ";
                        // pad the name to three characters
                        if(nameField.getString().length()<3){
                            // Example: a name of AB takes one space from the three-space string,
                            // giving AB followed by one space.
                            String spaceStr=new String(spaces.toCharArray(),0,3-nameStr.length());
                            nameStr=nameField.getString().concat(spaceStr);
                        }
                        // Strict comparisons mean a tied score goes below the existing entry, and
                        // the last branch places the score third without comparing it, replacing
                        // the old third. Example: with 80000, 40000 and 20000, a score of 50000
                        // fails the first test and passes the second, and the table becomes 80000,
                        // 50000, 40000.
                        if(GameCanvas.score>MainClass.firstScore){
                            MainClass.thirdScore=MainClass.secondScore;
                            MainClass.thirdName=MainClass.secondName;
                            MainClass.secondScore=MainClass.firstScore;
                            MainClass.secondName=MainClass.firstName;
                            MainClass.firstScore=GameCanvas.score;
                            MainClass.firstName=nameStr;
                        }
                        else{
                            if(GameCanvas.score>MainClass.secondScore){
                                MainClass.thirdScore=MainClass.secondScore;
                                MainClass.thirdName=MainClass.secondName;
                                MainClass.secondScore=GameCanvas.score;
                                MainClass.secondName=nameStr;
                            }
                            else{
                                MainClass.thirdScore=GameCanvas.score;
                                MainClass.thirdName=nameStr;
                            }
                        }
                        MainClass.instance.saveHighScores(0);
                        MainClass.instance.setScreen(MainClass.SCREEN_RECORDS);
                        // Returning here skips the switch to the main menu below, so name entry
                        // goes straight to the records screen.
                        return;
                    }
                }
            }
            // Instructions, difficulty, options and the Volver command on records all end here.
            MainClass.instance.setScreen(MainClass.SCREEN_MAIN_MENU);
        }
    }

    private void buildScreen() throws Exception{
        // Screen ids start at 1, so (currentScreen - 1) * 2 selects the title and the next slot
        // selects the command label; id 5 gives Nuevo Record! and Ok.
        setTitle(commandLabels[(MainClass.currentScreen-1)*2]);
        addCommand(new Command(commandLabels[(MainClass.currentScreen-1)*2+1],Command.CANCEL,1));
        if(MainClass.currentScreen==MainClass.SCREEN_INSTRUCTIONS){
            append(instructionsText);
        }
        else{
            if(MainClass.currentScreen==MainClass.SCREEN_DIFFICULTY){
                difficultyChoice.setSelectedIndex(MainClass.difficulty, true);
                append(difficultyChoice);
            }
            else{
                if(MainClass.currentScreen==MainClass.SCREEN_RECORDS){
                    addCommand(new Command("Borrar",Command.OK,1));
                    append ("\n1 "+MainClass.firstName+" --- "+Integer.toString(MainClass.firstScore));
                    append("\n2 "+MainClass.secondName+" --- "+Integer.toString(MainClass.secondScore));
                    append("\n3 "+MainClass.thirdName+" --- "+Integer.toString(MainClass.thirdScore));
                }
                else{
                    if(MainClass.currentScreen==MainClass.SCREEN_NAME_ENTRY){
                        append(nameField);
                    }
                    else{
                        // The final else handles the options screen, id 4; checkbox 0 mirrors
                        // sound and checkbox 1 mirrors vibration, matching the reads in
                        // commandAction.
                        soundChoice.setSelectedIndex(0,MainClass.soundEnabled);
                        soundChoice.setSelectedIndex(1, MainClass.vibrationEnabled);
                        append(soundChoice);
                    }
                }
            }
        }
        // Registered only after all items and commands are in place.
        setCommandListener(this);
    }



}
