/*
 * Shows the main menu as an implicit List and maps the chosen entry's index straight to a screen
 * id passed to MainClass.setScreen, so the append order fixes that mapping. The constructor
 * records itself in the static instance before building the entries and commands, and building
 * also closes MainClass's record store.
 */
package Elvetec.GunRush;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{
    public Displayable returnScreen;
    

    static MainMenu instance;
    
    public MainMenu()
    {
        super("Gun Rush", Choice.IMPLICIT);
        instance=this;
        try
        {
            buildMenu();
        }
        catch (Exception exc)
        {
            // Errors while building are only printed, so the menu may show fewer entries.
            exc.printStackTrace();
        }
    }
    
    /**
     * Handles the main menu's commands
     */
    public void commandAction(Command command,Displayable disp)
    {
        int ct=command.getCommandType();
        
        if (ct==Command.EXIT)
        {
            MainClass.quit();
        }
        else
            if (ct==Command.OK || ct==Command.SCREEN)
            {
                // E.g. choosing "Records" at index 3 calls setScreen(3).
                MainClass.instance.setScreen((byte)getSelectedIndex());
            }
    }
    
    /**
     * We populate our main menu
     */
    private void buildMenu() throws Exception
    {
        
        append("Comenzar",null);
        append("Instrucciones",null);
        append("Dificultad",null);
        append("Records",null);
        append("Opciones",null);
        
        setCommandListener(this);
        addCommand(new Command("Salida", Command.EXIT, 1));
        addCommand(new Command("Seleccion", Command.OK, 1));
        
        // Done, close the device's RMS
        try
        {
            // Needs MainClass.instance to exist; any failure to close is ignored.
            MainClass.instance.recordStore.closeRecordStore();
        }
        catch(Exception exc){}
    }
}
