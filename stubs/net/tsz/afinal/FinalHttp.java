// Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal is served by no registry): real HTTP with
// HttpURLConnection on a background thread (the JVM's proxy settings apply). Callbacks run on the
// main thread: onStart first, then onSuccess, or onFailure on a network error or a status outside
// 2xx.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final int TIMEOUT = 10 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void get(final String url, final AjaxCallBack<? super String> callBack) {
		request(callBack, new Call<String>() {
			@Override
			public String run() throws IOException {
				return readText(open(url));
			}
		});
	}

	/** A form post, or multipart/form-data when params hold a file or stream. */
	public void post(final String url, final AjaxParams params, final AjaxCallBack<? super String> callBack) {
		request(callBack, new Call<String>() {
			@Override
			public String run() throws IOException {
				HttpURLConnection conn = open(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				AjaxParams body = params != null ? params : new AjaxParams();
				conn.setRequestProperty("Content-Type", body.getContentType());
				OutputStream out = conn.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
				return readText(conn);
			}
		});
	}

	/** Writes the body to target (the file is removed again on failure). */
	public void download(final String url, final String target, final AjaxCallBack<? super File> callBack) {
		request(callBack, new Call<File>() {
			@Override
			public File run() throws IOException {
				File file = new File(target);
				HttpURLConnection conn = open(url);
				InputStream in = checkedStream(conn);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					file.delete();
					throw e;
				} finally {
					in.close();
				}
				return file;
			}
		});
	}

	private interface Call<T> {
		T run() throws IOException;
	}

	private <T> void request(final AjaxCallBack<? super T> callBack, final Call<T> call) {
		if (callBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = call.run();
					if (callBack != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(result);
							}
						});
					}
				} catch (final Exception e) {
					if (callBack != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(e, e.getMessage());
							}
						});
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The response body, or an IOException when the status is outside 2xx. */
	private static InputStream checkedStream(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		InputStream in = checkedStream(conn);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), charset(conn.getContentType()));
	}

	/** The charset the Content-Type names, UTF-8 when none. */
	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return Charset.forName("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
