/*
 * Static helpers for the app: a hashed device ID, app and OS info, date strings with a Los Angeles
 * offset suffix, Base64 images, network state, margins, and a debug-device check. formatDateObject
 * builds the date strings; parseDate, parseTime and both isSameDay overloads read them back. The
 * isSameDay overloads strip the getGMTValue suffix before parsing. Every helper creates its own
 * SimpleDateFormat, so none are shared between threads.
 */
package org.fs.letsgo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.model.Category;

/**
 * Utility class that provides common methods to the whole
 * application.
 * 
 */
public class AppUtil {
	private static final String ANDROID_ID = "android_id";	
	
	/**
	 * Fixed value whose string form is the second argument to StringUtility.sha1, so the same
	 * device always yields the same hashed ID.
	 */
	private static final UUID uuid = UUID.fromString("44e128a5-ac7a-4c9a-be4c-224b6bf81b20");
	
	/**
	 * Arrays.asList gives fixed-size lists, so add or remove throws.
	 */
	public static final List<String> FacebookReadPermissions = Arrays.asList("public_profile", "user_friends", "user_about_me", "user_location", "user_likes", "user_photos", "user_birthday", "email");
	public static final List<String> FacebookWritePermissions = Arrays.asList("publish_actions");	
	
	/**
	 * Returns null when the context is null or sha1 throws for any reason.
	 */
	public static String getAndroidID(Context pContext){
		String lAndroidID = null;
		if(pContext != null) {
			lAndroidID = Settings.Secure.getString(pContext.getContentResolver(), ANDROID_ID);
			try { 
				lAndroidID = StringUtility.sha1(lAndroidID, uuid.toString()); 
			} 
			catch(Exception e) { lAndroidID = null; }
		}
		
		return lAndroidID;
	}
	
	public static String getVersionName(Context context) {
		String versionName = null;
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return versionName;
	}
	
	public static String getDeviceOSVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	
	public static String getDeviceModel() {
		return String.valueOf(Build.MODEL);		
	}
	
