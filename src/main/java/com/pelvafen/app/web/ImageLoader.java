package com.pelvafen.app.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.CacheStorage;
import com.pelvafen.app.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images in ImageViews: a web URL is downloaded off the main thread into the CacheStorage
 * directory (one file per URL) and decoded there; a local photo (file:// or content:// URI, or a
 * plain path) is decoded from where it is. Each bitmap is shrunk with inSampleSize to the size
 * asked for and kept in a small memory cache. Also finds and shrinks the photos that the camera
 * and the gallery return.
 */
public class ImageLoader
{
	/**
	 * Longer-side targets in pixels: thumbnails use 100; full images, and any size of zero or
	 * less, use 1024.
	 */
	private static final int THUMBNAIL_SIZE = 100;
	private static final int FULL_SIZE = 1024;

	private static ImageLoader instance;

	/** The URL that each view waits for, so a recycled view shows only its latest image. Main thread only. */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private final Context context;
	private final CacheStorage cacheStorage;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			// daemon threads, so a pending download never keeps the process alive
			Thread thread = new Thread(runnable, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * The budget is 8 MB of pixel data; for example, a 1024×768 ARGB_8888 bitmap takes 3 MB, so
	 * two of those fit.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024)
	{
		@Override
		protected int sizeOf(String key, Bitmap bitmap)
		{
			// Row bytes times height is the bitmap's pixel memory, so the limit counts bytes, not
			// entries.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private ImageLoader(Context context)
	{
		this.context = context;
		this.cacheStorage = new CacheStorage(context);
	}

	public static synchronized ImageLoader getInstance(Context context)
	{
		if (instance == null)
			instance = new ImageLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	public static void setImageResourceSafely(int resId, ImageView view)
	{
		if (view == null)
			return;
		// Forgetting the view's pending key stops a late download from replacing this resource.
		pending.remove(view);
		try
		{
			view.setImageResource(resId);
		}
		catch (RuntimeException e)
		{
			Logger.logException(e);
		}
		catch (OutOfMemoryError e)
		{
			Logger.logException(e);
		}
	}

	public void displayImage(String url, ImageView view)
	{
		displayImage(url, view, FULL_SIZE);
	}

	/**
	 * Shows the image at url in view, decoded to about size pixels on its longer side.
	 */
	public void displayImage(final String url, final ImageView view, int size)
	{
		if (view == null)
			return;
		if (url == null || url.length() == 0)
		{
			pending.remove(view);
			return;
		}

		final int maxSize = (size > 0) ? size : FULL_SIZE;
		// The key includes the size, so a thumbnail and a full image of one URL are cached apart,
		// e.g. "u#100" and "u#1024".
		final String key = url + "#" + maxSize;
		Bitmap cached = memoryCache.get(key);
		if (cached != null)
		{
			pending.remove(view);
			view.setImageBitmap(cached);
			return;
		}

		// Recorded before the task starts; a later call for the same view overwrites it, so only
		// the newest request is shown.
		pending.put(view, key);
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap bitmap = decode(fileFor(url), maxSize);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Cached even when the view has moved on, so a later request for the same
						// key is served from memory.
						if (bitmap != null)
							memoryCache.put(key, bitmap);
						// Applied only while the view still waits for this key; a recycled view
						// keeps its newer image.
						if (key.equals(pending.get(view)))
						{
							pending.remove(view);
							// On failure the view keeps whatever it showed before.
							if (bitmap != null)
								view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void displayThumbnail(String url, ImageView view)
	{
		displayImage(url, view, THUMBNAIL_SIZE);
	}

	/**
	 * The URI of the photo that the camera saved under fileName in the cache directory (where
	 * AppUtils.startCameraForResult points it), else the URI that the result intent carries.
	 */
	public String getCameraPhotoPath(Intent data, String fileName)
	{
		File directory = CacheStorage.getCacheDirectory(context);
		if (fileName != null && directory != null)
		{
			File file = new File(directory, fileName);
			if (file.exists())
				return Uri.fromFile(file).toString();
		}
		// Falls back to the URI in the result intent; null when neither is there.
		return (data != null && data.getData() != null) ? data.getData().toString() : null;
	}

	/**
	 * The URI of the picture picked in the gallery; throws when the result carries none.
	 */
	public String getGalleryPhotoPath(Intent data)
	{
		if (data == null || data.getData() == null)
			throw new IllegalArgumentException("No picture was selected");
		return data.getData().toString();
	}

	/**
	 * Shows the camera's photo in view and keeps its URI as the view's tag.
	 */
	public void loadCameraImage(Intent data, String fileName, ImageView view)
	{
		String path = getCameraPhotoPath(data, fileName);
		// path may be null, which clears the tag and loads nothing.
		view.setTag(path);
		displayImage(path, view);
	}

	/**
	 * Shows the gallery's picture in view and keeps its URI as the view's tag.
	 */
	public void loadGalleryImage(Intent data, ImageView view)
	{
		// Throws before the tag is touched when nothing was picked.
		String path = getGalleryPhotoPath(data);
		view.setTag(path);
		displayImage(path, view);
	}

	/**
	 * The local file for a photo URI: a file:// URI, plain path or content:// URI copied into the
	 * cache directory, so that resizing it leaves the user's photo as it is. Returns null for a web
	 * URL or when the content can't be read.
	 */
	public File getFileFromUri(Uri uri)
	{
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		boolean local = scheme == null || "file".equals(scheme);
		if (local ? uri.getPath() == null : !"content".equals(scheme))
			return null;

		// The name comes from AppUtils.sha1 of the URI, so a new pick of the same URI overwrites
		// its earlier copy.
		File file = cacheFile("picked_" + AppUtils.sha1(uri.toString()) + ".jpg");
		try
		{
			InputStream in = local ? new FileInputStream(uri.getPath())
					: context.getContentResolver().openInputStream(uri);
			// openInputStream may return null for a content URI.
			if (in == null)
				return null;
			// copy closes both streams, also when it fails.
			copy(in, new FileOutputStream(file));
			return file;
		}
		catch (IOException e)
		{
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * Shrinks the image file in place so that its longer side is at most maxSize pixels, saved as
	 * JPEG. A smaller image is left as it is.
	 */
	public void resizeImage(File file, int maxSize)
	{
		if (file == null || !file.exists())
			return;

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		// outWidth is not positive when the file can't be decoded; such a file, like one already
		// small enough, is left untouched.
		if (bounds.outWidth <= 0 || Math.max(bounds.outWidth, bounds.outHeight) <= maxSize)
			return;

		// decode shrinks only by powers of two, leaving the longer side between maxSize and twice
		// it; for example, 3000 px with maxSize 1024 decodes at 1500 px and is then scaled to
		// 1024.
		Bitmap bitmap = decode(file, maxSize);
		if (bitmap == null)
			return;
		float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1)
		{
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// createScaledBitmap may return the same bitmap, and recycling it then would destroy
			// the result.
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}

		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				// Written as JPEG at quality 90 whatever the source format, under the same file
				// name.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			Logger.logException(e);
		}
		finally
		{
			// Recycled in every case, since the bitmap is never handed out.
			bitmap.recycle();
		}
	}

	/**
	 * The local file holding the image at url; a web image is downloaded into the cache first.
	 * Runs off the main thread. Returns null when the image can't be had.
	 */
	private File fileFor(String url)
	{
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme))
			return (uri.getPath() != null) ? new File(uri.getPath()) : null;
		if (!"http".equals(scheme) && !"https".equals(scheme))
			return getFileFromUri(uri);

		File file = cacheStorage.getFileByHash(url);
		// When CacheStorage gives a bare name, the file is placed in the cache directory.
		if (file.getParentFile() == null)
			file = cacheFile(file.getName());
		// A cached download is reused without asking the server again.
		if (file.exists())
			return file;

		// Downloads go to a temporary file named by thread and are renamed into place, so a
		// half-written file is never taken as cached and two threads fetching one URL don't write
		// the same file.
		File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				// Any status other than 200 counts as a failure and caches nothing.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
				copy(connection.getInputStream(), new FileOutputStream(temp));
			}
			finally
			{
				connection.disconnect();
			}
			return temp.renameTo(file) ? file : null;
		}
		catch (IOException e)
		{
			Logger.logError("ImageLoader", "Image download failed: " + e.getMessage());
			// Removes the partial file so a later request starts over.
			temp.delete();
			return null;
		}
	}

	/**
	 * Decodes file with the largest power-of-two inSampleSize that keeps its longer side at least
	 * maxSize.
	 */
	private static Bitmap decode(File file, int maxSize)
	{
		if (file == null || !file.exists())
			return null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);

			int sampleSize = 1;
			// For example, 4000 px with maxSize 1024: 4000/2 = 2000 ≥ 1024 but 4000/4 = 1000 <
			// 1024, so inSampleSize is 2 and 2000 px are decoded.
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize)
				sampleSize *= 2;

			// Fresh options, so inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(file.getPath(), options);
		}
		catch (OutOfMemoryError e)
		{
			Logger.logException(e);
			return null;
		}
	}

	private File cacheFile(String name)
	{
		File directory = CacheStorage.getCacheDirectory(context);
		if (directory == null)
			directory = context.getCacheDir();
		directory.mkdirs();
		return new File(directory, name);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}
