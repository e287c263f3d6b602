package au.com.zaldanor.radps;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The app's Dagger module. Dagger reads it through the hand-written {@link MainModule$$ModuleAdapter}, which
 * lists the classes that the graph injects and the static injections.
 */
@Module(complete = false)
public class MainModule
{
	private final MainApplication _application;

	public MainModule(MainApplication application)
	{
		_application = application;
	}

	@Provides
	Context provideContext()
	{
		return _application;
	}

	@Provides
	ObjectGraph provideObjectGraph()
	{
		return _application.getApplicationGraph();
	}

	@Provides
	@Singleton
	JsonFactory provideJsonFactory()
	{
		return new JsonFactory();
	}
}
