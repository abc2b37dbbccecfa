/*
 * Keeps the application context in a static field for getContext, and starts an analytics agent
 * that also reports uncaught exceptions.
 */
package hot.com.kingdom;

import android.app.Application;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

public class MyApplication extends Application {

	private static Context appcontext;
	@Override
	public void onCreate() {
		super.onCreate();

		appcontext = this.getApplicationContext();
		TCAgent.init(getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", "HotFtp");
		TCAgent.setReportUncaughtExceptions(true);
	}
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return appcontext;
	}
}
