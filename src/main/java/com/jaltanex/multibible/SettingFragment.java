/*
 * Settings screen that reads and writes CSP preferences: text size ("textSize") via a radio group,
 * night mode ("night_mode") via a pair of on/off images, and note colour ("Note_Color") via an
 * AmbilWarnaDialog picker. It also shows the signed-in Firebase user's name, email and avatar, or
 * a sign-in panel, and opens store and share intents. checkAndSetUser needs the inflated view, so
 * it runs from onViewCreated and again after sign-in or sign-out completes. Changing night mode
 * relaunches SlideActivity at position 301.
 */
package com.jaltanex.multibible;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.utils.CSP;
import com.jaltanex.multibible.utils.CircleTransform;
import com.jaltanex.multibible.utils.Constants;
import com.jaltanex.multibible.utils.MLog;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingFragment extends ParentFragment implements View.OnClickListener {

    LinearLayout llNoteColor;
    CSP csp;
    RadioGroup radioGroup;
    TextView tvRate, tvMore, tvShare;
    SignInButton btnSign;

    /**
     * Exactly one of the two images is visible at a time, showing the current night-mode state.
     */
    ImageView btnNightModeOn, btnNightModeOff;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate so it is ready before onCreateView reads the saved settings.
        csp = CSP.getInstant(activity);

    }

    @Override
    public void handleSignInResult(FirebaseUser firebaseUser) {
        super.handleSignInResult(firebaseUser);
        try {
            checkAndSetUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        activity.setCusTitle(getString(R.string.setting_title));
        activity.setCurScreen(301);

        // Stored codes: 1 small, 0 medium, 2 large; any other value leaves no radio button
        // checked.
        int saveFont = csp.getInt("textSize");

        tvRate = (TextView) v.findViewById(R.id.tv_rate);
        tvMore = (TextView) v.findViewById(R.id.tv_more_app);
        tvShare = (TextView) v.findViewById(R.id.tv_share);
        llNoteColor = (LinearLayout) v.findViewById(R.id.llColor);
        btnSign = (SignInButton) v.findViewById(R.id.btn_signin);

        tvRate.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        llNoteColor.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        v.findViewById(R.id.btn_logout).setOnClickListener(this);

        radioGroup = (RadioGroup) v.findViewById(R.id.rad_group);
        // The listener is attached before the saved choice is restored, so the check() calls below
        // write the same value back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rad_s) {
                    csp.setInt("textSize", 1);
                } else if (checkedId == R.id.rad_m) {
                    csp.setInt("textSize", 0);
                } else if (checkedId == R.id.rad_l) {
                    csp.setInt("textSize", 2);
                }
            }
        });
        if(saveFont == 1){
            radioGroup.check(R.id.rad_s);
        }
        else if(saveFont == 0){
            radioGroup.check(R.id.rad_m);
        }
        else if(saveFont == 2){
            radioGroup.check(R.id.rad_l);
        }

        btnNightModeOn = (ImageView) v.findViewById(R.id.on_btn);
        btnNightModeOff = (ImageView) v.findViewById(R.id.off_btn);

        // 0 means night mode is off; any other stored value shows the "on" image.
        int nightMode = csp.getInt("night_mode");
        if(nightMode == 0){
            btnNightModeOn.setVisibility(View.GONE);
            btnNightModeOff.setVisibility(View.VISIBLE);

        }else{
            btnNightModeOn.setVisibility(View.VISIBLE);
            btnNightModeOff.setVisibility(View.GONE);
        }

        // Turning night mode off stores 0 and relaunches SlideActivity with position 301, the same
        // screen code set above. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
        // SlideActivity in the task.
        btnNightModeOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNightModeOn.setVisibility(View.GONE);
                btnNightModeOff.setVisibility(View.VISIBLE);
                csp.setInt("night_mode",0);
                Intent intent = new Intent(activity.getApplicationContext(), SlideActivity.class);
                intent.putExtra("position", 301);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Mirror of the handler above: stores 1, swaps the images and relaunches the same way.
        btnNightModeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNightModeOff.setVisibility(View.GONE);
                btnNightModeOn.setVisibility(View.VISIBLE);
                csp.setInt("night_mode",1);
                Intent intent = new Intent(activity.getApplicationContext(), SlideActivity.class);
                intent.putExtra("position", 301);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // The swatch shows the saved note colour, or Constants.NOTE_DEFAULT when none is stored.
        llNoteColor.setBackgroundColor(csp.getInt("Note_Color", Constants.NOTE_DEFAULT));
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                // Sign-out completes asynchronously; the panels are refreshed only if the fragment
                // still has a view.
                AuthUI.getInstance()
                        .signOut(activity)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            public void onComplete(Task<Void> task) {
                                if (getView() != null) checkAndSetUser();
                            }
                        });
                break;
            case R.id.btn_signin:
                actSignInGoogle();
                break;
            case R.id.llColor:
                // The picker opens at the saved colour. OK stores the new colour and repaints the
                // swatch; cancel changes nothing.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(activity, csp.getInt("Note_Color", Constants.NOTE_DEFAULT), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        csp.setInt("Note_Color", color);
                        llNoteColor.setBackgroundColor(color);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_more_app: {
                Uri uri = Uri.parse("market://search?q=pub:" + getResources().getString(R.string.more_app_dev));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Starts the store only if some installed activity handles the market URI;
                // otherwise the tap does nothing.
                if (activity.getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                    startActivity(goToMarket);
                }
                break;
            }
            case R.id.tv_rate:
                // Opens the store page for this app's own package name.
                Uri uri = Uri.parse("market://details?id="+activity.getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                if (activity.getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                    startActivity(goToMarket);
                }
                break;
            case R.id.tv_share:
                // Shares plain text made of the share message and the store link through a
                // chooser; any failure is silently ignored.
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(com.firebase.ui.auth.R.string.app_name));
                    String shareBody = "\n" + getResources().getString(R.string.message_share) + "\n\n";
                    shareBody = shareBody + "https://play.google.com/store/apps/details?id=com.jaltanex.HolyBibleMulti \n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));
                } catch (Exception e) {
                }
                break;
            default:
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView because checkAndSetUser reads its views through
        // getView(), which is only set once onCreateView has returned.
        checkAndSetUser();
    }

    private void checkAndSetUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        LinearLayout llInfo = (LinearLayout) getView().findViewById(R.id.content_info);
        LinearLayout llLogin = (LinearLayout) getView().findViewById(R.id.content_login);
        // Both panels are hidden first, then exactly one is shown, depending on whether a Firebase
        // user is signed in.
        llInfo.setVisibility(View.GONE);
        llLogin.setVisibility(View.GONE);
        if (user != null) {
            llInfo.setVisibility(View.VISIBLE);

            String nameCustomer = user.getDisplayName();
            String emailCustomer = user.getEmail();
            String idCustomer = user.getUid();
            Uri personPhoto = user.getPhotoUrl();

            ((TextView) getView().findViewById(R.id.tv_user_name)).setText(nameCustomer);
            ((TextView) getView().findViewById(R.id.tv_user_mail)).setText(emailCustomer);
            // Picasso loads the profile photo, crops it to a circle with CircleTransform, and puts
            // it into the avatar view.
            Picasso.get().load(personPhoto).transform(new CircleTransform()).into((ImageView) getView().findViewById(R.id.img_avatar));
            MLog.d("GoogleSignInAccount", "getId:" + idCustomer);
            MLog.d("GoogleSignInAccount", "personPhoto:" + personPhoto);
        } else {
            llLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
