/*
 * Loads a list of record ids from the first record of the PDB database named prefix_catName, kept
 * in that category's data folder, and answers position lookups. The record starts with a 4-byte
 * count followed by that many 4-byte ids, each decoded with HttpUtil.bytesToInt.
 */
package com.quanetix.android.ubca.category;

import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.utility.PdbDatabase;

public final class RecordIdIndex {
    private int[] ids = new int[1];
    private int count = 0;

    public RecordIdIndex(String dbPrefix, String dataDir, String catName, String userKey) {
        PdbDatabase pdb = new PdbDatabase(dbPrefix + "_" + catName, UBActivity.getDataDirPath(dataDir, catName), catName, false, 0, userKey);
        if (pdb.isValid()) {
            this.count = 0;
            this.ids = null;

            int numRecords = pdb.getRecordCount();
            if (numRecords > 0) {
                // Record 0 must hold at least 4 + 4 × count bytes; a count of 3 reads bytes 0–3
                // for the count and bytes 4–15 for the ids.
                byte data[] = pdb.getRecord(0).getData();
                int jnx = 0;
                this.count = HttpUtil.bytesToInt(data[jnx++], data[jnx++], data[jnx++], data[jnx++]);
                this.ids = new int[this.count];
                for (int dix = 0; dix < this.count; dix++) {
                    this.ids[dix] = HttpUtil.bytesToInt(data[jnx++], data[jnx++], data[jnx++], data[jnx++]);
                }

            } else
                Log.e("ub", "no records in i database");

        } else
            Log.e("ub", "problem opening i database");
    }

    /**
     * Linear search that returns the first position of id, or -1; when loading failed, count is 0
     * and the loop never reads ids.
     */
    public final int indexOf(int id) {
        int rval = -1;
        for (int ix = 0; ix < this.count; ix++) {
            if (this.ids[ix] == id) {
                rval = ix;
                break;
            }
        }
        return rval;
    }
}
