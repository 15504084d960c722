/*
 * Keeps the in-memory record list in step with a RecordStore. The list is filled from the store
 * when constructed and on reload, and each add, remove or clear that the list accepts is repeated
 * against the store. Each added record is stamped with the current time first, so a record the
 * list rejects still gets its stored time refreshed.
 */
package com.quanetix.android.ubca.adapter;

import android.app.Activity;

import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.RecordStore;

//----------------------------------------------------------------------
public final class PersistentRecordListModel extends RecordListModel
{
    private RecordStore recordStore = null;
    
    //----------------------------------------------------------------------
    public PersistentRecordListModel(Activity inActivity, RecordStore inStore)
    {
        super(inActivity);
        recordStore = inStore;
        loadRecords(recordStore);
    }

    //----------------------------------------------------------------------
    @Override
    public final boolean addRecord(Record inRecord)
    {
        // The stamp is set before the list decides, so both branches below write the same time.
        inRecord.setTime(System.currentTimeMillis());
        boolean retVal = super.addRecord(inRecord);
        // A record the list accepts is saved to history; a rejected one, for example one already
        // listed, only has its stored time updated to the stamp set above.
        if (retVal == true) recordStore.saveToHistory(inRecord);
        else if (retVal == false && inRecord != null) recordStore.updateTime(inRecord, inRecord.getTime());
        return retVal;
    }

    //-----------------------------------------------------------------------
    @Override
    public final boolean removeRecord(Record inRecord)
    {
        boolean retVal = super.removeRecord(inRecord);
        // The store is only touched when the list actually held a matching record.
        if (retVal == true) recordStore.removeRecord(inRecord);
        return retVal;
    }
    
    //-----------------------------------------------------------------------
    public final void reload()
    {
        loadRecords(recordStore);
    }

    //----------------------------------------------------------------------
    public final boolean saveRecord(Record inRecord)
    {
        // Returns the store's containsRecord answer for this record, passing the activity as
        // context.
        return recordStore.containsRecord(getContext(), inRecord);
    }

    //----------------------------------------------------------------------
    @Override
    public final void removeAll()
    {
        super.removeAll();
        recordStore.removeAll();
    }

}
