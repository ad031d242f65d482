/*
 * Predicate that matches objects equal to one fixed ComponentName. test casts its argument, so a
 * non-ComponentName throws ClassCastException, and and, or and negate keep the default Predicate
 * combinators.
 */
package unnamed;

import java.util.function.Predicate;
import android.content.ComponentName;

public final class ComponentKey implements Predicate {

	public final ComponentName componentName;

	public ComponentKey(ComponentName componentName) {
		this.componentName = componentName;
	}

	@Override
	public final boolean test(Object object) {
		return componentName.equals((ComponentName) object);
	}

	@Override
	public Predicate and(Predicate m) {
		return Predicate.super.and(m);
	}

	@Override
	public Predicate negate() {
		return Predicate.super.negate();
	}

	@Override
	public Predicate or(Predicate m) {
		return Predicate.super.or(m);
	}
}
