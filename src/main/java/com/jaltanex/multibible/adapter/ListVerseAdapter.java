/*
 * Renders each list row as a group of verse entries, one TextView per VerseEntity, from a list of
 * lists. Each entry's text is built as an optional verse number, a version label, the verse and an
 * optional note, then colored with spans. Its background shows selection, a bookmark color or the
 * night-mode default. setDataId only supplies identifiers for a diagnostic log, and setOnClickText
 * registers the callback that receives the tapped entry.
 */
package com.jaltanex.multibible.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.VerseEntity;
import com.jaltanex.multibible.utils.CSP;
import com.jaltanex.multibible.utils.Constants;

import java.util.ArrayList;

public class ListVerseAdapter extends BaseAdapter {
    private LayoutInflater l_inflater;
    /**
     * Verse colors are indexed by the entry's position within its group, and bookmark backgrounds
     * by bookmark number; the first element of each array is overwritten in the constructor to
     * suit night mode.
     */
    String[] colors;
    String[] bookmarkColors;
    CSP csp;

    public interface OnClickText {
        public void onClick(VerseEntity p);
    }

    ArrayList<ArrayList<VerseEntity>> datas;
    Context mContext;

    public ListVerseAdapter(Context mContext,
                             ArrayList<ArrayList<VerseEntity>> datas) {
        this.mContext = mContext;
        this.datas = datas;
        l_inflater = LayoutInflater.from(mContext);
        colors = mContext.getResources().getStringArray(R.array.Colors);
        bookmarkColors = mContext.getResources().getStringArray(R.array.BookmarkColors);
        csp = CSP.getInstant(mContext);

        // Night mode is read once here, so index 0 of both arrays reflects the flag at
        // construction: in day mode the first verse color is black and bookmark 0 is white, and at
        // night the reverse.
        if(Constants.NIGHT_MODE==0)
        {
            colors[0]="#000000";
            bookmarkColors[0]="#ffffff";
        }else
        {
            colors[0]="#ffffff";
            bookmarkColors[0]="#000000";

        }

    }
    OnClickText onClickText;
private int bookId;
    private int chapterId;
    private String databaseNameTag="N/a";
    /**
     * These values are used only in the Crashlytics message written when getView receives a
     * position past the end of the data.
     */
    public void setDataId(int bookId,int chapterId,String databaseName)
    {
        this.bookId=bookId;
        this.chapterId=chapterId;
        databaseNameTag=databaseName;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return datas.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // Read on every bind, so a changed text-size setting applies as rows redraw: 0 is medium,
        // 1 small, 2 large, and any other value leaves the TextView's default appearance.
        int textSize = csp.getInt("textSize");
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_inflater.inflate(R.layout.item_verse, null);
            holder = new ViewHolder();
            holder.llContentVer = (LinearLayout) convertView.findViewById(R.id.ll_content_ver);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For an out-of-range position the mismatch is logged and the recycled view is returned
        // without rebuilding its contents.
        if(datas.size()<= position){
            Crashlytics.log("Data size < pos:"+datas.size()+" Pos:"+position+" At Book:"+bookId+" Chapter:"+chapterId+" With Data:"+databaseNameTag);


        }  else {

            final ArrayList<VerseEntity> entities = datas.get(position);
            ArrayList<String> children = new ArrayList<String>();
            String allText = "";
            // children[i] holds exactly the text the second loop puts spans on, so the offsets
            // computed from tmp there line up with it; only the first entry gets the verse number
            // prefix.
            for (int i = 0; i < entities.size(); i++) {
                String tmp = "";
                VerseEntity temp = entities.get(i);
                if (i == 0) {
                    allText += temp.getVerseId() + " ";
                    tmp += temp.getVerseId() + " ";
                }
                if (i > 0)
                    allText += "\n";
                allText += temp.getVersion() + " " + temp.getVerse();
                tmp += temp.getVersion() + " " + temp.getVerse();
                if(!temp.getNote().equals(""))
                    tmp += "\n [Note] "+ temp.getNote();
                children.add(tmp);
            }
            // A recycled row still holds the previous group's TextViews, so they are removed
            // before new ones are added.
            holder.llContentVer.removeAllViews();
            for (int i = 0; i < entities.size(); i++) {
                String tmp = "";
                final TextView tv = new TextView(mContext);
                if(textSize==0)
                    tv.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                else if(textSize==1)
                    tv.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
                else if(textSize==2)
                    tv.setTextAppearance(mContext, android.R.style.TextAppearance_Large);

                SpannableString ss = null;
                try {
                    ss = new SpannableString(children.get(i));
                    VerseEntity entity = entities.get(i);
                    if (entity.isSelected()) {
                        tv.setBackgroundColor(mContext.getResources().getColor(
                                R.color.highligts));
                    } else {
                        int bookmarkNum = entity.getBookmark();
                        // -1 means the verse has no bookmark
                        if (bookmarkNum == -1) {
                            if (Constants.NIGHT_MODE == 0)
                                tv.setBackgroundColor(Color.WHITE);
                            else
                                tv.setBackgroundColor(Color.BLACK);
                        }
                        else
                            tv.setBackgroundColor(Color.parseColor(bookmarkColors[entity.getBookmark()]));
                    }

                    // Trace with verse id 3 and version "ABC": tmp becomes "3 ABC ", blue covers
                    // 0..1 ("3"), red covers 2..6 ("ABC ") and the verse color starts at 6. Later
                    // entries have no number, so their red span starts at 0.
                    if (i == 0) {
                        tmp += entity.getVerseId() + " ";

                        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
                                String.valueOf(entity.getVerseId()).length(), 0);
                    }
                    tmp += entity.getVersion() + " ";

                    ss.setSpan(new ForegroundColorSpan(Color.RED),
                            tmp.length() - (entity.getVersion() + " ").length(),
                            tmp.length(), 0);

                    tmp += entity.getVerse();
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i])),
                            tmp.length() - entity.getVerse().length(), tmp.length(), 0);
                    // The note span runs from the end of the verse to the end of the string,
                    // covering the newline, note label and note appended in the first loop.
                    if(!entity.getNote().equals(""))
                        ss.setSpan(new ForegroundColorSpan(csp.getInt("Note_Color", Constants.NOTE_DEFAULT)), tmp.length(), ss.length(), 0);
                    // The tag stores the entry's index so the click handler can map the tapped
                    // view back to entities.
                    tv.setTag(i);
                    tv.setText(ss, TextView.BufferType.SPANNABLE);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (onClickText != null) {
                                int index = (Integer) arg0.getTag();
                                onClickText.onClick(entities.get(index));
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception while building spans, such as a color index past the end of
                    // colors, is printed and the TextView is still added, possibly without text or
                    // a click handler.
                    e.printStackTrace();
                }
                holder.llContentVer.addView(tv);
            }
        }

        return convertView;
    }

    public void setOnClickText(OnClickText l) {
        onClickText = l;
    }

    private class ViewHolder {
        LinearLayout llContentVer;
    }
}
