/*
 * Six constants, from sections to none; their declaration order fixes each ordinal().
 */
package com.quanetix.android.ubca.view;

public enum HomeSection {
    sections,
    crosslinks,
    recently_viewed,
    audio_media_player,
    video_media_player,
    none
}
