package jp.maru.mrd;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One GET request to the ad server. startSending() starts it on an agent thread and returns at
 * once; getResult() waits for it and answers the parsed result, or null on any failure. A
 * subclass takes part through getURLString, makeHttpGet, isStatusLineValid,
 * shouldRedirectAutomatically, readContentFromResponse and readStream.
 *
 * Uses only the Apache client API that Android's org.apache.http.legacy library also has.
 */
@SuppressWarnings("deprecation")
abstract class HttpAgent<T> {
	/**
	 * System property naming the ad server's base URL, for example "http://127.0.0.1:8080/".
	 */
	static final String BASE_URL_PROPERTY = "jp.maru.mrd.baseURL";
	/**
	 * Used while the property is unset: the SDK's placeholder host, which does not resolve.
	 */
	private static final String _DEFAULT_BASE_URL = "http://public.adsdk.example/";
	private static final int _CONNECT_TIMEOUT_MS = 10000;
	private static final int _READ_TIMEOUT_MS = 15000;
	/**
	 * getResult gives up after this long even while data still trickles in.
	 */
	private static final int _RESULT_TIMEOUT_MS = 30000;

	/**
	 * Agent threads are daemons and are made as needed, so an agent started from inside another
	 * agent's parsing (the banner list starts its image requests) never waits for a free thread.
	 */
	private static final ExecutorService _agentThreads = Executors.newCachedThreadPool(
		new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "mrd-http");
				t.setDaemon(true);
				return t;
			}
		});
	private static volatile String _userAgent = "mrd/" + SpotLoader.VERSION;

	private Future<T> _future;
	private volatile HttpGet _request;

	/**
	 * Keeps the app's package name and version for the User-Agent of every later request.
	 */
	static void registerPackageInfo(PackageInfo p) {
		if (p == null)
			return;
		_userAgent = "mrd/" + SpotLoader.VERSION + " (" + p.packageName + "/" + p.versionName
			+ "; Android " + Build.VERSION.RELEASE + ")";
	}

	/**
	 * The ad server's base URL, always ending in "/".
	 */
	static String baseURL() {
		String url = System.getProperty(BASE_URL_PROPERTY, _DEFAULT_BASE_URL);
		return url.endsWith("/") ? url : url + "/";
	}

	public abstract String getURLString();

	/**
	 * Starts the request on an agent thread and returns at once, so it may be called on the UI
	 * thread. A second call does nothing.
	 */
	public synchronized void startSending() {
		if (_future != null)
			return;
		_future = _agentThreads.submit(new Callable<T>() {
			public T call() {
				return _send();
			}
		});
	}

	/**
	 * Waits for the request started by startSending. Answers null when it was never started, failed,
	 * timed out, or this thread was interrupted; it never throws.
	 */
	public T getResult() {
		Future<T> future;
		synchronized (this) {
			future = _future;
		}
		if (future == null)
			return null;
		try {
			return future.get(_RESULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			_abort(future);
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			_abort(future);
			if (Config.LOG_LEVEL_ > 0) Log.w("mrd", "request failed: " + getURLString() + " " + e);
		}
		return null;
	}

	private void _abort(Future<T> future) {
		future.cancel(true);
		HttpGet get = _request;
		if (get != null)
			get.abort();
	}

	private T _send() {
		DefaultHttpClient client = null;
		try {
			HttpGet get = makeHttpGet();
			_request = get;
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, _CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, _READ_TIMEOUT_MS);
			HttpProtocolParams.setUserAgent(params, _userAgent);
			params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, shouldRedirectAutomatically());
			client = new DefaultHttpClient(params);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			try {
				if (! isStatusLineValid(response.getStatusLine()))
					return null;
				return readContentFromResponse(response);
			} finally {
				if (entity != null)
					entity.consumeContent();
			}
		} catch (Exception e) {
			if (Config.LOG_LEVEL_ > 0) Log.w("mrd", "request failed: " + e);
			return null;
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * A GET of getURLString().
	 */
	protected HttpGet makeHttpGet() {
		return new HttpGet(getURLString());
	}

	/**
	 * Any 2xx status is valid; with another status the result is null.
	 */
	protected boolean isStatusLineValid(StatusLine statusLine) {
		int code = statusLine.getStatusCode();
		return code >= 200 && code < 300;
	}

	protected boolean shouldRedirectAutomatically() {
		return true;
	}

	protected T readContentFromResponse(HttpResponse response) throws IllegalStateException, IOException {
		return readStream(response.getEntity().getContent());
	}

	protected T readStream(InputStream stream) {
		return null;
	}
}
