/*
 * An Apache HttpClient that copies every response body into memory as it arrives and hands out
 * connections from a pool that several threads can use at once. The constructor is private and
 * registers the buffering interceptor, so instances come only from newInstance.
 */
package mobi.rentanix.googlebookmarks;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.ParseException;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client of the Google bookmarks sync. It keeps the cookies of one session, and reads
 * each response whole as it arrives, so that a caller may send its next request without
 * consuming the last response. Sign-in and syncs may use it from several threads at once.
 */
public class DolphinHttpClient extends DefaultHttpClient {

	private DolphinHttpClient() {
		addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// The body is copied into memory before the original stream is consumed, which
					// lets its connection go back to the pool; in the other order there would be
					// nothing left to copy.
					response.setEntity(new BufferedHttpEntity(entity));
					entity.consumeContent();
				}
			}
		});
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		// Reuses the scheme registry that the default manager builds, so the same http and https
		// schemes apply, but connections come from a thread-safe pool.
		return new ThreadSafeClientConnManager(getParams(),
				super.createClientConnectionManager().getSchemeRegistry());
	}

	public static DolphinHttpClient newInstance() {
		return new DolphinHttpClient();
	}

	public static String toString(HttpEntity entity) throws ParseException, IOException {
		return EntityUtils.toString(entity);
	}
}
