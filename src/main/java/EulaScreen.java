/*
 * Shows an agreement text on a form with YES and NO commands and reacts to the choice. YES marks
 * acceptance in the settings store, saves it, then calls the game's two EULA entry points in that
 * order, while NO asks the MIDlet to end. showAgreement must run before any command can arrive,
 * because it registers this object as the form's listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the user agreement and stores its acceptance.
 */
public class EulaScreen
    implements CommandListener
{
    public MIDlet      midlet;
    public Command     yesCommand;
    public Command     noCommand;
    public SettingsStore   settings;
   
    public final Game game;
    
    
	public EulaScreen(Game game, MIDlet _midlet, SettingsStore _settings)
    {
        this.game = game;
       midlet = _midlet;
       settings = _settings;
       yesCommand    = new Command("YES", Command.OK, 1);
       noCommand     = new Command("NO",  Command.EXIT,   1);
    }

    public final void showAgreement(String agreement)
    {       
       Form form1      = new Form("User Agreement");
       form1.append(agreement);

       form1.addCommand(yesCommand);
       form1.addCommand(noCommand);
       form1.setCommandListener(this);
       Display.getDisplay(midlet).setCurrent(form1);
    }

    public final void commandAction(Command c, Displayable s)
    {
       if (c==yesCommand)
       {
    	   // The flag is set before save() so that the written record carries the acceptance.
    	   settings.eulaAccepted=true;
    	   settings.save();

    	   game.originalConstructorEULA();
    	   game.startAppEULA();
       }
       else   if (c== noCommand)
       {
               midlet.notifyDestroyed();
       }
    }
}
