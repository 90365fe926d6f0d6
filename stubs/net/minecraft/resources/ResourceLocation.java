// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: only what this mod calls, with plain bodies.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String f_179907_ = "minecraft";
    private final String namespace;
    private final String path;
    protected ResourceLocation(String namespace, String path, Object unchecked) { this.namespace = namespace; this.path = path; }
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace; this.path = path;
        if (!m_135841_(this.namespace)) throw new net.minecraft.ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + this.namespace + ":" + path);
        if (!m_135843_(path)) throw new net.minecraft.ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + this.namespace + ":" + path);
    }
    public ResourceLocation(String location) { this(decompose(location, ':')); }
    private ResourceLocation(String[] parts) { this(parts[0], parts[1]); }
    private static String[] decompose(String location, char separator) { String[] r = { f_179907_, location }; int i = location.indexOf(separator); if (i >= 0) { r[1] = location.substring(i + 1); if (i >= 1) r[0] = location.substring(0, i); } return r; }
    public static ResourceLocation parse(String location) { return new ResourceLocation(location); }
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    /**
     * Null input gives null in this stub; the game's version would fail on null, since it only
     * catches an invalid location.
     */
    public static ResourceLocation m_135820_(String location) { if (location == null) return null; String[] p = decompose(location, ':'); return m_135841_(p[0]) && m_135843_(p[1]) ? new ResourceLocation(p[0], p[1], null) : null; }
    public static ResourceLocation tryParse(String location) { return m_135820_(location); }
    public static ResourceLocation m_214293_(String namespace, String path) { return m_135841_(namespace) && m_135843_(path) ? new ResourceLocation(namespace, path, null) : null; }
    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }
    public String getPath() { return path; }
    public ResourceLocation m_247449_(String path) { return new ResourceLocation(namespace, path); }
    public static boolean m_135835_(char c) { return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-'; }
    public static boolean m_135828_(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.'; }
    public static boolean m_135836_(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.'; }
    public static boolean m_135841_(String namespace) { for (int i = 0; i < namespace.length(); i++) if (!m_135836_(namespace.charAt(i))) return false; return true; }
    public static boolean m_135843_(String path) { for (int i = 0; i < path.length(); i++) if (!m_135828_(path.charAt(i))) return false; return true; }
    @Override public boolean equals(Object o) { return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int i = path.compareTo(o.path); return i != 0 ? i : namespace.compareTo(o.namespace); }
    @Override public String toString() { return namespace + ":" + path; }
}
