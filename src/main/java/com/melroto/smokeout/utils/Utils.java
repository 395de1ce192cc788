package com.melroto.smokeout.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.melroto.smokeout.pojo.Shop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	// Because java % returns negatives.
	public static int modulo(int i, int m) {
		// Adding m after the first remainder lifts a negative result into range, e.g. modulo(-1,
		// 5) gives ((-1) + 5) % 5 = 4. Assumes m > 0; m == 0 throws ArithmeticException.
		return ((i % m) + m) % m;
	}

	/**
	 * Checks if any activity can handle the given intent.
	 *
	 * @param context The application context
	 * @param intent  The intent to check with the Android OS
	 */
	public static boolean intentCanBeHandled(final Context context, final Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> availableApps = packageManager.queryIntentActivities(intent, 0);
		return !availableApps.isEmpty();
	}

	/**
	 * Checks if external navigation can be used (for example Google Maps)
	 *
	 * @param context Application context
	 * @return True if external maps can be used. False if not.
	 */
	public static boolean isExternalMapsAvailable(final Context context) {
		final Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
		final PackageManager packageManager = context.getPackageManager();
		// "geo:0,0" only probes for any app that can handle geo URIs. MATCH_DEFAULT_ONLY limits
		// the check to activities that would accept an implicit startActivity.
		return !packageManager.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Checks if telephony is available.
	 *
	 * @param context Application context
	 * @return True if telephony can be used. False if not.
	 */
	public static boolean isTelephonyEnabled(final Context context) {
		final TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing service or any SIM state other than READY counts as unavailable.
		return telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getStringFieldFromJson(final String json, final String fieldName) {
		if (json == null)
			return null;

		try {
			final JSONObject jsonObject = new JSONObject(json);
			// A missing field and a value that cannot be read as a string both return null, just
			// like null or malformed JSON.
			if (jsonObject.has(fieldName)) {
				return jsonObject.getString(fieldName);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void stackTrace() {
		Logger.w("*****");
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			Logger.w(ste.toString());
		}
		Logger.w("=====");
	}

	public static String getStringPreference(final Context context, final String key) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent key reads as "", not null.
		return preferences.getString(key, "");
	}

	@SuppressLint("CommitPrefEdits")
	public static void putStringPreference(final Context context, final String key, final String stringToStore) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, stringToStore);
		// commit() writes synchronously before returning. Calling it on the main thread blocks
		// while the write is in progress.
		editor.commit();
	}

	public static long getLongPreference(final Context context, final String key) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(key, 0);
	}

	@SuppressLint("CommitPrefEdits")
	public static void putLongPreference(final Context context, final String key, final long longToStore) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, longToStore);
		editor.commit();
	}

	public static boolean getBooleanPreference(final Context context, final String key) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(key, false);
	}

	public static boolean canReadFromExternal() {
		final String state = Environment.getExternalStorageState();
		// A read-only mount still counts as readable. Only MEDIA_MOUNTED counts as writable below.
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ||
			Environment.MEDIA_MOUNTED.equals(state);
	}

	public static boolean canWriteToExternal() {
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	public static String readAssetTextfile(final Context context, final String assetFilename) {
		final InputStream is;
		try {
			is = context.getResources().getAssets().open(assetFilename);
		} catch (final IOException e) {
			Logger.w("Error opening asset " + assetFilename);
			return null;
		}
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line;
			final StringBuilder sb = new StringBuilder();

			// If readLine throws, the method returns null without closing the stream.
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends with "\n" whatever line endings the asset
				// had.
				sb.append(line).append("\n");
			}
			is.close();

			return sb.toString();
		} catch (final IOException e) {
			return null;
		}
	}

	public static Boolean getPreference(final Context context, final String preferenceKey, final boolean defaultValue) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(preferenceKey, defaultValue);
	}

	public static String getPreference(final Context context, final String preferenceKey, final String defaultValue) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(preferenceKey, defaultValue);
	}

	public static long getPreference(final Context context, final String preferenceKey, final long defaultValue) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getLong(preferenceKey, defaultValue);
	}

	@SuppressLint("CommitPrefEdits")
	public static void savePreference(final Context context, final String preferenceKey, final long value) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putLong(preferenceKey, value);
		editor.commit();
	}

	@SuppressLint("CommitPrefEdits")
	public static void savePreference(final Context context, final String preferenceKey, final String value) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString(preferenceKey, value);
		editor.commit();
	}

	@SuppressLint("CommitPrefEdits")
	public static void savePreference(final Context context, final String preferenceKey, final Boolean value) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(preferenceKey, value);
		editor.commit();
	}


	/**
	 * Calculate distance in meters.
	 *
	 * @param latFrom Latitude of start
	 * @param lngFrom Longitude of start
	 * @param latTo   Latitude of destination
	 * @param lngTo   Longitude of destination
	 * @return Distance in meters
	 */
	public static double getInaccurateDistance(final double latFrom, final double lngFrom, final double latTo, final double lngTo) {
		final double r = 6370693.485653058D; //Radius aarde in metres.
		final double lat1 = latFrom * Math.PI / 180D;
		final double lat2 = latTo * Math.PI / 180D;

		// Spherical law of cosines on a fixed-radius sphere. Rounding can push the acos argument
		// slightly above 1 for identical or very close points, so it is capped at 1.
		return r * Math.acos(Math.min(1D, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos((lngFrom - lngTo) * Math.PI / 180D)));
	}


	/**
	 * Calculate distance in meters.
	 *
	 * @param latFrom Latitude of start
	 * @param lngFrom Longitude of start
	 * @param latTo   Latitude of destination
	 * @param lngTo   Longitude of destination
	 * @return Distance in meters
	 */
	public static float getSlowDistance(final double latFrom, final double lngFrom, final double latTo, final double lngTo) {
		float[] distanceArray = new float[1];
		// Location.distanceBetween writes the distance into element 0 of the array, which must
		// have at least one slot.
		Location.distanceBetween(latFrom, lngFrom, latTo, lngTo, distanceArray);
		return distanceArray[0];
	}


	/**
	 * De-obfuscates a Base64 string with a fixed key and a rolling counter. Result will be returned as string.
	 *
	 * @param in String to deobfuscate
	 * @return Deobfuscated string, or null if the input is not valid Base64
	 */
	public static String unobfuscate(final String in) throws IllegalArgumentException {
		final byte[] message;
		try {
			// Invalid Base64 returns null here instead of propagating, so callers get null for bad
			// input as well as for an encoding failure.
			message = Base64.decode(in, Base64.DEFAULT);
		} catch (final IllegalArgumentException e){
			return null;
		}
		byte chr;
		byte m1, m2;
		byte cnt = 12;
		String toString;

		// Each byte is XORed with a key character (cycling by i modulo the key length) and with a
		// counter that starts at 12 and grows by 43 per byte. The counter is a byte, so it wraps
		// at 256: 12, 55, 98, 141 becomes -115, and so on. Reversing this needs the same key,
		// start value and step, applied in the same byte order.
		for(int i=0; i<message.length; i++, cnt+= 43){
			m1 = (byte) ((byte)"OBFUSCATION_KEY_PLACEHOLDER".charAt(i % "OBFUSCATION_KEY_PLACEHOLDER".length()) & 0xFF);
			m2 = (byte) (message[i] & 0xFF);
			chr = (byte) (m1 ^ m2 ^ cnt);
			message[i] = chr;
		}

        try {
            toString = new String(message, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            toString = null;
			e.printStackTrace();
        }
		return toString;
    }

	public static String getDistanceString(final int distance, final MeasurementSystem ms) {
		if (ms == MeasurementSystem.Imperial) {
			return metersInImperial(distance);
		} else {
			return metersInMetric(distance);
		}
	}

	private static String metersInImperial(final int distance) {
		final double miles = distance / 1609.344;

		// 528 ft is 0.1 mi and 52800 ft is 10 mi, so the branches below switch on feet but print
		// miles. For example 400 m is about 1312 ft, giving "0.2 mi".
		final double feet = distance / 0.3048;

		//Miles from distance is between 0 and 0.1 miles.
		if (feet < 528) {
			// Rounds down to whole tens of feet, e.g. 100 m is about 328.08 ft, shown as "320 ft".
			return String.valueOf(((int) feet / 10) * 10) + " ft";
			//Between 0.1mi and 10mi
		} else if (feet < 52800) {
			// Locale.US fixes the decimal point as '.', whatever the device locale.
			final DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			return decimalFormat.format(miles) + " mi";
		} else { //10 miles and more
			final DecimalFormat decimalFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));
			return decimalFormat.format(miles) + " mi";
		}
	}

	private static String metersInMetric(final int distance) {
		if (distance < 1000) {
			// Rounds down to whole tens of metres, e.g. 987 becomes "980 m".
			return String.valueOf((distance / 10) * 10) + " m";
			//Between 1km and 10km
		} else if (distance < 10000) {
			// Locale.GERMAN makes the decimal separator ',' and the grouping separator '.', so
			// 2500 shows as "2,5 km" and 12345 as "12 km". Grouping first appears at 1,000,000 m,
			// shown as "1.000 km".
			final DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.GERMAN));
			return decimalFormat.format(distance * 0.001) + " km";
		} else { //10km and more
			final DecimalFormat decimalFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.GERMAN));
			return decimalFormat.format(distance * 0.001) + " km";
		}
	}

	public static Intent getSendToMapsIntent(final Shop shop) {
		// The shop name is added to the URI without encoding, so spaces or reserved characters in
		// mName go in as they stand.
		final Uri addressUri = Uri.parse("http://maps.google.com/maps?q=loc:" +
			String.valueOf(shop.mLatitude) + "," +
			String.valueOf(shop.mLongitude) + " (" +
			shop.mName + ")");

		final Intent i = new Intent(Intent.ACTION_VIEW, addressUri);

		// NEW_TASK lets the intent be started from a non-Activity context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return i;
	}

	public enum MeasurementSystem {
		Metric("metric"),
		Imperial("imperial");

		private final String mPreferenceValue;

		MeasurementSystem(final String preferenceValue) {
			mPreferenceValue = preferenceValue;
		}

		public static MeasurementSystem fromString(final String key) {
			for (final MeasurementSystem item : MeasurementSystem.values()) {
				if (item.mPreferenceValue.equals(key))
					return item;
			}

			// Unknown or null keys fall back to Metric and never throw.
			return Metric;
		}
	}

}
