/*
 * Edges the drawer can slide from; the drawer's gravity is compared with their ordinals.
 */
package com.quanetix.android.ubca.view;

enum SlideEdge {
    top, bottom, left, right
}
