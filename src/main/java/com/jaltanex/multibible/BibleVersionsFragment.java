/*
 * Lists downloadable Bible versions, downloads a chosen version's zip on a worker thread, unpacks
 * it into the app's database folder and records it in the saved version list. On view creation it
 * collects names of installed databases, then loads the remote catalog through getBibleList when
 * online, or the JSON copy cached by the last load when offline. The adapter's download, update
 * and delete callbacks drive downloadFile, unpackZip and deleteVersionDatabase, which share
 * dataSaves, the "datalist" value in csp and the progress dialog fields. showProgress must run
 * before downloadFile, since downloadFile updates and then dismisses the dialog it creates.
 */
package com.jaltanex.multibible;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.BiblesVersionAdapter;
import com.jaltanex.multibible.data.Api;
import com.jaltanex.multibible.data.DatabaseHelper;
import com.jaltanex.multibible.data.entity.DataListEntity;
import com.jaltanex.multibible.data.entity.DataNameEntity;
import com.jaltanex.multibible.utils.AppUtils;
import com.jaltanex.multibible.utils.CSP;
import com.jaltanex.multibible.utils.ConnectionDetector;
import com.jaltanex.multibible.utils.MyAlertDialog;
import com.jaltanex.multibible.utils.MyTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BibleVersionsFragment extends ParentFragment {
    ListView lv;
    BiblesVersionAdapter adapter;
    ConnectionDetector con;
    Api api;
    ArrayList<DataListEntity> dataListEntities;
    CSP csp;
    /**
     * Saved version entries, read from and written back to csp under "datalist". Entries added
     * after a download are named by database file name.
     */
    ArrayList<DataNameEntity> dataSaves;
    /**
     * Uppercase version names cut from installed database file names. They are used to mark
     * catalog entries as already downloaded.
     */
    ArrayList<String> dataList;
    Dialog dialog;
    ProgressBar pb;
    /**
     * Byte counters of the running download. They are written on the worker thread, read in posted
     * UI updates, and reset before each download.
     */
    TextView cur_val;int downloadedSize =0, totalSize =0;
    ProgressDialog progressDialogLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.api = new Api();
        this.con = new ConnectionDetector(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity.setCusTitle(getString(R.string.versions_title));
        activity.setCurScreen(204);
        View rootView = inflater.inflate(R.layout.fragment_bible_version, container, false);
        lv=(ListView) rootView.findViewById(R.id.lv_bible_version);

        csp= CSP.getInstant(activity.getApplicationContext());
        dataSaves =new ArrayList<>();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        dataList = new ArrayList<>();


        dataListEntities=new ArrayList<>();

        ContextWrapper cw=new ContextWrapper(activity.getApplicationContext());
        String[] list=cw.databaseList();
        // Skips user-data and journal files and keeps names containing "MultiVersionsBible". The
        // kept text runs from after the first underscore up to ".db", so
        // "MultiVersionsBible_kjv.db" yields "KJV".
        for (int i = 0; i < list.length; i++) {
            if (!list[i].contains("UserData") && !list[i].contains("journal")) {
                if (list[i].contains("MultiVersionsBible")){
                    int end = list[i].indexOf(".db");
                    int start = list[i].indexOf("_") + 1;
                    String name = list[i].substring(start, end);
                    dataList.add(name.toUpperCase());
                }
            }
        }

        String datalist=csp.getString("datalist");

        // An empty stored string means no list was saved yet, so every installed version is added
        // with its flag set to true.
        if (!datalist.equals("")){
            dataSaves = AppUtils.StringToList(datalist);
        } else {
            for (String item: dataList){
                dataSaves.add(new DataNameEntity(item, true));
            }
        }

        adapter=new BiblesVersionAdapter(activity.getApplicationContext(),dataListEntities);
        adapter.setOnClickDownload(new BiblesVersionAdapter.OnClickDownload() {
            @Override
            public void OnDownload(final DataListEntity item) {

                // showProgress runs first on the UI thread because downloadFile writes to pb and
                // cur_val. The counters are reset inside the worker so each download's progress
                // starts at zero.
                if (con.isConnectingToInternet()){
                    showProgress();
                    // Records the chosen version's name under the OneSignal tag "download".
                    OneSignal.sendTag("download",item.getName());
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadedSize=0;
                            totalSize=0;
                            downloadFile(item);
                        }
                    });
                    th.start();
                } else {
                    con.showAlertDialog();
                }
            }

            @Override
            public void OnDelete(final DataListEntity item) {
                // Deletion happens only on confirmation. After the database is removed, the item's
                // downloaded flag is cleared and the list redrawn.
                MyAlertDialog dialog = new MyAlertDialog(getActivity(), getString(R.string.del_data_title),
                        String.format(getString(R.string.del_data_mess), item.getFullName()), R.drawable.ic_delete);
                dialog.setOnMyAlertDialogClickListener(new MyAlertDialog.OnMyAlertDialogClickListener() {
                    @Override
                    public void onAlertClickOk () {
                        deleteVersionDatabase(item);
                        item.setIsDownloaded(false);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAlertClickCancel() {
                        dialog.getAlertDialog().dismiss();
                    }
                });

            }

            @Override
            public void OnUpdate(final DataListEntity item) {
                // Uses the same download path as OnDownload but sends no tag. downloadFile removes
                // the old database first when item.isUpdate() is true.
                if (con.isConnectingToInternet()){
                    showProgress();
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadedSize=0;
                            totalSize=0;
                            downloadFile(item);
                        }
                    });
                    th.start();

                } else {
                    con.showAlertDialog();
                }
            }
        });
        lv.setAdapter(adapter);

        // Offline, the catalog JSON cached under "datalistLoaded" by getBibleList is shown
        // instead. If that cache is empty there is nothing to list, so the connection alert
        // appears.
        if (con.isConnectingToInternet()){
            new getBibleList().executeMyTask();
        } else {
            String savedDatalist = csp.getString("datalistLoaded");
            if (savedDatalist.equals("")) {
                con.showAlertDialog();
            } else {
            dataListEntities.clear();
            dataListEntities.addAll((ArrayList) api.toObject(savedDatalist, new TypeToken<ArrayList<DataListEntity>>() {
            }.getType()));
            adapter.notifyDataSetChanged();
        }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /** Deletes the downloaded database of a version and drops it from the saved list of versions. */
    private void deleteVersionDatabase(DataListEntity item) {
        ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
        final String[] list = cw.databaseList();
        for (int i = 0; i < list.length; i++) {
            // Matches the exact database name built from the zip name, for example "kjv.zip"
            // becomes "kjv.db".
            if (!list[i].contains("UserData") && list[i].equals(item.getFileName().replace(".zip", ".db"))) {

                cw.deleteDatabase(list[i]);

                final int index = i;
                // This method is also called from the download worker thread. The saved list is
                // therefore changed on the UI thread, where downloadFile also changes it, and the
                // two changes run in the order they were posted.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<DataNameEntity> itrB = dataSaves.iterator();
                        while (itrB.hasNext()) {
                            DataNameEntity item = itrB.next(); //get the next
                            // Drops every entry named after the deleted database, then writes the
                            // shortened list back to csp.
                            if (item.getName().equals(list[index])) {
                                itrB.remove();                              //remove it
                            }
                        }
                        csp.setString("datalist", AppUtils.ListToString(dataSaves));
                    }
                });

            }
        }
    }

    /**
     * Runs on a worker thread. It streams the zip at the item's URL into a private app file,
     * posting progress to the dialog, then unpacks it into the databases folder and deletes the
     * zip. On success it marks the item downloaded and records it in dataSaves and csp. Any
     * exception ends in a failure toast, and the dialog is dismissed after either outcome.
     */
    void downloadFile(DataListEntity item){
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(item.getUrl());
            URLConnection connection = url.openConnection();
            connection.connect();
            // The total is read from the response before the body is streamed, so the bar's
            // maximum is set once, ahead of any progress update.
            totalSize = connection.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);
            // MODE_PRIVATE writes into the app's files directory, which getFileStreamPath resolves
            // below for unpacking.
            output = activity.openFileOutput(item.getFileName(), activity.MODE_PRIVATE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb.setMax(totalSize);
                }
            });

            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
                downloadedSize+=count;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setProgress(downloadedSize);
                        // Percentage of bytes received so far; for example, 512 of 2048 shows 25.
                        // The label prints the raw counters.
                        float per = ((float)downloadedSize/totalSize) * 100;
                        cur_val.setText("Downloaded " + downloadedSize + "KB / " + totalSize + "KB (" + (int)per + "%)" );
                    }
                });
            }

            // Closing before unpacking flushes every byte, so the zip reader sees the whole file.
            output.close();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cur_val.setText(getString(R.string.wait_unzip));
                }
            });
            // For an update, the old database and its dataSaves entry are removed before
            // unpacking. The entry is added back by the UI runnable posted after this one.
            if (item.isUpdate()) {
                deleteVersionDatabase(item);
            }
            File f = activity.getFileStreamPath(item.getFileName());
            boolean unpacked = unpackZip(f.getPath());
            // The zip is deleted whether or not unpacking worked, but only when its path contains
            // the trimmed, non-empty file name.
            if (f.exists()) {
                String del = item.getFileName().trim();
                if (!del.equals("") && f.getPath().contains(del)) {
                    f.delete();
                }
            }
            if (!unpacked) {
                // a database cut short by the failure would be taken for a downloaded version
                activity.deleteDatabase(item.getFileName().replace(".zip", ".db"));
                throw new IOException("Unpacking " + item.getFileName() + " failed");
            }


            // Flags are set only after unpacking succeeds and before the posted runnable redraws
            // the adapter.
            item.setIsDownloaded(true);
            item.setUpdate(false);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                    // Replaces every "zip" in the name, so "kjv.zip" becomes "kjv.db", the same
                    // name deleteVersionDatabase matches.
                    String fileName = item.getFileName().replace("zip","db");
                    boolean isExist = false;
                    for (DataNameEntity itm : dataSaves) {
                        if (itm.getName().equals(fileName)) {
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        // Only an entry added to an empty list gets true; later entries get false.
                        dataSaves.add(new DataNameEntity(fileName, dataSaves.size() == 0));
                        csp.setString("datalist", AppUtils.ListToString(dataSaves));
                    }

                    // This stored version, keyed by database name plus "_Version", is what
                    // getBibleList passes to DatabaseHelper when checking for updates.
                    csp.setInt(fileName + "_Version", item.getVersion());
                    Toast.makeText(activity.getApplicationContext(), "Download " + item.getFullName() + " finished.",
                            Toast.LENGTH_LONG).show();
                }
            });


        } catch(MalformedURLException e){
            // Every failure branch shows the same toast. The downloaded and update flags stay as
            // they were, because they are only set after a successful unpack.
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "Download " + item.getFullName() + " fail.",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch(IOException e){
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "Download " + item.getFullName() + " fail.",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch(Exception e){
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "Download " + item.getFullName() + " fail.",
                            Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Closes both streams after a failure too. The output stream may already be closed,
            // and a second close on a FileOutputStream does nothing.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
        }
        // Dismisses the dialog created by showProgress after success or failure.
        dialog.dismiss();
    }

    /**
     * Creates a fresh non-cancelable dialog each call and stores its label and progress bar in
     * cur_val and pb for downloadFile. It must run on the UI thread before the download thread
     * starts.
     */
    void showProgress(){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.myprogressdialog);
        dialog.setTitle(getString(R.string.download_title));
        dialog.setCancelable(false);
        TextView text = (TextView) dialog.findViewById(R.id.tv1);
        text.setText(getString(R.string.download_mess));
        cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
        cur_val.setText(getString(R.string.download_status));
        dialog.show();


        pb = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);
        pb.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress));

    }

    /**
     * Extracts each file entry of the zip at path into the app's databases folder, with "zip"
     * replaced by "db" in its name. It returns false if an IOException occurs partway, true
     * otherwise. Entries whose names contain "MACOSX" and names that are not bare file names are
     * skipped.
     */
    private boolean unpackZip(String path)
    {
        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try
        {

            String filename;
            is = new FileInputStream(path);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            while ((ze = zis.getNextEntry()) != null)
            {
                filename = ze.getName();
                if (!filename.contains("MACOSX")) {
                    // Need to create directories if not exists, or
                    // it will generate an Exception...
                    if (ze.isDirectory()) {
                        File fmd = new File(path);
                        fmd.mkdirs();
                        continue;
                    }
                    // Keeps only bare names, so every entry lands directly in the databases
                    // folder; "sub/kjv.db" is skipped.
                    if (!isPlainFileName(filename.replace("zip", "db"))) {
                        zis.closeEntry();
                        continue;
                    }
                    ContextWrapper cw2 = new ContextWrapper(activity.getApplicationContext());
                    // getDatabasePath points to the folder that databaseList and deleteDatabase
                    // use, so the unpacked file is later found as an installed version.
                    File dbFile = cw2.getDatabasePath(filename.replace("zip", "db"));
                    File fileDb = new File(dbFile.getParent());
                    if (!fileDb.exists()) fileDb.mkdirs();
                    File fmd = new File(fileDb, filename.replace("zip", "db"));

                    fout = new FileOutputStream(fmd);

                    // read returns -1 at the end of the current entry, so only this entry's bytes
                    // are copied.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }

                    fout.close();
                }
                zis.closeEntry();
            }

            zis.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Releases the open streams before returning false, so the caller can delete the
            // partly written database.
            try {
                if (fout != null) fout.close();
                if (zis != null) zis.close();
            } catch (IOException ignored) {
            }
            return false;
        }

        return true;
    }

    /**
     * Accepts a name only if it is non-empty, not absolute, contains no '/' (which would make
     * getName differ) and no backslash, and is not "." or "..". For example, "kjv.db" passes and
     * "../kjv.db" fails.
     */
    private static boolean isPlainFileName(String name) {
        File file = new File(name);
        return !name.isEmpty() && !file.isAbsolute() && name.equals(file.getName())
                && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals("..");
    }

    /**
     * Loads the remote catalog off the UI thread behind a cancelable loading dialog. It marks
     * entries that are already installed, flags those whose installed database version differs
     * from the catalog, then replaces the shown list and caches it as JSON.
     */
    private class getBibleList extends MyTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogLoading = ProgressDialog.show(activity,
                    getString(R.string.wait), getString(R.string.loading_data), true);
            progressDialogLoading.setCancelable(true);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            ArrayList<DataListEntity> datalist = new ArrayList<>();

                // An empty result from the primary URL triggers one try of the backup URL.
                datalist=api.getDatalist(activity.getResources().getString(R.string.data_url));
                if (datalist.size()==0) {
                    datalist = api.getDatalist(activity.getResources().getString(R.string.data_backup_url));
                }

                for (DataListEntity item: datalist){
                    // Matches by uppercase name against the names taken from installed database
                    // files.
                    if (dataList.contains(item.getName().toUpperCase())){
                        item.setIsDownloaded(true);
                        String dbName=item.getFileName().replace(".zip",".db");
                        // DatabaseHelper is opened only while activity.isActivityStoped is false.
                        // Otherwise an installed item is marked downloaded but never flagged for
                        // update.
                        if (!activity.isActivityStoped) {
                            DatabaseHelper myDB = new DatabaseHelper(
                                    activity.getApplicationContext(),
                                    item.getFileName().replace(".zip", ".db"),
                                    csp.getInt(dbName + "_Version", 1));
                            if (myDB.getDatabaseVersion() != item.getVersion()) {
                                item.setUpdate(true);
                            }
                        }
                    }
                }


            return datalist;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The shared list is replaced even when the fragment is no longer added. Dismissing
            // the dialog, caching and redrawing happen only while it is added.
            dataListEntities.clear();
            dataListEntities.addAll((ArrayList<DataListEntity>) o);
            if (isAdded()) {
                if (progressDialogLoading!=null && progressDialogLoading.isShowing()){
                    progressDialogLoading.dismiss();
                }
                // This cache is what onViewCreated shows when there is no connection.
                String datalist= api.toJson(dataListEntities, new TypeToken<ArrayList<DataListEntity>>(){}.getType());
                csp.setString("datalistLoaded",datalist);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
