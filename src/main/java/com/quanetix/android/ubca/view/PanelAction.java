package com.quanetix.android.ubca.view;

/**
 * Enumeration with panel actions. 
 */
public enum PanelAction
{
    /**
     * Keys for the handlers map the panels receive.
     */
    rec_click, view_all, fav_popup_dialog, clear_favs, clear_history,
    exit, medline_click
}
