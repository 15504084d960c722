/*
 * Records where one image's bytes are stored: a record id, an offset within it and a size; the set
 * and type arguments are not kept.
 */
package com.quanetix.android.ubca.resources;

final class ImageEntry
{
  ImageEntry(ResourceSet s, int id,  int offset, int size, ResourceType type) 
  {
    recordId = id;
    dataOffset = offset;
    dataSize = size;
  }

  public	int recordId;
  public 	int dataOffset;
  public int	dataSize;
}
