package com.quanetix.android.ubca.view;

/**
 * LayoutMode is returned by RecordView.getLayoutMode as a guide how to configure the UI
 */
public enum LayoutMode
    {
    tablet_land,
    tablet_port,
    non_tablet_land,
    non_tablet_port, none
    }
