/*
 * Loads the user-visible texts for the device locale from a bundled resource and serves them by
 * index. The constants are indexes into strings, and some numbers have no constant. loadStrings
 * must run before getString, because strings is null until then. The resource holds an int count
 * followed by that many strings in the format written by DataOutputStream.writeUTF.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public abstract class Strings
{
    public static byte STRING_0	= 0;
    public static byte STRING_1	= 1;
    public static byte STRING_2	= 2;
    public static byte STRING_3	= 3;
    public static byte HISCORES_LABEL	= 4;
    public static byte HEADER_SCORE	= 5;
    public static byte INFO_LABEL	= 7;
    public static byte PLAY_LABEL	= 8;
    public static byte EXIT_LABEL	= 9;
    public static byte ABOUT_LABEL	= 10;
    public static byte SAVE_LABEL	= 11;
    public static byte SKIP_LABEL	= 12;
    public static byte OK_LABEL	= 13;
    public static byte STRING_14	= 14;
    public static byte SOUND_LABEL	= 15;
    public static byte NEW_GAME_LABEL	= 17;
    public static byte STRING_18	= 18;
    public static byte STRING_19	= 19;
    public static byte STRING_21	= 21;
    public static byte STRING_22	= 22;
    public static byte NAME_PROMPT	= 23;
    public static byte STAGE_PREFIX	= 24;
    public static byte STAGE_SUFFIX	= 25;
    public static byte STAGE_MESSAGE	= 26;
    public static byte STRING_27	= 27;
    public static byte STRING_30	= 30;
    public static byte STRING_31	= 31;
    public static byte SCORE_LABEL = 32;
    public static byte GAME_OVER	= 33;

    public static String strings[];

   public static void loadStrings() throws Exception
    {
        String file = null;
        //Get localized strings
        String locale =  System.getProperty("microedition.locale");
        // The locale is lowercased so the prefix checks match regardless of case, and a missing
        // property falls through to the English file.
        if (locale!=null) locale = locale.toLowerCase();
        if ( (locale!=null)&&(locale.startsWith("it")))
            file = "/r.it";
        else if ((locale!=null)&&(locale.startsWith("de")))
            file = "/r.de";
        else if ((locale!=null)&&(locale.startsWith("sl")))
    	    file = "/r.sl";
        else
            file = "/r.en";
				
        // A resource path starting with '/' is resolved from the root of the application's
        // resources.
        InputStream stream = (new Object().getClass().getResourceAsStream(file) );
	DataInputStream din = new DataInputStream(stream);
	int slen = din.readInt();		
	strings=new String[slen];
	for (int i=0; i<slen;i++)
	{
		strings[i]=din.readUTF();
	}
	din.close();
	din=null;
	stream=null;
    }
    
    /**
     * Utility routine that returns a string
     * given the index in the "strings" array
     *
     * @param which - the string required, specify using the defined name
     */
    public static String getString( int which )
    {
	    // An index outside the loaded array throws ArrayIndexOutOfBoundsException.
	    return strings[which];
    }
    
}
