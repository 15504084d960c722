/*
 * Turns the record list into back and forward history. selectedPosition marks the current record.
 * Adding a record first drops everything after that mark and then selects the new last entry, and
 * goBack and goForward move the mark one step only when a record exists there.
 */
package com.quanetix.android.ubca.adapter;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.Record;

//------------------------------------------------------------------------------
public final class RecordBrowseModel extends RecordListModel
{
    //------------------------------------------------------------------------------
    public RecordBrowseModel(UBActivity activity)
    {
        super(activity);
    }

    //------------------------------------------------------------------------------
    @Override
    public final boolean addRecord(Record inRecord)
    {
        // Truncates the forward history. For example, with 5 records and selectedPosition 1, index
        // 2 is removed three times, leaving records 0 and 1 before the new one is appended.
        while (selectedPosition < getCount() - 1)
        {
            removeAt(selectedPosition + 1);
        }
        boolean retVal = super.addRecord(inRecord);
        // The last entry is selected even when the superclass rejected the record as a duplicate,
        // so the mark then rests on the old last item.
        selectedPosition = getCount() - 1;
        return retVal;
    }
    
    //-----------------------------------------------------------------------
    public final Record goBack()
    {
        // RecordListModel.getItem returns null for an out-of-range index instead of throwing, so
        // at either end null comes back and the position is left unchanged.
        Record retRecord = (Record)getItem(selectedPosition - 1);
        if (retRecord != null) selectedPosition--;
        return retRecord;
    }

    //-----------------------------------------------------------------------
    public final Record goForward()
    {
        Record retRecord = (Record)getItem(selectedPosition + 1);
        if (retRecord != null) selectedPosition++;
        return retRecord;
    }

    //------------------------------------------------------------------------------
    public final int getPosition()
    {
        return selectedPosition;
    }
    
    //------------------------------------------------------------------------------
    public final boolean canGoBack()
    {
        return (selectedPosition > 0);
    }
    
    //------------------------------------------------------------------------------
    public final boolean canGoForward()
    {
        return (selectedPosition < getCount() - 1);
    }

    //------------------------------------------------------------------------------
    public final void setPosition(int inPosition)
    {
        // -1 is accepted to mean nothing selected; values outside -1 to count-1 are ignored
        // without notice.
        if (inPosition >= -1 && inPosition < getCount())
        {
            this.selectedPosition = inPosition;
        }
    }

}
