/*
 * Builds the demo screen from AppInfoView, reports one open stat through StatReporter, then starts
 * the pay SDK and pays only after init answers with success. Answer logs every SDK answer under
 * TAG, and the tests read those log lines back. Because the init answer is logged before pay()
 * runs, it always comes first.
 */
package cn.alletia.adsdk.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import cn.alletia.nga.shell.core.StatReporter;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * The demo app: shows the banner, reports that it opened, then inits the pay SDK and pays.
 */
public class DemoActivity extends Activity {
	/**
	 * Package-visible so that DemoHost can fetch the log entries written under this tag.
	 */
	static final String TAG = "DemoActivity";
	private static final String APP_ID = "demo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new AppInfoView(this).getRootView());

		StatReporter reporter = new StatReporter();
		// The app id demo is what DemoActivityTest expects the stat server to receive.
		reporter.init(this, APP_ID, false);
		Map<String, String> stat = new HashMap<String, String>();
		stat.put("action", "open");
		reporter.report(stat);

		try {
			// The anonymous subclass keeps the base logging and calls pay() after it. A failed
			// init is only logged, so pay is never requested in that case.
			SDKCore.initSDK(this, getIntent(), new Answer("init") {
				@Override
				public void onSuccessful(int code, Response response) {
					super.onSuccessful(code, response);
					pay();
				}
			});
		} catch (SDKError e) {
			Log.w(TAG, "init: " + e.getMessage());
		}
	}

	/**
	 * Reuses the launch intent that init received.
	 */
	private void pay() {
		try {
			SDKCore.pay(this, getIntent(), new Answer("pay"));
		} catch (Exception e) {
			Log.w(TAG, "pay: " + e.getMessage());
		}
	}

	/** Logs each answer of the pay SDK. */
	private static class Answer implements SDKCallbackListener {
		private final String call;

		Answer(String call) {
			this.call = call;
		}

		@Override
		public void onSuccessful(int code, Response response) {
			Log.i(TAG, call + " succeeded: " + code + " " + response);
		}

		@Override
		public void onErrorResponse(SDKError error) {
			Log.i(TAG, call + " failed: " + error.getCode() + " " + error.getMessage());
		}
	}
}
