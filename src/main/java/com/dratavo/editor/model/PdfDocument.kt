/*
 * Links a PDF renderer and a bitmap cache to the page and tool data held in a SocketStorage. A
 * page's position counts only the visible pages, and its id is that entry's source; getPageId and
 * getPagePositionById convert between the two, and rendering and tool lookup go through them.
 * Renderer and cache are built lazily on first access, and openDocument must run before pages are
 * rendered. Tool navigation walks the per-page lists in socketStorage.toolsMap, crossing to the
 * neighbouring page at either end, while addTool and removeTool edit those same lists in place.
 */
package com.dratavo.editor.model

import android.graphics.Bitmap
import android.text.TextUtils
import com.dratavo.editor.pdf_core.PdfCore
import com.dratavo.editor.pdf_core.cache.PdfMemoryCache
import com.dratavo.editor.utils.skipTool
import com.dratavo.editor.widget.widget.containers.FillableToolsContainer
import com.dratavo.editor.widget.widget.newtool.CheckmarkTool
import com.dratavo.editor.widget.widget.newtool.Tool
import com.dratavo.editor.widget.widget.sublayer.Sublayer
import com.dratavo.service.operationcontrollers.SocketStorage
import java.io.File

/**
 * socketStorage is shared state: pages, tools, toolsMap and subLayers are read from it, and
 * toolsMap is mutated by addTool and removeTool.
 */
