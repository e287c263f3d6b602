/*
 * Checks that SmartTextView hides itself when a measure pass leaves no height for a line, and
 * shows itself again once a later pass has room.
 */
package au.com.zaldanor.radps.widget;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmartTextViewTest
{
	@Test
	public void aTextWithNoRoomForALineIsHiddenUntilAPassHasRoom()
	{
		SmartTextView view = new SmartTextView(RuntimeEnvironment.getApplication());
		view.setText("Today in the city.");
		int width = makeMeasureSpec(400, EXACTLY);

		// An exact height of zero leaves room for no line.
		view.measure(width, makeMeasureSpec(0, EXACTLY));
		assertEquals(View.INVISIBLE, view.getVisibility());

		// Exactly three line heights: the view shows again with maxLines set to 3.
		view.measure(width, makeMeasureSpec(view.getLineHeight() * 3, EXACTLY));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(3, view.getMaxLines());
	}
}
