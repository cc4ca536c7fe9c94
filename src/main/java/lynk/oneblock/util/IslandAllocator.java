/*
 * Declares IslandAllocator in the util package, with no fields or methods.
 */
package lynk.oneblock.util;

public class IslandAllocator {
}
