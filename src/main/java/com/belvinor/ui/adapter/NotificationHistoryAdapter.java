package com.belvinor.ui.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.ui.widget.TextWrapLeadingMarginSpan;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one row per map; each map is read by the keys "SentDate", "Notification" and "IsNew".
 */
public class NotificationHistoryAdapter extends BaseAdapter {
	public static class ViewHolder {
		public TextView sentDate, notificationMssg;
		public ImageView notificationIcon;
	}

	// This is the list that will be filled with the notifications
	// history
	//
	private ArrayList<HashMap<String, String>> mNotificationList;
	private Activity activity;
	private static LayoutInflater inflater = null;
	// this is to make sure icon and text don't overlap
	private int leftMargin;

	public NotificationHistoryAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Pixel indent for the message so it clears the new icon: half the icon's intrinsic width
		// plus 10, e.g. a 40 px icon gives 20 + 10 = 30.
		leftMargin = this.activity.getResources()
				.getDrawable(ALCUtils.getResourceId("drawable", "ic_new"))
				.getIntrinsicWidth() / 2 + 10;
	}

	public void setListData(ArrayList<HashMap<String, String>> notificationList) {
		this.mNotificationList = notificationList;
	}

	/**
	 * Before setListData is called the list is empty, so the list shows no rows and getItem is not
	 * reached.
	 */
	public int getCount() {
		return mNotificationList != null ? mNotificationList.size() : 0;
	}

	public Object getItem(int position) {
		return mNotificationList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {

			vi = inflater.inflate(
					ALCUtils.getResourceId("layout", "notification_list_item"),
					null);

			// the holder keeps the child views so recycled rows
			// don't need to look them up again
			//

			holder = new ViewHolder();
			holder.sentDate = vi.findViewById(ALCUtils.getResourceId("id",
					"sent_date"));
			holder.notificationMssg = vi.findViewById(ALCUtils.getResourceId("id",
					"notification"));
			holder.notificationIcon = vi.findViewById(ALCUtils.getResourceId("id",
					"notification_icon"));
			vi.setTag(holder);

		} else
			holder = (ViewHolder) vi.getTag();

		// Formatting the sent date for display
		//
		holder.sentDate.setText(DateUtils.systemFormatDateTime(
				mNotificationList.get(position).get("SentDate"),
				"yyyy-MM-dd HH:mm:ss"));
		holder.sentDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.sentDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		// using the bold font for the date
		holder.sentDate.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		// displaying the message content
		//
		holder.notificationMssg.setText(mNotificationList.get(position).get(
				"Notification"));
		holder.notificationMssg
				.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		holder.notificationMssg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// using non bold font for the notification message
		holder.notificationMssg
				.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		// if the notification is new and hasn't been seen or viewed yet, then
		// make the new
		// icon visible and add some margin to the beginning of the message
		//
		if (Boolean
				.valueOf(mNotificationList.get(position).get("IsNew"))) {
			// Reached only when IsNew is "true" in any letter case; null or any other value counts
			// as already seen.
			holder.notificationIcon.setVisibility(View.VISIBLE);
			// adding the margin to the beginning of the
			// message to make sure the icon and messages don't overlap
			SpannableString ss = new SpannableString(mNotificationList.get(
					position).get("Notification"));
			ss.setSpan(new TextWrapLeadingMarginSpan(1, leftMargin), 0,
					ss.length(), 0);
			holder.notificationMssg.setText(ss);
		} else {
			// Both branches set the icon visibility and the message text, because a recycled row
			// still carries the state of the row it showed before.
			holder.notificationIcon.setVisibility(View.GONE);
			holder.notificationMssg.setText(mNotificationList.get(position)
					.get("Notification"));
		}

		return vi;
	}
}