class PdfDocument(
    val socketStorage: SocketStorage
) {

    private val core: PdfCore by lazy { createPdfCore() }
    /**
     * Keys are page positions, not page ids.
     */
    private val cache: PdfMemoryCache<Bitmap, Int> by lazy { createPdfMemoryCache() }

    fun openDocument(file: File) {
        core.openRender(file)
    }

    fun getPagesCount(): Int {
        // Without page info from the socket, fall back to the renderer's page count
        if (socketStorage.pages?.isNotEmpty() != true) {
            return core.pageCount
        }
        return visiblePages()?.size ?: 0
    }

    /** The pages the editor shows; every position counts these. */
    private fun visiblePages() = socketStorage.pages?.filter { it.visible }

    fun getPages(start: Int = 0, end: Int): List<PdfPage> {
        // end is a count, not an end index: with start 2, end 5 and 6 pages, pagesEnd is 7,
        // clamped to 6, so positions 2 to 5 are returned.
        var pagesEnd = end + start
        if (pagesEnd > getPagesCount()) {
            pagesEnd = getPagesCount()
        }
        val pages: MutableList<PdfPage> = mutableListOf()
        for (page in start until pagesEnd) {
            pages.add(getPage(page))
        }
        return pages
    }

    fun getPage(position: Int): PdfPage {
        // Bitmaps are cached by position; on a miss the file's page (its id) is rendered and stored.
        val pageId = getPageId(position)
        // apply stores the freshly rendered bitmap under the position and still yields it, so a
        // miss renders once and later calls hit the cache.
        val bitmap = cache.getItem(position) ?: core.renderPage(pageId).apply { cache.storeItem(position, this) }
        return PdfPage(
            pageId,
            bitmap,
            getSubLayersForPage(position),
            this
        )
    }

    fun closeDocument() {
        core.closeRenderer()
    }

    fun getTools(): MutableList<Tool> {
        return socketStorage.tools
    }

    fun getToolsForFirstPage(): MutableList<Tool>? {
        val pageId = getPageId(0)
        return socketStorage.toolsMap[pageId]
    }

    /**
     * Takes a page id, not a position: with visible sources 4, 7 and 9, id 7 is position 1 and 1 +
     * 1 < 3 gives true.
     */
    fun hasNextPage(currentId: Int): Boolean {
        val index = getPagePositionById(currentId)
        return index + 1 < getPagesCount()
    }

    fun hasPreviousPage(currentId: Int): Boolean {
        val index = getPagePositionById(currentId)
        return index - 1 > -1
    }

    private fun getToolsForPage(position: Int): MutableList<Tool>? {
        val pageId = getPageId(position)
        // A copy, so callers can reorder it without touching toolsMap.
        return socketStorage.toolsMap[pageId]?.toMutableList()
    }

    private fun getSubLayersForPage(position: Int): MutableList<Sublayer>? {
        val pageId = getPageId(position)
        return socketStorage.subLayers[pageId]?.toMutableList()
    }

    /**
     * Maps a position among the visible pages to its page entry's source id. If there is no page
     * list, or the lookup throws (index out of range or null source), the position itself is
     * returned.
     */
    fun getPageId(position: Int): Int {
        var pageId = position
        if (socketStorage.pages?.isNotEmpty() == true) {
            try {
                pageId = visiblePages()?.get(position)?.source!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return pageId
    }

    /**
     * Reverse of getPageId. If no visible entry's source matches, the id is returned as the
     * position unchanged.
     */
    fun getPagePositionById(id: Int): Int {
        var position = id
        if (socketStorage.pages?.isNotEmpty() == true) {
            // Safe to assert non-null here because the pages list was just checked to be
            // non-empty.
            val visiblePages = visiblePages()!!
            for (i in visiblePages.indices) {
                if (visiblePages[i].source == id) {
                    position = i
                    break
                }
            }
        }
        return position
    }

    fun getToolsByNames(names: List<String>): List<Tool> {
        val result = mutableListOf<Tool>()
        for (name in names) {
            getToolByName(name)?.let { result.add(it) }
        }
        return result
    }

    /**
     * Keyed by tool name, so a name repeated in names yields one entry.
     */
    fun getToolsByNamesV2(names: List<String>): Map<String, Tool> {
        val result = mutableMapOf<String, Tool>()
        for (name in names) {
            getToolByName(name)?.let { tool ->
                result[tool.name] = tool
            }
        }
        return result
    }

    private fun getToolByName(toolName: String): Tool? {
        getTools().forEach {
            // Tools with an empty name never match, and only the first tool with the name is
            // found.
            if (!TextUtils.isEmpty(it.name) && it.name == toolName) {
                return it
            }
        }
        return null
    }

    fun getFormulasMap() = socketStorage.formulasMap

    /**
     * A radio group is filled when any of its radios is, and its result is kept in
     * filledRadioGroup at the first radio seen, so a group counts once; a radio with no group is
     * judged by hasContent() instead of isFilled().
     */
    fun checkFieldsForContent(): FillableToolsContainer {
        val filledRadioGroup = HashMap<String, Boolean>()
        var missedFillableFields: Int = 0
        var missedMandatoryFields: Int = 0
        var isFilled: Boolean

        // Only fillable tools whose isConditionRight holds are checked or returned.
        val fillableFields = getTools()
            .filter {
                it.isFillable() && it.isConditionRight
            }
            .toMutableList()


        for (it in fillableFields) {

            isFilled = if (it.getType() == "radio") {
                // Assumes every tool of type radio is a CheckmarkTool; any other class would fail
                // the cast.
                val group = (it as CheckmarkTool).getRadiogroup()
                if (!group.isNullOrEmpty()) {

                    // For group a with unfilled radios r1 and r2, r1 stores false and is counted
                    // as missed, while r2 finds the key and counts as filled.
                    if (!filledRadioGroup.containsKey(group)) {
                        // Searches the whole filtered list, not only the radios after this one, so
                        // a later filled radio marks the group filled.
                        fillableFields.any { radio ->
                            radio.getType() == "radio" && (radio as CheckmarkTool).getRadiogroup() == group && radio.isFilled()
                        }.also {
                            filledRadioGroup[group] = it
                        }
                    } else {
                        true
                    }
                } else {
                    it.hasContent()
                }
            } else {
                it.isFilled()
            }

            // Each unfilled field adds to exactly one counter, chosen by isRequired.
            if (!isFilled) {
                if (it.isRequired()) {
                    missedMandatoryFields++
                } else {
                    missedFillableFields++
                }
            }
        }

        return FillableToolsContainer(
            fillableFields,
            filledRadioGroup,
            missedMandatoryFields,
            missedFillableFields
        )
    }

    /**
     * The previous page's tools are walked from the end, so the page's last eligible tool is
     * returned; with position 0 the lookup uses position -1.
     */
    fun getFirstFillableToolFromPreviousPage(id: Int): Tool? {
        return getToolsForPage(getPagePositionById(id) - 1)?.let {
            if (it.isEmpty()) null else {
                val reversedPageTools = it.reversed()
                for (tool in reversedPageTools) {
                    if (!skipTool(tool) && tool.isFillable()) {
                        return tool
                    }
                }
                null
            }
        }
    }

    fun getFirstFillableToolFromNextPage(id: Int): Tool? {
        return getToolsForPage(getPagePositionById(id) + 1)?.let {
            if (it.isEmpty()) null else {
                for (tool in it) {
                    if (!skipTool(tool) && tool.isFillable()) {
                        return tool
                    }
                }
                null
            }
        }
    }


    /**
     * currentTool.pageId is used as a page id for toolsMap and hasNextPage; the page must be
     * present in toolsMap or the assertion throws.
     */
    fun getNextFillableTool(currentTool: Tool): Tool? {
        val currentPageTools = socketStorage.toolsMap[currentTool.pageId]!!
        // If the tool is not in its page list, indexOf gives -1, so the scan starts at the page's
        // first tool.
        val nextToolPosition = currentPageTools.indexOf(currentTool) + 1

        // The current tool is last on its page, so the search moves to the first eligible tool on
        // the next page.
        if (nextToolPosition >= currentPageTools.size) {
            return if (hasNextPage(currentTool.pageId)) {
                getFirstFillableToolFromNextPage(currentTool.pageId)
            } else null
        }

        if (nextToolPosition - 1 == (currentPageTools.size - 1)) {
            return currentPageTools[nextToolPosition - 1].let {
                if (skipTool(it) || !it.isFillable()) {
                    if (hasNextPage(currentTool.pageId)) {
                        getFirstFillableToolFromNextPage(currentTool.pageId)
                    } else null
                } else {
                    it
                }
            }
        }

        // Scans the rest of the page only; if none qualifies the result is null and the next page
        // is not consulted.
        for (i in nextToolPosition until currentPageTools.size) {
            val tool = currentPageTools[i]
            if (!skipTool(tool) && tool.isFillable()) {
                return tool
            }
        }
        return null
    }


    fun getPreviousFillableTool(focusedTool: Tool): Tool? {
        val currentPageTools = socketStorage.toolsMap[focusedTool.pageId]!!
        // A tool absent from its page list gives -2 here and is handled like the first tool.
        val previousToolPosition: Int = currentPageTools.indexOf(focusedTool) - 1

        // The focused tool is first on its page, so the search moves to the previous page.
        if (previousToolPosition <= -1) {
            return if (hasPreviousPage(focusedTool.pageId)) {
                getFirstFillableToolFromPreviousPage(focusedTool.pageId)
            } else {
                null
            }
        }

        // Only the first tool remains before the focused one; if it is not eligible, the previous
        // page is tried.
        if (previousToolPosition == 0) {
            return currentPageTools[0].let {
                if (skipTool(it) || !it.isFillable()) {
                    if (hasPreviousPage(focusedTool.pageId)) {
                        getFirstFillableToolFromPreviousPage(focusedTool.pageId)
                    } else null
                } else {
                    it
                }
            }
        }

        // Walks backwards from the tool just before the focused one, returning the nearest
        // eligible tool.
        for (i in previousToolPosition downTo 0) {
            val tool = currentPageTools[i]
            if (!skipTool(tool) && tool.isFillable()) {
                return tool
            }
        }

        return null
    }

    fun firstUnfilledTool(): Tool? {
        // This is the live list from toolsMap for position 0, not a copy.
        val currentPageTools = getToolsForFirstPage()
        if (currentPageTools.isNullOrEmpty()) return null

        currentPageTools.forEach {
            // A tool passes if it is fillable or not skipped, is not filled, and is not a checked
            // checkmark.
            if ((it.isFillable() || !skipTool(it))
                && !it.isFilled()
                && !((it is CheckmarkTool) && it.isChecked())
            ) return it

        }

        return null
    }

    fun firstUnfilledRequiredTool(): Tool? {
        val currentPageTools = getToolsForFirstPage()
        if (currentPageTools.isNullOrEmpty()) return null
        currentPageTools.forEach {
            // A tool is skipped here only when it is both not fillable and skipped by skipTool;
            // filled, optional or checked ones are skipped next.
            if (!it.isFillable() && skipTool(it)) {
                return@forEach
            }

            if (it.isFilled()) return@forEach

            if (!it.isRequired()) return@forEach

            if ((it is CheckmarkTool) && it.isChecked()) return@forEach

            return it
        }

        return null
    }

    /**
     * Appends to the tool's page list, creating and storing a new list when the page has none.
     */
    fun addTool(tool: Tool) {
        socketStorage.toolsMap[tool.pageId]?.apply {
            this.add(tool)
        } ?: run {
            val newList = mutableListOf<Tool>()
            newList.add(tool)
            socketStorage.toolsMap[tool.pageId] = newList
        }
    }

    fun addTool(tool: Tool, position: Int) {
        socketStorage.toolsMap[tool.pageId]?.apply {
            // A negative position appends; any other position goes to MutableList.add(index),
            // which throws for an index beyond the list's size.
            if (position > -1) {
                this.add(position, tool)
            } else {
                this.add(tool)
            }
        } ?: run {
            val newList = mutableListOf<Tool>()
            // The new list is stored before the insert, so if add(position) throws for a position
            // other than 0, an empty list stays in the map.
            socketStorage.toolsMap[tool.pageId] = newList
            if (position > -1) {
                newList.add(position, tool)
            } else {
                newList.add(tool)
            }
        }
    }

    fun getToolByIdAndPageIndex(toolId: Long, pageIndex: Int): Tool? {
        // Negative ids never match.
        if (toolId < 0L) return null

        // pageIndex is a position and is converted to a page id first, unlike getToolByIdAndPageId
        // below.
        val pageId = getPageId(pageIndex)
        return socketStorage.toolsMap[pageId]?.firstOrNull {
            it.properties.element.isSameId(toolId)
        }
    }

    fun getToolByIdAndPageId(toolId: Long, pageId: Int): Tool? {
        if (toolId < 0L) return null

        return socketStorage.toolsMap[pageId]?.firstOrNull {
                it.properties.element.isSameId(toolId)
        }
    }

    fun removeTool(tool: Tool): Int {
        // The index is read before removal and is -1 if the tool is absent; the page's list must
        // exist or the assertion throws.
        val position = socketStorage.toolsMap[tool.pageId]!!.indexOf(tool)
        socketStorage.toolsMap[tool.pageId]?.remove(tool)
        return position
    }


}
