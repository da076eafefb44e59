/*
 * Stand-in for androidx.core-ktx's SharedPreferences.edit: runs the action on an editor, then
 * commits or applies it.
 */
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    if (commit) editor.commit() else editor.apply()
}
