package au.com.zaldanor.radps.articlemodel.parser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ManifestJsonReader>} implementation which satisfies Dagger's
 * infrastructure requirements including: Being a Member Injector - Our binding
 * injects the fields of ManifestJsonReader, so we implement
 * {@code MembersInjector<ManifestJsonReader>} directly. Being Provided - We also
 * need to implement {@code Provider<ManifestJsonReader>} since our graph will
 * vend instances of this.
 */
public final class ManifestJsonReader$$InjectAdapter extends Binding<ManifestJsonReader> implements
				MembersInjector<ManifestJsonReader>, Provider<ManifestJsonReader> {
	/**
	 * Null until attach runs, and both get and injectMembers rely on it.
	 */
	private Binding<ManifestJsonParser>	_manifestJsonParser;

	/**
	 * Construct a singleton binding keyed on ManifestJsonReader, with a
	 * reference to {@code ManifestJsonReader.class} from which
	 * {@code Linker.requestBinding} is able to analyze the constructors,
	 * methods and members of ManifestJsonReader in order to build Binding
	 * dependencies.
	 */
	public ManifestJsonReader$$InjectAdapter() {
		// Our key is the ManifestJsonReader class name.
		super("au.com.zaldanor.radps.articlemodel.parser.ManifestJsonReader", "members/au.com.zaldanor.radps.articlemodel.parser.ManifestJsonReader", true, ManifestJsonReader.class);
	}

	/**
	 * Notifies the Binding that we would like to store a reference to a
	 * Binding to use when we inject the object graph. This method will be
	 * called before any call to get on this adapter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// The key is a plain string and must equal ManifestJsonParser's fully qualified name.
		// Renaming or moving that class without updating this string breaks linking at run time.
		_manifestJsonParser = (Binding<ManifestJsonParser>) linker.requestBinding("au.com.zaldanor.radps.articlemodel.parser.ManifestJsonParser", ManifestJsonReader.class,
						getClass().getClassLoader());
	}

	/**
	 * This method gets all of the bindings which represent the fields
	 * requiring injection. Since our class implements
	 * {@code MembersInjector<ManifestJsonReader>} we need to explicitly add the
	 * injected fields.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// This is a members dependency because the parser arrives by field injection, not through
		// the constructor.
		injectMembersBindings.add(_manifestJsonParser);
	}

	/**
	 * This method is used by the Dagger object graph whenever an instance of
	 * ManifestJsonReader is requested.
	 */
	@Override
	public ManifestJsonReader get() {
		// The object is constructed before it is injected, so _manifestJsonParser is null inside
		// the ManifestJsonReader constructor. The singleton flag passed to super lets the graph
		// reuse this result.
		ManifestJsonReader result = new ManifestJsonReader();
		injectMembers(result);
		return result;
	}

	/**
	 * Here we implement {@code MembersInjector<ManifestJsonReader>} by injecting
	 * into any Field with the {@code @Inject} annotation inside of
	 * ManifestJsonReader.class.
	 */
	@Override
	public void injectMembers(ManifestJsonReader object) {
		// Because the parser binding is itself a singleton, readers share one parser instance.
		object._manifestJsonParser = _manifestJsonParser.get();
	}

}
