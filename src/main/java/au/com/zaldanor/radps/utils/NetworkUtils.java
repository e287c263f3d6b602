package au.com.zaldanor.radps.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Network state: whether the device is online, and a signal on each change of the active network.
 * Only one instance is kept per object graph.
 */
@Singleton
public class NetworkUtils
{
	private final ConnectivityManager _connectivityManager;
	private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;

	/**
	 * The active network as last reported; only touched on the main thread, where broadcasts arrive.
	 */
	private NetworkInfo _networkInfo;

	@Inject
	public NetworkUtils(Context context, SignalFactory signalFactory)
	{
		_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		_networkChangedSignal = signalFactory.createSignal();
		_networkInfo = _connectivityManager.getActiveNetworkInfo();

		context.getApplicationContext().registerReceiver(_connectivityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Dispatches a PropertyChange named "networkInfo" whose old and new values are the previous and
	 * current active NetworkInfo (either may be null). It fires on the main thread when the connected
	 * state or the network type changes.
	 */
	public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal()
	{
		return _networkChangedSignal;
	}

	public boolean isOnline()
	{
		return isConnected(_connectivityManager.getActiveNetworkInfo());
	}

	private final BroadcastReceiver _connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NetworkInfo oldInfo = _networkInfo;
			NetworkInfo newInfo = _connectivityManager.getActiveNetworkInfo();

			// The sticky broadcast sent on registration, and repeats of the same state, are not
			// changes.
			if (isConnected(oldInfo) == isConnected(newInfo) && getType(oldInfo) == getType(newInfo))
				return;

			_networkInfo = newInfo;
			_networkChangedSignal.dispatch(new PropertyChange<NetworkUtils>(NetworkUtils.this, "networkInfo", oldInfo,
					newInfo, NetworkUtils.this));
		}
	};

	private static boolean isConnected(NetworkInfo networkInfo)
	{
		return networkInfo != null && networkInfo.isConnected();
	}

	private static int getType(NetworkInfo networkInfo)
	{
		return networkInfo == null ? -1 : networkInfo.getType();
	}
}
