/*
 * Builds outgoing protocol messages for the editor connection. Most methods return a NewMessage
 * wrapping one Operation, whose id comes from the caller's message id and whose properties carry a
 * group and type pair, for example "versions" and "reset". The access request and the two destroy
 * messages are returned as ready JSON strings instead. The access request is built with Gson, and
 * the destroy messages with org.json.
 */
package com.dratavo.service.messages;

import com.google.gson.Gson;
import com.dratavo.common_uses.Auth;
import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.tools.EditorProperties;
import com.dratavo.common_uses.tools.Id;
import com.dratavo.common_uses.tools.Operation;
import com.dratavo.common_uses.tools.UserTrackingProperties;
import com.dratavo.protocol.requestaccess.AccessProperties;
import com.dratavo.protocol.requestaccess.DocumentRequestAccessMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFactory {
    /**
     * Deletes one item of the given group; the type and id are passed through unchanged.
     */
    public static NewMessage getDeleteGalleryItemMessage(long msgId, String itemType, String itemId) {
        Operation operation = new Operation();
        EditorProperties properties = new EditorProperties();
        operation.id = new Id(msgId);
        properties.group = itemType;
        properties.type = "delete";
        properties.id = itemId;
        operation.properties = properties;
        return new NewMessage(operation);
    }

    /**
     * Same shape as the delete message but with no item id, asking for the list of items in the
     * group.
     */
    public static NewMessage getRequestItemListMessage(long msgId, String itemType) {
        Operation operation = new Operation();
        EditorProperties properties = new EditorProperties();
        operation.id = new Id(msgId);
        properties.group = itemType;
        properties.type = "list";
        operation.properties = properties;
        return new NewMessage(operation);
    }

    /**
     * Sends versions/apply with no version id; only the reset message carries one.
     */
    public static NewMessage getChooseVersionMessage(long msgId) {
        Operation operation = new Operation();
        EditorProperties properties = new EditorProperties();
        operation.id = new Id(msgId);
        properties.group = "versions";
        properties.type = "apply";
        operation.properties = properties;
        return new NewMessage(operation);
    }

    /**
     * versionId is the only field that distinguishes the target version; msgId just identifies the
     * request.
     */
    public static NewMessage getResetVersionMessage(long msgId, int versionId) {
        Operation operation = new Operation();
        EditorProperties properties = new EditorProperties();
        operation.id = new Id(msgId);
        properties.group = "versions";
        properties.type = "reset";
        properties.versionId = versionId;
        operation.properties = properties;
        return new NewMessage(operation);
    }

    /**
     * The Gson output is wrapped in an operations array, giving {"operations":[{...}]} with the
     * single request object inside.
     */
    public static String getReceiveAccessMessage(long msgId, Auth.Properties authProperties) {
        DocumentRequestAccessMessage requestAccessMessage = new DocumentRequestAccessMessage();
        requestAccessMessage.id = new Id(msgId);
        AccessProperties properties = new AccessProperties();
        requestAccessMessage.properties = properties;
        properties.group = "document";
        properties.type = "access";
        properties.subType = "request";
        properties.authProps = authProperties;
        // authProps refers to the caller's object, so this also sets sessionHash on the
        // Auth.Properties passed in.
        properties.authProps.sessionHash = authProperties.api_hash;
        return String.format("{\"operations\":[%s]}", new Gson().toJson(requestAccessMessage));
    }

    public static NewMessage getUserActedTrackPointMessage() {
        Operation operation = new Operation();
        // Uses a fixed id of 0 rather than a caller-supplied message id.
        operation.id = new Id(0L);
        UserTrackingProperties properties = new UserTrackingProperties();
        properties.group = "editor";
        properties.type = "track";
        properties.subType = "point";
        properties.point = "USER_ACTED";
        // Stamped when the message is built, in epoch milliseconds.
        properties.timestamp = System.currentTimeMillis();
        operation.properties = properties;
        return new NewMessage(operation);
    }

    /**
     * Produces {"destroy":true,"params":{"destroyType":"finalize"}} when documentFinish is true,
     * and "save" in place of "finalize" otherwise.
     */
    public static String getDestroyMessage(boolean documentFinish) {
        JSONObject destroyMessage = new JSONObject();
        String result;
        try {
            JSONObject destroyParams = new JSONObject();
            destroyParams.put("destroyType", documentFinish ? "finalize" : "save");
            destroyMessage.put("destroy", true);
            destroyMessage.put("params", destroyParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = destroyMessage.toString();
        // The exception is thrown and caught here, so it never reaches the caller; it only prints
        // a stack trace showing who built the message.
        try {
            throw new Exception("DESTROY MESSAGE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a destroy message with destroyType "decline", plus clearDataFlag and message. A null
     * message drops the "message" key, because org.json's put removes a key whose value is null.
     */
    public static String getDestroyMessageDeclineSignature(String message, boolean clearData) {
        JSONObject destroyMessage = new JSONObject();
        String result;
        try {
            JSONObject destroyParams = new JSONObject();
            destroyParams.put("destroyType", "decline");
            destroyParams.put("clearDataFlag", clearData);
            destroyParams.put("message", message);
            destroyMessage.put("destroy", true);
            destroyMessage.put("params", destroyParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = destroyMessage.toString();
        try {
            throw new Exception("DESTROY MESSAGE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
