/*
 * Kinds of resource an index entry can declare, with NONE for codes not recognized.
 */
package com.quanetix.android.ubca.resources;

enum ResourceType
{
  NONE, HTML, XML, BMP, JPEG, GIF, PNG, PROP, TIF, CSS
}
