/*
 * Orders IndexRecords by title, ignoring case, using the stored context to look the titles up;
 * LinkIndex uses it to sort the records it finds.
 */
package com.quanetix.android.ubca.record;

import android.content.Context;

import java.util.Comparator;

/** Sorts records by title. */
final class TitleComparator implements Comparator {
  private Context context;
  
  TitleComparator(LinkIndex linkIndex, Context context) {
      this.context = context;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    IndexRecord r1 = (IndexRecord) o1;
    IndexRecord r2 = (IndexRecord) o2;

    String s1 = r1.getTitle(this.context);
    String s2 = r2.getTitle(this.context);

    if (s1 != null && s2 != null) {
        return s1.compareToIgnoreCase(s2);
    }
    // A null title on either side makes the pair compare equal.
    return 0;
}
}
