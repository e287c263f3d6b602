package au.com.zaldanor.radps.utils;

/**
 * A name with a value, e.g. an HTTP header.
 */
public class NameValuePair
{
	private final String _name;
	private final String _value;

	public NameValuePair(String name, String value)
	{
		_name = name;
		_value = value;
	}

	public String getName()
	{
		return _name;
	}

	public String getValue()
	{
		return _value;
	}
}
