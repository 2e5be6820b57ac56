/*
 * Converts a tag between JSON and Catalog by hand. write emits the six fields in a fixed order.
 * read takes known keys in any order, skips unknown keys and explicit nulls, then fills tag_id and
 * color from id and color_id when the JSON left them out.
 */
package com.dratavo.common_uses.data.entity;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a tag object of the service ({"id", "name", "color_id", ...}) into a Catalog and writes
 * it back with all six fields. A missing tag_id takes the id; a missing color comes from
 * Tag.colors by color_id.
 */
public class CatalogTypeAdapter extends TypeAdapter<UserInfo.Tag.Catalog> {

    @Override
    public void write(JsonWriter out, UserInfo.Tag.Catalog value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("tag_id").value(value.tag_id);
        out.name("id").value(value.id);
        out.name("is_system").value(value.is_system);
        out.name("name").value(value.name);
        out.name("color_id").value(value.color_id);
        out.name("color").value(value.color);
        out.endObject();
    }

    @Override
    public UserInfo.Tag.Catalog read(JsonReader in) throws IOException {
        // A JSON null tag reads as a null Catalog rather than an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        UserInfo.Tag.Catalog catalog = new UserInfo.Tag.Catalog();
        boolean hasTagId = false;
        boolean hasColor = false;
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // An explicit null leaves the field at its default and does not count as present, so a
            // null tag_id or color is still filled in below.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "tag_id":
                    catalog.tag_id = in.nextLong();
                    hasTagId = true;
                    break;
                case "id":
                    catalog.id = in.nextLong();
                    break;
                case "is_system":
                    // Accepts both true/false and a number; any nonzero number, such as 1, means
                    // true.
                    catalog.is_system = in.peek() == JsonToken.BOOLEAN ? in.nextBoolean() : in.nextInt() != 0;
                    break;
                case "name":
                    catalog.name = in.nextString();
                    break;
                case "color_id":
                    catalog.color_id = in.nextInt();
                    break;
                case "color":
                    catalog.color = in.nextString();
                    hasColor = true;
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        // Example: {"id":7} gives tag_id 7.
        if (!hasTagId) {
            catalog.tag_id = catalog.id;
        }
        // The bounds check keeps an unknown color_id, such as -1 or one past the table, from
        // throwing an index error; color is then not set by this step.
        if (!hasColor && catalog.color_id >= 0 && catalog.color_id < UserInfo.Tag.colors.length) {
            catalog.color = UserInfo.Tag.colors[catalog.color_id];
        }
        return catalog;
    }
}
