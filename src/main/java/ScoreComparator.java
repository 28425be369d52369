/*
 * Orders high-score records for RecordStore enumeration by their numeric score. The sort direction
 * is read from HiScoreForm.order on each call, so changing order affects later enumerations.
 */
import javax.microedition.rms.RecordComparator;

public class ScoreComparator implements RecordComparator
{
   /**
    * Records are "name=score" and compare by the number after the last '='; unparsable numbers
    * count as 0. Order 2 sorts ascending, any other value descending.
    */
   public final int compare (byte[] rec1, byte[] rec2)
   {
      int temp = rec1.length - 1;
      int value1 = 0, value2 = 0;

      while ( ( temp >= 0 ) && ( rec1[temp] != '=' ) ) temp--;
      // Steps past the '=' that was found, or to index 0 when there is none, so a record without
      // '=' is parsed whole; for example, "ann=42" yields "42".
      temp++;
      String str1 = new String( rec1, temp, rec1.length-temp );
      try
      {
         value1 = Integer.parseInt(str1);
      }
      catch (NumberFormatException e) {}

      temp = rec2.length - 1;
      while ( ( temp >= 0 ) && ( rec2[temp] != '=' ) ) temp--;
      temp++;
      String str2 = new String( rec2, temp, rec2.length-temp );
      try
      {
         value2 = Integer.parseInt (str2);
      }
      catch (NumberFormatException e) {}

      if ( value1 == value2 ) return RecordComparator.EQUIVALENT;
      else if ( value1 > value2 ) return ( HiScoreForm.order==2 ? RecordComparator.FOLLOWS:RecordComparator.PRECEDES );
      else return ( HiScoreForm.order==2 ? RecordComparator.PRECEDES:RecordComparator.FOLLOWS );
   }
}
