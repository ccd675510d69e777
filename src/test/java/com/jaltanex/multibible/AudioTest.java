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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import dataserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        ServerSocket cutShort = null;
        Thread thread = null;
        try {
            downloadAudio(activity);
            assertTrue(!new File(AppUtils.SoundPath(activity, "1", "1", "1")).exists());

            // a server that breaks the file off part way
            cutShort = new ServerSocket(DataServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());
            final ServerSocket server = cutShort;
            thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            Socket socket = server.accept();
                            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes("UTF-8"));
                            Thread.sleep(300);
                            socket.setSoLinger(true, 0);
                            socket.close();
                        }
                    } catch (Exception closed) {
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
            downloadAudio(activity);
            assertTrue(!new File(AppUtils.SoundPath(activity, "1", "1", "1")).exists());
        } finally {
            if (cutShort != null) {
                cutShort.close();
                thread.join();
            }
            AppDriver.serve(new File("stubs/data"));
        }
    }

    /** Asks for the chapter's audio in the first language and waits for the download to be reported as failed. */
    private static void downloadAudio(final SlideActivity activity) throws Exception {
        final int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(R.id.action_play);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts
                        && activity.getString(R.string.problem_play_audio).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void audioTheDeviceCannotReadIsNotStarted() throws Exception {
        // the device's decoder reads none of the files
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return null;
            }
        });
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        final ListVerseFragment verses = AppDriver.readChapter(activity, 43, 0);
        shadowOf(activity).clickMenuItem(R.id.action_play);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !verses.alertDialogDowloading.isShowing();
            }
        });
        assertTrue(new File(AppUtils.SoundPath(activity, "1", "43", "1")).exists());
        assertFalse(verses.soundPlayer.isPlaying());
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
