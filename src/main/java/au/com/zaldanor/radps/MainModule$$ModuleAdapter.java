package au.com.zaldanor.radps;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.ObjectGraph;
import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Written by hand in the form of a Dagger generated class: Dagger 1 loads a module only through its adapter.
 */
public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  private static final String[] INJECTS = {
      "members/au.com.zaldanor.radps.configuration.SettingsService",
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public MainModule$$ModuleAdapter() {
    super(MainModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, false /*library*/);
  }

  @Override
  public void getBindings(BindingsGroup bindings, MainModule module) {
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
  }

  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final MainModule module;

    public ProvideContextProvidesAdapter(MainModule module) {
      super("android.content.Context", NOT_SINGLETON, "au.com.zaldanor.radps.MainModule", "provideContext");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
    private final MainModule module;

    public ProvideObjectGraphProvidesAdapter(MainModule module) {
      super("dagger.ObjectGraph", NOT_SINGLETON, "au.com.zaldanor.radps.MainModule", "provideObjectGraph");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ObjectGraph get() {
      return module.provideObjectGraph();
    }
  }

  public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
    private final MainModule module;

    public ProvideJsonFactoryProvidesAdapter(MainModule module) {
      super("com.fasterxml.jackson.core.JsonFactory", IS_SINGLETON, "au.com.zaldanor.radps.MainModule", "provideJsonFactory");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public JsonFactory get() {
      return module.provideJsonFactory();
    }
  }
}
