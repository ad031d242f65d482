/*
 * Abstract mutable collection whose size() is final and forwards to sizeImpl(), so subclasses
 * report their element count there and must implement add.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMutableCollection;
import kotlin.SinceKotlin;
import java.util.AbstractCollection;
import java.util.Collection;

@SinceKotlin(version = "1.1")
public abstract class BaseSizedCollection<E> extends AbstractCollection<E> implements Collection<E>, KMutableCollection {

	@Override
	public abstract boolean add(E val);

	@Override
	public final int size() {
		return this.sizeImpl();
	}

	public abstract int sizeImpl();
}
