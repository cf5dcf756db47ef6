package com.norvario.core.widget.views

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norvario.core.R

/**
 * Adds one row (R.layout.list_widget_item) to a list widget page; an empty subtitle is hidden and
 * a null tap leaves the row inert.
 */
internal fun LinearLayout.addWidgetRow(title: String?, subtitle: String?, bold: Boolean, onTap: (() -> Unit)?) {
    val row = LayoutInflater.from(context).inflate(R.layout.list_widget_item, this, false)
    val titleTV = row.findViewById<TextView>(R.id.widgetItemTitle)
    val subtitleTV = row.findViewById<TextView>(R.id.widgetItemSubtitle)
    titleTV.text = title
    if (bold) titleTV.setTypeface(titleTV.typeface, Typeface.BOLD)
    if (subtitle.isNullOrEmpty()) subtitleTV.visibility = View.GONE else subtitleTV.text = subtitle
    if (onTap != null) row.setOnClickListener { onTap() }
    addView(row)
}
