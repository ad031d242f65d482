package unnamed;

import android.content.ComponentName;

public final class ComponentKey implements Matcher {

	public final ComponentName componentName;

	public ComponentKey(ComponentName componentName) {
		this.componentName = componentName;
	}

	@Override
	public final boolean matches(Object object) {
		// An argument that is not a ComponentName throws ClassCastException here instead of
		// returning false.
		return componentName.equals((ComponentName) object);
	}

	@Override
	public Matcher plus(Matcher m) {
		return MatcherHelper.plus(this, m);
	}

	@Override
	public Matcher inverse() {
		return MatcherHelper.inverse(this);
	}

	@Override
	public Matcher or(Matcher m) {
		return MatcherHelper.or(this, m);
	}
}
