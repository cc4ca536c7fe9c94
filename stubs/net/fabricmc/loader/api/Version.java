// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
