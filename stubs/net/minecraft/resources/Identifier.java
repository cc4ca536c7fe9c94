// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.resources;

public record Identifier(String namespace, String path) implements Comparable<Identifier> {
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }
    /**
     * parse does no character check here, unlike the game, which throws on an invalid namespace or
     * path.
     */
    public static Identifier parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, i), id.substring(i + 1));
    }
    public static Identifier tryParse(String id) {
        return id == null || id.isBlank() || !id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+") ? null : parse(id);
    }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public int compareTo(Identifier o) { return toString().compareTo(o.toString()); }
}
