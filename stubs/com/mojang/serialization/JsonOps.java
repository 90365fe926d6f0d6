// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps: only what this mod calls, with plain bodies.
package com.mojang.serialization;

import com.google.gson.*;
import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<com.google.gson.JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
    protected JsonOps() {}
    public JsonElement empty() { return JsonNull.INSTANCE; }
    public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }
    public JsonElement createString(String s) { return new JsonPrimitive(s); }
    public JsonElement createBoolean(boolean b) { return new JsonPrimitive(b); }
    public JsonElement createList(Stream<JsonElement> values) { JsonArray a = new JsonArray(); values.forEach(a::add); return a; }
    public JsonElement createMap(Map<JsonElement, JsonElement> map) { JsonObject o = new JsonObject(); map.forEach((k, v) -> o.add(k.getAsString(), v)); return o; }
    public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (input == null || input.isJsonNull()) return out.empty();
        if (input.isJsonObject()) { Map<U, U> m = new java.util.LinkedHashMap<>(); input.getAsJsonObject().entrySet().forEach(e -> m.put(out.createString(e.getKey()), convertTo(out, e.getValue()))); return out.createMap(m); }
        if (input.isJsonArray()) { java.util.List<U> l = new java.util.ArrayList<>(); input.getAsJsonArray().forEach(e -> l.add(convertTo(out, e))); return out.createList(l.stream()); }
        JsonPrimitive p = input.getAsJsonPrimitive();
        if (p.isString()) return out.createString(p.getAsString());
        if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
        // Passes the Gson number straight to createNumeric, whereas DataFixerUpper's JsonOps first
        // narrows it to the smallest fitting byte, short, int, long, float or double.
        return out.createNumeric(p.getAsNumber());
    }
    @Override public String toString() { return "JSON"; }
}
