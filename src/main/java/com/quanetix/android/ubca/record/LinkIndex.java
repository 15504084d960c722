package com.quanetix.android.ubca.record;

import android.content.Context;

import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/** The index of links. */
public final class LinkIndex {

    private static LinkIndex instance = null;
    private ArrayList links = new ArrayList();
    
    /**
     * Private constructor for singleton.
     */
    private LinkIndex(final Context context) {
        ResourceDB rdb = ResourceDB.getInstance(context);
        rdb.loadByType(context, "LNK", links, true);
    }

    /**
     * Get the singleton instance.
     * @param context activity context
     * @return the singleton instance
     */
    public static LinkIndex getInstance(final Context context) {
        // Lazily created with no synchronization, and links are loaded only once; links added
        // later are not seen until the process restarts.
        if (instance == null) {
            instance = new LinkIndex(context); 
        }
        return instance;
    }

    /**
     * Scan link file entries for specified category/extra and return record ids.
     * @param rid The record id to scan for matching link list
     * @param results Array list to put results in. Can be null if just checking for
     * existence of specific links.
     * @param doExist If true, do not populate result list, just exit early if
     *                links exist for the specific category and record id.
     * @param context The active context
     * @param category Search link for this category
     * @return Indicating whether link entries found, even if result list not populated
     */
    public final boolean findRecords(final int rid, final ArrayList results, final boolean doExist,
                                     final Context context, final String category) {
        int numLinks = links.size();
        if (numLinks == 0) {
            return false;
        }
        ResourceDB resourceDb = ResourceDB.getInstance(context);
        HashMap ids = new HashMap();
        // With doExist set, stops at the first link resource that reports a hit.
        for (int i = 0; i < numLinks; i++) {
            ResourceEntry link = (ResourceEntry) links.get(i);
            LinkScanner linkscan = new LinkScanner(link);
            boolean success = linkscan.collectIds(context, rid, resourceDb, ids, category, doExist);
            if (success && doExist) {
                return true;
            }
        }

        if (!doExist) {
            CategoriesDatabase db = CategoriesDatabase.getInstance(context);
            // HashMap values remove duplicate ids gathered from several link resources.
            Collection items = db.findIndexRecords(context, ids.values());
            results.addAll(items);
            // Sorts the whole results list, including any entries the caller put there before.
            Collections.sort(results, new TitleComparator(this, context));
            return results.size() > 0;
        }

        // Reached only in existence mode when no link resource matched.
        return false;
    }
}
