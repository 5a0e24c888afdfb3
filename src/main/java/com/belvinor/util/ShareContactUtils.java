/*
 * Builds and starts Android intents and dialogs that share content or hand it to other apps:
 * email, Facebook, Twitter through an in-app web view, SMS, the phone dialer, map directions and a
 * calendar event. The share methods read their text from mShareData, so they need the two-argument
 * constructor. showShareOptionView picks a label list with getOptions, and its click handler maps
 * each list position to one of those share methods. The phone, directions, calendar and
 * argument-taking email methods use only the context.
 */
package com.belvinor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.parse.ShareData;
import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.DetailsWebViewActivity;
import com.belvinor.ui.ImagePagedActivity;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Class ShareContactUtils.
 */
public class ShareContactUtils {

	/** The m context. */
	private Context mContext;

	/** The m facebook. */
	private Facebook mFacebook;

	/** The m share data. */
	private ShareData mShareData;

	/** The Constant COMMON_OPTIONS. */
	private static final String[] COMMON_OPTIONS = {
			"Share via Email",
			"Share on Facebook",
			"Share on Twitter",
			"Share via SMS"
	};

	/** The Constant GALLERY_OPTIONS. */
	private static final String[] GALLERY_OPTIONS = {
			"Save to Albums",
			"Share on Facebook",
			"Share on Twitter",
			"Share via Email"
	};

	/** The Constant VERSION_OPTIONS. */
	private static final String[] VERSION_OPTIONS = {
			"Email",
			"Facebook",
			"Twitter",
			"SMS"
	};

	/** The Constant SHARE_TYPE_COMMON. */
	public static final int SHARE_TYPE_COMMON = 1;

	/** The Constant SHARE_TYPE_GALLERY. */
	public static final int SHARE_TYPE_GALLERY = 2;

	/** The Constant SHARE_TYPE_VERSION. */
	public static final int SHARE_TYPE_VERSION = 3;

	/**
	 * Instantiates a new share contact utils.
	 *
	 * @param context the context
	 */
	public ShareContactUtils(Context context) {
		// mShareData stays null here, so shareViaFacebook, shareViaTwitter, shareViaSMS, the
		// no-argument openEmailView and those share dialog entries would throw
		// NullPointerException after this constructor.
		this.mContext = context;
	}

	/**
	 * Instantiates a new share contact utils.
	 *
	 * @param context   the context
	 * @param shareData the share data
	 */
	public ShareContactUtils(Context context, ShareData shareData) {
		this.mContext = context;
		this.mShareData = shareData;
	}

	/**
	 * Share via facebook.
	 *
	 * @param owner the owner
	 */
	public void shareViaFacebook(Activity owner) {
		// A new Facebook object is made on each call, so mFacebook only ever holds the one from
		// the latest share.
		mFacebook = new Facebook(ALCSettings.FB_APP_ID);
		FacebookShare fbShare = new FacebookShare(owner, mFacebook, mContext);
		fbShare.postOnWall(mShareData.getFbShareType(),
				mShareData.getLink(),
				mShareData.getTitle(),
				mShareData.getFbImageURL(),
				mShareData.getDescription());
	}

	/**
	 * Share via twitter.
	 */
	public void shareViaTwitter() {
		// Link and title are URL-encoded so they can sit as query values in the template, where,
		// for example, a space becomes '+' and '&' becomes %26.
		String link = URLEncoder.encode(mShareData.getLink());
		String title = URLEncoder.encode(mShareData.getTitle());
		// The template has four placeholders, filled as original_referer, text, url and via, so
		// the encoded link is used twice.
		String launchURL = String.format(mTwitterURLTemplate, link, title, link, ALCSettings.TWITTER_APP_ID);

		// The Twitter page opens in DetailsWebViewActivity, not an outside browser; that activity
		// gets the URL and the web view type as the extras "launch_url" and "webview_type".
		Intent detailWebViewIntent = new Intent(mContext, DetailsWebViewActivity.class);
		detailWebViewIntent.putExtra("launch_url", launchURL);
		detailWebViewIntent.putExtra("webview_type", "webview_type_twitter");
		mContext.startActivity(detailWebViewIntent);
	}

