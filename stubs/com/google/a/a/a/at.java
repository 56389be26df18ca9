package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics event builder under its shrunk name (the analytics service is not
 * rebuilt): a(category, action, label, value) builds an event and a() gives its fields.
 */
public class at {
    private final Map<String, String> fields = new HashMap<String, String>();

    public static at a(String category, String action, String label, Long value) {
        at event = new at();
        event.fields.put("category", category);
        event.fields.put("action", action);
        event.fields.put("label", label);
        event.fields.put("value", String.valueOf(value));
        return event;
    }

    public Map<String, String> a() {
        return fields;
    }
}
