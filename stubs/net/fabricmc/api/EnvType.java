// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
