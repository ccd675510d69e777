/*
 * Shows one chapter of one book side by side in every installed Bible database the user has
 * chosen, and plays or downloads that chapter's audio. The version databases are found among the
 * app's private databases. The user's show/hide choices are kept in dataSaves and saved through
 * CSP under "datalist". The getDataVerse task merges the shown databases into rows of per-version
 * verses, adds bookmarks and notes from the user database, and hands the rows to the list adapter.
 * Tapping a verse selects it and slides in two tool bars, and onClick carries out their actions
 * plus chapter back/next. For audio, the play menu resumes playback, shows the controller, or asks
 * for a language from the Firestore "audio" list, then plays the local mp3 or offers to download
 * it.
 */
package com.jaltanex.multibible;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.drabedor.showcaseview.ShowcaseView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.GridDataAdapter;
import com.jaltanex.multibible.adapter.ListVerseAdapter;
import com.jaltanex.multibible.data.DatabaseHelper;
import com.jaltanex.multibible.data.UserDatabaseHelper;
import com.jaltanex.multibible.data.VerseEntity;
import com.jaltanex.multibible.data.entity.AudioEntity;
import com.jaltanex.multibible.data.entity.AudioFirebaseEntity;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.data.entity.DataNameEntity;
import com.jaltanex.multibible.utils.AppUtils;
import com.jaltanex.multibible.utils.CSP;
import com.jaltanex.multibible.utils.ConnectionDetector;
import com.jaltanex.multibible.utils.CustomAlertDialog;
import com.jaltanex.multibible.utils.MusicController;
import com.jaltanex.multibible.utils.MyClipboardManager;
import com.jaltanex.multibible.utils.MyTask;
import com.jaltanex.multibible.utils.SoundPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment is its own MediaPlayerControl: MusicController calls the overrides below, and each
 * one forwards to the MediaPlayer owned by soundPlayer.
 */
public class ListVerseFragment extends ParentFragment implements MediaPlayer.OnPreparedListener, View.OnClickListener, MediaController.MediaPlayerControl, ShowcaseView.OnShowcaseEventListener {
    ListView lv;
    GridView gridData;
    CSP csp;
    ArrayList<String> dataList;
    ArrayList<DataNameEntity> dataSaves;
    /**
     * Each inner list is one verse row, holding that verse from each shown database in dataList
     * order; the adapter is built on this same list object, so reloads refill it in place.
     */
    ArrayList<ArrayList<VerseEntity>> verseEntities;
    ShowcaseView sv;
    ShowcaseView.ConfigOptions configOptions;
    UserDatabaseHelper userDatabaseHelper;
    /**
     * These defaults of 1 stay in effect when the fragment arguments lack the matching key.
     */
    int bookId = 1, chapterId = 1, verseId = 1;
    String bookName = "";
    /**
     * hasVerseBundle asks for a single scroll to verseId after the next load; isPause tells the
     * play menu to resume rather than ask for a language, and refreshChapter clears it.
     */
    boolean hasVerseBundle = false, isPause = false;
    private ProgressBar progressBar;
    private TextView tv_cur_progress;
    private Handler handler = new Handler();
    /*PLAY SOUND*/
    SoundPlayer soundPlayer;
    ArrayList<AudioEntity> audioData;
    ArrayList<AudioFirebaseEntity> audioFirebaseEntities = new ArrayList<>();
    AlertDialog alertDialogDowloading, noteDialog;
    DownloadAudioTask downloadAudioTask;
    private MusicController controller;
    /**
     * Set by getDataVerse to the chapter count of the last shown database it reads, and used as
     * the upper bound for the next-chapter arrow.
     */
    private int maxChapter = 0;

    ListVerseAdapter adapter;
    GridDataAdapter adapterData;
    /* MENU TOOL */
    private LinearLayout viewTools;
    private HorizontalScrollView viewColors;
    /**
     * The verse whose tool bars are open, or null when none is selected; every tool action does
     * nothing while it is null.
     */
    private VerseEntity curVerSelected;
    /**
     * Distance in pixels the tool bars are translated off screen when hidden; onCreate replaces
     * the initial 45 with a value derived from a dimension resource.
     */
    int toolHeight = 45;

    /**
     * Captured on the first tap of the play menu item; start, pause and the download completion
     * change its icon to show play state.
     */
    MenuItem itemMenuPlay;

