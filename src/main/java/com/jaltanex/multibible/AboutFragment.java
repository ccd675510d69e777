/*
 * Builds the about screen: it inflates the layout, sets the title, shows the installed version
 * name, and turns the tail of the contact text into a link that opens a prefilled support mail. If
 * the first mail intent cannot start, a chooser over apps handling ACTION_SEND is tried, and a
 * toast is shown when no such app exists.
 */
package com.jaltanex.multibible;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.HolyBibleMulti.R;

public class AboutFragment extends ParentFragment {


	TextView tvContact;
	public AboutFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_about, container,false);

		activity.setCusTitle(getString(R.string.about_title));
		activity.setCurScreen(302);

		// If the package lookup fails, the exception is ignored and the version view keeps its
		// layout text.
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			String version = pInfo.versionName;
			TextView tv_version = (TextView) rootView.findViewById(R.id.tv_version);
			tv_version.setText(getString(R.string.version)+" "+version);
		} catch (PackageManager.NameNotFoundException e) {
		}

		tvContact = (TextView)rootView.findViewById(R.id.tv_contact);
		// LinkMovementMethod is required for taps on a ClickableSpan to reach its onClick.
		tvContact.setMovementMethod(LinkMovementMethod.getInstance());

		ClickableSpan clickableSpan1 = new ClickableSpan(){
			public void onClick(View widget) {
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				// Targets one compose activity by class name. Where it is absent, startActivity
				// throws and the catch below falls back.
				emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				emailIntent.setData(Uri.parse("support@mail.example"));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Holy Bible] support");
				emailIntent.setType("plain/text");
				String content = "";
				emailIntent.putExtra(Intent.EXTRA_TEXT, content);

				try {
					startActivity(emailIntent);
				} catch (Exception e){

					// Fallback is a generic send intent shown in a chooser, so the user can pick
					// any installed mail app.
					Intent mEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
					mEmailIntent.setData(Uri.parse("mailto:"));
					mEmailIntent.setType("text/plain");
					mEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
					mEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Holy Bible] support");
					mEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
					try {
						startActivity(Intent.createChooser(mEmailIntent, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(activity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		SpannableString ss = new SpannableString(tvContact.getText());

		// the address after the last colon becomes clickable
		int indexEmail1 = tvContact.getText().toString().lastIndexOf(":");
		// The span starts two characters after the colon, skipping the colon and the space. For
		// "Contact: abc" the colon is at 7, so the span covers 9 to 12. With no colon, lastIndexOf
		// gives -1 and the span starts at 1.
		ss.setSpan(clickableSpan1, indexEmail1 + 2, tvContact.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The SPANNABLE buffer type keeps the span attached to the displayed text.
		tvContact.setText(ss, TextView.BufferType.SPANNABLE);


		return rootView;
	}


}
