/*
 * Keeps one category's decks and syncs them into local store files under the data directory
 * resolved from the root path and PIN. Callers register decks with addJournal, may call
 * checkForUpdates to compare them with the stored index, and then call sync. In mode 0, sync
 * downloads each deck and writes an index store named by buildDbName plus one journal file per
 * deck. Any other mode fetches prebuilt "i" and "z" files through PdbDownloader instead and then
 * drops the deck table. removeAll deletes the index store and, when the index holds fewer than 100
 * records, each deck's journal file.
 */
package com.quanetix.android.ubca.sync;

import android.util.Log;

import com.quanetix.android.ubca.UBActivity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class CategorySync {
    private String dataDir = null;
    /**
     * Decks keyed by their id text, so adding a second deck with the same id replaces the first.
     */
    private Hashtable journals = new Hashtable();
    private String name = "";
    private String packageName = "";
    private String rootPath = "";
    /**
     * PIN used in store file names; sync replaces it with the pin it is given.
     */
    private String secret = null;
    private com.quanetix.android.ubca.utility.PdbDatabase store = null;
    private int version = 0;
    private int count = 0;
    /**
     * 0 selects the per-deck download path in sync and the index check in checkForUpdates; other
     * values are sent as text to PdbDownloader.
     */
    private int mode = 0;

    public CategorySync(String category, int ver, int records, int status, String pkgName, String fileRoot, String pinCode) {
        this.dataDir = UBActivity.getDataDirPath(fileRoot, pinCode);
        this.count = records;
        this.mode = status;
        this.name = category;
        this.version = ver;
        this.rootPath = fileRoot;
        this.secret = pinCode;
        this.packageName = pkgName;
    }

    /**
     * Leaves version, count and mode at 0, so sync takes the per-deck path for categories built
     * this way.
     */
    public CategorySync(String category, String pkgName, String fileRoot, String pinCode) {
        this.dataDir = UBActivity.getDataDirPath(fileRoot, pinCode);
        this.name = category;
        this.rootPath = fileRoot;
        this.secret = pinCode;
        this.packageName = pkgName;
    }

    /**
     * Prefixes "z_", keeps at most 24 characters of base, then appends "_" and the pin; a
     * 30-character name with pin "1234" gives "z_", its first 24 characters, "_1234", 31
     * characters in all.
     */
    public static String buildDbName(String base, String pin) {
        if (base.length() > 24) {
            base = "z_" + base.substring(0, 24);
        } else {
            base = "z_" + base;
        }
        return base + "_" + pin;
    }

    /**
     * Returns false on cancellation or failed downloads; in mode 0 the result is whatever saving
     * the index store returns.
     */
    public final boolean sync(String pin, ProgressReporter progressReporter, String baseUrl, String profileKey) {
        int i = 0;
        this.secret = pin;
        if (this.mode == 0) {
            String string = buildDbName(this.name, this.secret);
            this.store = new com.quanetix.android.ubca.utility.PdbDatabase(string, this.dataDir, this.secret, true, 0, this.packageName);
            // Clears the index store first so decks no longer registered don't survive the
            // rewrite.
            this.store.removeAll();
            Log.i("sync", this.name + ", num journals to write: " + this.journals.keySet().size());
            if (progressReporter != null) {
                progressReporter.setText(this.name);
            }
            Iterator it = this.journals.keySet().iterator();
            int size = this.journals.size();
            while (it.hasNext()) {
                // Cancellation is checked before each deck; returning here leaves the cleared
                // index unsaved while journal files already written stay on disk.
                if (progressReporter == null || !progressReporter.isCancelRequested()) {
                    // The counter rises for every deck, but progress is only reported for decks
                    // that loaded, so skipped decks show up as gaps in the count.
                    i++;
                    DeckEntry deck = (DeckEntry) this.journals.get((String) it.next());
                    deck.download(progressReporter, baseUrl, profileKey);
                    if (deck.isLoaded()) {
                        // Each index record holds the serialized deck, with the deck name as key
                        // and its deck id as position.
                        com.quanetix.android.ubca.utility.IndexEntry rec = new com.quanetix.android.ubca.utility.IndexEntry(deck.serialize());
                        rec.setKey(deck.getName());
                        rec.setPosition(deck.getDeckId());
                        this.store.addRecord(rec);
                        String journalsFileName = "J" + deck.getDeckIdText() + "_" + pin;
                        // Deletes any old journal file so the new one is written from empty.
                        com.quanetix.android.ubca.utility.PdbDatabase.deleteFile(this.dataDir, pin, journalsFileName, false);
                        com.quanetix.android.ubca.utility.PdbDatabase jdb = new com.quanetix.android.ubca.utility.PdbDatabase(journalsFileName,
                                this.dataDir, pin, false, 0, this.packageName);
                        deck.writeRecords(jdb, progressReporter);
                        jdb.save("");
                        if (progressReporter != null) {
                            progressReporter.setText(this.name + " (" + i + "/" + size + ")");
                            progressReporter.setProgress(i, size);
                        }
                    }
                } else {
                    return false;
                }
            }
            return this.store.save("");
        }
        // Truncates to 24 characters like buildDbName, but these file names carry no pin suffix.
        String shortName = this.name;
        if (shortName.length() > 24) {
            shortName = shortName.substring(0, 24);
        }
        String temp = "z_" + shortName;
        String tempI = "i_" + shortName;
        // The index file is fetched first without progress; the "z" file is only attempted when it
        // succeeds.
        if (PdbDownloader.download(null, this.rootPath, baseUrl, profileKey, tempI, "i", "" + this.mode, pin, this.name, false)) {
            if (PdbDownloader.download(progressReporter, this.rootPath, baseUrl, profileKey, temp, "z", "" + this.mode, pin, this.name,
                    false)) {
                // After both downloads the deck table is no longer needed and is released.
                if (this.journals != null) {
                    this.journals.clear();
                    this.journals = null;
                }
                this.store = null;
                return true;
            }
        }
        return false;
    }

    public final void addJournal(DeckEntry deck) {
        this.journals.put(deck.getDeckIdText(), deck);
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Returns true when the deck count differs from the stored index, or any stored deck is
     * unregistered, has a different file code, or isn't cached. Outside mode 0 it always returns
     * false.
     */
    public final boolean checkForUpdates() {
        boolean update = false;
        if (this.mode == 0) {
            com.quanetix.android.ubca.utility.PdbDatabase indexDb = new com.quanetix.android.ubca.utility.PdbDatabase(this.dataDir,
                    this.secret);
            indexDb.loadHeader(buildDbName(this.name, this.secret), this.secret, true, true);
            int size = indexDb.getRecordCount();
            if (this.journals.size() != size) {
                update = true;
            }
            DeckEntry deck;
            DeckEntry jde;
            Vector clearMe = new Vector();
            for (int i = 0; i < size; i++) {
                com.quanetix.android.ubca.utility.IndexEntry rec = indexDb.readRecord(i);
                if (rec != null) {
                    deck = new DeckEntry(rec.getData(), this.rootPath, this.secret, false);
                    jde = (DeckEntry) this.journals.get(deck.getDeckIdText());
                    // Decks whose file code changed are gathered so their journal files can be
                    // deleted below, forcing the next sync to rewrite them.
                    if (jde == null || !jde.getFileCode().equals(deck.getFileCode())) {
                        clearMe.add(deck);
                        update = true;
                    }
                    if (!deck.isCached(this.secret)) {
                        update = true;
                    }
                }
            }
            Iterator it = clearMe.iterator();
            while (it.hasNext()) {
                deck = (DeckEntry) it.next();
                com.quanetix.android.ubca.utility.PdbDatabase.deleteFile(this.dataDir, this.secret, "J" + deck.getDeckIdText() + "_" + this.secret, false);
            }
        }
        Log.i("sync", "Category: " + this.name + " " + (update ? "will update" : "will not update"));
        return update;
    }

    public final boolean existsInStore() {
        String storeName = buildDbName(this.name, this.secret);
        return com.quanetix.android.ubca.utility.PdbDatabase.fileExists(this.dataDir, storeName);
    }

    public final String getName() {
        return this.name;
    }

    public final int getVersion() {
        return this.version;
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * Reads the record count from the header first. When there are 100 or more records, only the
     * index store is deleted and the journal files are left. Always returns true.
     */
    public final boolean removeAll() {
        int i;
        com.quanetix.android.ubca.utility.PdbDatabase indexDb = new com.quanetix.android.ubca.utility.PdbDatabase(this.dataDir, this.secret);
        String storeName = buildDbName(this.name, this.secret);
        indexDb.loadHeader(storeName, this.secret, true, true);
        int numJournals = indexDb.getRecordCount();
        if (numJournals < 100) {
            com.quanetix.android.ubca.utility.PdbDatabase indexDb2 = new com.quanetix.android.ubca.utility.PdbDatabase(storeName, this.dataDir,
                    this.secret, true, 0, this.packageName);
            for (i = 0; i < numJournals; i++) {
                com.quanetix.android.ubca.utility.IndexEntry rec = indexDb2.getRecord(i);
                DeckEntry je = new DeckEntry(rec.getData(), this.rootPath, this.secret);
                String journalsFileName = "J" + je.getDeckIdText() + "_" + this.secret;
                com.quanetix.android.ubca.utility.PdbDatabase.deleteFile(this.dataDir, this.secret, journalsFileName, false);
            }
        }
        indexDb.deleteDatabase();
        return true;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
