package au.com.zaldanor.radps.signal;

/**
 * Describes one changed property of a source object: its name and its old and new values.
 */
public class PropertyChange<T>
{
	private final T _source;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;
	private final Object _sender;

	/**
	 * @param source the object whose property changed
	 * @param sender the object that dispatches the change, usually the source itself
	 */
	public PropertyChange(T source, String propertyName, Object oldValue, Object newValue, Object sender)
	{
		_source = source;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
		_sender = sender;
	}

	public String getPropertyName()
	{
		return _propertyName;
	}

	public Object getOldValue()
	{
		return _oldValue;
	}

	public Object getNewValue()
	{
		return _newValue;
	}

	@Override
	public String toString()
	{
		return "PropertyChange{" + _propertyName + ": " + _oldValue + " -> " + _newValue + ", source=" + _source
				+ ", sender=" + _sender + "}";
	}
}
