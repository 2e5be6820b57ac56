/*
 * Converts dependency trees to and from JSON recursively. deserialize turns an object with items
 * into a Group, one with a name into a Field, and drops anything else. serialize walks the tree
 * the same way.
 */
package com.dratavo.common_uses.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes AbsDependency in the shapes it documents.
 */
public class DependencySerializer implements JsonSerializer<AbsDependency>, JsonDeserializer<AbsDependency> {

    @Override
    public AbsDependency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Non-objects, including a JSON null, give null, and a group simply leaves such items out.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        // items is checked first, so an object with both items and name is read as a group.
        if (object.has("items")) {
            AbsDependency.Group group = new AbsDependency.Group();
            // Only "or", in any letter case, makes the group pass when any item does; a missing or
            // other operator means and. Example: {"operator":"OR","items":[...]} gives any true.
            group.any = object.has("operator") && "or".equalsIgnoreCase(object.get("operator").getAsString());
            for (JsonElement item : object.getAsJsonArray("items")) {
                AbsDependency dependency = deserialize(item, typeOfT, context);
                if (dependency != null) {
                    group.items.add(dependency);
                }
            }
            return group;
        }
        if (!object.has("name")) {
            return null;
        }
        AbsDependency.Field field = new AbsDependency.Field();
        field.name = object.get("name").getAsString();
        // A missing or null value is kept as null rather than as the text "null".
        field.value = object.has("value") && !object.get("value").isJsonNull() ? object.get("value").getAsString() : null;
        return field;
    }

    @Override
    public JsonElement serialize(AbsDependency src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        if (src instanceof AbsDependency.Group) {
            object.add("operator", new JsonPrimitive(((AbsDependency.Group) src).any ? "or" : "and"));
            JsonArray items = new JsonArray();
            for (AbsDependency item : ((AbsDependency.Group) src).items) {
                items.add(serialize(item, typeOfSrc, context));
            }
            object.add("items", items);
        } else if (src instanceof AbsDependency.Field) {
            object.addProperty("name", ((AbsDependency.Field) src).name);
            // A null value is written as a JSON null, which deserialize reads back as null.
            object.addProperty("value", ((AbsDependency.Field) src).value);
        }
        return object;
    }
}
