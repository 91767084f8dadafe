/*
 * Tracks a single best-known device location in a static field and answers questions about it. The
 * field can be filled in three ways: by polling each provider's last known fix, by this class
 * acting as a LocationListener and keeping only fixes that pass isBetterLocation, or by a
 * cell-tower lookup over HTTP. distanceTo and formatDistance then measure from that shared fix and
 * present the result as yards or miles. There are also helpers that open a map app for an address
 * and convert between units.
 */
package com.pelvafen.app.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.pelvafen.app.model.LocationGoogleAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

public class LocationUtils implements LocationListener
{
	/**
	 * Shared by every instance and static method; it stays null until one of the update paths
	 * finds a fix.
	 */
	private static Location bestLocation = null;
	
	public static Location getBestLastKnownLocation(Context context)
	{
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Passing false includes disabled providers as well as enabled ones.
		List<String> providers = locationManager.getProviders(false);
		Location result = null;
		
		for(String provider : providers)
		{
			Location location = locationManager.getLastKnownLocation(provider);
			
			if(location != null)
			{
				// Keeps the newest fix by time and ignores accuracy. A fix found on an earlier
				// call survives, so the result may be old, or null if no fix has ever been seen.
				if(bestLocation == null)
				{
					bestLocation = location;
				}
				else if(bestLocation.getTime() < location.getTime())
				{
					bestLocation = location;
				}
			}
		}
		
		result = bestLocation;
		
		return result;
	}
	