    /**
     * True while a verse load is pending or running, so grid toggles made meanwhile are rejected
     * instead of starting overlapping loads.
     */
    private boolean isDataloading = false;

    private FirebaseFirestore dbFirebase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolHeight = (int) AppUtils.convertDpToPixel(getResources().getDimension(R.dimen._45sdp),
                activity.getApplicationContext());

        dbFirebase = FirebaseFirestore.getInstance();

        // With persistence enabled, Firestore can answer the "audio" query from its local cache
        // when the device is offline.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        dbFirebase.setFirestoreSettings(settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verse_list, container,
                false);

        lv = (ListView) view.findViewById(R.id.lv);
        gridData = (GridView) view.findViewById(R.id.grid_data);

        // Arguments are optional one by one; each missing key leaves the field default, and only a
        // VERSEID key requests the initial scroll.
        Bundle b = getArguments();

        if (b != null && b.containsKey("BOOKID"))
            bookId = (int) b.get("BOOKID");
        if (b != null && b.containsKey("BOOKNAME"))
            bookName = String.valueOf(b.get("BOOKNAME"));
        if (b != null && b.containsKey("CHAPTERID"))
            chapterId = (int) b.get("CHAPTERID");
        if (b != null && b.containsKey("VERSEID")) {
            verseId = (int) b.get("VERSEID");
            hasVerseBundle = true;
        }

        configOptions = new ShowcaseView.ConfigOptions();
        configOptions.hideOnClickOutside = true;

        csp = CSP.getInstant(activity.getApplicationContext());
        userDatabaseHelper = new UserDatabaseHelper(activity.getApplicationContext());

        soundPlayer = new SoundPlayer(activity.getApplicationContext());
        soundPlayer.getMediaPlayer().setOnPreparedListener(this);
        controller = new MusicController(activity);

        viewTools = (LinearLayout) view.findViewById(R.id.viewTools);
        viewColors = (HorizontalScrollView) view.findViewById(R.id.viewColor);

        activity.setCusTitle(bookName + " - " + chapterId);
        activity.setCurScreen(206);

        dataList = new ArrayList<>();
        dataSaves = new ArrayList<>();
        getAudioData();
            // databaseList returns the names of the app's private databases; the filter keeps the
            // version databases and drops the user-data database and SQLite journal files.
            ContextWrapper cW = new ContextWrapper(activity.getApplicationContext());
            String[] list = cW.databaseList();
            for (int i = 0; i < list.length; i++) {
                if (!list[i].contains("UserData")
                        && !list[i].contains("journal")
                        && list[i].contains("MultiVersionsBible")) {
                    dataList.add(list[i]);
                }
            }
        // An empty saved string means no choices were ever stored, so every found database starts
        // visible. A saved list is used as is, and the loader only shows dataList names that have
        // a visible entry in it. A database added after the list was saved therefore stays hidden
        // until an entry for it exists.
        String tmpDataSave = csp.getString("datalist");
        if (!tmpDataSave.equals(""))
            dataSaves = AppUtils.StringToList(tmpDataSave);
        else {
            for (String s:dataList){
                dataSaves.add(new DataNameEntity(s,true));
            }
        }
        adapterData = new GridDataAdapter(activity.getApplicationContext(), dataSaves);
        // While a load is pending, the toggle is dropped and the grid is only redrawn from the
        // unchanged entries. Otherwise the flag is raised at once, so further toggles during the
        // 300 ms delay are also rejected, and a reload follows.
        adapterData.setOnCheckData(new GridDataAdapter.OnCheckData() {
            @Override
            public void OnCheck(DataNameEntity data, boolean isShow) {
                if (isDataloading) {
                    adapterData.notifyDataSetChanged();
                } else {
                    isDataloading = true;
                    data.setIsShow(isShow);
                    adapterData.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new getDataVerse().execute();
                        }
                    }, 300);
                }
            }
        });

        gridData.setAdapter(adapterData);

        verseEntities = new ArrayList<>();
        // First load of the chapter; the list adapter is created when this task finishes.
        new getDataVerse().executeMyTask();

        setHasOptionsMenu(true);
        // The activity's back/next arrows are routed to this fragment's onClick, which moves
        // chapterId within 1..maxChapter.
        activity.imgBack.setOnClickListener(this);
        activity.imgNext.setOnClickListener(this);

        activity.ShowBack(true);
        activity.ShowNext(true);
        activity.setIsVersesView(true);

        initTool();
        // Asynchronous; the language list offered by the play menu stays empty until this query
        // succeeds.
        getAudioURLFromFirebase();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is anchored here because the fragment's view exists only once
        // onActivityCreated runs.
        controller.setAnchorView(getView().findViewById(R.id.parent_ver_view));
        // The audio showcase appears only while the stored flag is 0, and the flag is then set to
        // 1. The verse list stays invisible until onShowcaseViewHide shows it again.
        if (csp.getInt("showCasePlay") == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            sv = ShowcaseView.insertShowcaseView(dm.widthPixels - 50, 50, activity,
                    getString(R.string.showcase_audio_title), getString(R.string.showcase_audio_mess), configOptions);
            sv.setOnShowcaseEventListener(this);
            lv.setVisibility(View.INVISIBLE);
            csp.setInt("showCasePlay", 1);
        }
    }

    @Override
    public void start() {
        soundPlayer.getMediaPlayer().start();
        // The menu icon switches to the settings icon while audio is playing and back to the play
        // icon on pause.
        itemMenuPlay.setIcon(R.drawable.ic_action_music_settings);
    }

    @Override
    public void pause() {
        soundPlayer.getMediaPlayer().pause();
        isPause = true;
        itemMenuPlay.setIcon(R.drawable.ic_action_play);
    }

    @Override
    public int getDuration() {
        return soundPlayer.getMediaPlayer().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return soundPlayer.getMediaPlayer().getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        soundPlayer.getMediaPlayer().seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return soundPlayer.getMediaPlayer().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Audio is played from a local file, so no buffering percentage is reported.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Runs when soundPlayer has prepared a file. The controller is bound to this fragment and then
     * shown through the handler, after the current callback returns.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        controller.setMediaPlayer(this);
        handler.post(new Runnable() {
            public void run() {
                controller.setEnabled(true);
                controller.show();
            }
        });
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        lv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back stops at chapter 1 and next stops at maxChapter; otherwise the chapter
                // number changes and refreshChapter reloads it.
                if (chapterId == 1) {
                    return;
                }
                chapterId--;
                refreshChapter();
                break;
            case R.id.img_next:
                if (chapterId==maxChapter){
                    return;
                }
                chapterId++;
                refreshChapter();
                break;
            /* BOKMARK */
            case R.id.bm_none:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 0);
                    addBookMarkEntity(curVerSelected,"bookmark",0);
                    curVerSelected.setBookmark(0);
                }
                break;
            case R.id.bm_1:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 1);
                    addBookMarkEntity(curVerSelected,"bookmark",1);
                    curVerSelected.setBookmark(1);
                }
                break;
            case R.id.bm_2:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 2);
                    addBookMarkEntity(curVerSelected,"bookmark",2);
                    curVerSelected.setBookmark(2);
                }
                break;
            case R.id.bm_3:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 3);
                    addBookMarkEntity(curVerSelected,"bookmark",3);
                    curVerSelected.setBookmark(3);
                }
                break;
            case R.id.bm_4:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 4);
                    addBookMarkEntity(curVerSelected,"bookmark",4);
                    curVerSelected.setBookmark(4);
                }
                break;
            case R.id.bm_5:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 5);
                    addBookMarkEntity(curVerSelected,"bookmark",5);
                    curVerSelected.setBookmark(5);
                }
                break;
            case R.id.bm_6:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 6);
                    addBookMarkEntity(curVerSelected,"bookmark",6);
                    curVerSelected.setBookmark(6);
                }
                break;
            case R.id.bm_7:
                if (curVerSelected != null) {
                    userDatabaseHelper.addBookmark(curVerSelected, 7);
                    addBookMarkEntity(curVerSelected,"bookmark",7);
                    curVerSelected.setBookmark(7);
                }
                break;
            /* OTHER TOOL */
            case R.id.tool_fav:
                if (curVerSelected != null) {
                    userDatabaseHelper.addFav(curVerSelected);
                    addBookMarkEntity(curVerSelected,"fav",0);
                    Toast.makeText(activity.getApplicationContext(), "Added to Favourite !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tool_copy:
                if (curVerSelected != null) {
                    new MyClipboardManager().copyToClipboard(activity, curVerSelected.getVerse());
                    Toast.makeText(activity.getApplicationContext(), "Copied to ClipBoard !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tool_share:
                if (curVerSelected != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Shared text has the form "[version] - Book 3:16 verse text", built from the
                    // selected verse and the current book name.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "[" + curVerSelected.getVersion() + "] - " + bookName + " "
                            + curVerSelected.getChapterId() + ":" + curVerSelected.getVerseId() + " " + curVerSelected.getVerse());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_title)));
                }
                break;
            // The note dialog's add and edit callbacks finish the selection themselves. They also
            // need curVerSelected, which is why the shared cleanup below skips this case.
            case R.id.tool_note:
                if (curVerSelected != null) {
                    BookMarkEntity noteEntity = userDatabaseHelper.getNote(curVerSelected);
                    noteDialog = CustomAlertDialog.showNote(activity, curVerSelected, noteEntity, bookName, new OnClickDialogNote() {
                        @Override
                        public void onClickAdd(BookMarkEntity entity) {
                            userDatabaseHelper.addNote(entity);
                            noteDialog.dismiss();
                            curVerSelected.setIsSelected(false);
                            curVerSelected.setNote(entity.getNote());
                            addBookMarkEntity(curVerSelected,"notes",0);
                            adapter.notifyDataSetChanged();
                            curVerSelected = null;
                        }

                        @Override
                        public void onClickEdit(BookMarkEntity entity) {
                            userDatabaseHelper.updateNote(entity);
                            noteDialog.dismiss();
                            curVerSelected.setIsSelected(false);
                            curVerSelected.setNote(entity.getNote());
                            editBookMarkEntity(curVerSelected, "notes",0);
                            adapter.notifyDataSetChanged();
                            curVerSelected = null;
                        }

                        @Override
                        public void onClickClose() {
                            noteDialog.dismiss();
                        }
                    });
                }
                break;
        }
        // After any action except tool_note, the selected verse is deselected and the list
        // redrawn.
        if (curVerSelected != null && v.getId()!=R.id.tool_note) {
            curVerSelected.setIsSelected(false);
            adapter.notifyDataSetChanged();
            curVerSelected = null;
        }
        // Both tool bars slide off screen after every click handled here, including chapter
        // back/next, in opposite directions by toolHeight.
        ViewPropertyAnimator.animate(viewTools).setDuration(300)
                .translationY(-toolHeight);
        ViewPropertyAnimator.animate(viewColors).setDuration(300)
                .translationY(toolHeight);
    }

    /**
     * The old chapter's audio is stopped and isPause cleared, so the next play asks for a language
     * and does not resume the previous chapter. The reload runs 300 ms later.
     */
    private void refreshChapter() {
        activity.setCusTitle(bookName + " - " + chapterId);
        if (soundPlayer != null)
            soundPlayer.OnStop();
        controller.hide();
        isPause = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (itemMenuPlay != null)
                    itemMenuPlay.setIcon(R.drawable.ic_action_play);
                new getDataVerse().execute();
            }
        }, 300);
    }

    /**
     * Every tool and colour button reports to onClick, which tells them apart by view id.
     */
    private void initTool() {
        viewTools.findViewById(R.id.tool_copy).setOnClickListener(this);
        viewTools.findViewById(R.id.tool_fav).setOnClickListener(this);
        viewTools.findViewById(R.id.tool_note).setOnClickListener(this);
        viewTools.findViewById(R.id.tool_share).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_none).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_1).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_2).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_3).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_4).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_5).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_6).setOnClickListener(this);
        viewColors.findViewById(R.id.bm_7).setOnClickListener(this);
    }

    @Override
    public void onStop() {
        // The show/hide choices are saved here, and onCreateView reads them back under the same
        // "datalist" key.
        csp.setString("datalist", AppUtils.ListToString(dataSaves));
        if (soundPlayer != null)
            soundPlayer.OnStop();
        controller.hide();
        activity.setIsVersesView(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        activity.ShowBack(false);
        activity.ShowNext(false);
        super.onDestroy();
    }

    /**
     * Loads the current book and chapter from every visible database in the background and
     * publishes the merged rows to verseEntities on the main thread.
     */
    private class getDataVerse extends MyTask {
        /**
         * Concatenates the original-case suffix of each loaded database; it reaches the adapter
         * only when the adapter is first created.
         */
        private String databaseNameTag = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isDataloading = true;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ArrayList<ArrayList<VerseEntity>> loaded = new ArrayList<>();
            int countId = 0;
            // Columns follow dataList order. A name is loaded when any dataSaves entry with the
            // same name is marked shown.
            for (int i = 0; i < dataList.size(); i++) {
                String fileName = "";
                for (DataNameEntity data : dataSaves) {
                    if (data.getName().equals(dataList.get(i)) && data.isShow()) {
                        fileName = dataList.get(i);
                    }
                }
                if (!fileName.equals("")) {
                    // The suffix between the last "_" and the last "." names the version; for
                    // "MultiVersionsBible_abc.db" this gives "abc". It is uppercased to "ABC" for
                    // the bookmark and note lookups.
                    String databaseName = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));

                    databaseNameTag += databaseName;
                    databaseName = databaseName.toUpperCase();
                    DatabaseHelper db = new DatabaseHelper(activity.getApplicationContext(), fileName, csp.getInt(fileName + "_Version", 1));

                    maxChapter = db.getChapter(bookId).length;

                    // Both maps are keyed by verse id, so verses missing from a map keep their
                    // bookmark and note unchanged.
                    HashMap<Integer, BookMarkEntity> mapBM = userDatabaseHelper.getBookmark(databaseName, bookId, chapterId);
                    HashMap<Integer, BookMarkEntity> mapNote = userDatabaseHelper.getNote(databaseName, bookId, chapterId);

                    ArrayList<VerseEntity> verseTmpList = db.getVerseByChapter(bookId, chapterId);
                    int size = verseTmpList.size();
                    if (size > 0) {
                        for (int iData = 0; iData < size; iData++) {
                            VerseEntity fV = verseTmpList.get(iData);
                            if (mapBM.containsKey(fV.getVerseId()))
                                fV.setBookmark(mapBM.get(fV.getVerseId()).getType());
                            if (mapNote.containsKey(fV.getVerseId()))
                                fV.setNote(mapNote.get(fV.getVerseId()).getNote());
                            // The first database that returns verses creates one row per verse.
                            // Later databases append to the row at the same position, matching by
                            // index, not verse id. If the first has 31 verses and a later one 32,
                            // the 32nd finds no row and is logged to Crashlytics. A database with
                            // fewer verses leaves the last rows shorter.
                            if (countId == 0) {
                                ArrayList<VerseEntity> verseList = new ArrayList<>();
                                verseList.add(fV);
                                loaded.add(verseList);
                            } else {
                                try {
                                    loaded.get(iData).add(fV);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }
                        // Only a database that returned verses counts, so an empty one does not
                        // stop the next from creating the rows.
                        countId++;
                    }
                }
            }
            return loaded;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Cleared and refilled in place because the existing adapter holds this same list.
            verseEntities.clear();
            verseEntities.addAll((ArrayList<ArrayList<VerseEntity>>) result);

            if (adapter == null) {
                adapter = new ListVerseAdapter(activity.getApplicationContext(), verseEntities);
                adapter.setDataId(bookId, chapterId, databaseNameTag);
                adapter.setOnClickText(new ListVerseAdapter.OnClickText() {
                    // Tapping the selected verse again deselects it and hides the bars. Tapping
                    // another verse moves the selection while the bars stay open. With nothing
                    // selected, the bars are made visible and slid in.
                    @Override
                    public void onClick(VerseEntity item) {
                        if (curVerSelected != null) {
                            if (curVerSelected.getId() == item.getId()) {
                                item.setIsSelected(false);
                                curVerSelected = null;
                                ViewPropertyAnimator.animate(viewTools).setDuration(300)
                                        .translationY(-toolHeight);
                                ViewPropertyAnimator.animate(viewColors).setDuration(300)
                                        .translationY(toolHeight);
                                adapter.notifyDataSetChanged();
                            } else {
                                curVerSelected.setIsSelected(false);
                                item.setIsSelected(true);
                                adapter.notifyDataSetChanged();
                                curVerSelected = item;
                            }
                        } else {
                            item.setIsSelected(true);
                            viewTools.setVisibility(View.VISIBLE);
                            viewColors.setVisibility(View.VISIBLE);
                            ViewPropertyAnimator.animate(viewTools).setDuration(300)
                                    .translationY(0);
                            ViewPropertyAnimator.animate(viewColors).setDuration(300)
                                    .translationY(0);
                            curVerSelected = item;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else
                adapter.notifyDataSetChanged();

            if (lv.getAdapter() == null)
                lv.setAdapter(adapter);
            // Cleared only here, which lets grid toggles trigger loads again.
            isDataloading = false;
            // Runs once per fragment argument. verseId is 1-based and the list position 0-based,
            // so verse 5 selects row 4 when the first database lists verses from 1 in order.
            // Posting waits until the list has laid out its rows.
            if (hasVerseBundle) {
                hasVerseBundle = false;
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        lv.setSelection(verseId - 1);
                    }
                });
            }
        }
    }

    /**
     * Builds the non-cancelable progress dialog and fills progressBar and tv_cur_progress, which
     * onProgressUpdate writes to. It must run before any progress is published.
     */
    private void createAlertDowload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.download_audio_dialog, null);
        builder.setView(dialogLayout);
        progressBar = (ProgressBar) dialogLayout.findViewById(R.id.pg_download);
        tv_cur_progress = (TextView) dialogLayout.findViewById(R.id.tv_cur_progress);
        progressBar.setMax(100);
        builder.setTitle(getString(R.string.download_title));
        builder.setCancelable(false);
        alertDialogDowloading = builder.create();
        alertDialogDowloading.show();
    }

    /**
     * Downloads the current chapter's mp3 into the folder for language id lang and the current
     * book. baseUrl must be set before execute.
     */
    private class DownloadAudioTask extends AsyncTask<String, Object, Object> {
        private int lang;
        private String baseUrl;

        private DownloadAudioTask(int lang) {
            this.lang = lang;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            createAlertDowload();
            tv_cur_progress.setText("0%");
        }

        @Override
        protected Object doInBackground(String... arg0) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The URL is built from baseUrl plus the current book and chapter.
                URL url = new URL(AppUtils.getSoundUrl(baseUrl, String.valueOf(bookId), String.valueOf(chapterId)));
                URLConnection conection = url.openConnection();
                conection.connect();
                // used to show a 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);

                // Directory for the audio file
                File direct = new File(AppUtils.SoundDir(activity.getApplicationContext(), String.valueOf(lang), String.valueOf(bookId)));
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                // Audio file for the current chapter
                File audioFilePath = new File(direct, chapterId + ".mp3");

                output = new FileOutputStream(audioFilePath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Progress is the percentage of the reported content length; 500,000 of
                    // 2,000,000 bytes publishes 25. The second published value is ignored by
                    // onProgressUpdate.
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total * 100 / lenghtOfFile), 1);

                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
            } catch (Exception e) {
                // On any failure both streams are closed and the chapter file is deleted.
                // onPostExecute then finds no file and shows a problem message instead of playing.
                e.printStackTrace();
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                // a partial file would be played and kept as a finished download
                new File(AppUtils.SoundPath(activity.getApplicationContext(), String.valueOf(lang), String.valueOf(bookId), String.valueOf(chapterId))).delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Only values[0], the integer percentage, is used for the label and the bar.
            tv_cur_progress.setText(Integer.parseInt(String.valueOf(values[0])) + "%");
            progressBar.setProgress(Integer.parseInt(String.valueOf(values[0])));
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object w) {
            super.onPostExecute(w);
            // If the fragment was detached during the download, nothing is shown or played; a
            // completed file stays on disk for a later play.
            if (isAdded()) {
                if (alertDialogDowloading != null) {
                    if (alertDialogDowloading.isShowing()) {
                        alertDialogDowloading.dismiss();
                    }

                }
                String path = AppUtils.SoundPath(activity.getApplicationContext(), String.valueOf(lang), String.valueOf(bookId), String.valueOf(chapterId));
                File f = new File(path);
                if (f.exists()) {
                    itemMenuPlay.setIcon(R.drawable.ic_action_music_settings);
                    soundPlayer.playSoundSdcard(path);
                } else
                    Toast.makeText(activity.getApplicationContext(), getString(R.string.problem_play_audio),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks whether to download the missing chapter audio for language lang. The download starts
     * only when a connection is detected; otherwise the connection alert is shown.
     */
    public void AudioNotFound(final String baseUrl, final int lang) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.audio_title));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.audio_message));

        // Setting Negative "Download" Button
        alertDialog.setNegativeButton(getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectionDetector cd = new ConnectionDetector(activity);
                        if (cd.isConnectingToInternet()) {
                            downloadAudioTask = new DownloadAudioTask(lang);
                            downloadAudioTask.setBaseUrl(baseUrl);
                            downloadAudioTask.execute();
                        } else {
                            cd.showAlertDialog();
                        }
                        dialog.dismiss();

                    }
                });

        // Setting Neutral "Cancel" Button
        alertDialog.setNeutralButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.create().show();
    }

    /**
     * Reads the bundled data_audio.json into audioData. Lines are joined without separators, which
     * keeps the JSON valid. If the asset cannot be read, Gson receives an empty string and
     * audioData ends up null.
     */
    private void getAudioData() {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            json = activity.getAssets().open("data_audio.json");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss").create();
        Type listType = new TypeToken<ArrayList<AudioEntity>>() {}.getType();
        audioData = gson.fromJson(buf.toString(), listType);
    }

    private void showChooseLang(final MenuItem item) {
        /*build array*/
        final ArrayList<String> langList = new ArrayList<>();
        // Offers one entry per shown database whose suffix matches, ignoring case, the name of a
        // Firestore audio entry. A name without a dot uses the text to the end. The list is empty
        // until getAudioURLFromFirebase has succeeded.
        for (DataNameEntity data : dataSaves) {
            if (data.isShow()) {
                String tmpLang = data.getName().substring(data.getName().lastIndexOf("_") + 1, data.getName().lastIndexOf(".") == -1 ? data.getName().length() : data.getName().lastIndexOf("."));

                for (AudioFirebaseEntity adf : audioFirebaseEntities) {
                    if (adf.getName().toUpperCase().equals(tmpLang.toUpperCase())) {
                        langList.add(adf.getFullName());
                    }
                }
            }
        }
        /*end - build array*/
        final CharSequence[] items = langList.toArray(new String[langList.size()]);
        AlertDialog.Builder chooseLang = new AlertDialog.Builder(activity);
        chooseLang.setTitle(getString(R.string.choose_lang)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String baseUrl = "";
                int langId = 0;
                // The chosen full name is mapped back to its id and base URL, with the last
                // matching entry winning. If nothing matches, language id 0 and an empty base URL
                // are used.
                for (AudioFirebaseEntity adf : audioFirebaseEntities) {
                    if (adf.getFullName().toUpperCase().equals(langList.get(which).toUpperCase())) {
                        langId = adf.getId();
                        baseUrl = adf.getBase_url();
                    }
                }

                String path = AppUtils.SoundPath(activity.getApplicationContext(), String.valueOf(langId), String.valueOf(bookId), String.valueOf(chapterId));
                File f = new File(path);
                // A chapter already downloaded plays at once; otherwise the download dialog is
                // offered.
                if (f.exists()) {
                    item.setIcon(R.drawable.ic_action_music_settings);
                    soundPlayer.playSoundSdcard(path);
                } else {
                    AudioNotFound(baseUrl, langId);
                }
            }
        });
        chooseLang.show();
    }

    /*SETTING*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_verse, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The play item covers three states: while playing it only shows the controller, after a
        // pause it resumes, and otherwise it asks for a language.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_play) {
            itemMenuPlay = item;
            if (soundPlayer.isPlaying()) {
                controller.show();
            } else {
                if (isPause) {
                    soundPlayer.rePlay();
                    controller.show();
                    item.setIcon(R.drawable.ic_action_music_settings);
                } else
                    showChooseLang(item);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getAudioURLFromFirebase(){
        // Each successful query replaces the whole language list. A failed query leaves the
        // previous list in place and only logs the error.
        dbFirebase.collection("audio").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    audioFirebaseEntities.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        AudioFirebaseEntity audioEntity = document.toObject(AudioFirebaseEntity.class);
                        audioFirebaseEntities.add(audioEntity);
                    }
                } else {
                    Log.d("AUDIO", "Cached get failed: ", task.getException());
                }
            }
        });
    }
}
