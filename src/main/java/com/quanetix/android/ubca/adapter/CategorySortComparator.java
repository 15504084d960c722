/*
 * Orders categories by a string key built from each category's name. Favorites, flashcard, Medline
 * and names listed in the SRT map get "*"-prefixed keys, which sort before plain names. History
 * gets "zzz" so it sorts near the end.
 */
package com.quanetix.android.ubca.adapter;

import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.FavoritesCategory;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.HistoryCategory;
import com.quanetix.android.ubca.category.MedlineCategory;

import java.util.Comparator;
import java.util.HashMap;

final class CategorySortComparator implements Comparator {
	
	private HashMap indexMap;
	
	CategorySortComparator(CategoryListAdapter adapter, HashMap sortOrder) {
		this.indexMap = sortOrder;
	}
	
    /**
     * The first matching flag wins, so a category's type takes precedence over the map. For
     * example, Favorites becomes "*000Favorites" and a name mapped to 4 becomes "*004Name".
     * Unlisted names stay unchanged.
     */
    private String sortKey(String name, boolean isFavorites, boolean isHistory, boolean isFCD, boolean isMedline) {

    	if (isFavorites) 
        	name = "*000" + name;
        else if (isHistory) 
        	name = "zzz" + name;
        else if (isFCD)
         	name = "*002" + name;
        else if (isMedline)
         	name = "*003" + name;
        else if (this.indexMap != null) {
        	Integer order = (Integer)this.indexMap.get(name);
        	if (order != null) 
        		name = "*" +  String.format(CategoryListAdapter.indexFormat, order.intValue()) + name;
        }
        String pe = name;
        return pe;
	}
    
	public final int compare(Object cat1, Object cat2) {
        String n1 = ((Category)cat1).getName();
        String n2 = ((Category)cat2).getName();
		
        String sk1 = sortKey(n1, cat1 instanceof FavoritesCategory, cat1 instanceof HistoryCategory, cat1 instanceof GraspCategory, cat1 instanceof MedlineCategory);
        String sk2 = sortKey(n2, cat2 instanceof FavoritesCategory, cat2 instanceof HistoryCategory, cat2 instanceof GraspCategory, cat2 instanceof MedlineCategory);
		
		// Comparison ignores case, so "*" keys come before letters and digits.
		return sk1.compareToIgnoreCase(sk2);
	}
}
