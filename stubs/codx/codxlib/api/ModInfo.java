// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api;

/** What codxlib needs to know about a mod: its id, project slug, installed version and chat tag. */
public record ModInfo(String id, String slug, String version, String chatTag) {}
