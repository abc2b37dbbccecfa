package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not here: it logs what it would send. With
 * reporting on, an uncaught exception is logged as the crash report and handed on to the handler
 * that was there before.
 */
public class TCAgent {
	private static final String TAG = "TCAgent";

	public static void init(Context context, String appId, String channel) {
		Log.i(TAG, "init " + context.getPackageName() + " app " + appId + " channel " + channel);
	}

	public static void setReportUncaughtExceptions(boolean report) {
		if (!report)
			return;
		final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e(TAG, "crash report from " + thread.getName(), e);
				if (before != null)
					before.uncaughtException(thread, e);
			}
		});
	}
}
