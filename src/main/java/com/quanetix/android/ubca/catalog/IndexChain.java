/*
 * Assembles the index sections for a catalog path, each paired with a head word, and can chain to
 * a parent list named by the path's MIR resource. load fills headWords and indexes in step, so one
 * position names both a section and its index. Positions beyond this chain's own sections are
 * resolved in the parent, so getTotalCount, getIndexAt and getHeadWordAt treat the whole chain as
 * one run of numbers.
 */
package com.quanetix.android.ubca.catalog;

import android.content.Context;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.sync.DbSyncManager;
import com.quanetix.android.ubca.sync.VersionEntry;

import java.util.Vector;

public final class IndexChain {
    private Vector headWords = new Vector();
    private IndexChain parent = null;
    private int ownCount = 0;
    private Vector indexes = new Vector();

    /**
     * Picks one index for the dictionary: a CatalogSection over the synced database file when
     * DbSyncManager has a version, else the IndexFile section numbered flags, but null when the
     * path has an INT resource or the IndexFile is unavailable.
     */
    public static EntryIndex open(Context context, String path, int dictionaryId, int flags, String userId) {
        EntryIndex index;
        boolean hasLegacyIndex = ResourceDB.getInstance(context).findByExtra(context, path, "INT") != null;
        String dataDir = context.getString(R.string.base_data_dir);
        VersionEntry candidate = DbSyncManager.findCategoryVersion(dictionaryId, dataDir, userId);
        if (candidate != null) {
            index = new CatalogSection(UBActivity.getDataDirPath(dataDir, userId) + candidate.getDbFileName(), dictionaryId);
        } else if (!hasLegacyIndex) {
            IndexFile candidate2 = new IndexFile(context, path, dictionaryId, flags);
            index = candidate2;
            if (!candidate2.isAvailable()) {
                index = null;
            }
        } else {
            index = null;
        }
        return index;
    }

    /**
     * Adds up this chain and every ancestor; for example 3 here and 5 in the parent give 8.
     */
    public final int getTotalCount() {
        return this.parent == null ? this.ownCount : this.parent.getTotalCount() + this.ownCount;
    }

    /**
     * All state is cleared first, so no stale sections survive a reload. Returns false only when
     * the IND path yields no sections; the database path always returns true.
     */
    public final boolean load(Context context, String path, boolean forceReload, String userId) {
        this.indexes.clear();
        this.headWords.clear();
        this.parent = null;
        ResourceEntry mirEntry = ResourceDB.getInstance(context).findByExtra(context, path, "MIR");
        if (mirEntry != null) {
            String mirPath = mirEntry.getText().trim();
            this.parent = new IndexChain();
            // A parent that fails to load is dropped, and the chain then covers only its own
            // sections.
            if (!this.parent.load(context, mirPath, forceReload, userId)) {
                this.parent = null;
            }
        }
        int dictionaryId = CategoriesDatabase.getInstance(context).getCatCode(path);
        VersionEntry candidate = DbSyncManager.findCategoryVersion(dictionaryId, context.getString(R.string.base_data_dir), userId);
        if (candidate == null || forceReload) {
            this.ownCount = IndexFile.loadSections(context, path, dictionaryId, this.headWords, this.indexes);
            return this.ownCount != 0;
        }
        this.ownCount = CatalogSection.loadRoots(UBActivity.getDataDirPath(context.getString(R.string.base_data_dir), userId) + candidate.getDbFileName(), dictionaryId, this.headWords, this.indexes);
        return true;
    }

    public final int getSize() {
        return this.indexes.size();
    }

    // Positions past this chain's own sections continue into the mirrored parent chain.
    public final EntryIndex getIndexAt(int sectionIdx) {
        IndexChain chain = this;
        while (true) {
            if (sectionIdx >= 0 && sectionIdx < chain.ownCount) {
                return (EntryIndex) chain.indexes.elementAt(sectionIdx);
            }
            // The upper bound is ownCount plus the parent's total, so any position below this
            // chain's total walks on. Example: own 3, parent 5, position 4 moves to the parent as
            // 1; position 8 or any negative position gives null.
            if (chain.parent == null || sectionIdx < chain.ownCount || sectionIdx >= chain.ownCount + (chain.parent.parent == null ? chain.parent.ownCount : chain.parent.parent.getTotalCount() + chain.parent.ownCount)) {
                return null;
            }
            sectionIdx -= chain.ownCount;
            chain = chain.parent;
        }
    }

    public final HeadWord getHeadWordAt(int sectionIdx) {
        IndexChain chain = this;
        while (sectionIdx < 0 || sectionIdx >= chain.ownCount) {
            // Out-of-range positions give a HeadWord with an empty name rather than null.
            if (chain.parent == null || sectionIdx < chain.ownCount || sectionIdx >= chain.ownCount + (chain.parent.parent == null ? chain.parent.ownCount : chain.parent.parent.getTotalCount() + chain.parent.ownCount)) {
                return new HeadWord("");
            }
            sectionIdx -= chain.ownCount;
            chain = chain.parent;
        }
        return (HeadWord) chain.headWords.elementAt(sectionIdx);
    }
}
