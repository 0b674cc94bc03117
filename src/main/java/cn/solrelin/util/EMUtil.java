/*
 * Static helpers for the game and ranking code. They load numbered bitmaps (prefix plus index)
 * from files or drawable resources and scale them to the screen. They also read phone and manifest
 * identifiers, check connectivity, count days to a date, recycle bitmap arrays and look up
 * resource ids by name.
 */
package cn.solrelin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class EMUtil
{
	/**
	 * 先從路徑讀取png或jpg圖片，都沒有的話從資源讀取，再按比例縮放
	 */
	public static void decodeBmpAutoPath(Context context, Bitmap[] arrBmp,
			String prefix, String filePath, boolean bScaleByHeight)
	{
		int length = arrBmp.length;
		Resources resources = context.getResources();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		for(int i = 0; i < length; i++)
		{
			boolean bCorrectBmp = false;
			// Looks for prefix plus index as a png, then as a jpg, then as a drawable resource of
			// the same name; bCorrectBmp marks a file hit.
			String strFile = String.format(filePath + File.separator + "%s%d.png", prefix, i);
			File photoFile = new File(strFile);
			if (photoFile.exists())
			{
				arrBmp[i] = BitmapFactory.decodeFile(strFile);
				bCorrectBmp = true;
			}
			else 
			{
				strFile = String.format(filePath + File.separator + "%s%d.jpg", prefix, i);
				photoFile = new File(strFile);
				if(photoFile.exists())
				{
					arrBmp[i] = BitmapFactory.decodeFile(strFile);
					bCorrectBmp = true;
				}
				else
				{
					arrBmp[i] = BitmapFactory.decodeResource(resources, 
							resources.getIdentifier(String.format("%s%d", prefix, i), "drawable", context.getPackageName()));
				}
			}
			// Files scale against 480 px of height or a density of 1.5: a height of 960 gives 2.0
			// by height, and a density of 3.0 gives 2.0 otherwise. By height, resources scale by
			// height over 320 dp, so 1920 px at density 3 gives 2.0; otherwise they keep factor
			// 1.0.
			float fScale = 1.0f;
			if (bScaleByHeight)
			{
				if (bCorrectBmp)
				{
					fScale = dm.heightPixels / 480f;
				}
				else
				{
					fScale = dm.heightPixels / (320 *  dm.density);
				}
			}
			else
			{
				if (bCorrectBmp)
				{
					fScale = dm.density / 1.5f;
				}
			}
			// Each slot ends up holding the scaled result, with its size rounded to whole pixels.
			arrBmp[i] = Bitmap.createScaledBitmap(arrBmp[i], 
					Math.round(arrBmp[i].getWidth() * fScale), 
					Math.round(arrBmp[i].getHeight() * fScale), 
					true);
		}
	}
	
	/**
	 * 根據主畫面本來有的圖片來取得，不過只能圖片編號有順序
	 */
	public static void decodeBmp(Context context, Bitmap[] arrBmp,
			String prefix, boolean forPad)
	{
		int length = arrBmp.length;
		Resources resources = context.getResources();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// This is the same height-over-320-dp factor as the resource case above, applied only when
		// forPad is set.
		float scale = dm.heightPixels / (320 *  dm.density);
        
		for(int i = 0; i < length; i++)
		{
			arrBmp[i] = BitmapFactory.decodeResource(resources, 
					resources.getIdentifier(String.format("%s%d", prefix, i), "drawable", context.getPackageName()));
			if(forPad) {
	            arrBmp[i] = Bitmap.createScaledBitmap(arrBmp[i], 
	            		Math.round(arrBmp[i].getWidth() * scale), Math.round(arrBmp[i].getHeight() * scale), true);
            }
		}
	}
	
	/**
	 * 根據主畫面從sd卡路徑
	 */
	public static void decodeBmpFromSDCard(Context context,
			Bitmap[] arrBmp, String prefix, String path, boolean bPadLand)
	{
		int length = arrBmp.length;
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
		float scale = 1.0f;
		// bPadLand selects height over 480 px; otherwise the factor is density over 1.5, which
		// gives 1.0 at density 1.5.
		if (bPadLand)
		{
			scale = dm.heightPixels / 480f;
		}
		else
		{
			scale = dm.density / 1.5f;
		}
        
		for(int i = 0; i < length; i++)
		{
			String fileName = String.format(path + File.separator + "%s%d.png", prefix, i);
			File photoFile = new File(fileName);
			// Falls back to the jpg name without checking that it exists.
			if (!photoFile.exists())
			{
				fileName = String.format(path + File.separator + "%s%d.jpg", prefix, i);
			}
			arrBmp[i] = BitmapFactory.decodeFile(fileName);
			arrBmp[i] = Bitmap.createScaledBitmap(arrBmp[i], 
            		Math.round(arrBmp[i].getWidth() * scale), Math.round(arrBmp[i].getHeight() * scale), true);
		}
	}
	
	/**
	 * Returns the telephony device id, which the ranking submit sends as the user name.
	 */
	public static String getUserName(Context ctx)
	{
		TelephonyManager tm = (TelephonyManager) ctx
			.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 判斷網路是否已連接
	 */
	public static boolean checkConnected(Context context)
	{
		boolean isNetConnected = false;
		// 獲取 手機 信息
		ConnectivityManager cmg = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判斷 手機的 網路功能 開始了沒
		NetworkInfo netInfo = cmg.getActiveNetworkInfo();
		// True only when an active network exists and reports that it is connected.
		if (netInfo != null && netInfo.isConnected())
		{
			isNetConnected = true;
		}

		return isNetConnected;
	}
	
	public static String getAppKey(Context ctx)
	{
		return getMetaData(ctx, "appKey");
	}

	/**
	 * 讀取manifest的meta-data
	 */
	public static String getMetaData(Context ctx, String sName)
	{
		String sValue = null;
        try
		{
        	ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Null when the key is absent or the package lookup fails.
			sValue = appInfo.metaData.getString(sName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
        return sValue;
	}

	public static String getDeviceID(Context context) // 獲得設備的唯一標識符
	{
		final TelephonyManager tm = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;

		// Concatenating with an empty string turns a null id into the text "null", so hashCode
		// below still has a string to work on.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ Settings.Secure.getString(context
					.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the Android id hash, and the low 64 bits put the device id
		// hash above the SIM serial hash, so the same three values give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(),
			((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		return deviceUuid.toString();
	}

	/**
	 * Counts calendar days between today and a yyyy-MM-dd date: the result is positive when the
	 * date is past, negative when it is ahead and 0 for today.
	 */
	public static int getDaysBetween(String sEndDate)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date endDate = null;
		try
		{
			endDate = format.parse(sEndDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		Calendar calendarEnd = Calendar.getInstance();
		Calendar calendarNow = Calendar.getInstance();

		calendarEnd.setTime(endDate);

		Calendar d1;
		Calendar d2;
		int n;
		if (calendarEnd.after(calendarNow))
		{
			d1 = calendarNow;
			d2 = calendarEnd;
			n = -1;
		}
		else
		{
			d1 = calendarEnd;
			d2 = calendarNow;
			n = 1;
		}
		// Takes the day-of-year difference, then adds the length of each year from d1's year up to
		// d2's. From the last day of a 365-day year to the first day of the next: 1 - 365 + 365 =
		// 1.
		int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
		int y2 = d2.get(Calendar.YEAR);
		if (d1.get(Calendar.YEAR) != y2)
		{
			d1 = (Calendar) d1.clone();
			do
			{
				days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
				d1.add(Calendar.YEAR, 1);
			}
			while (d1.get(Calendar.YEAR) != y2);
		}
		return days * n;
	}

	public static void recyArrBmp(Bitmap[] arrBmp)
	{
		if(arrBmp != null)
		{
			int length = arrBmp.length;
			for(int i = 0; i < length; i++)
			{
				// Skips empty slots and bitmaps already recycled; the array keeps its references.
				if(arrBmp[i] != null && !arrBmp[i].isRecycled())
				{
					arrBmp[i].recycle();
				}
			}
		}
	}

	public static int getResIDByName(Context context, String prefix, int index, String className )
	{
		String name = String.format("%s%d", prefix, index);
		// className is the resource type, for example drawable; getIdentifier returns 0 when no
		// such resource exists.
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}

}
