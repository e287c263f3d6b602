/*
 * Caches model objects by class and id, with super(true) selecting weak references. When put
 * stores a new Persistent object whose shouldPostConstruct returns true, it injects it from the
 * application graph and calls postConstruct; silentPut stores without either step.
 */
package au.com.zaldanor.radps.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject
    ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache() {
        super(true);
    }

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        T obj = get(clazz, id);
        // Identity check: putting the instance already cached skips both the store and the
        // injection.
        if (obj != data) {
            super.put(clazz, id, data);
            if (data instanceof Persistent) {
                if (((Persistent) data).shouldPostConstruct()) {
                    applicationGraph.inject(data);
                    ((Persistent) data).postConstruct();
                }
            }
        }
    }

    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        T obj = get(clazz, id);
        if (obj != data) {
            super.put(clazz, id, data);
        }
    }
}
