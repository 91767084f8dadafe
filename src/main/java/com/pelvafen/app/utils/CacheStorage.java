package com.pelvafen.app.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class CacheStorage
{
	public CacheStorage(Context context)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// We can use sdCard memory
			
			cacheDirectory = createExternalCacheDir(getPackageName(context));
		}
		else
		{
			// We can't use sdCard memory, use only local memory storage. We get the path to the internal cache directory
			
			cacheDirectory = context.getCacheDir();
		}
	}
	
	public static File getCacheDirectory(Context context)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// We can use sdCard memory
			
			return createExternalCacheDir(getPackageName(context));
		}
		else
		{
			// We can't use sdCard memory, use only local memory storage. We get the path to the internal cache directory
			
			return context.getCacheDir();
		}
	}
	
	private File cacheDirectory;
	
	/**
	 * This method returns the path to image cached in cache directory
	 * 
	 * @param url - url of the image
	 * @return - path to saved image
	 */
	public File getFileByName(String url)
	{
		String imageName = fileNameFromUrl(url);
		
		return new File(cacheDirectory, imageName);
	}
	
	public File getFileByHash(String url)
	{
		String imageName = hashName(url);
		
		return new File(cacheDirectory, imageName);
	}
	
	private String hashName(String url)
	{
		return AppUtils.sha1(url);
	}
	
	/**
	 * This method return the name of the image from url
	 * 
	 * @param url is a url hosting the image
	 * @return the name of the image
	 */
	private String fileNameFromUrl(String url)
	{
		String result = "";

		try
		{
			result = new URL(url).getFile();
			
			result = new File(result).getName();
			
			if(result.contains("?"))
			{
				String[] parts = result.split("[?]");
				
				result = parts[parts.length - 1];
			}
			
			if(result.contains("="))
			{
				String[] parts = result.split("[=]");
				
				result = parts[parts.length - 1];
			}
		}
		catch(MalformedURLException malformedURLException)
		{
			// Attempt to extract something
			
			if(url.contains("/"))
			{
				String[] parts = url.split("[/]");
				
				result = parts[parts.length - 1];
			}
		}
		
		return result;
	}
	
	public static String getPackageName(Context context) 
	{
	    return context.getPackageName();
	}
	
	public static File createExternalCacheDir(String packageName) 
	{
	    File result = null;

	    try
	    {
		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		    {
		    	String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		    	String androidDataPath = "/Android/data/" + packageName;
		    	String cachePath = externalStorage + androidDataPath + "/cache/";
		    	
		    	new File(cachePath).mkdirs();
		        
		         result = new File(cachePath);
		
		         createNoMediaFile(externalStorage, androidDataPath);
		     }
	    }
	    catch(Exception exception)
	    {
	    	Log.e("teamhub", "CreateCacheDir was failed");
	    }

	    return result;
	}
	
	private static void createNoMediaFile(String externalStorage, String androidDataPath) throws IOException 
	{
	    File file = new File(externalStorage + androidDataPath, ".nomedia");

	    file.createNewFile();
	}
	
	public static void cleanOldCacheFiles(final Context context)
	{
		Log.d("teamhub", "Clean old cache files\n");
		
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				File cacheDirectory = createExternalCacheDir(getPackageName(context));
				
				if(cacheDirectory != null)
				{
					ArrayList<File> cacheFiles = listRegularFiles(cacheDirectory);

					int maxNumFiles = 200;
					
					if(cacheFiles.size() > maxNumFiles)
					{
						Collections.sort(cacheFiles, 
								Collections.reverseOrder(new FileModifiedComparator()));
						
						trimFiles(cacheFiles, maxNumFiles);
					}
				}
			}
		};
		
		runnable.run();
	}
	
	/**
	 * Deletes files from the end of the list until at most maxFiles remain
	 * 
	 * @param sortedFiles - The list of files
	 * @param maxFiles - The max number of files
	 */
	static void trimFiles(ArrayList<File> sortedFiles, int maxFiles) 
	{
		if(sortedFiles != null && maxFiles < sortedFiles.size()) 
		{
	        while(sortedFiles.size() > maxFiles) 
			{
	        	File file = sortedFiles.get(sortedFiles.size() - 1);
	        	
	            file.delete();
	            
	            sortedFiles.remove(sortedFiles.size() - 1);
	        }
        }
	}
	
	/**
	 * Returns a collection of file descriptors within the given directory.
	 * The resulting array does not include directories.
	 * 
	 * @param path - Directory to list files from
	 * @return A list of files within this directory
	 */
	private static ArrayList<File> listRegularFiles(File path) 
	{
        ArrayList<File> result = new ArrayList<File>();

        if (path != null)
        {
            File[] files = path.listFiles();
            
            if(files != null && files.length > 0)
            {
                for (File file : files) 
                {
                    if (file.isFile()) 
                    {
                        result.add(file);
                    }
                }
            }
        }
		
		return result;
    }
}