	public static void openMapLocation(Context context, String address)
	{
		// The address is appended without encoding; with coordinates 0,0 the q query alone drives
		// the map search. startActivity throws ActivityNotFoundException if no app handles geo
		// URIs.
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+address));
	
		context.startActivity(mapIntent);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Incoming fixes replace the shared one only when isBetterLocation prefers them; the first
		// fix always wins because the stored one is null.
		if(isBetterLocation(location, bestLocation))
		{
			bestLocation = location;
			
			Logger.logDebug("teamhub LocationUtils", "Latest user location: [" + bestLocation.getLatitude() + 
					", " + bestLocation.getLongitude() + "]");
		}
	}

	/**
	 * The remaining LocationListener callbacks are required by the interface and ignore their
	 * events.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		
	}
	
	/**
	 * Returns the distance in meters from the shared fix, or -1 when there is no fix, no target,
	 * or a target with latitude or longitude exactly 0.
	 */
	public static float distanceTo(LocationGoogleAPI latestLocation)
	{
		float result = -1.0f;
		
		if(bestLocation != null && latestLocation != null && 
				latestLocation.latitude != 0 && latestLocation.longitude != 0)
		{
			// distanceBetween writes the distance into [0] and bearings into [1] and [2] when the
			// array has room for them; only the distance is used.
			float[] distances = new float[3];
			
			Location.distanceBetween(bestLocation.getLatitude(), bestLocation.getLongitude(), 
					latestLocation.latitude, latestLocation.longitude, distances);
			
			result = distances[0];
		}
		
		return result;
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
	    if(currentBestLocation == null)
	    {
	        // A new location is always better than no location
	        return true;
	    }
	    
	    // Check whether the new location fix is newer or older
	    
	    final int MINUTE_IN_MILLIS = 60 * 1000;
	    final int TWO_MINUTES = 2 * MINUTE_IN_MILLIS;
	    
	    // Example: a fix 150,000 ms newer than the current one exceeds 120,000 ms and wins
	    // regardless of accuracy.
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;
	    
	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    
	    if(isSignificantlyNewer)
	    {
	        return true;
	    }
	    else if(isSignificantlyOlder)
	    {
	        // If the new location is more than two minutes older, it must be worse
	        
	        return false;
	    }
	    
	    // Check whether the new location fix is more or less accurate
	    
	    int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
	    // Accuracy is a radius in meters, so a larger value is worse; the int cast drops
	    // fractions, so a difference under one meter counts as equal.
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	    
	    // Check if the old and new location are from the same provider
	    
	    boolean isFromSameProvider = sameProvider(location.getProvider(), currentBestLocation.getProvider());
	    
	    // Determine location quality using a combination of timeliness and accuracy
	    
	    if(isMoreAccurate)
	    {
	        // Precedence: a more accurate fix wins even when up to two minutes older. For example,
	        // a fix 60 s older with accuracy 10 m against 30 m gives a delta of -20 and returns
	        // true.
	        return true;
	    }
	    else if (isNewer && !isLessAccurate)
	    {
	        return true;
	    }
	    else if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
	    {
	        // A newer fix may be up to 200 m less accurate when it comes from the same provider.
	        return true;
	    }
	    
	    return false;
	}
	
	/** Checks whether two providers are the same */
	private boolean sameProvider(String provider1,String provider2) {
	    // Two null providers count as the same; null against non-null does not.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	public static String formatDistance(double distance)
	{
		String result;
		
		// The input is meters. 1000 m is about 0.62 miles, which is under one, so the text reads
		// "1093 yards away". 2000 m is about 1.24 miles and reads "1 miles away" after truncation.
		if(kilometersToMiles(distance / 1000) < 1)
		{
			result = (int)metersToYards(distance) + " yards away";
		}
		else
		{
			result = (int)kilometersToMiles(distance / 1000) + " miles away";
		}
		
		return result;
	}
	
	public static double kilometersToMiles(double distance)
	{
		return distance * 0.621371192;
	}
	
	public static double metersToYards(double distance)
	{
		return distance * 1.0936133;
	}
	
	/**
	 * Estimate the device's physical location using the surrounding cell 
	 * towers (if available)
	 */
	public static Location estimateCellLocation(Context context)
	{
		// Both stay 0 unless the network is GSM or CDMA; for CDMA the base station id and system
		// id take the cell id and area code slots.
		int cellId = 0;
		int lac = 0;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);   
		CellLocation cellLocation = tm.getCellLocation();
		int mcc = context.getResources().getConfiguration().mcc;
		int mnc = context.getResources().getConfiguration().mnc;
		
		if(cellLocation instanceof GsmCellLocation)
		{
			System.out.println("Network is GPRS");
			
			cellId = ((GsmCellLocation)tm.getCellLocation()).getCid();
			lac = ((GsmCellLocation)tm.getCellLocation()).getLac();
		}
		
		if(cellLocation instanceof CdmaCellLocation)
		{
			System.out.println("Network is CDMA");
			
			cellId = ((CdmaCellLocation)tm.getCellLocation()).getBaseStationId();
			lac = ((CdmaCellLocation)tm.getCellLocation()).getSystemId();
		}
		
		// Unknown or absent cell data (0 or negative) ends the lookup with null before any network
		// call.
		if(cellId <= 0 || lac <= 0)
		{
			return null;
		}
		
		try
		{
			// The placeholders are swapped for the network codes and cell identifiers read above.
			String query = "http://www.opencellid.org/cell/get?mcc=#MCC#&mnc=#MNC#&cellid=#CELLID#&lac=#LAC#";
			
			query = query.replace("#MCC#", Integer.toString(mcc));
	        query = query.replace("#MNC#", Integer.toString(mnc));
	        query = query.replace("#CELLID#", Integer.toString(cellId));
	        query = query.replace("#LAC#", Integer.toString(lac));

	        URL url = new URL(query);
	        URLConnection conn = url.openConnection();
	        HttpURLConnection httpConn = (HttpURLConnection)conn;
	        
	        httpConn.setRequestMethod("POST");
	        httpConn.setDoOutput(true);
	        httpConn.setDoInput(true);
	        httpConn.connect();

	        // The whole response is read into one string with line breaks removed, so the searches
	        // below scan it as a single line.
	        InputStream inputStream = conn.getInputStream();
	        InputStreamReader reader = new InputStreamReader(inputStream);
	        BufferedReader bufferedReader = new BufferedReader(reader);
	        StringBuilder builder = new StringBuilder();
	        String response;
	        
	        while ((response = bufferedReader.readLine()) != null)
	        {
	        	builder.append(response);
	        }
	        
	        inputStream.close();
	        httpConn.disconnect();

	        try
	        {
	        	// The offset of 5 skips the characters of lat=" up to and including the opening
	        	// quote, so lat="12.5" yields "12.5". A missing tag or quote throws inside this
	        	// try and ends in null.
	        	int latIndex = builder.toString().indexOf("lat=");
	        	int endIndex = builder.toString().indexOf("\"", latIndex + 5);
	        	
	        	String latitude = builder.toString().substring(latIndex + 5, endIndex);
	        	int lonIndex = builder.toString().indexOf("lon=");
	        	endIndex = builder.toString().indexOf("\"", lonIndex + 5);
	        	
	            String longitude = builder.toString().substring(lonIndex + 5, endIndex);

	            if(latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0)
	            {
	            	// The estimate carries the current time and no accuracy, and it also replaces
	            	// the shared fix, so later distanceTo calls measure from the cell position.
	            	Location result = new Location("CellID");
	                
	                result.setLatitude(Double.parseDouble(latitude));
	                result.setLongitude(Double.parseDouble(longitude));
	                result.setTime(Calendar.getInstance().getTimeInMillis());
	                
	                bestLocation = result;
	                
	            	return result;
	            }
	        }
	        catch(Exception exception)
	        {
	        	// No coordinates could be read from the response
	        }
	    }
	    catch(IOException ioexception)
	    {
	       // Connection and read failures are logged and the method returns null.
	       Logger.logException(ioexception);
	    }
		
		return null;
	}
}
