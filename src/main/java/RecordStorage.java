import javax.microedition.rms.RecordStore;

/**
 * This class provides the interface to the operating system
 * regarding recordstore.
 */
public final class RecordStorage {
    
    //rms
    private static RecordStore store = null;
    /**
     * The hi score tables start after 37 bytes plus the stored game.
     */
    public static final int HISCORE_OFFSET = 37+BonusIcons.storedGameSize;
    /**
     * There is room for three hi score tables, slots 0 to 2, plus 8 more bytes.
     */
    public static final int SAVE_SIZE = 37+BonusIcons.storedGameSize+(HiScoreTable.RECORD_SIZE*3) + 8;
    public static byte[] saveData = new byte[RecordStorage.SAVE_SIZE];
    
    /**
     * Saves the data at the default position and returns a result
     * of the operation.
     *
     * @return success/failure
     */
    public static final boolean save() {
        return writeRecord(saveData); 
    }
    
    /**
     * Loads the data from the default position and returns the result
     * of the operation.
     *
     * @return success/failure
     */
    public static final boolean load() {
        //open for read
        saveData = readRecord("rms", saveData);
        // On failure, a fresh zero-filled buffer of SAVE_SIZE replaces the null.
        if (saveData  != null) return true;
        else saveData = new byte[RecordStorage.SAVE_SIZE];
        return false;
    }
    
    /**
     * Opens the record store.
     */
    public static final void openStore() {
        try {           
            //open an existing or a new one
            store = RecordStore.openRecordStore("rms", true);
        } catch (Exception e) { /*nothing*/ }
    }
    
    
     /**
     * Writes the given raw data into RMS at the defined index.
     *
     * @param raData byte array
     * @return true on success, false otherwise
     */
    public static final boolean writeRecord(byte[] raData) {
        boolean result = true;
        try {
            // Only record 1 is used, and the first write creates it. If openStore failed, store is
            // null and this returns false.
            if (store.getNumRecords() == 0) store.addRecord(raData, 0, raData.length);
            else store.setRecord(1, raData, 0, raData.length);
        }
        catch (Exception e) {
            result = false;
            // The store is closed on failure, so later writes fail until openStore runs again.
            try { store.closeRecordStore(); }
            catch (Exception ee) { }
        }
        return result;
    }
    
    /**
     * Reads the raw data from RMS at the defined index.
     *
     * @param storeName record store name
     * @return record contents as byte array
     */
    public static final byte[] readRecord(String storeName, byte[] raData) {	
        boolean result = true;
        try {  
            //open for read
            store = RecordStore.openRecordStore(storeName, false);
            //read
            if (store.getNumRecords() == 0) result = false;
            else { raData = store.getRecord(1); result = true; }
           
        } 
        catch (Exception e) { result = false;  System.out.println(" >>> Can not load data E:"+e); }
        
        if (result) return raData;
        return null;
    }

}
