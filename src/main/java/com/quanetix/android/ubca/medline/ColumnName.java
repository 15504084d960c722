/*
 * Names the five columns that every table in medline.db shares.
 */
package com.quanetix.android.ubca.medline;

enum ColumnName
{
	key_string,
	type,
	params,
	date,
	form_page
}
