/*
 * Final class that adds no members to the MinMaxKt class it extends.
 */
package unnamed;

public final class ProxyTask extends MinMaxKt {

}
