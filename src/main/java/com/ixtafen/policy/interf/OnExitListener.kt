package com.ixtafen.policy.interf

/**
 * Hears that the player chose to leave, e.g. from the play-time tips.
 */
interface OnExitListener {
    fun onExit()
}
