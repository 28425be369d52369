/*
 * A confirmation form that shows a message with two commands and sends their presses to the given
 * listener; MainMenu uses it for the exit question.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class WarningForm extends Form {
    public WarningForm(CommandListener listener, String message, Command positiveCommand, Command negativeCommand) {
        super("Warning!");
        append(message);
        addCommand(positiveCommand);
        addCommand(negativeCommand);
        setCommandListener(listener); 
    }
}
