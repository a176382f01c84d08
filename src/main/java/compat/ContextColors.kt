package compat

import android.content.Context

object ContextColors {
    fun getColor(context: Context, id: Int) = context.getColor(id)
}
