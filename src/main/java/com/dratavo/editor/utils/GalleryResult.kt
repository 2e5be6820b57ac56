/*
 * Turns the gallery's JSON pick into an editor tool and puts it into the document.
 * catchGalleryResult works on an overlay that shows the page and either places the new tool or
 * replaces the old one in place. catchGalleryResultInDocument does the same without a view: it
 * takes the page size from the host's overlaySizes, gives a new tool a fresh local id and sends
 * the operation itself. Both find the target with findTool and build the tool with
 * buildGalleryTool.
 */
package com.dratavo.editor.utils

import com.dratavo.common_uses.NewMessage
import com.dratavo.common_uses.tools.Id
import com.dratavo.editor.activity.DocumentActivityHost
import com.dratavo.editor.model.PdfDocument
import com.dratavo.editor.widget.overlaylayout.OverlayView
import com.dratavo.editor.widget.widget.newtool.ImageTool
import com.dratavo.editor.widget.widget.newtool.ImageToolContent
import com.dratavo.editor.widget.widget.newtool.SignatureCurveTool
import com.dratavo.editor.widget.widget.newtool.SignatureCurveToolContent
import com.dratavo.editor.widget.widget.newtool.SignatureCurveToolProperties
import com.dratavo.editor.widget.widget.newtool.SignatureImageTool
import com.dratavo.editor.widget.widget.newtool.SignatureImageToolContent
import com.dratavo.editor.widget.widget.newtool.SignatureImageToolProperties
import com.dratavo.editor.widget.widget.newtool.SignatureSizeNormalizator
import com.dratavo.editor.widget.widget.newtool.SignatureTextTool
import com.dratavo.editor.widget.widget.newtool.SignatureTextToolContent
import com.dratavo.editor.widget.widget.newtool.SignatureTextToolProperties
import com.dratavo.editor.widget.widget.newtool.SignatureToolTemplate
import com.dratavo.editor.widget.widget.newtool.Tool
import com.dratavo.editor.widget.widget.newtool.ToolFactory
import com.dratavo.protocol.Signature
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The gallery's pick (request 190) put on this page: into the field with localId, or as a new
 * tool in the middle of the page.
 */
fun OverlayView.catchGalleryResult(json: String, signType: String, localId: Long, pageId: Int) {
    // Without a host or document the pick is dropped.
    val document = getDocumentHost()?.document ?: return
    val old = findTool(document, localId)
    val tool = buildGalleryTool(json, signType, old, pageId, isImagePick(getDocumentHost()),
        getCorrectWidth(), getCorrectHeight()) ?: return
    if (old == null) {
        placeTool(tool)
        return
    }
    // The document gets the new tool before the view swaps it in.
    OverlayView.putInDocument(document, old, tool)
    replaceTool(old, tool)
}

/**
 * The same while no overlay shows the page: the tool goes into the document and to the server,
 * and is returned for focusing.
 */
fun catchGalleryResultInDocument(doc: PdfDocument, json: String, signType: String, localId: Long, pageId: Int,
                          host: DocumentActivityHost): Tool? {
    val old = findTool(doc, localId)
    // With no known overlay size, both sizes are 0, so the centring in buildGalleryTool puts the
    // tool at 0,0.
    val size = host.overlaySizes
    val tool = buildGalleryTool(json, signType, old, pageId, isImagePick(host),
        size?.x ?: 0, size?.y ?: 0) ?: return null
    if (old == null) {
        // Only a tool that replaces nothing needs a new element. A tool built for a fillable field
        // already carries that field's element.
        tool.properties.element = Id(ToolFactory.newLocalId())
        tool.id = Id(tool.properties.element)
    }
    OverlayView.putInDocument(doc, old, tool)
    // With no overlay to report the change, the server is told here.
    host.sendOperation(NewMessage(ToolFactory.toOperation(tool)))
    return tool
}

/**
 * A localId of 0 or less means the pick has no target tool.
 */
private fun findTool(document: PdfDocument, localId: Long): Tool? =
    if (localId <= 0) null else ToolFactory.find(document.getTools(), localId)

/**
 * True when the toolbar's current item is the image tool. It turns a pick with no target into an
 * image.
 */
