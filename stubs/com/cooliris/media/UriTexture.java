/*
 * Stand-in for the gallery's UriTexture (no registry serves it), written from this app's calls:
 * downloads an image over HTTP and decodes it, scaled down to fit maxResolutionX x maxResolutionY.
 */
package com.cooliris.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.conn.ClientConnectionManager;

public class UriTexture {

	/**
	 * cacheId and connectionManager are ignored, so nothing is cached; the gallery's UriTexture
	 * caches by cacheId and downloads through connectionManager.
	 */
	public static Bitmap createFromUri(Context context, String uri, int maxResolutionX, int maxResolutionY,
			long cacheId, ClientConnectionManager connectionManager) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = new URL(uri).openStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > maxResolutionX
				|| options.outHeight / options.inSampleSize > maxResolutionY)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
