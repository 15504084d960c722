/*
 * Column names of the resources table, spelled into SQL through name().
 */
package com.quanetix.android.ubca.resources;

public enum ResourceColumn
{
  id, type, version, extra, blob, dbname, filepos, blobsize;
}
