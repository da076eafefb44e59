package com.ixtafen.service.update

import android.content.Context
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.lib.core.tools.SharedPreferencesHelper

/**
 * The update popup's own preferences file: the days each popup was first and last shown.
 */
internal class IxtafenUpdateShared : SharedPreferencesHelper(
    IxtafenCore.getContext().getSharedPreferences("ixtafen_update", Context.MODE_PRIVATE)
)
