package au.com.zaldanor.radps.signal;

/**
 * The data of a signal that reports a changed value: the object that sent it.
 */
public class ChangeSignalMessage<T>
{
	private final Object _sender;

	public ChangeSignalMessage(Object sender)
	{
		_sender = sender;
	}

	public Object getSender()
	{
		return _sender;
	}
}
