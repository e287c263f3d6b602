/*
 * A singleton factory that opens a file for reading and wraps it in a BufferedInputStream. A
 * missing or unreadable file surfaces as FileNotFoundException from FileInputStream.
 */
package au.com.zaldanor.radps.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory
{

	@Inject
	public StreamFactory()
	{
	}

	public InputStream createFileInputStream(File file) throws FileNotFoundException
	{
		return new BufferedInputStream(new FileInputStream(file));
	}
}
