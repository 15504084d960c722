/*
 * Names the three tables in medline.db: recent items, favorites and saved search forms.
 */
package com.quanetix.android.ubca.medline;

enum TableName
{
	recent,
	favorites,
	search_forms
}
