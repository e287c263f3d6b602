/*
 * Lets Dagger build StreamFactory. The constructor passes the provide key, the members key and the
 * class to Binding, and get() constructs the factory with no field injection.
 */
package au.com.zaldanor.radps.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger-generated per-type injection configuration.
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory>
		implements Provider<StreamFactory> {

	public StreamFactory$$InjectAdapter() {
		super("au.com.zaldanor.radps.utils.factories.StreamFactory",
				"members/au.com.zaldanor.radps.utils.factories.StreamFactory",
				true, StreamFactory.class);
	}

	@Override
	public StreamFactory get() {
		StreamFactory result = new StreamFactory();
		return result;
	}
}
