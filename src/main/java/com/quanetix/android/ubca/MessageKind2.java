/*
 * Names two kinds of message: a plain message and an action.
 */
package com.quanetix.android.ubca;

enum MessageKind2 {
    msg,
    action
}
