/*
 * Looks up one record id in a binary link resource and gathers the ids of the records it links to.
 * The data holds an entry count at bytes 2 to 5, then sorted 9-byte entries: a 4-byte record id, a
 * type byte and 4 payload bytes. A binary search finds the entry. Its payload is either a single
 * linked id or a pointer to a list of ids stored in this or another resource. Found ids go into
 * the caller's map, which drops duplicates across the link resources LinkIndex scans.
 */
package com.quanetix.android.ubca.record;

import android.content.Context;

import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.util.HashMap;

/** Handle link scanning. */
public final class LinkScanner {

    private int count;
    private ResourceEntry link;

    /**
     * Initialize scan for specified link resource entry.
     * @param link The link resource entry.
     */    
    public LinkScanner(final ResourceEntry link) {
        this.link = link;
    }

    /**
     * Collect the ids of the records linked from the specified record id.
     */
    public final boolean collectIds(final Context context, final int rid, final ResourceDB resourceDb,
                                    final HashMap ids, final String category, final boolean doExist) {
        // Resources whose extra string does not contain the category are skipped without reading
        // their data.
        String linkType = link.getExtra();
        int found = linkType.indexOf(category);
        if (found == -1) {
            return false;
        }
        byte[] id = link.getData();
        count = HttpUtil.bytesToInt(id[2], id[3], id[4], id[5]);

        // Binary search over the link entries
        int min = 0;
        int max = count;
        int pos = 0;
        int typet = 0;
        boolean matched = false;

        while (min <= max) {
            // Entry mid starts at 6 + mid * 9; for mid 2 that is offset 24.
            int mid = (max + min) / 2;
            pos = 6 + mid * 9;

            int startr = 0;
            typet = 0;

            // If the entry would run past the data, startr stays 0 and the search narrows as if
            // that entry's id were 0.
            if (pos + 4 < id.length) {
                startr = HttpUtil.bytesToInt(id[pos], id[pos + 1], id[pos + 2], id[pos + 3]);
                typet = id[pos + 4] & 255;
                // Moves past the id and type byte, so after a match pos points at the payload.
                pos += 5;
            }

            if (startr == rid) {
                matched = true;          // exact match found..
                break;
            }
            if (rid < startr) {
               max = mid - 1; 
            } else {
               min = mid + 1; 
            }
        }

        // Exact match was found
        if (matched) {
             // A type of 1 means the payload is the linked id itself; any other value is the
             // number of ids in a list.
             if (typet == 1) {
                   // Only one id at this location
                   int sbyte = id[pos];
                   int nbyte = id[pos + 1];
                   int tbyte = id[pos + 2];
                   int obyte = id[pos + 3];

                   int location = HttpUtil.bytesToInt((byte) sbyte, (byte) nbyte, (byte) tbyte,
                                                    (byte) obyte);

                   Integer lob = (Integer) location;
                   if (!ids.containsKey(lob)) {
                       // In existence mode, the first id not already collected ends the scan with
                       // true.
                       if (doExist) {
                           return true;
                       }
                       ids.put(lob, lob);
                   }
              } else {
                  // Locate list of records in link pdb
                  int pbyte = id[pos + 1];
                  int sbyte = id[pos + 2];
                  int nbyte = id[pos + 3];
                  // The list offset is a big-endian 16-bit value from the third and fourth payload
                  // bytes; bytes 0x01 and 0x02 give offset 258.
                  int off = (sbyte & 255) * 256 + (nbyte & 255);
                  int i = 0;

                  // A zero second payload byte means the list is in this resource; otherwise that
                  // byte is added to this resource's id to find the resource holding the list.
                  if (pbyte == 0) {
                      // List is in this link resource.
                      while (i < typet) {
                        int iid = HttpUtil.bytesToInt(id[off], id[off+1], id[off+2], id[off+3]);
                        Integer lob = (Integer) iid;
                        if (!ids.containsKey(lob)) {
                            if (doExist) {
                                return true;
                            }
                            ids.put(lob, lob);
                        }
                        i = i + 1;
                        off = off + 4;
                      }
                  } else {
                      // find matching pdb for record id by id
                      ResourceEntry re = resourceDb.findById(context, pbyte + (link.getId()));
                      if (re == null) {
                        return false;
                      }

                      // Get Record Ids from list
                      byte newid[] = re.getData();

                      // Read as integer
                      while (i < typet) {
                            int iid = HttpUtil.bytesToInt(newid[off], newid[off + 1], newid[off + 2],
                                                          newid[off + 3]);
                            Integer lob = (Integer) iid;
                            if (!ids.containsKey(lob)) {
                                if (doExist) {
                                    return true;
                                }
                                ids.put(lob, lob);
                            }
                            i = i + 1;
                            off = off + 4;
                      }
                  }
          }
      }
      // Collection mode ends here with false even when ids were added; LinkIndex reads the map
      // rather than this result.
      return false;
    }
}
