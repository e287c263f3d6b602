package au.com.zaldanor.radps.signal;

/**
 * The data of a signal that reports a changed value, with the object that sent it.
 */
public class ChangeSignalMessage<T>
{
	private final Object _sender;
	private final T _oldValue;
	private final T _newValue;

	public ChangeSignalMessage(Object sender, T oldValue, T newValue)
	{
		_sender = sender;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public Object getSender()
	{
		return _sender;
	}

	public T getOldValue()
	{
		return _oldValue;
	}

	public T getNewValue()
	{
		return _newValue;
	}
}
