package com.dratavo.editor.utils

import com.dratavo.editor.widget.widget.newtool.Tool

/**
 * True for a tool that field navigation passes over: not fillable, read-only or hidden by its
 * condition.
 */
fun skipTool(tool: Tool): Boolean = !tool.isFillable() || tool.isReadOnly() || !tool.isConditionRight