private fun isImagePick(host: DocumentActivityHost?): Boolean = host?.currentItem?.type == ImageTool.TYPE

/**
 * The gallery gives a signature or an image (the JSON of its content, or of a tool holding it);
 * signType is its subtype: "curve", "text" or "image" for signatures, "none" for gallery images.
 */
internal fun buildGalleryTool(json: String, signType: String, old: Tool?, pageId: Int, imagePick: Boolean,
                              pageWidth: Int, pageHeight: Int): Tool? {
    // Unwraps a tool's JSON down to its content: {"properties":{"content":{…}}} yields the inner
    // object. JSON that is already bare content passes through unchanged.
    var data: JsonObject = JsonParser.parseString(json).asJsonObject
    if (data.has("properties") && data.get("properties").isJsonObject) data = data.getAsJsonObject("properties")
    if (data.has("content") && data.get("content").isJsonObject) data = data.getAsJsonObject("content")
    val sign = ToolFactory.GSON.fromJson(data, Signature::class.java)
    // A target that is not fillable is still replaced, but it passes on neither its element nor
    // its template.
    val field = old?.takeIf { it.isFillable() }
    val template = field?.properties?.template as? SignatureToolTemplate
    // The first match wins: image, then curves, then text, else a signature image. For example,
    // signType "text" with non-empty curves builds a curve signature.
    val tool: Tool = when {
        // An old ImageTool that is not fillable gets a fresh image, because fill is used only when
        // the field itself is an ImageTool.
        old is ImageTool || signType == ImageTool.SUBTYPE || (old == null && imagePick) -> {
            val content = ImageToolContent().apply { url = sign.url; id = sign.id; width = sign.width; height = sign.height }
            if (field is ImageTool) ImageTool.fill(field, content) else ImageTool.build(content, pageId)
        }
        !sign.curves.isNullOrEmpty() || signType == SignatureCurveTool.SUBTYPE -> {
            val content = SignatureCurveToolContent().apply {
                // The signature's colour is taken from its first curve.
                curves = sign.curves; color = sign.curves?.firstOrNull()?.color; id = sign.id
                width = sign.width; height = sign.height; subType = SignatureCurveTool.SUBTYPE
            }
            // With a field's template, the fresh tool is filled from that template. Without one,
            // it is built at 0,0 and centred below.
            if (template != null) SignatureCurveTool.fill(SignatureCurveTool(SignatureCurveToolProperties().also { it.template = template }), content)
            else SignatureCurveTool.build(0, 0, content)
        }
        !sign.text.isNullOrEmpty() || signType == SignatureTextTool.SUBTYPE -> {
            val content = SignatureTextToolContent().apply {
                text = sign.text; fontFamily = sign.fontFamily; fontSize = sign.fontSize; id = sign.id
                width = sign.width; height = sign.height; subType = SignatureTextTool.SUBTYPE
            }
            if (template != null) SignatureTextTool.fill(SignatureTextTool(SignatureTextToolProperties().also { it.template = template }), content)
            else SignatureTextTool.build(0, 0, content)
        }
        else -> {
            val content = SignatureImageToolContent().apply {
                url = sign.url; id = sign.id; imageId = sign.imageId; width = sign.width; height = sign.height
                subType = SignatureImageTool.SUBTYPE
            }
            if (template != null) SignatureImageTool.fill(SignatureImageTool(SignatureImageToolProperties().also { it.template = template }), content)
            else SignatureImageTool.build(0, 0, content)
        }
    }
    tool.properties.pageId = pageId
    // Taking the field's element makes the new tool replace the field rather than sit beside it.
    if (field != null) {
        tool.properties.element = field.properties.element
        tool.id = Id(field.properties.element)
    } else {
        (tool as? SignatureSizeNormalizator)?.normalizeSize()
        // Centres the tool on the page: on a page 1080 wide, a tool 400 wide gets x = 340. A tool
        // wider than the page is clamped to 0.
        tool.setX(maxOf(0f, (pageWidth - tool.getWidth()) / 2))
        tool.setY(maxOf(0f, (pageHeight - tool.getHeight()) / 2))
    }
    return tool
}
