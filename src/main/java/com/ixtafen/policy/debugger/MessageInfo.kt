/*
 * A row for the debugger list that shows a simple inflated layout. Creating it inflates that
 * layout. Binding indents the row, sets this item as its click listener and then runs the caller's
 * bindView lambda.
 */
package com.ixtafen.policy.debugger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtafen.debugger.item.RecyclerItem
import com.ixtafen.policy.R
import org.json.JSONObject

class MessageInfo(
    private val bindView: View.() -> Unit,
    onLongClick: ((View) -> Unit)? = null,
    var onClick: ((Context) -> Unit)? = null
) : RecyclerItem(onLongClick), View.OnClickListener {

    override val viewType: Int get() = 1

    override fun onBindView(view: View) {
        // The left padding grows with deep and uses the right padding as its unit; for example,
        // deep 2 and paddingRight 10 give a left padding of 30. Top and bottom padding are set to
        // zero.
        view.setPadding((deep + 1) * view.paddingRight, 0, view.paddingRight, 0)
        view.setOnClickListener(this)
        bindView(view)
    }

    override fun onCreateRecycledView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.ew_policy_debugger_item_simple, parent, false)
    }

    override fun toJson(parent: JSONObject) {
    }

    override fun onClick(v: View?) {
        // The callback runs only for a view whose tag is this item. It gets that view's context.
        if (v == null || v.tag != this) return
        onClick?.invoke(v.context)
    }

}
