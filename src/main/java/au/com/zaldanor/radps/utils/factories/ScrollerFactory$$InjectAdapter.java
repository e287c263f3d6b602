/*
 * Lets Dagger build ScrollerFactory. The constructor registers the provide key, the members key
 * and the class with Binding, and get() returns a new instance because the class has no fields to
 * inject.
 */
package au.com.zaldanor.radps.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger-generated per-type injection configuration.
 */
public final class ScrollerFactory$$InjectAdapter extends
		Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

	public ScrollerFactory$$InjectAdapter() {
		super("au.com.zaldanor.radps.utils.factories.ScrollerFactory",
				"members/au.com.zaldanor.radps.utils.factories.ScrollerFactory",
				true, ScrollerFactory.class);
	}

	@Override
	public ScrollerFactory get() {
		ScrollerFactory result = new ScrollerFactory();
		return result;
	}
}
