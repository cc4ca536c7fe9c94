/*
 * Class in the portal package that declares no fields or methods.
 */
package lynk.oneblock.portal;

public class PortalHooks {
}
