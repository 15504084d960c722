/*
 * Eight constants naming citation fields; their declaration order fixes each ordinal.
 */
package com.quanetix.android.ubca.medline;

public enum CitationField
{
	PMID,
	POS,
	AUTHORS,
	TITLE,
	SOURCE,
	ABSTRACT,
	FULLTEXT,
	PUBTYPE,
}
