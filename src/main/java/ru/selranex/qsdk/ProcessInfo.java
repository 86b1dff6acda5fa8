/*
 * Finds the application's display name and the name of the current process, logging failures and
 * returning a fallback instead of throwing. The process name is looked up through ActivityManager.
 * A read of /proc/<pid>/cmdline is tried only if that lookup throws. The result is cached in a
 * static field shared by all callers. The is... helpers classify a name by whether it contains
 * ":service" or ":car".
 */
package ru.selranex.qsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import ru.selranex.logging.Log;

public class ProcessInfo {
	private static final String TAG = "Grym/ProcessInfo";

	/**
	 * Stays null after a failed lookup, so a later getProcessName call retries instead of caching
	 * the failure.
	 */
	private static String mProcessNameCache = null;

	public static String getApplicationName(Context context) {
		try {
			ApplicationInfo	applicationInfo = context.getApplicationInfo();
			int stringResourceId = applicationInfo.labelRes;
			// A labelRes of zero means the label has no string resource, so the literal label is
			// used; any exception, including one from a null nonLocalizedLabel, yields the
			// placeholder below.
			return stringResourceId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringResourceId);
		}
		catch (Throwable e) {
			Log.e(TAG, "getApplicationName exception: ", e);
			return "ExampleApp ???";
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls do not both run the lookup and race on the
	 * cache.
	 */
	public static synchronized String getProcessName(Context context) {
		// Имя процесса кэшируется после первого определения
		if (mProcessNameCache == null) {
			mProcessNameCache = retrieveProcessName(context);
			Log.i(TAG, "Process name: " + ((mProcessNameCache == null) ? "<null>" : mProcessNameCache));
		}
		
		return mProcessNameCache;
	}
	
	private static String retrieveProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo info: manager.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		catch (Throwable e) {
			Log.e(TAG, "Exception while trying to detect process name (will use fallback): " + e);
			
			// Запасной способ: читаем имя процесса из /proc/<pid>/cmdline
			try {
				BufferedReader cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
				StringBuilder procName = new StringBuilder();
				int c;
				// read() returns 0 at the NUL that ends the process name and -1 at end of file, so
				// only the first argument is kept; ISO-8859-1 maps each byte to one char.
				while ((c = cmdlineReader.read()) > 0) {
					procName.append((char)c);
				}
				cmdlineReader.close();
				return procName.toString();
			}
			catch (Throwable e2) {
				Log.e(TAG, "Exception while trying to detect process name (fallback failed): " + e2);
				Log.e(TAG, "Failed to detect process name (1)!");
				return null;
			}
		}

		// Reached when no running process has this pid; this path does not try the /proc fallback.
		Log.e(TAG, "Failed to detect process name (2)!");
		return null;
	}

	public static boolean isUpdateServiceProcessName(String processName) {
		// This is a substring test, so both "app:service" and "app:service2" match; a null name
		// never matches.
		return ((processName != null) && (processName.contains(":service")));
	}

	public static boolean isCarAppProcessName(String processName) {
		return ((processName != null) && (processName.contains(":car")));
	}

	public static boolean isInServiceProcess(Context context) {
		String processName = getProcessName(context);

		return (isUpdateServiceProcessName(processName) || isCarAppProcessName(processName));
	}

	public static boolean isInUpdateServiceProcess(Context context) {
		return isUpdateServiceProcessName(getProcessName(context));
	}

	public static boolean isInCarAppProcess(Context context) {
		return isCarAppProcessName(getProcessName(context));
	}
}
