/*
 * Checks that handlers a signal's handler removes or adds while a dispatch runs take effect as
 * expected, and that a handler added with addOnce runs only once.
 */
package au.com.zaldanor.radps.signal;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SignalTest
{
	@Test
	public void handlersAddedOnceOrRemovedWhileDispatchingGetTheRightMessages()
	{
		final SignalFactory.SignalImpl<String> signal = new SignalFactory().createSignal();
		final List<String> received = new ArrayList<>();
		final Signal.Handler<String> late = data -> received.add("late " + data);
		final Signal.Handler<String> removed = data -> received.add("removed " + data);
		signal.add(data -> {
			received.add("first " + data);
			signal.remove(removed);
			signal.add(late);
		});
		signal.add(removed);
		signal.addOnce(data -> received.add("once " + data));

		// In dispatch 1, removed is gone before its turn and late waits for the next dispatch;
		// dispatch 2 skips the spent once handler and reaches late.
		signal.dispatch("1");
		signal.dispatch("2");

		assertEquals(Arrays.asList("first 1", "once 1", "first 2", "late 2"), received);
	}
}
