/*
 * Orders ConflictPair objects by ascending rank; the ConflictTable passed to the constructor is
 * not used.
 */
package com.quanetix.android.ubca.resources;

import java.util.Comparator;

public final class RankComparator implements Comparator
{
  public RankComparator(ConflictTable t)
  {
  }

  @Override
  public final int compare(Object t, Object u)
  {
    ConflictPair pu = (ConflictPair)t, pv = (ConflictPair)u;
    return pu.getRank() - pv.getRank();
  }

}