	/**
	 * Share via sms.
	 */
	public void shareViaSMS() {
		// The bare "sms:" URI leaves the recipient empty for the user to fill in, and the message
		// goes in the "sms_body" extra.
		Intent mSMSIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		mSMSIntent.putExtra("sms_body", mShareData.getSmsBody());
		mContext.startActivity(mSMSIntent);
	}

	/**
	 * Email Apis
	 */
	public void openEmailView() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// The MIME type comes from string resources: the image type when the image URL is
		// non-empty, otherwise the HTML type, with a null URL treated like an empty one.
		if (mShareData.getImageURL() != null){
			if (mShareData.getImageURL().length() > 0) {
				emailIntent.setType(mContext.getResources().getString(ALCUtils.getResourceId("string",
						"email_image_type")));
			}else{
				emailIntent.setType(mContext.getResources().getString(ALCUtils.getResourceId("string",
						"email_html_type")));
			}
		}else{
			emailIntent.setType(mContext.getResources().getString(ALCUtils.getResourceId("string",
					"email_html_type")));
		}

		// Mail-to, subject and body are read without a null check, so ShareData must give non-null
		// strings; an empty string only skips that extra.
		if (mShareData.getMailTo().length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { mShareData.getMailTo() });
		}

		if (mShareData.getMailSubject().length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					mShareData.getMailSubject());
		}

		if (mShareData.getMailBody().length() > 0) {
			// The body is parsed as HTML, so its markup reaches the mail app as styled text rather
			// than raw tags.
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(mShareData.getMailBody()));
		}

		if (mShareData.getMailAttachment() != null && mShareData.getMailAttachment().length() != 0) {
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + mShareData.getMailAttachment()));
		}
		// Wrapping the intent in a chooser titled "Email:" lets the user pick the app each time.
		mContext.startActivity(Intent.createChooser(emailIntent, "Email:"));

    }

	/**
	 * Email Apis
	 */
	public void openEmailView(String emailTo, String emailSubject, String emailBody, String emailAttachment, String mailImageUrl) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// Every string argument is dereferenced, so none may be null; an empty image URL picks the
		// HTML type, the same choice the no-argument version makes.
		if (mailImageUrl.length() > 0) {
			emailIntent.setType(mContext.getResources().getString(ALCUtils.getResourceId("string",
					"email_image_type")));
		}else{
			emailIntent.setType(mContext.getResources().getString(ALCUtils.getResourceId("string",
					"email_html_type")));
		}

		if (emailTo.length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { emailTo });
		}

		if (emailSubject.length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					emailSubject);
		}

		if (emailBody.length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(emailBody));
		}

		// the attachment is only added when an image is being shared
		if (mailImageUrl.length() != 0) {
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + emailAttachment));
		}
		mContext.startActivity(Intent.createChooser(emailIntent, "Email:"));

	}

	/**
	 * Open phone dialer.
	 *
	 * @param phoneNumber the phone number
	 */
	public void openPhoneDialer(final String phoneNumber) {
		// A confirmation dialog that can't be dismissed by back or by touching outside it; only
		// the Call button moves on.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Call: " + phoneNumber + "?").setCancelable(false)
				.setPositiveButton(mContext.getResources().getString(ALCUtils.getResourceId("string", "button_call")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// ACTION_DIAL opens the dialer with the number filled in but does
								// not place the call. The casts below need mContext to be an
								// Activity.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
								((Activity) mContext).startActivityForResult(intent, -1);
								((Activity) mContext).setResult(Activity.RESULT_OK, intent);
							}
						})
				.setNegativeButton(mContext.getResources().getString(ALCUtils.getResourceId("string", "button_cancel")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// builder.show() creates and shows the dialog; its message view exists only after that, so
		// the lookup and centring must come after it.
		AlertDialog alert = builder.show();
		TextView messageTextView = alert.findViewById(android.R.id.message);
		messageTextView.setGravity(Gravity.CENTER);
	}

	/**
	 * Open web view.
	 *
	 * @param launchURL the launch url
	 */
	public void openWebView(String launchURL) {
		((BelviNorTabActivity) mContext).startDetailWebViewActivity(launchURL, "webview_type_twitter");
	}

	/**
	 * Show share option view.
	 *
	 * @param context the context
	 * @param owner the owner
	 * @param type the type
	 */
	public void showShareOptionView(final Context context, final Activity owner, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Share");
		// The clicked position indexes the array from getOptions, so the switch below depends on
		// each array's order; reordering labels means reordering these cases.
		builder.setItems(getOptions(type), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// In the gallery list, position 0 is "Save to Albums", which needs context to
					// be an ImagePagedActivity.
					if (type == SHARE_TYPE_COMMON || type == SHARE_TYPE_VERSION) {
						openEmailView();
					} else if (type == SHARE_TYPE_GALLERY) {
						((ImagePagedActivity) context).onSavePhotoClick();
					}
					break;
				case 1:
					// Facebook and Twitter sit at positions 1 and 2 in all three lists. Each
					// checks the connection first and, when there is none, shows the NO_NETWORK
					// toast instead.
					if (ALCUtils.checkConnection(mContext)) {
						shareViaFacebook(owner);
					} else {
						AlertUtils.showToast(context, AlertUtils.NO_NETWORK);
					}
					break;
				case 2:
					if (ALCUtils.checkConnection(mContext)) {
						shareViaTwitter();
					} else {
						AlertUtils.showToast(context, AlertUtils.NO_NETWORK);
					}
					break;
				case 3:
					// Position 3 is SMS for the common and version lists but email for the gallery
					// list.
					if (type == SHARE_TYPE_COMMON || type == SHARE_TYPE_VERSION) {
						shareViaSMS();
					} else if (type == SHARE_TYPE_GALLERY) {
						openEmailView();
					}
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Gets the options.
	 *
	 * @param type the type
	 * @return the options
	 */
	private String[] getOptions(int type) {
		String[] options;
		switch (type) {
		case SHARE_TYPE_COMMON:
			options = COMMON_OPTIONS;
			break;
		case SHARE_TYPE_GALLERY:
			options = GALLERY_OPTIONS;
			break;
		case SHARE_TYPE_VERSION:
			options = VERSION_OPTIONS;
			break;
		// An unknown type still shows the common labels, but the handler's position 0 and 3
		// branches match no type then, so for example type 0 with "Share via Email" does nothing.
		default:
			options = COMMON_OPTIONS;
			break;
		}
		return options;
	}

	/**
	 * Show directions.
	 *
	 * @param mapsURL the maps url
	 */
	public void showDirections(String mapsURL) {
		// ACTION_VIEW on the URL lets the system choose which installed app handles it.
		Intent browser = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapsURL));
		mContext.startActivity(browser);
	}

	/**
	 * Open calender event.
	 *
	 * @param title the title
	 * @param synopsis the synopsis
	 * @param startDateStr the start date str
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void openCalenderEvent(String title, String synopsis, String startDateStr) {
		// One hour in milliseconds: the event ends at start plus 3,600,000 ms.
		final long MILLIS = 3600000;
		// Locale.ENGLISH keeps parsing of the "yyyy-MM-dd HH:mm:ss" pattern the same whatever the
		// device locale is.
		SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		Date startDate = new Date();

		try {
			// For an empty string, or one that fails to parse, the start stays at the current
			// time; a null string throws on length().
			if (startDateStr.length() > 0) {
				startDate = curFormat.parse(startDateStr);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
			calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
			calendarIntent.putExtra(CalendarContract.Events.TITLE, title);
			calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, synopsis);
			calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
			calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startDate.getTime() + MILLIS);
			mContext.startActivity(calendarIntent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(mContext, "Unable to add Event into Calendar", Toast.LENGTH_SHORT).show();
		}
	}

	/** The Constant mTwitterURLTemplate. */
	private static final String mTwitterURLTemplate = "http://twitter.com/share?&count=none&" +
			"original_referer=%s&text=%s&url=%s&via=%s";

}
