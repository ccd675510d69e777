/*
 * Handles a tap on a OneSignal notification. It reads the book, chapter and verse ids from the
 * payload, then opens the store page, opens a link, or starts SlideActivity at that verse. Every
 * launch uses the application context from MyApp, so each intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.jaltanex.multibible.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.jaltanex.multibible.MyApp;
import com.jaltanex.multibible.SlideActivity;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {


    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        String customKey;

        // Ids missing from the payload stay 0. A value that is not a number makes parseInt throw
        // NumberFormatException.
        int bookId = 0,chapId = 0,verId = 0;
        if(data != null) {
            customKey = data.optString("BOOKID", null);
            if (customKey != null)
                bookId = Integer.parseInt(customKey);

            customKey = data.optString("CHAPTERID", null);
            if (customKey != null)
                chapId = Integer.parseInt(customKey);

            customKey = data.optString("VERSEID", null);
            if (customKey != null)
                verId = Integer.parseInt(customKey);
        }

        // Only an action button with the id updateApp returns early. Other button ids fall through
        // and open the verse.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {

            if(result.action.actionID.equals("updateApp")){
                OpenUpdate();
                return;
            }
        }else{

            // For a plain tap, a launch URL that contains this app's package name opens the store
            // page and any other non-empty URL opens in a viewer. An empty or missing URL falls
            // through to the verse.
            String url = result.notification.payload.launchURL;
            if(url != null && !url.equals("")){
                if(url.contains(MyApp.getMyContext().getPackageName()))
                    OpenUpdate();
                else
                    OpenURL(url);
                return;
            }
        }

        Intent intent = new Intent(MyApp.getMyContext(), SlideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        bundle.putInt("BOOKID",bookId);
        bundle.putInt("CHAPTERID",chapId);
        bundle.putInt("VERSEID",verId);
        intent.putExtras(bundle);

        MyApp.getMyContext().startActivity(intent);
    }

    private void OpenUpdate(){
        final String appPackageName = MyApp.getMyContext().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The store opens only if some installed app handles market: links; otherwise the tap does
        // nothing.
        if (MyApp.getMyContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            MyApp.getMyContext().startActivity(intent);
        }
    }

    private void OpenURL(String url){

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MyApp.getMyContext().startActivity(intent);
    }

}
