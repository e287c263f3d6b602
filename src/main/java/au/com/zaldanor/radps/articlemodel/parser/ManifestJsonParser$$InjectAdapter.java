package au.com.zaldanor.radps.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ManifestJsonParser>} implementation which satisfies
 * Dagger's infrastructure requirements including: Being a Member Injector -
 * Our binding injects the fields of ManifestJsonParser, so we implement
 * {@code MembersInjector<ManifestJsonParser>} directly. Being Provided - We
 * also need to implement {@code Provider<ManifestJsonParser>} since our graph
 * will vend instances of this.
 */
public final class ManifestJsonParser$$InjectAdapter extends Binding<ManifestJsonParser> implements
				MembersInjector<ManifestJsonParser>, Provider<ManifestJsonParser> {
	/**
	 * Null until attach runs, and both get and injectMembers rely on it.
	 */
	private Binding<JsonFactory>	_jsonFactory;

	/**
	 * Construct a singleton binding keyed on ManifestJsonParser, with a
	 * reference to {@code ManifestJsonParser.class} from which
	 * {@code Linker.requestBinding} is able to analyze the constructors,
	 * methods and members of ManifestJsonParser in order to build Binding
	 * dependencies.
	 */
	public ManifestJsonParser$$InjectAdapter() {
		// Our key is the ManifestJsonParser class name.
		super("au.com.zaldanor.radps.articlemodel.parser.ManifestJsonParser", "members/au.com.zaldanor.radps.articlemodel.parser.ManifestJsonParser", true, ManifestJsonParser.class);
	}

	/**
	 * Notifies the Binding that we would like to store a reference to a
	 * Binding to use when we inject the object graph. This method will be
	 * called before any call to get on this adapter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// The key is matched as a plain string, so it must equal the fully qualified name
		// JsonFactory is bound under. A mismatch only shows up when the graph links, not at
		// compile time.
		_jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", ManifestJsonParser.class,
						getClass().getClassLoader());
	}

	/**
	 * This method gets all of the bindings which represent the fields
	 * requiring injection. Since our class implements
	 * {@code MembersInjector<ManifestJsonParser>} we need to explicitly add the
	 * injected fields.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// This is a members dependency, not a constructor one, because the parser's constructor
		// takes no arguments and the factory arrives by field injection.
		injectMembersBindings.add(_jsonFactory);
	}

	/**
	 * This method is used by the Dagger object graph whenever an instance of
	 * ManifestJsonParser is requested.
	 */
	@Override
	public ManifestJsonParser get() {
		// The object is constructed before it is injected, so _jsonFactory is still null inside
		// the ManifestJsonParser constructor. The singleton flag passed to super lets the graph
		// reuse this result.
		ManifestJsonParser result = new ManifestJsonParser();
		injectMembers(result);
		return result;
	}

	/**
	 * Here we implement {@code MembersInjector<ManifestJsonParser>} by injecting
	 * into any Field with the {@code @Inject} annotation inside of
	 * ManifestJsonParser.class.
	 */
	@Override
	public void injectMembers(ManifestJsonParser object) {
		// The value comes from whatever the graph binds for JsonFactory.
		object._jsonFactory = _jsonFactory.get();
	}

}
