package com.dratavo.editor.gallery.ws;

import android.content.Context;

import com.dratavo.editor.gallery.utils.GaleryHelper;
import com.dratavo.editor.widget.widget.newtool.ImageTool;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.ImageProtocol;
import com.dratavo.protocol.Signature;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In-memory cache of the user's gallery, shared by every gallery screen of the process. null means
 * not loaded yet (the facade then asks the server).
 */
public class WsToolStorage {
    private static Tool[] signs;
    private static List<Tool> images;

    public WsToolStorage(Context context) {
    }

    public Tool[] getSigns() {
        return signs;
    }

    public void setSigns(Signature[] signatures) {
        Tool[] tools = new Tool[signatures.length];
        for (int i = 0; i < signatures.length; i++) tools[i] = GaleryHelper.getToolByType(signatures[i]);
        signs = tools;
    }

    public List<Tool> getImagesList() {
        return images;
    }

    public void setImageProtocol(Iterable<ImageProtocol> protocols) {
        List<Tool> tools = new ArrayList<>();
        for (ImageProtocol protocol : protocols) tools.add(ImageTool.build(protocol));
        images = tools;
    }

    public void setImageProtocol(ImageProtocol[] protocols) {
        setImageProtocol(Arrays.asList(protocols));
    }

    /**
     * Drops the item with this server (content) id from the cache; returns how many left it.
     */
    public synchronized Integer removeTool(String id, boolean isSignature) {
        List<Tool> list = new ArrayList<>();
        Tool[] source = isSignature ? signs : (images == null ? null : images.toArray(new Tool[0]));
        if (source == null) return 0;
        for (Tool tool : source) {
            if (id == null || !id.equals(tool.getProperties().getContent().id)) list.add(tool);
        }
        if (isSignature) signs = list.toArray(new Tool[0]);
        else images = list;
        return source.length - list.size();
    }

    /**
     * Builds the tool from the server's add confirmation (a Signature when it has a subType, an
     * ImageProtocol otherwise) and appends it to the loaded cache.
     */
    public synchronized ObservableSource<Tool> addTool(JsonObject object) {
        Gson gson = new Gson();
        Tool tool;
        if (object.has("subType") && !object.get("subType").isJsonNull()) {
            tool = GaleryHelper.getToolByType(gson.fromJson(object, Signature.class));
            if (signs != null) {
                Tool[] newSigns = Arrays.copyOf(signs, signs.length + 1);
                newSigns[signs.length] = tool;
                signs = newSigns;
            }
        } else {
            tool = ImageTool.build(gson.fromJson(object, ImageProtocol.class));
            if (images != null) images.add(tool);
        }
        return Observable.just(tool);
    }

    public synchronized void eraseTools() {
        signs = null;
        images = null;
    }
}
