/*
 * Builds two dialogs from inflated layouts: a checkbox list for choosing which books to search,
 * and a note editor for one verse's bookmark. Both report results through callbacks supplied by
 * the caller. The note dialog keeps its state in its button label, which moves between Add, Edit
 * and Done.
 */
package com.jaltanex.multibible.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.OnClickDialogNote;
import com.jaltanex.multibible.adapter.SearchAdapter;
import com.jaltanex.multibible.data.VerseEntity;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.data.entity.SearchEntity;

public class CustomAlertDialog {


    /**
     * The adapter's check callback is replaced here, so ticking a row marks its SearchEntity and
     * redraws the list. The choices stay on the adapter's entities when OK is pressed.
     */
    public static void showSelect(Activity activity, int res, final SearchAdapter adapter, DialogInterface.OnClickListener onClickListener) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.view_dialog_custom, null);
        ListView listView = (ListView) view.findViewById(R.id.lv);
        listView.setAdapter(adapter);

        adapter.setOnClickCheckBox(new SearchAdapter.OnClickCheckBox() {
            @Override
            public void OnClickCheck(SearchEntity entity, boolean isCheck) {
                entity.setIsChecked(isCheck);
                adapter.notifyDataSetChanged();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle("Select books to search");
        builder.setIcon(res);
        // The dialog is not cancelable, so it closes only through the OK button.
        builder.setCancelable(false);

        // If no listener is given, OK just dismisses the dialog and the checked state stays on the
        // entities.
        if(onClickListener == null) {
            onClickListener =  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        builder.setPositiveButton("OK",onClickListener);


        builder.show();
    }

    /**
     * Returns the shown dialog. Nothing in this method dismisses it, so the caller must close it,
     * for example from onClickClose.
     */
    public static AlertDialog showNote(Activity activity, final VerseEntity verseEntity,final BookMarkEntity bookMarkEntity,
                                       String bookName,final OnClickDialogNote onClickDialogNote) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.view_dialog_note, null);

        final TextView tv_note = (TextView)view.findViewById(R.id.tv_note);
        final EditText edt_note = (EditText)view.findViewById(R.id.edt_note);

        final Button btn_note = (Button)view.findViewById(R.id.btn_note);
        Button btn_close = (Button)view.findViewById(R.id.btn_close);



        // An id of 0 is treated as a bookmark not yet saved, so the editor opens empty in Add
        // mode. Any other id shows the saved note read-only with an Edit button.
        if(bookMarkEntity.getId() == 0) {
            tv_note.setText("");
            tv_note.setVisibility(View.GONE);
            edt_note.setVisibility(View.VISIBLE);
            btn_note.setText("Add");
        } else {
            tv_note.setText(bookMarkEntity.getNote());
            tv_note.setVisibility(View.VISIBLE);
            edt_note.setVisibility(View.GONE);
            btn_note.setText("Edit");
        }

        btn_note.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state, so renaming any of the three labels breaks
                // these branches.
                String note = btn_note.getText().toString();


                if(note.equals("Add")) {

                    // Add copies the verse's book, chapter, verse and version onto the bookmark
                    // before onClickAdd, so the callback receives a complete entry.
                    bookMarkEntity.setNote(edt_note.getText().toString().trim());

                    bookMarkEntity.setBookId(verseEntity.getBookId());
                    bookMarkEntity.setChapterId(verseEntity.getChapterId());
                    bookMarkEntity.setVerseId(verseEntity.getVerseId());
                    bookMarkEntity.setVersion(verseEntity.getVersion());

                    onClickDialogNote.onClickAdd(bookMarkEntity);
                } else if(note.equals("Edit")) {
                    // Edit only swaps in the editor, prefilled with the saved note, and relabels
                    // the button Done. Nothing is saved until Done is pressed.
                    tv_note.setVisibility(View.GONE);
                    edt_note.setVisibility(View.VISIBLE);
                    edt_note.setText(bookMarkEntity.getNote());

                    btn_note.setText("Done");
                } else if(note.equals("Done")) {
                    // Done updates only the note text and leaves the verse fields set at Add
                    // unchanged.
                    bookMarkEntity.setNote(edt_note.getText().toString().trim());
                    onClickDialogNote.onClickEdit(bookMarkEntity);
                }

            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDialogNote.onClickClose();

            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // Example title: "Note of [KJV] - John - 3:16".
        builder.setTitle("Note of [" + verseEntity.getVersion() + "] - " + bookName + " - " + verseEntity.getChapterId() + ":" + verseEntity.getVerseId());
        return  builder.show();
    }


}
