/*
 * Maps signatures to tool types, and builds RxJava predicates that match add or delete events for
 * either signatures or images by their type number.
 */
package com.dratavo.editor.gallery.utils;

import com.dratavo.common_uses.WsEvent;
import com.dratavo.editor.widget.widget.newtool.SignatureCurveTool;
import com.dratavo.editor.widget.widget.newtool.SignatureImageTool;
import com.dratavo.editor.widget.widget.newtool.SignatureTextTool;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.Signature;

import io.reactivex.functions.Predicate;

/**
 * Gallery event numbers (WsEvent.type, posted by WsSocket) and the signature-to-tool mapping.
 */
public class GaleryHelper {
    /**
     * Compared against WsEvent.type; the add and delete predicates each pick one of the last four.
     */
    public static final int EVENT_IMAGES_LIST = 12;
    public static final int EVENT_SIGNS_LIST = 13;
    public static final int EVENT_IMAGE_ADDED = 14;
    public static final int EVENT_SIGN_ADDED = 15;
    public static final int EVENT_IMAGE_DELETED = 16;
    public static final int EVENT_SIGN_DELETED = 17;

    public static Tool getToolByType(Signature signature) {
        if ("image".equals(signature.subType)) return SignatureImageTool.build(signature);
        if ("text".equals(signature.subType)) return SignatureTextTool.build(signature);
        // Any other subType, null included, gives a curve tool.
        return SignatureCurveTool.build(signature);
    }

    public static Predicate<WsEvent> getDelete(boolean isSignature) {
        int type = isSignature ? EVENT_SIGN_DELETED : EVENT_IMAGE_DELETED;
        // The type is fixed when the predicate is built, so each predicate tests against a single
        // number.
        return event -> event.type == type;
    }

    public static Predicate<WsEvent> getAdd(boolean isSignature) {
        int type = isSignature ? EVENT_SIGN_ADDED : EVENT_IMAGE_ADDED;
        return event -> event.type == type;
    }
}
