/*
 * Tracks whether an entity has pending downloads and broadcasts each change as a Boolean signal.
 * Subclasses report the state through setHasPendingDownloads and supply the entity and the
 * download blocker handling.
 */
package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;

/**
 * Abstract manager for content downloading
 */
public abstract class AbstractEntityDownloadManager
{

	private boolean _hasPendingDownloads 	= false;
	
	private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;
	
	protected AbstractEntityDownloadManager(SignalFactory signalFactory)
	{
		_hasDownloadsSignal 	= signalFactory.createSignal();
	}
	
	public Signal<Boolean> getHasDownloadsSignal()
	{
		return _hasDownloadsSignal;
	}

	abstract Entity getEntity();
	
	protected synchronized void setHasPendingDownloads(boolean hasPendingDownloads)
	{
		// Dispatches only on an actual change, so repeated calls with the same value send nothing,
		// and the signal fires while the lock is held.
		if(this._hasPendingDownloads != hasPendingDownloads)
		{
			_hasPendingDownloads = hasPendingDownloads;
			_hasDownloadsSignal.dispatch(_hasPendingDownloads);
		}
	}
	
	synchronized boolean hasPendingDownloads() 
	{
		return _hasPendingDownloads;
	}
	
	abstract void addDownloadBlocker(Object caller, boolean interruptable);
	abstract void removeDownloadBlocker(Object caller);
	
}
