/*
 * Persists two settings, an int option (default 100) and the agreement flag, as record 1 of a
 * named record store. The constructor loads them when the store has any record, and save writes
 * them back in the same int-then-boolean order, adding the record when the store is empty. Storage
 * and stream failures are swallowed, which leaves the fields at their current values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore
{
	public int optionValue    = 100;
	public boolean eulaAccepted = false;
	public String storeName;

	public SettingsStore(String name)
	{
		try
		{
			storeName = name;

			RecordStore rs = RecordStore.openRecordStore(name, true);

			if( rs.getNumRecords() > 0 )
			{
				byte[] raw = rs.getRecord(1);

				DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(raw));

				optionValue = dis.readInt();
				eulaAccepted = dis.readBoolean();
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse){}
		catch (IOException ioe) {}
	}

	public final void save()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
			dos.writeInt(optionValue);
			dos.writeBoolean(eulaAccepted);
			dos.close();

			byte[] raw = baos.toByteArray();

			RecordStore rs = RecordStore.openRecordStore(storeName, true);

			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(raw, 0, raw.length);
			}
			else
			{
				// Overwrites record 1 in place, so the store keeps a single settings record.
				rs.setRecord(1, raw, 0, raw.length);
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse){}
		catch (IOException ioe){}
	}
}
