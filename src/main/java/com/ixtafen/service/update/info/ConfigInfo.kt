/*
 * Serializable holder for one update prompt's texts, target URL and hidable flag, defaulting to
 * empty strings.
 */
package com.ixtafen.service.update.info

import java.io.Serializable

internal class ConfigInfo : Serializable {
    var id = ""
    var title = ""
    var content = ""
    var hidable = true
    var removeButton = ""
    var closeButton = ""
    var redirectButton = ""
    var url = ""
    var policies = mutableListOf(3, 7, 14, 30)
}
