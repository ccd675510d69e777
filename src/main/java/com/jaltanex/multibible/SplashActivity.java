/*
 * Shows a portrait splash screen with a version label, starts a Google ad-consent lookup, loads
 * the consent form, and opens the user database in a background task. When that task finishes, the
 * callback is posted with a two-second delay. startMain then either shows the consent form or
 * opens SlideActivity and finishes. Closing the form runs startMain again, and a form error goes
 * straight to SlideActivity.
 */
package com.jaltanex.multibible;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.onesignal.OneSignal;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.UserDatabaseHelper;
import com.jaltanex.multibible.utils.CSP;
import com.jaltanex.multibible.utils.MyTask;

import java.net.MalformedURLException;
import java.net.URL;

public class SplashActivity extends Activity {

	/**
	 * Created in onStart and used by CheckData to post callback; onDestroy uses it to cancel a
	 * pending post.
	 */
	private Handler handler;
	private Runnable callback;
	CSP csp;

	private ConsentInformation consentInformation;
	private ConsentForm consentForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash_screen);
		csp = CSP.getInstant(this);

		initGoogleConsent();

		// Failures while setting the label or sending the tag are swallowed, so the splash still
		// goes on.
		try {
			TextView tv = (TextView) findViewById(R.id.tv_version);
			tv.setText(getString(R.string.app_name) + " "
					+ getString(R.string.version) + " 2.3.1");
			OneSignal.sendTag(
					"version",
					String.valueOf(33));
		} catch (Exception e) {
		}

		callback = new Runnable() {
			public void run() {
				startMain();
			}
		};

		// The jump to the next screen is scheduled only from this task's onPostExecute, so the
		// splash waits for the database to be opened first.
		new CheckData().executeMyTask();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A new Handler is made on each start; onDestroy removes callback only from the handler
		// created last.
		handler = new Handler();
	}

	/**
	 * The form is shown only when the request location is in the EEA or unknown and the consent
	 * status is still UNKNOWN; in every other case the app moves on. Both fields are set by
	 * initGoogleConsent in onCreate.
	 */
	private void startMain() {
		if (consentInformation.isRequestLocationInEeaOrUnknown() && consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
			consentForm.show();
		} else {
			startActivity(new Intent(SplashActivity.this, SlideActivity.class));
			finish();
		}
	}

	private void initGoogleConsent() {
		consentInformation = ConsentInformation.getInstance(this);
		consentInformation.addTestDevice("DC1F9AEE965CACB9150B27877B6DC777");
		consentInformation.addTestDevice("AE03F799FDCD71017ED7BF72690F2F58");
		String[] publisherIds = {getResources().getString(R.string.adPublisherId)};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {

				// User's consent status successfully updated.
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
			}
		});

		// If the privacy policy string is not a valid URL, the form is built with a null URL.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(getResources().getString(R.string.privacy_policy));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		consentForm = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						// Consent form loaded successfully.
					}

					@Override
					public void onConsentFormOpened() {
						// Consent form was displayed.
					}

					@Override
					public void onConsentFormClosed(
							ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						startMain();
					}


					@Override
					public void onConsentFormError(String errorDescription) {
						// Consent form error: the app goes on without the form, unless the user has left it
						if (isFinishing()) return;
						startActivity(new Intent(SplashActivity.this, SlideActivity.class));
						finish();
					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();
		// Loads the form in advance so startMain can show it after the splash delay.
		consentForm.load();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending delayed callback so startMain does not run after the activity is
		// destroyed.
		if (handler != null) handler.removeCallbacks(callback);
		super.onDestroy();
	}


	private class CheckData extends MyTask {
		@Override
		protected Object doInBackground(Object... arg0) {
			// Opening the helper creates or upgrades the user database
			new UserDatabaseHelper(
					getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The delay is in milliseconds, so startMain runs two seconds after the database task
			// completes.
			handler.postDelayed(callback, 2000);
			super.onPostExecute(result);
		}
	}
}
