package com.pelvafen.app.startup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvafen.app.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The cities database behind the city autocomplete (table "cities": _id, city). It ships as the
 * asset cities.db and is copied into the app's database directory on first start.
 */
public class CityDatabaseHelper
{
	private static final String DATABASE_NAME = "cities.db";

	private final Context context;
	private SQLiteDatabase database;

	public CityDatabaseHelper(Context context)
	{
		// The application context is held, so this helper does not keep an activity alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Copies the shipped database into place unless it is there already.
	 */
	public void ensureDatabaseCopied()
	{
		File target = context.getDatabasePath(DATABASE_NAME);
		// Only existence is checked, so a database already there is never replaced, even when the
		// asset changes.
		if (target.exists())
			return;

		target.getParentFile().mkdirs();
		// The copy goes to a temporary file and is renamed at the end, so an interrupted copy
		// never leaves a partial cities.db that would pass the existence check.
		File temp = new File(target.getPath() + ".tmp");
		try
		{
			InputStream in = context.getAssets().open(DATABASE_NAME);
			OutputStream out = new FileOutputStream(temp);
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
			temp.renameTo(target);
		}
		catch (IOException e)
		{
			Logger.logError("CityDatabaseHelper", "Copying the cities database failed: " + e.getMessage());
			Logger.logException(e);
			// Removes the partial copy; the next call tries again.
			temp.delete();
		}
	}

	/**
	 * Synchronized, so two threads cannot both open the database.
	 */
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		if (database == null || !database.isOpen())
		{
			// OPEN_READONLY cannot create the file, so the copy has to come first.
			ensureDatabaseCopied();
			// NO_LOCALIZED_COLLATORS lets a database without an android_metadata table open
			// read-only.
			database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return database;
	}
}
