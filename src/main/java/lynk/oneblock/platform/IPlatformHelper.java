/*
 * Declares a single operation for implementers to supply: registering built-in resource packs.
 */
package lynk.oneblock.platform;

public interface IPlatformHelper {
    void registerBuiltinResourcePacks();
}
