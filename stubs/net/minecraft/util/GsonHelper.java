// Stand-in for Minecraft's net.minecraft.util.GsonHelper: only what this mod calls, with plain bodies.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    /**
     * Missing members report expecting a value; Minecraft's messages name the expected type, such
     * as a string.
     */
    private static JsonElement req(JsonObject o, String k) { if (o == null || !o.has(k)) throw new JsonSyntaxException("Missing " + k + ", expected to find a value"); return o.get(k); }
    public static String m_13805_(JsonElement e, String name) { if (e.isJsonPrimitive()) return e.getAsString(); throw new JsonSyntaxException("Expected " + name + " to be a string, was " + e); }
    public static String m_13906_(JsonObject o, String k) { return m_13805_(req(o, k), k); }
    public static String m_13851_(JsonObject o, String k, String def) { return o.has(k) ? m_13805_(o.get(k), k) : def; }
    public static int m_13897_(JsonElement e, String name) { if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsInt(); throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + e); }
    public static int m_13927_(JsonObject o, String k) { return m_13897_(req(o, k), k); }
    public static int m_13824_(JsonObject o, String k, int def) { return o.has(k) ? m_13897_(o.get(k), k) : def; }
    public static float m_13888_(JsonElement e, String name) { if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsFloat(); throw new JsonSyntaxException("Expected " + name + " to be a Float, was " + e); }
    public static float m_13820_(JsonObject o, String k, float def) { return o.has(k) ? m_13888_(o.get(k), k) : def; }
    public static double m_144769_(JsonElement e, String name) { if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsDouble(); throw new JsonSyntaxException("Expected " + name + " to be a Double, was " + e); }
    public static double m_144784_(JsonObject o, String k) { return m_144769_(req(o, k), k); }
    public static boolean m_13877_(JsonElement e, String name) { if (e.isJsonPrimitive()) return e.getAsBoolean(); throw new JsonSyntaxException("Expected " + name + " to be a Boolean, was " + e); }
    public static boolean m_13855_(JsonObject o, String k, boolean def) { return o.has(k) ? m_13877_(o.get(k), k) : def; }
    public static JsonObject m_13918_(JsonElement e, String name) { if (e.isJsonObject()) return e.getAsJsonObject(); throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e); }
    public static JsonObject m_13930_(JsonObject o, String k) { return m_13918_(req(o, k), k); }
    public static JsonObject m_13841_(JsonObject o, String k, JsonObject def) { return o.has(k) ? m_13918_(o.get(k), k) : def; }
    public static JsonArray m_13924_(JsonElement e, String name) { if (e.isJsonArray()) return e.getAsJsonArray(); throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + e); }
    public static JsonArray m_13933_(JsonObject o, String k) { return m_13924_(req(o, k), k); }
    /**
     * Gson's parseString reads leniently, unlike Minecraft's parse, which reads strict JSON, so
     * malformed text may pass here.
     */
    public static JsonObject m_13864_(String s) { return JsonParser.parseString(s).getAsJsonObject(); }
}
