/*
 * Checks that when renderAsync is called twice while a render is still pending, each callback is
 * told the result.
 */
package au.com.zaldanor.radps.content;

import au.com.zaldanor.radps.image.RefCountedBitmap;
import au.com.zaldanor.radps.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.FutureCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AbstractRendererTest
{
	@Test
	public void eachCallerOfAPendingRenderIsToldItsResult() throws Exception
	{
		final CountDownLatch bothAsked = new CountDownLatch(1);
		AbstractRenderer renderer = new AbstractRenderer(new PrioritizedTaskScheduler<>(1))
		{
			@Override
			public RefCountedBitmap render() throws InterruptedException
			{
				// The render blocks until both requests have been made, so the second call arrives
				// while the first render is still pending.
				bothAsked.await();
				return null;
			}
		};
		renderer.setLoadPriority(LoadPriority.IN_VIEW);
		// The count of two passes only if both onSuccess calls happen; a request joined to the
		// pending render without its callback would leave the wait below to time out.
		final CountDownLatch told = new CountDownLatch(2);
		FutureCallback<RefCountedBitmap> callback = new FutureCallback<RefCountedBitmap>()
		{
			@Override
			public void onSuccess(RefCountedBitmap bitmap)
			{
				told.countDown();
			}

			@Override
			public void onFailure(Throwable throwable)
			{
			}
		};

		renderer.renderAsync(callback);
		renderer.renderAsync(callback);
		bothAsked.countDown();

		assertTrue(told.await(10, TimeUnit.SECONDS));
	}
}
