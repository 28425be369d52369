import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class HiScoreForm extends Form implements CommandListener
{
    /**
     * 2 sorts scores ascending, any other value descending; ScoreComparator reads it too.
     */
    public static byte            order = 0;

    public Command        yesCommand = new Command( "Yes", Command.SCREEN, 2 );
    public Command        noCommand = new Command( "No ", Command.SCREEN, 1 );
    public Command        saveCommand = new Command( Strings.getString(Strings.SAVE_LABEL), Command.SCREEN, 1 );
    public Command        skipCommand = new Command( Strings.getString(Strings.SKIP_LABEL), Command.BACK, 1 );
    public Command        okCommand = new Command( Strings.getString(Strings.OK_LABEL), Command.BACK, 1 );
    public TextField nameField = null;

    public Form           returnScreen;

    public static RecordStore     recordStore = null;
    public static String          storeName;

    public static int             maxEntries;
    public static Vector          entries;

    public static RecordComparator comparator = new ScoreComparator();

    /**
     * @param mode = 0 - lets you enter a name and save the score
     *             = 1 - read only
     *             = 2 - read only, also shows the current score
     */
    public HiScoreForm( Game midlet, Form parentForm, String title, int mode )
    {
        super( title );

        returnScreen = parentForm;

        // Setup the form
        String s = "";
        if (mode == 0)
        {
	    s=Strings.getString(Strings.SCORE_LABEL);
            append( new StringBuffer(s+ Player.score).toString() );
            nameField = new TextField(Strings.getString(Strings.NAME_PROMPT),
                			      " ",
      					      10,
      					      TextField.ANY);
            append(nameField);
            addCommand(saveCommand);
            addCommand(skipCommand);
        }
        else
        {
            if (mode == 2)
            {
		s=Strings.getString(Strings.HEADER_SCORE);
                append( new StringBuffer(s + ": "+Player.score+"\n\r" ).toString() );
            }
            append( buildText().toString() );
            addCommand(okCommand);
        }

        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s)
    {
      // Yes on the warning leaves without saving; No returns to this form.
      if (c== yesCommand)
      {
          Game.display.setCurrent( returnScreen );

      }
      else  if (c == noCommand)
      {
           Game.display.setCurrent( this );
      }
      else if (c == saveCommand)
      {
          try
          {
      	      // Saves the name exactly as typed.
      	      addEntry( nameField.getString(), Player.score );
          }
          catch (RecordStoreFullException err)
          {
            Alert alert = new Alert("Error","Out of storage space",null,null);
            Game.display.setCurrent(alert);
          }
          removeCommand(saveCommand);
          removeCommand(skipCommand);
          addCommand(okCommand);
          // Delete index 1 first: deleting index 0 first would shift the name field down to 0.
          delete(1);
          delete(0);
          append( buildText().toString() );
      }
      else if (c == skipCommand)
      {
        // Ask for confirmation
          WarningForm wf =  new WarningForm(this, "Continue without saving hiscore?",
                                     yesCommand, noCommand);
          Game.display.setCurrent(wf);
      }
      else if (c == okCommand)
      {
        Game.display.setCurrent(returnScreen);
      }
    }

    /**
     * Initialise the Hiscore storage mechanism
     *
     * @param store - name of record store
     * @param max   - the max number of entries in the hiscore list
     * @param sort  - the sort order, 2 -> increasing numeric values,
     *                any other value -> decreasing numeric values
     *
     */
    public static void initStore( String store, int max, byte sort )
    {
        storeName   = store;
        maxEntries  = max;
        order       = sort;
        // loadEntries fills the vector in comparator order, so entries starts out sorted.
        entries     = new Vector( max );
        loadEntries();
    }

    /**
     * Check to see if the value given qualifies for entry in the hi score table
     *
     * @param score
     * @return boolean - qualifies or not
     *
     */
    public static boolean qualifies( int score )
    {
        String data;
        String valueString;
        int    entryValue = 0;
        int    i = 0;

        // is there enough space anyway??
        if ( entries.size() < maxEntries )
        {
            // If the table is full, a score qualifies only if it ties or beats some entry.
            return true;
        }

        // compare value to existing scores;
        for ( ; i < entries.size(); i++ )
        {
            data        = (String)entries.elementAt( i );
            valueString = data.substring( data.lastIndexOf('=')+1, data.length() );
            entryValue  = 0;
            try
            {
                entryValue = Integer.parseInt( valueString );
            }
            catch (NumberFormatException e) {}

            // Ties qualify, matching addEntry, which inserts ahead of an equal score.
            if( order == 2 ? score <= entryValue : score >= entryValue )
            {
                break;
            }
        }
        if ( i < entries.size() )
        {
            return true;
        }

        return false;
    }

    /**
     * Add the value given to the hiscore list.
     *
     * @param name
     * @param score
     *
     */
    public static void addEntry( String name, int score )
        throws RecordStoreFullException
    {
      try
      {
        String data;
        String valueString;
        int    entryValue = 0;
        boolean inList = false;
        String changedEntry;

        // Add new value to list
        String newEntry =  ( name == null ? "player" : name ) + "="+ score;
        if ( entries.size() == 0 )
        {
            entries.addElement( newEntry );
        }
        else
        {
            // find where to put new value in list
            for ( int i = 0; i < entries.size(); i++ )
            {
                data        = (String)entries.elementAt( i );
                valueString = data.substring( data.lastIndexOf('=')+1, data.length() );
                entryValue  = 0;
                try
                {
                    entryValue = Integer.parseInt( valueString );
                }
                catch (NumberFormatException e) {}

                // An equal score goes in front of the existing entry.
                if ( order==2 )
                {
                    // increasing values
                    if( score <= entryValue )
                    {
                        entries.insertElementAt( newEntry, i );
                        inList = true;
                        break;
                    }
                }
                else
                {
                    // decreasing values
                    if( score >= entryValue )
                    {
                        entries.insertElementAt( newEntry, i );
                        inList = true;
                        break;
                    }
                }
            }
            if ( (inList == false) && ( entries.size() < maxEntries ) )
            {
                entries.addElement( newEntry );
            }
        }


        // update the saved values in the HiScore RecordStore
        recordStore = RecordStore.openRecordStore( storeName, true );

        // check we haven't got too many items
        if ( ( entries.size() > maxEntries ) )
        {
            // remove last value from list
            changedEntry = (String)entries.elementAt( entries.size() - 1 );
            // After an insert into a full list the size is max + 1; the last entry is dropped here
            // and its record removed below.
            entries.removeElementAt( entries.size() - 1 );

            // remove saved value from storage
            // find ID of record
            RecordEnumeration re = recordStore.enumerateRecords( null, comparator, false );
            // Records are matched by their full "name=score" text; only the first match is
            // deleted.
            while ( re.hasNextElement() )
            {
                int id = re.nextRecordId();
                if ( (new String(recordStore.getRecord(id))).equals( changedEntry ) )
                {
                    // found the record we need to delete - delete it and exit loop
                    recordStore.deleteRecord( id );
                    break;
                }
            }
        }
        // add entry to storage
        byte[] entryBytes = newEntry.getBytes();
        recordStore.addRecord(entryBytes, 0, entryBytes.length);
      }
      catch (RecordStoreFullException e)
      {
        throw e;
      }
      catch (Exception e)
      {}
      finally
      {
        try
        {
          recordStore.closeRecordStore();
        }
        catch (Exception e)
        {}
      }
    }

    /**
     * Load the entire store of hiscores
     */
    private static void loadEntries()
    {
      try
      {
        //Get all of the available records
        recordStore = RecordStore.openRecordStore( storeName, true );
        RecordEnumeration re = recordStore.enumerateRecords( null, comparator, false );

        while ( re.hasNextElement() )
        {
            // Uses the default encoding, the same one getBytes uses when writing the record.
            entries.addElement( new String(re.nextRecord()) );
        }
        recordStore.closeRecordStore();
      }
      catch (Exception e)
      {}
    }

     /**
     * Utility method to go from the entries vector
     * to a StringBuffer ready to display
     */
    public static
    StringBuffer buildText()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < entries.size(); i++ )
        {
            String entry = (String)entries.elementAt(i);
            // Each line reads "1. name ... score".
            sb.append( new StringBuffer( (i + 1) + ". " ).toString() );
            sb.append( entry.substring( 0, entry.lastIndexOf('=') ) );
            sb.append(" ... ");
            sb.append( entry.substring( entry.lastIndexOf('=')+1, entry.length() ));
            sb.append("\n");
        }
        System.gc();
        return sb;
    }
}
