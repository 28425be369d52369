/*
 * Main menu form and the listener for every menu command, including Yes and No on the exit
 * confirmation. Play either starts a new game or resumes a paused one, depending on
 * GameCanvas.paused. New game appears only after showInGameMenu adds it, and it always restarts.
 * Other commands show the high scores or one of two info alerts, toggle sound, or ask for exit
 * confirmation through a WarningForm, which sends its commands back here.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class MainMenu extends Form implements CommandListener {
    public Command startCommand, newGameCommand, hiScoresCommand, aboutCommand, infoCommand, exitCommand, soundCommand, yesCommand, noCommand;   
    public Game game;
    public static Image bannerImage, footerImage; // Banner for loading
    public MainMenu(Game game) {
        super("AxionSpace");
        this.game = game;
        // bannerImage must already be loaded when the menu is constructed.
        append(bannerImage);
        yesCommand = new Command("Yes", Command.SCREEN, 2);
        noCommand = new Command("No ", Command.SCREEN, 1);
        startCommand = new Command(Strings.getString(Strings.PLAY_LABEL), Command.SCREEN, 1);
        newGameCommand = new Command(Strings.getString(Strings.NEW_GAME_LABEL), Command.SCREEN, 2);
        hiScoresCommand = new Command(Strings.getString(Strings.HISCORES_LABEL), Command.SCREEN, 3);
        aboutCommand = new Command(Strings.getString(Strings.ABOUT_LABEL), Command.SCREEN, 4);
        infoCommand = new Command(Strings.getString(Strings.INFO_LABEL), Command.SCREEN, 5);
        soundCommand = new Command(Strings.getString(Strings.SOUND_LABEL), Command.SCREEN, 6);
        exitCommand = new Command(Strings.getString(Strings.EXIT_LABEL), Command.BACK, 7);
        addCommand(startCommand); 
        addCommand(hiScoresCommand); 
        addCommand(aboutCommand); 
        addCommand(infoCommand); 
        addCommand(exitCommand); 
        setCommandListener(this);
    }
    /**
     * New game is added only here, so it appears after the game has been left with the menu key
     * or by pauseApp.
     */
    public final void showInGameMenu() {
        try {Thread.sleep(20);} catch (Exception e) {e.printStackTrace();}
        addCommand(newGameCommand);
        Game.display.setCurrent(Game.mainMenu);
    }
    public final void commandAction(Command c, Displayable d) {        
        if (c.equals(yesCommand)) {
            // Yes comes from the exit WarningForm.
            game.exitGame();
        } else
        if (c.equals(noCommand)) {
            Game.display.setCurrent(this);
        } else
        if (c.equals(startCommand)) {
            // Removing a command that is not present is ignored, so this works whether or not the
            // menu was reached from inside a game.
            removeCommand(newGameCommand);
            // paused is false when no game has started or the last game has ended, since
            // RenderThread clears it at game over.
            if (!GameCanvas.paused) {
                Game.gameCanvas.startStage(true, this);
                Game.display.setCurrent(Game.gameCanvas);
                // Setting painted and resuming wakes the render thread from its first wait after
                // the splash, or from its game-over wait.
                GameCanvas.painted = true;
                Game.gameCanvas.resume();
            } else {
                Game.gameCanvas.resume();
                Game.display.setCurrent(Game.gameCanvas);
            }
        } else
        if (c.equals(newGameCommand)) {
            // Restarts whether or not the current game was paused.
            Game.gameCanvas.startStage(true, this);
            Game.display.setCurrent(Game.gameCanvas);
            GameCanvas.painted = true;
            Game.gameCanvas.resume();
        } else
        if (c.equals(hiScoresCommand)) {
            // The last argument selects the form's mode; RenderThread uses 0 and 2 for its
            // end-of-game forms.
            HiScoreForm scoreForm = new HiScoreForm(game, this, Strings.getString(Strings.HISCORES_LABEL), 1);
            Game.display.setCurrent(scoreForm);
        } else
        if (c.equals(aboutCommand)) {
            StringBuffer buf = new StringBuffer();
            buf.append(Strings.getString(Strings.STRING_14)).append('\n');
            buf.append(Strings.getString(Strings.STRING_0)).append('\n');
            buf.append(Strings.getString(Strings.STRING_1)).append('\n');
            buf.append(Strings.getString(Strings.STRING_2)).append('\n');
            buf.append(Strings.getString(Strings.STRING_3)).append('\n');
            buf.append(Strings.getString(Strings.STRING_19)).append('\n');
            buf.append(Strings.getString(Strings.STRING_22)).append('\n');
            buf.append(Strings.getString(Strings.STRING_21)).append('\n');
            buf.append(Strings.getString(Strings.STRING_30)).append('\n');
            buf.append(Strings.getString(Strings.STRING_31)).append("\n\n");
            buf.append(Strings.getString(Strings.STRING_18)).append("\n\n");
            buf.append("eMail: support@publisher.example\nURL: http://www.publisher.example.");
            Alert alert = new Alert(Strings.getString(Strings.ABOUT_LABEL), buf.toString(), null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            // FOREVER makes the user dismiss the alert, after which the display returns to this
            // menu.
            Game.display.setCurrent(alert, this);
        } else
        if (c.equals(infoCommand)) {
            StringBuffer buf = new StringBuffer();            
            buf.append("AxionSpace\n"
                    + "Version: 1.04.10\n"
                    + "Published by: Example Publisher\n"
                    + "Developed by: Example Developer\n"
                    + "Copyright (c) Example Developer 2002\nSupport: support@publisher.example");
            Alert alert = new Alert(Strings.getString(Strings.INFO_LABEL), buf.toString(), null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            Game.display.setCurrent(alert, this);
        } else
        if (c.equals(soundCommand)) {
                GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
        } else
        if (c.equals(exitCommand)) {
            // This menu is the listener, so the form's Yes and No are handled by commandAction
            // above.
            WarningForm wf = new WarningForm(this, "Are you sure you want to exit?", yesCommand, noCommand);
            Game.display.setCurrent(wf);
        }
    }    
}
