/*
 * Displays a single comment full-screen from three string extras of the launching intent: the
 * author, the body, and a posted date that is passed to DateUtils.systemFormatDateTime with the
 * pattern "yyyy-MM-dd HH:mm". onCreate inflates the layout and then calls setupViews, which finds
 * the views, styles them from ALCSettings and fills them. That order matters, since findViewById
 * only finds views after setContentView. The extras keys are the constants of WPCommentsActivity,
 * whose list item click sets them.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinor.ganalytics.TrackedActivity;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.DateUtils;

public class WPCommentDetailActivity extends TrackedActivity {

	private final String LOGID = "WPCommentDetailActivity";

	private LinearLayout headerLayout;
	private LinearLayout mainLayout;
	
	private ImageButton doneButton;	
	private TextView commentAuthor;
	private TextView commentDate;
	private TextView commentBody;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "CommentDetailActivity()");
		setContentView(ALCUtils.getResourceId("layout", "activity_wpcomment_detail"));
		// The window background is cleared because setupViews gives the main layout its own color
		// from ALCSettings.BG_COLOR.
		getWindow().setBackgroundDrawable(null);
		
		setupViews();
	}

	private void setupViews() {
		mainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "comments_detail_layout"));
		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);

		headerLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "header_layout"));
		headerLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());

		doneButton = (ImageButton) findViewById(ALCUtils.getResourceId("id", "btn_right_big"));
		doneButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_done"));
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns to the activity below it on the back stack, such as the
				// comment list that opened it.
				finish(); 
			}
		});
		
		commentAuthor = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_author"));
		commentDate = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_date"));
		commentBody = (TextView) findViewById(ALCUtils.getResourceId("id", "comment_detail_body"));

		commentAuthor.setText(getIntent().getStringExtra(WPCommentsActivity.AUTHOR));
		commentAuthor.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		commentAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		commentAuthor.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		
		commentBody.setText(getIntent().getStringExtra(WPCommentsActivity.COMMENT));
		commentBody.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		commentBody.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		
		// Unlike author and body, the date is not shown as received: its extra goes through
		// DateUtils first. It also keeps its default typeface, with only the description color at
		// a smaller 12sp.
		String commentPostedDate = DateUtils.systemFormatDateTime(getIntent().getStringExtra(WPCommentsActivity.DATE), "yyyy-MM-dd HH:mm");
		commentDate.setText(commentPostedDate);
		commentDate.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		commentDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
		
	}

}
