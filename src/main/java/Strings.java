import java.io.DataInputStream;
import java.io.InputStream;

public abstract class Strings
{
    /**
     * Indexes into strings, in the order of the resource file; the gaps in numbering are indexes
     * not named here.
     */
    public static byte STRING_0	= 0;
    public static byte STRING_1	= 1;
    public static byte STRING_2	= 2;
    public static byte STRING_3	= 3;
    public static byte STRING_4	= 4;
    public static byte HEADER_SCORE	= 5;
    public static byte STRING_7	= 7;
    public static byte STRING_8	= 8;
    public static byte STRING_9	= 9;
    public static byte STRING_10	= 10;
    public static byte SAVE_LABEL	= 11;
    public static byte SKIP_LABEL	= 12;
    public static byte OK_LABEL	= 13;
    public static byte STRING_14	= 14;
    public static byte STRING_15	= 15;
    public static byte STRING_17	= 17;
    public static byte STRING_18	= 18;
    public static byte STRING_19	= 19;
    public static byte STRING_21	= 21;
    public static byte STRING_22	= 22;
    public static byte NAME_PROMPT	= 23;
    public static byte STRING_24	= 24;
    public static byte STRING_25	= 25;
    public static byte STRING_26	= 26;
    public static byte STRING_27	= 27;
    public static byte STRING_30	= 30;
    public static byte STRING_31	= 31;
    public static byte SCORE_LABEL = 32;
    public static byte STRING_33	= 33;

    public static String strings[];

   public static void loadStrings() throws Exception
    {
        String file = null;
        //Get localized strings
        String localeo =  System.getProperty("microedition.locale");
        // Matched by lowercase prefix, so "it-IT" loads /r.it; a null or unlisted locale gets
        // /r.en.
        if (localeo!=null) localeo = localeo.toLowerCase();
        if ( (localeo!=null)&&(localeo.startsWith("it")))
            file = "/r.it";
        else if ((localeo!=null)&&(localeo.startsWith("de")))
            file = "/r.de";
        else if ((localeo!=null)&&(localeo.startsWith("sl")))
    	    file = "/r.sl";
        else
            file = "/r.en";
				
        // File format: an int count followed by that many readUTF strings.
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
	    // loadStrings must run first, and which must be below the count read from the file.
	    return strings[which];
    }
    
}
