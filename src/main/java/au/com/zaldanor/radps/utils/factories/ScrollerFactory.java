/*
 * A singleton factory that builds a new OverScroller for the Context the caller passes, so each
 * call returns its own scroller.
 */
package au.com.zaldanor.radps.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory
{

	@Inject
	public ScrollerFactory()
	{
		
	}
	
	public OverScroller createOverScroller(Context context)
	{
		return new OverScroller(context);
	}
	
}
