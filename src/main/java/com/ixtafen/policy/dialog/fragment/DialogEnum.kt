package com.ixtafen.policy.dialog.fragment

/**
 * The policy dialogs that a StateDialogFragment hosts, each knowing whether one of its kind is on
 * screen.
 */
enum class DialogEnum {
    schoolAge, healthTips;

    var isShowing = false
}
