/*
 * Parses dotted version text into an array of non-negative ints through fromString, the only way
 * to build one, and prints it back with toString.
 */
package au.com.zaldanor.radps.utils;

/**
 * A dotted numeric version such as "1.2.3".
 */
public class Version
{
	private final int[] _parts;

	private Version(int[] parts)
	{
		_parts = parts;
	}

	/**
	 * @throws IllegalArgumentException when the text is not numbers separated by dots
	 */
	public static Version fromString(String text)
	{
		if (text == null)
			throw new IllegalArgumentException("A version must not be null");

		// The -1 limit keeps trailing empty pieces, so "1.2." fails in parseInt instead of passing
		// as "1.2".
		String[] pieces = text.trim().split("\\.", -1);
		int[] parts = new int[pieces.length];
		for (int i = 0; i < pieces.length; i++)
		{
			try
			{
				parts[i] = Integer.parseInt(pieces[i]);
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("Not a version: " + text, e);
			}
			// parseInt accepts a leading minus, so "1.-2" is caught here.
			if (parts[i] < 0)
				throw new IllegalArgumentException("Not a version: " + text);
		}
		return new Version(parts);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < _parts.length; i++)
		{
			if (i > 0)
				builder.append('.');
			// Prints the parsed numbers, not the input text, so "01.2" comes back as "1.2".
			builder.append(_parts[i]);
		}
		return builder.toString();
	}
}
