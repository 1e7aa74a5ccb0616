/*
 * Downloads images by HTTP GET with the Apache client, decodes them into bitmaps, optionally
 * rounds their corners, and writes them as PNG files at paths from Utils.getCacheFilePath, or
 * reads those files back. The thread variants run the same work on a new thread, and
 * fetchDrawableOnThread hands its result to the caller's thread through a Handler that sets it on
 * an ImageView. Failures are swallowed, so callers see a null bitmap or no cache file rather than
 * an exception.
 */
package com.evvilin.core.Drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.evvilin.core.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrawableManager {

	public void recycleBitmaps() {

	}

	public void fetchWebToCache(final String urlString,
			final String cacheImageName, final boolean isReplaceOld) {
		fetchWebToCache(urlString, cacheImageName, isReplaceOld, false);
	}

	public void fetchWebToCache(final String urlString,
			final String cacheImageName, final boolean isReplaceOld,
			final boolean isRoundCorner) {

		if (urlString == null || urlString.equals(""))
			return;

		try {
			final boolean isExists = Utils.isExists(cacheImageName);
			// Downloads only when replacement is asked for or no cached file exists, and then only
			// if Utils.isOldCache also reports true.
			if (isReplaceOld || (!isReplaceOld && !isExists)) {
				final boolean isOldCache = Utils.isOldCache(cacheImageName);
				if (isOldCache) {
					Bitmap bmp = fetch(urlString);
					if (bmp != null) {
						final String cacheImagePath = Utils
								.getCacheFilePath(cacheImageName);
						final FileOutputStream out = new FileOutputStream(
								cacheImagePath);

						if (isRoundCorner) {
							bmp = ImageHelper.getRoundedCornerBitmap(bmp);
						}

						// PNG is lossless, so Android ignores the quality value 90.
						bmp.compress(Bitmap.CompressFormat.PNG, 90, out);

						out.close();
						// The bitmap is written but not returned, so its pixel memory is released
						// once the file is closed.
						bmp.recycle();
					}
				}
			}
		} catch (final MalformedURLException e) {
		} catch (final IOException e) {
		}
	}

	public Bitmap fetchWebDrawable(final String urlString,
			final String cacheImageName, final boolean saveCache) {
		return fetchWebDrawable(urlString, cacheImageName, saveCache, false);
	}

	public Bitmap fetchWebDrawable(final String urlString,
			final String cacheImageName, final boolean saveCache,
			final boolean isRoundCorner) {
		Bitmap bitmap = null;
		if (urlString.equals(""))
			return bitmap;

		try {
			bitmap = fetch(urlString);

			// Rounding happens only on the save path, and then the rounded bitmap is both written
			// and returned. It is not recycled because the caller receives it.
			if (saveCache && bitmap != null) {
				final String cacheImagePath = Utils
						.getCacheFilePath(cacheImageName);
				final FileOutputStream out = new FileOutputStream(cacheImagePath);

				if (isRoundCorner) {
					bitmap = ImageHelper.getRoundedCornerBitmap(bitmap);
				}
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

				out.close();
			}
		} catch (final MalformedURLException e) {
			bitmap = null;
		} catch (final IOException e) {
			bitmap = null;
		}
		return bitmap;
	}

	public Bitmap fetchLocalDrawable(final String urlString,
			final String cacheImageName) {
		Bitmap bitmap = null;
		try {
			final String cacheImagePath = Utils.getCacheFilePath(cacheImageName);
			// decodeFile returns null when the file is missing or cannot be decoded, so null means
			// there is no usable cache entry.
			bitmap = BitmapFactory.decodeFile(cacheImagePath);
		} catch (final Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	public void fetchDrawableOnThread(final boolean isOnline,
			final ImageView imageView, final String urlString,
			final String cacheImageName, final boolean saveCache) {
		fetchDrawableOnThread(isOnline, imageView, urlString, cacheImageName,
				saveCache, 0);
	}

	public void fetchDrawableOnThread(final boolean isOnline,
			final ImageView imageView, final String urlString,
			final String cacheImageName, final boolean saveCache,
			final int waitTime) {

		if (urlString.equals(""))
			return;

		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the UI thread, and handleMessage runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				final Bitmap bitmap = (Bitmap) message.obj;
				imageView.setImageBitmap(bitmap);
			}
		};

		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Waits waitTime ms before any work; the shorter overload passes 0, which
					// means no delay. An interrupt or any other exception is caught below, and
					// then no message is posted and the view is left as it was.
					Thread.sleep(waitTime);
					Bitmap bitmap = null;
					if (bitmap == null) {
						final boolean isOldCache = Utils
								.isOldCache(cacheImageName);
						// The network is tried only when the cache is reported old and the device
						// is online; otherwise the cached file is decoded.
						if (isOldCache && isOnline) {
							bitmap = fetchWebDrawable(urlString, cacheImageName,
									saveCache);
						} else {
							bitmap = fetchLocalDrawable(urlString, cacheImageName);
						}
					}

					// handleMessage does not read the what code 1, and a null bitmap is still
					// posted and set on the view.
					final Message message = handler.obtainMessage(1, bitmap);
					handler.sendMessage(message);
				} catch (final Exception e) {
				}
			}
		};
		thread.start();
	}

	public void fetchWebToCacheOnThread(final String urlString,
			final String cacheImageName, final boolean isReplaceOld) {
		fetchWebToCacheOnThread(urlString, cacheImageName, isReplaceOld, false);
	}

	public void fetchWebToCacheOnThread(final String urlString,
			final String cacheImageName, final boolean isReplaceOld,
			final boolean isRoundCorner) {

		if (urlString == null || urlString.equals(""))
			return;

		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					final boolean isExists = Utils.isExists(cacheImageName);
					if (isReplaceOld || (!isReplaceOld && !isExists)) {
						final boolean isOldCache = Utils
								.isOldCache(cacheImageName);
						if (isOldCache) {
							Bitmap bmp = fetch(urlString);
							if (bmp != null) {
								final String cacheImagePath = Utils
										.getCacheFilePath(cacheImageName);
								final FileOutputStream out = new FileOutputStream(
										cacheImagePath);

								if (isRoundCorner) {
									bmp = ImageHelper.getRoundedCornerBitmap(bmp);
								}

								bmp.compress(Bitmap.CompressFormat.PNG, 90,
										out);

								out.close();
								bmp.recycle();
							}
						}
					}
				} catch (final MalformedURLException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	private Bitmap fetch(final String urlString) {
		Bitmap bmp = null;
		try {
			final DefaultHttpClient httpClient = new DefaultHttpClient();

			final HttpGet request = new HttpGet(urlString);
			final HttpResponse response = httpClient.execute(request);

			final InputStream is = response.getEntity().getContent();
			// The body stream is decoded directly, and BitmapFactory.decodeStream returns null
			// when the bytes are not an image.
			bmp = BitmapFactory.decodeStream(is);

			is.close();
			// abort releases the connection after the stream is closed. An exception or an
			// OutOfMemoryError thrown earlier skips both steps and makes the method return null.
			request.abort();
		} catch (final Exception e) {
			bmp = null;
		} catch (final OutOfMemoryError e) {
			bmp = null;
		}
		return bmp;
	}

}
