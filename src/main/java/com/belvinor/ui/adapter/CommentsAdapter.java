/*
 * Shows a list of comments, one row per Comment with its author, formatted date and body. getView
 * inflates the row layout once per recycled view and caches its views in a ViewHolder tag. On
 * every call it restyles and rebinds those views from mCommentList at the same position, using the
 * title and description font settings from ALCSettings.
 */
package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinor.parse.Comment;
import com.belvinor.ui.widget.EllipsizingTextView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {
    /**
     * Static, so all instances share it, and each constructor replaces it.
     */
    private static LayoutInflater inflater;
    private Activity mActivity;
    private ArrayList<Comment> mCommentList;

    public CommentsAdapter(Activity context) {
        this.mActivity = context;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list without copying it or calling notifyDataSetChanged.
     */
    public void setListData(ArrayList<Comment> commentList) {
        this.mCommentList = commentList;
    }

    @Override
    public int getCount() {
        // Returns 0 until setListData supplies a list, so no rows are requested before then.
        return mCommentList != null ? mCommentList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if called before setListData, since the list is still null.
        return this.mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cv = convertView;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated only when no row is recycled; the holder tag spares later binds the
            // findViewById calls.
            cv = inflater.inflate(ALCUtils.getResourceId("layout", "wpcomments_list_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.commentAuthor = (EllipsizingTextView) cv.findViewById(ALCUtils.getResourceId("id", "comment_author"));
            viewHolder.commentDate = (TextView) cv.findViewById(ALCUtils.getResourceId("id", "comment_date"));
            viewHolder.commentBody = (EllipsizingTextView) cv.findViewById(ALCUtils.getResourceId("id", "comment_body"));
            viewHolder.listDivider = cv.findViewById(ALCUtils.getResourceId("id", "list_divider"));
            cv.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cv.getTag();
        }
        viewHolder.listDivider.setVisibility(View.VISIBLE);
        viewHolder.listDivider.setBackgroundColor(ALCSettings.TITLE_FONT_COLOR);
        // The divider uses the title color at alpha 127 of 255, about half opacity; the color is
        // set first so the background drawable exists.
        viewHolder.listDivider.getBackground().setAlpha(127);

        viewHolder.commentAuthor.setText(mCommentList.get(position)
                .getCommentAuthor());
        viewHolder.commentAuthor.setTextColor(ALCSettings.TITLE_FONT_COLOR);
        viewHolder.commentAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        viewHolder.commentAuthor.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

        // Formatted with systemFormatDateTime, whereas article rows use systemFormatDate with the
        // same pattern.
        viewHolder.commentDate.setText(DateUtils.systemFormatDateTime(mCommentList
                .get(position).getCommentDate(), "yyyy-MM-dd HH:mm"));
        viewHolder.commentDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        viewHolder.commentDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        // Every field is set on each bind, so a recycled row never shows an earlier comment's
        // text.
        viewHolder.commentBody.setText(mCommentList.get(position)
                .getCommentContent());
        viewHolder.commentBody.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
        viewHolder.commentBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        viewHolder.commentBody.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

        return cv;
    }

    public static class ViewHolder {
        public EllipsizingTextView commentAuthor;
        public EllipsizingTextView commentBody;
        public TextView commentDate;
        public View listDivider;
    }
}
