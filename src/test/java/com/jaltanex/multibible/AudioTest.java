package com.jaltanex.multibible;

import android.app.AlertDialog;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void audioThatCannotBeFetchedIsReported() throws Exception {
        final SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        AppDriver.readChapter(activity, 1, 0);
        AppDriver.server.stop();
        try {
            shadowOf(activity).clickMenuItem(R.id.action_play);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.getString(R.string.problem_play_audio).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertTrue(!new File(AppUtils.SoundPath(activity, "1", "1", "1")).exists());
        } finally {
            AppDriver.serve(new File("stubs/data"));
        }
    }

    @Test
    public void playDownloadsTheChapterAudioOfTheChosenLanguage() throws Exception {
        // the device's decoder: every audio file lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        final ListVerseFragment verses = AppDriver.readChapter(activity, 43, 2);

        shadowOf(activity).clickMenuItem(R.id.action_play);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(languages).getItems().length);
        assertEquals("English - King James Version", shadowOf(languages).getItems()[0]);
        shadowOf(languages).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return verses.soundPlayer.isPlaying();
            }
        });
        File audio = new File(AppUtils.SoundPath(activity, "1", "43", "3"));
        assertEquals(new File("stubs/data/audio/kjv/43/3.mp3").length(), audio.length());
        assertTrue(verses.isPlaying());
    }
}
