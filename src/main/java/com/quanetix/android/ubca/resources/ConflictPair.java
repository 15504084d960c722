/*
 * Holds one conflict found between two named items: the offset of its detail text, and its rank,
 * which RankComparator sorts on. The no-argument form keeps empty names, offset 0 and rank 5.
 */
package com.quanetix.android.ubca.resources;

public final class ConflictPair
{
  public ConflictPair()
  {
  }

  public ConflictPair(String t, String u, int vvv, int rrr)
  {
	firstName = t;
	secondName = u;
	offset = vvv;
    rank = rrr;
  }

  public final int getOffset()
  {
    return offset;
  }

  public final String getFirstName()
  {
    return firstName;
  }

  public final String getSecondName()
  {
    return secondName;
  }

  public final int getRank()
  {
	return rank;
  }

	//
	// Private
	//

private String firstName = "";
private String secondName = "";
private int offset = 0;
int rank = 5;
}