	/**
	 * Reads the yyyy-MM-dd prefix of parsedDate[0]; a malformed value throws NumberFormatException
	 * or ArrayIndexOutOfBoundsException.
	 */
	public static int getUserAge(final String[] parsedDate) {
		String[] arr = parsedDate[0].split("-");
		// Calendar months are zero-based
		Calendar cal1 = new GregorianCalendar(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) - 1, Integer.parseInt(arr[2]));
		Calendar cal2 = new GregorianCalendar();
		int age = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
		// If the birthday's month and day are still ahead this year, a year is taken off. For
		// example, a birth year ten below the current one with a later birthday gives 9.
		if ((cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)) 
			|| (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) 
			&& cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE))) {
			  age--;
		}
		// A birth date in the future would give a negative age, so it is clamped to 0.
		if (age < 0) {
			age = 0;
		}
		
		return age;
	}
	
	public static String formatDateObject(Date date){
		SimpleDateFormat formaterD = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formaterT = new SimpleDateFormat("HH:mm:ss");
		String fD = formaterD.format(date);
		String fT = formaterT.format(date);
		// The date and time come from the device's default zone. The suffix comes from
		// getUTCValue, giving the shape yyyy-MM-ddTHH:mm:ss-0800.
		String formatedDate = fD + "T" + fT + getUTCValue();
		return formatedDate;		
	}
	
	/**
	 * Counts a network that is still connecting as alive. A null context throws.
	 */
	public static boolean isConnectionAlive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * Quality 50 JPEG. The bitmap is recycled here, so the caller must not draw it afterwards.
	 * Base64.DEFAULT output includes line breaks.
	 */
	public static String parseBase64(Bitmap bitmap) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
		bitmap.recycle();
		return Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
	}
	
	public static Bitmap parseBitmap(String base64) {
		// The decoded image is null when the bytes are not a decodable image.
		byte[] decodedByte = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	/**
	 * Returns the first run of four digits, a dash, one or two digits, a dash and one or two
	 * digits, with no range check, or null when there is none. A null input throws.
	 */
	public static String parseDate(String date) {
		String regex = "\\d{4}-\\d{1,2}-\\d{1,2}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(date);
		String result = null;
		if (m.find()) {
		    result = m.group(0);
		    m.reset();
		}
		return result;
	}
	
	/**
	 * Same as parseDate, but for three colon-separated groups of one or two digits.
	 */
	public static String parseTime(String date) {
		String regex = "\\d{1,2}:\\d{1,2}:\\d{1,2}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(date);
		String result = null;
		if (m.find()) {
		    result = m.group(0);
		    m.reset();
		}
		return result;
	}
	
	public static String getGMTValue() {
		Calendar c = new GregorianCalendar();
	    c.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
	    Date d = c.getTime();
	    SimpleDateFormat dfZ = new SimpleDateFormat("Z");        
	    return dfZ.format(d);
	}
	
	public static String getUTCValue() {
		final TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
		// The offset in effect now: for Los Angeles -8 hours, or -7 in summer time, formatted "-08",
		// returned as "-0800".
		final int hours = (int) TimeUnit.HOURS.convert(timeZone.getOffset(System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		DecimalFormat f = new DecimalFormat("00");
		String gmt = f.format(hours);
		return gmt + "00";
	}
	
	/**
	 * An interruption ends the sleep early and is ignored.
	 */
	public static void createDelay(long millis) {
		try {
			Thread.sleep(millis);
        } catch(InterruptedException ex) { }
	}
	
	public static boolean isSameDay(final String pDate, Context context) {
		boolean result = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			String gmt = AppUtil.getGMTValue();
			// Turns the T separator into a space and removes the offset suffix.
			// DateFormat.parse(String) ignores trailing text, so a leftover suffix still parses. A
			// failed parse leaves d null and the result false.
			d = sdf.parse( pDate.replace("T", " ").replace(gmt, "") );
		}catch(ParseException ex) { ex.printStackTrace();}
		
		if( d != null ) {
			Date n = new Date();
			// Both calendars use the device's default time zone, so same day means same year and
			// day of year in local time.
			Calendar now = Calendar.getInstance(context.getResources().getConfiguration().locale);
			now.setTime(n);
			Calendar day = Calendar.getInstance(context.getResources().getConfiguration().locale);
			day.setTime(d);
			result = (now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
	                  && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR));
		}
		
		return result;
	}
	
	/**
	 * Same as the two-argument overload, but compares against cDate instead of now. False if
	 * either string fails to parse.
	 */
	public static boolean isSameDay(final String pDate, final String cDate, Context context) {
		boolean result = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			String gmt = AppUtil.getGMTValue();
			d = sdf.parse( pDate.replace("T", " ").replace(gmt, "") );
		}catch(ParseException ex) { ex.printStackTrace();}
		
		Date n = null;
		try {
			String gmt = AppUtil.getGMTValue();
			n = sdf.parse( cDate.replace("T", " ").replace(gmt, "") );
		}catch(ParseException ex) { ex.printStackTrace();}
		
		if( d != null && n != null ) {
			Calendar now = Calendar.getInstance(context.getResources().getConfiguration().locale);
			now.setTime(n);
			Calendar day = Calendar.getInstance(context.getResources().getConfiguration().locale);
			day.setTime(d);
			result = (now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
	                  && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR));
		}
		
		return result;
	}
	
	public static void setMargins (View v, int l, int t, int r, int b) {
	    // Does nothing when the parent's layout params carry no margins. requestLayout makes the
	    // new margins take effect.
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}
	
	/**
	 * Keeps only categories with an id above 0. Each kept entry is the result of clone() rather
	 * than the application's own object. A category whose clone fails is left out.
	 */
	public static List<Category> getCategories() {
		List<Category> cloned = new ArrayList<Category>();		
		for(Category cat : LetsGoApplication.getCategories()) {
			try {
				if (cat.getId() > 0) {
					cloned.add(cat.clone());
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}	
		
		return cloned;
	}
	
	/**
	 * A null hashed ID throws inside the try and is caught, so any failure counts as not debug.
	 */
	public static boolean isDebug(Context context) {
		boolean debug = false;
		try {
			debug = (getAndroidID(context).equals(context.getResources().getString(R.string.debugId)));
			if (!debug) {
				debug = (getAndroidID(context).equals(context.getResources().getString(R.string.debugIdAlternate1)));
			}
		} catch (Exception e) { }
		
		return debug;
	}
}
