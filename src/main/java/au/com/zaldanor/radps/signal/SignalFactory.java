package au.com.zaldanor.radps.signal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates signals. Only one instance is kept per object graph.
 */
@Singleton
public class SignalFactory
{
	@Inject
	public SignalFactory()
	{
	}

	public <T> SignalImpl<T> createSignal()
	{
		return new SignalImpl<T>();
	}

	/**
	 * A signal whose owner dispatches it. Dispatch is synchronous, on the caller's thread, in the
	 * order the handlers were added. Handlers may add and remove handlers while a dispatch runs: one
	 * removed is not called later in that dispatch, and one added is first called by the next dispatch.
	 */
	public static class SignalImpl<T> implements Signal<T>
	{
		/**
		 * Handler to "once" flag; the map is its own lock.
		 */
		private final Map<Handler<T>, Boolean> _handlers = new LinkedHashMap<Handler<T>, Boolean>();

		public SignalImpl()
		{
		}

		@Override
		public void add(Handler<T> handler)
		{
			register(handler, false);
		}

		@Override
		public void addOnce(Handler<T> handler)
		{
			register(handler, true);
		}

		@Override
		public void remove(Handler<T> handler)
		{
			synchronized (_handlers)
			{
				_handlers.remove(handler);
			}
		}

		public void dispatch(T data)
		{
			List<Handler<T>> snapshot;
			synchronized (_handlers)
			{
				snapshot = new ArrayList<Handler<T>>(_handlers.keySet());
			}

			for (Handler<T> handler : snapshot)
			{
				synchronized (_handlers)
				{
					Boolean once = _handlers.get(handler);
					// Removed by an earlier handler of this dispatch, or by another thread.
					if (once == null)
						continue;
					if (once)
						_handlers.remove(handler);
				}
				handler.onDispatch(data);
			}
		}

		private void register(Handler<T> handler, boolean once)
		{
			synchronized (_handlers)
			{
				if (!_handlers.containsKey(handler))
					_handlers.put(handler, once);
			}
		}
	}
}
