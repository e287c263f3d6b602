package au.com.zaldanor.radps.collectionview.paywall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.purchasing.PurchasingService;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

/**
 * The paywall.
 */
public class PaywallView extends LinearLayout
{
	public PaywallView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct(Collection collection, ContentElement paywallObject, EntitlementService entitlementService,
			AuthenticationModel authModel, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
			PurchasingService purchasingService, DeviceUtils deviceUtils)
	{
	}

	public void updateAuthenticationState()
	{
	}
}
