package com.ixtafen.policy.interf

/** Answer of the private-policy dialog: accepted, or left through the exit confirmation. */
interface OnPrivatePolicyClickListener {
    fun onAccept()
    fun onExit()
}
