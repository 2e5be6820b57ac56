package com.dratavo.editor.toolbar

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dratavo.editor2.R

/**
 * The tools the toolbar can offer. [id] is the id of the server's feature item, [type] and
 * [subtype] are those of the tool the overlay builds when the item is selected and the page is
 * tapped.
 */
enum class ToolbarItem(
    val id: String,
    val type: String,
    val subtype: String,
    @DrawableRes val drawableRes: Int,
    @StringRes val nameRes: Int
) {
    TOOL_TEXT("text", "text", "none", R.drawable.ic_tool_text, R.string.tool_text),
    TOOL_DATE("date", "text", "date", R.drawable.ic_tool_date, R.string.tool_date),
    TOOL_CHECKMARK_X("checkmark_x", "checkmark", "x", R.drawable.ic_tool_checkmark_x, R.string.tool_checkmark_x),
    TOOL_CHECKMARK_V("checkmark_v", "checkmark", "v", R.drawable.ic_tool_checkmark_v, R.string.tool_checkmark_v),
    TOOL_CHECKMARK_O("checkmark_o", "checkmark", "o", R.drawable.ic_tool_checkmark_o, R.string.tool_checkmark_o),
    TOOL_CHECKMARK_DOT("checkmark_dot", "checkmark", "dot", R.drawable.ic_tool_checkmark_dot, R.string.tool_checkmark_dot),
    TOOL_SIGN("signature", "signature", "none", R.drawable.ic_tool_sign, R.string.tool_sign),
    TOOL_IMAGE("image", "image", "none", R.drawable.ic_tool_image, R.string.tool_image),
    TOOL_PEN("pen", "pen", "none", R.drawable.ic_tool_pen, R.string.tool_pen),
    /** Not a server feature: the adapter adds it next to the pen. */
    TOOL_WRITE("write", "write", "none", R.drawable.ic_tool_write, R.string.tool_write),
    TOOL_LINE("line", "line", "none", R.drawable.ic_tool_line, R.string.tool_line),
    TOOL_ARROW("arrow", "arrow", "none", R.drawable.ic_tool_arrow, R.string.tool_arrow),
    TOOL_HIGHLIGHT("highlight", "highlight", "none", R.drawable.ic_tool_highlight, R.string.tool_highlight),
    TOOL_ERASE("erase", "erase", "none", R.drawable.ic_tool_erase, R.string.tool_erase),
    TOOL_BLACKOUT("blackout", "blackout", "none", R.drawable.ic_tool_blackout, R.string.tool_blackout),
    TOOL_STICKY("sticky", "sticky", "none", R.drawable.ic_tool_sticky, R.string.tool_sticky),
    TOOL_TEXTBOX("textbox", "textbox", "none", R.drawable.ic_tool_textbox, R.string.tool_textbox);

    /** Images and signatures come from the server's galleries, so they need the connection. */
    fun canBeUsedOffline(): Boolean = this != TOOL_IMAGE && this != TOOL_SIGN

    companion object {
        @JvmStatic
        fun findToolById(id: String?): ToolbarItem? =
            values().firstOrNull { it.id == id && it != TOOL_WRITE }
    }
}
