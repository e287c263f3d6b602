package au.com.zaldanor.radps.downloadmanager;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.NameValuePair;

import android.util.Base64;

import com.google.common.io.Files;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs file downloads as {@link DpsDownloadTask}s over HttpUtils' OkHttp client, a few at a time,
 * in the order they are started. Each file is written to its temporary file first and moved to its
 * destination only once it is complete and, where an md5 is given, matches it.
 */
@Singleton
public class DpsDownloadManager
{
	private static final int THREAD_COUNT = 4;
	private static final int BUFFER_SIZE = 16 * 1024;

	private final HttpUtils _httpUtils;
	private final ExecutorService _executor;
	private final AtomicInteger _taskCount = new AtomicInteger();

	@Inject
	public DpsDownloadManager(HttpUtils httpUtils)
	{
		_httpUtils = httpUtils;
		_executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory()
		{
			private final AtomicInteger _count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable runnable)
			{
				final Thread thread = new Thread(runnable, "DpsDownload-" + _count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * Creates a PENDING task; nothing is fetched until it is started.
	 *
	 * @param md5 the file's md5 (hex or Base64), or null for no check.
	 * @param headers request headers, or null.
	 * @param listener told about the task's progress and status; may be null.
	 */
	public DpsDownloadTask createTask(String url, File tempFile, File destinationFile, String md5, List<NameValuePair> headers, DpsDownloadTask.Listener listener)
	{
		// Each task has its own temporary file: two operations may fetch one file at once (a prefetch and the
		// screen's download of an article), and neither may move the other's file away.
		return new DpsDownloadTask(url, new File(tempFile.getPath() + "." + _taskCount.incrementAndGet()), destinationFile, md5, headers, listener);
	}

	/**
	 * Queues a PENDING task. Others are left as they are.
	 */
	public void start(DpsDownloadTask task)
	{
		submit(task, task.begin(DpsDownloadTaskStatus.PENDING));
	}

	/**
	 * Queues a PENDING or PAUSED task.
	 */
	public void resume(DpsDownloadTask task)
	{
		submit(task, task.begin(DpsDownloadTaskStatus.PENDING, DpsDownloadTaskStatus.PAUSED));
	}

	/**
	 * Stops a PENDING or RUNNING task until it is resumed.
	 */
	public void pause(DpsDownloadTask task)
	{
		if (task.stop(DpsDownloadTaskStatus.PAUSED, DpsDownloadTaskStatus.PENDING, DpsDownloadTaskStatus.RUNNING))
		{
			notifyStatus(task);
		}
	}

	/**
	 * Stops a task for good, unless it has already ended.
	 */
	public void cancel(DpsDownloadTask task)
	{
		if (task.stop(DpsDownloadTaskStatus.CANCELLED, DpsDownloadTaskStatus.PENDING, DpsDownloadTaskStatus.RUNNING, DpsDownloadTaskStatus.PAUSED))
		{
			notifyStatus(task);
		}
	}

	private void submit(final DpsDownloadTask task, final int attempt)
	{
		if (attempt < 0)
		{
			return;
		}
		notifyStatus(task);
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				runTask(task, attempt);
			}
		});
	}

	private void runTask(DpsDownloadTask task, int attempt)
	{
		synchronized (task._runLock)
		{
			if (!task.isCurrent(attempt))
			{
				// paused or cancelled while queued
				return;
			}

			boolean changed;
			try
			{
				download(task, attempt);
				changed = task.end(attempt, DpsDownloadTaskStatus.SUCCEEDED, null);
			}
			catch (Throwable t)
			{
				task.getTempFile().delete();
				changed = task.end(attempt, DpsDownloadTaskStatus.FAILED, t);
				if (changed)
				{
					DpsLog.w(DpsLogCategory.DELIVERY, "Download failed: %s (%s)", task.getUrl(), t);
				}
			}

			if (changed)
			{
				notifyStatus(task);
			}
		}
	}

	private void download(DpsDownloadTask task, int attempt) throws Exception
	{
		final Request.Builder builder = _httpUtils.createRequestBuilder().url(task.getUrl());
		if (task.getHeaders() != null)
		{
			for (NameValuePair header : task.getHeaders())
			{
				builder.addHeader(header.getName(), header.getValue());
			}
		}
		final Request request = builder.build();
		final Call call = _httpUtils.getHttpClient().newCall(request);
		if (!task.setCall(attempt, call))
		{
			throw new IOException("Download stopped: " + task.getUrl());
		}

		final Response response = call.execute();
		final ResponseBody body = response.body();
		try
		{
			if (!response.isSuccessful())
			{
				final ViewerExceptionCode code = response.code() == HttpURLConnection.HTTP_NOT_FOUND ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.BAD_RESPONSE;
				throw new DistributionException(code, "Download failed with HTTP status " + response.code(), null, request.url(), response.code());
			}

			final File tempFile = task.getTempFile();
			Files.createParentDirs(tempFile);
			final MessageDigest digest = task.getMd5() == null ? null : createMd5Digest();

			final InputStream in = body.byteStream();
			final OutputStream out = new FileOutputStream(tempFile);
			try
			{
				final byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				while ((count = in.read(buffer)) != -1)
				{
					if (!task.isCurrent(attempt))
					{
						throw new IOException("Download stopped: " + task.getUrl());
					}
					out.write(buffer, 0, count);
					if (digest != null)
					{
						digest.update(buffer, 0, count);
					}
					task.addBytesDownloaded(count);
					if (task.getListener() != null)
					{
						task.getListener().onDownloadTaskProgress(task);
					}
				}
			}
			finally
			{
				out.close();
			}

			if (digest != null && !md5Matches(digest.digest(), task.getMd5()))
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Downloaded file does not match its md5 " + task.getMd5(), null, request.url(), response.code());
			}

			if (!task.isCurrent(attempt))
			{
				throw new IOException("Download stopped: " + task.getUrl());
			}
			final File destinationFile = task.getDestinationFile();
			if (!destinationFile.equals(tempFile))
			{
				Files.createParentDirs(destinationFile);
				Files.move(tempFile, destinationFile);
			}
		}
		finally
		{
			if (body != null)
			{
				try
				{
					body.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	private void notifyStatus(DpsDownloadTask task)
	{
		if (task.getListener() != null)
		{
			task.getListener().onDownloadTaskStatusChanged(task);
		}
	}

	private static MessageDigest createMd5Digest() throws IOException
	{
		try
		{
			return MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Manifests give the md5 either as hex or as Base64; both are accepted.
	 */
	private static boolean md5Matches(byte[] digest, String expected)
	{
		final String trimmed = expected.trim();
		final StringBuilder hex = new StringBuilder();
		for (byte b : digest)
		{
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equalsIgnoreCase(trimmed)
				|| Base64.encodeToString(digest, Base64.NO_WRAP).equals(trimmed);
	}
}
