package com.quanetix.android.ubca.view;

/**
 * Which list to show:  favorites, or history?
 */
public enum PanelListType
{
    /**
     * Sent as Message.obj on 'view all' to say which list to show.
     */
    favorites, history
}
