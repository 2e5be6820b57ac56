package com.dratavo.common_uses.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * When a field shows: the value test of another field ({"name":..., "value":...}) or a group of
 * such tests ({"operator":"and"|"or", "items":[...]}).
 */
public abstract class AbsDependency {

    public interface Conditions {
        /** The condition of the field with this name for this value; true when no such field. */
        boolean getCondition(String name, String value);
    }

    public abstract boolean isSatisfied(Conditions conditions);

    public static class Field extends AbsDependency {
        public String name;
        public String value;

        @Override
        public boolean isSatisfied(Conditions conditions) {
            return conditions.getCondition(name, value);
        }
    }

    public static class Group extends AbsDependency {
        public boolean any;
        public List<AbsDependency> items = new ArrayList<>();

        @Override
        public boolean isSatisfied(Conditions conditions) {
            for (AbsDependency item : items) {
                if (item.isSatisfied(conditions) == any) {
                    return any;
                }
            }
            return !any;
        }
    }
}
