/**
 * Stores strings as records in a named RMS record store, opening the store for each operation and
 * closing it afterwards. records loads every record into a fixed 40-slot array and sets
 * size. replace rewrites the store through records, clear and add, replacing
 * entries whose text before the first comma equals a key. RecordStore errors are swallowed, so
 * callers see failure only as null slots or missing records.
 */
public final class RecordStore {

    public String recordName = "Panic";

    public RecordStore(String szName)
    {
        this.recordName = szName;
    }


//Record store routines
    public javax.microedition.rms.RecordStore rs = null;

    
    /**
     * Read all records from record store. Slots without
     * a record stay null.
     * @return Array of available scores
     */
    public final String[] records() {
        // Holds up to 40 records; slots at and past size stay null.
        String[] scores = new String[40];
        try {
            this.rs =
                javax.microedition.rms.RecordStore.openRecordStore(
                this.recordName,
                true);
            // With no filter or comparator, RMS does not define the enumeration order, so slot
            // order need not match insertion order.
            javax.microedition.rms.RecordEnumeration re 
                = rs.enumerateRecords(
                null, 
                null, 
                false);

            this.size=0;
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                String str = readRecord(this.rs, id);
                scores[this.size] = str;
                this.size++;
            }
            this.rs.closeRecordStore();
        } catch (javax.microedition.rms.RecordStoreException e) {
        }
        return scores;
    }

    public String lastRecord;
    public int size;

    private String readRecord(javax.microedition.rms.RecordStore rs, int recordId) 
    {
        try 
        {
            java.io.ByteArrayInputStream bais = 
                new java.io.ByteArrayInputStream(rs.getRecord(recordId));
            java.io.DataInputStream dis = 
                new java.io.DataInputStream(bais);
            try 
            {
                // Each record is a single writeUTF string. If reading fails, lastRecord keeps its
                // earlier value and that value is returned.
                lastRecord = dis.readUTF();
            } 
            catch (java.io.EOFException e) 
            {
            } 
            catch (java.io.IOException e) 
            {
            }
        } 
        catch (javax.microedition.rms.RecordStoreException e) 
        {
        }
        return lastRecord;
    }

    /**
     * Append the given str as a record to the record store
     * @param str Score to append
     */
    public final void add(String str) {
        try {
            this.rs =
                javax.microedition.rms.RecordStore.openRecordStore(
                this.recordName,
                true);
            writeString(this.rs, str);
            this.rs.closeRecordStore();
        } catch (javax.microedition.rms.RecordStoreException e) {
        }
    }

    public final void replace(String szKey, String szUpdate)
    {
        // Reading must come before clear because the delete drops every record. The copies
        // in szList are then appended to a fresh store.
        String szList[] = this.records();
        this.clear();
        for(int i = 0; i < this.size; i++)
        {
            int k = 0;
            // The key is the text before the first comma, so "ward3,120" has the key "ward3". A
            // matching entry is written as szUpdate in its place, and all others are appended
            // unchanged.
            while(szList[i].charAt(k) != ',')
            {
                k++;
            }
            if(szList[i].substring(0, k).equals(szKey))
            {
                this.add(szUpdate);
            }
            else
            {
                this.add(szList[i]);
            } 
        }
    }
    
    private static void writeString(javax.microedition.rms.RecordStore rs, String str) {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
        try {
            dos.writeUTF(str);
        } catch (java.io.IOException e) {
        }
        byte[] b = baos.toByteArray();
        try {
            // addRecord stores the writeUTF bytes, a two-byte length followed by the modified
            // UTF-8 text, as a new record.
            rs.addRecord(b, 0, b.length);
        } catch (javax.microedition.rms.RecordStoreException e) {
        }
    }

    /**
     * Delete current record store with all its records.
     */
    public final void clear()
    {
        try 
        {
            javax.microedition.rms.RecordStore.deleteRecordStore(
                this.recordName);
        } 
        catch (javax.microedition.rms.RecordStoreException e) 
        {
        }
    }    
}
