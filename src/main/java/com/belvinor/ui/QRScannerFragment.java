/*
 * Shows one scan button, starts a QR capture activity, and turns the decoded text it returns into
 * navigation to the Event, Menu or Coupon screen. The button calls launchQRCodeScanner, whose
 * result comes back through onActivityResult to processScannedResults. That method checks the
 * restaurant id in the code against GlobalVariables, stores the item id there, and calls one of
 * the launch methods. Those methods drive the hosting BelviNorTabActivity according to its layout
 * type and set the shared GlobalVariables.isComingFromMoreTabs flag first.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.qrcode.CaptureActivity;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class QRScannerFragment extends Fragment {

	private final String LOGID = QRScannerFragment.class.getSimpleName();

	/**
	 * Extra key and value sent together in the scan intent to ask for QR-code scanning.
	 */
	public static final String SCAN_MODE = "scan_mode";
	public static final String QR_CODE_MODE = "QR_CODE_MODE";

	private ImageButton qrscanButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(
				ALCUtils.getResourceId("layout", "fragment_qrscanner"), container, false);

		qrscanButton = (ImageButton) view.findViewById(ALCUtils.getResourceId("id", "btn_qrscan"));
		qrscanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchQRCodeScanner();
			}
		});

		return view;
	}

	public void launchQRCodeScanner() {
		System.gc();
		// Shared flag set before leaving this screen for the scanner.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;

		Intent mQRScannerIntent = new Intent().setClass(getActivity(),
				CaptureActivity.class);

		mQRScannerIntent.putExtra(SCAN_MODE, QR_CODE_MODE);
		// Requires this fragment's arguments to carry "tab_name"; it is passed on to the scanner
		// together with a fixed tab type.
		mQRScannerIntent.putExtra("tab_name",
				getArguments().getString("tab_name"));
		mQRScannerIntent.putExtra("tab_type",
				"tab_type_qrscanner");

		// The intent already names CaptureActivity explicitly, so that class is what gets started;
		// the action is only added as extra information.
		mQRScannerIntent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(mQRScannerIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALCUtils.debugLog(LOGID, "onActivityResult()");

		// Only result code 1 is acted on, and the request code is not checked; a cancelled scan
		// (code 0) is ignored without any message.
		if (resultCode == 1) {
			processScannedResults(data.getStringExtra("QR_RESULT"));
		}
	}

	private void processScannedResults(String result) {
		ALCUtils.debugLog(LOGID, "processScannedResults()");
		if (result.length() > 0 && result.contains("QRcodes/gotoStore.php?")) {
			// Expected query: three parameters in the order restaurant id, section, item id
			String[] urlSplit = result.split("QRcodes/gotoStore.php?");
			ALCUtils.debugLog(LOGID, "urlSplit - size: " + urlSplit.length
					+ "\nValues: " + Arrays.toString(urlSplit));
			if (urlSplit.length > 1) {
				String rid = null;
				String section = null;
				String itemId = null;
				String[] params = urlSplit[1].split("&");
				ALCUtils.debugLog(LOGID, "params-size: " + params.length
						+ "\nValues: " + Arrays.toString(params));

				// Exactly three pairs are required, and their position alone decides the meaning;
				// key names are never checked. For example "rid=12&section=Menu&itemId=5" gives
				// rid "12", section "Menu", itemId "5".
				if (params.length == 3) {
					for (int i = 0; i < params.length; i++) {
						String[] paramsValue = params[i].split("=");
						ALCUtils.debugLog(LOGID, "paramsValue-size: "
								+ paramsValue.length + "\nValues: "
								+ Arrays.toString(paramsValue));
						// A pair without exactly one "=" shows an alert, but the loop keeps going.
						// A slot left null here makes the rid check below fail as well.
						if (paramsValue.length == 2) {
							switch (i) {
							case 0:
								rid = paramsValue[1];
								break;
							case 1:
								section = paramsValue[1];
								break;
							case 2:
								itemId = paramsValue[1];
								break;
							default:
								break;
							}
						} else {
							showAlertMessage("Invalid format");
						}
					}
					ALCUtils.debugLog(LOGID, "rid: " + rid + "\nsection: "
							+ section + "\nitemId: " + itemId);
					// The id comparison ignores case. The item id is stored before the section is
					// checked, so an unknown section stores it but neither navigates nor alerts.
					if (rid != null && rid.equalsIgnoreCase(GlobalVariables.getInstance()
							.getRestaurantId())) {
						GlobalVariables.getInstance().setScannedItemId(itemId);

						if ("Event".equalsIgnoreCase(section)) {
							launchEvents();
						} else if ("Menu".equalsIgnoreCase(section)) {
							launchMenu();
						} else if ("Coupon".equalsIgnoreCase(section)) {
							launchCoupon();
						}
					} else {
						showAlertMessage("Invalid format");
					}
				} else {
					showAlertMessage("Invalid format");
				}
			} else {
				showAlertMessage("Invalid format");
			}
		} else {
			showAlertMessage("Invalid format");
		}
	}

	private void showAlertMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(
				ALCUtils.getResourceId("string", "button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// The message view can only be looked up after show() has created the dialog; its text is
		// then centred.
		TextView textView = (TextView) builder.show().findViewById(
				android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	private void launchEvents() {
		{
			ALCUtils.debugLog(LOGID, "launchEvents()");
			// In "tabs" layout, a tab listed under the More list is opened through toggleMoreTab
			// with the target and current positions; otherwise the tab is selected directly. In
			// "left_sliding" layout the slide menu content is swapped instead. Any other layout
			// type does nothing. The host activity must be a BelviNorTabActivity or the cast
			// fails.
			if (((BelviNorTabActivity) getActivity()).getCurrentLayoutType()
					.equalsIgnoreCase("tabs")) {
				if (isPresentInMoreActivity("Event")) {
					GlobalVariables.isComingFromMoreTabs = true;

					((BelviNorTabActivity) getActivity())
							.toggleMoreTab(
									((BelviNorTabActivity) getActivity())
											.getTabPosition("Event"),
									((BelviNorTabActivity) getActivity())
											.getCurrentTabPosition());

				} else {
					GlobalVariables.isComingFromMoreTabs = false;
					((BelviNorTabActivity) getActivity())
							.setCurrentTab("Event");
				}
			} else if (((BelviNorTabActivity) getActivity())
					.getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {

				((BelviNorTabActivity) getActivity())
						.switchSlideMenuContent(((BelviNorTabActivity) getActivity())
								.getRequiredTab("Event"));

			}
		}
	}

	private void launchMenu() {
		{
			ALCUtils.debugLog(LOGID, "launchMenu()");
			// Same routing as launchEvents, for the "Menu" tab.
			if (((BelviNorTabActivity) getActivity()).getCurrentLayoutType()
					.equalsIgnoreCase("tabs")) {
				if (isPresentInMoreActivity("Menu")) {
					GlobalVariables.isComingFromMoreTabs = true;

					((BelviNorTabActivity) getActivity())
							.toggleMoreTab(
									((BelviNorTabActivity) getActivity())
											.getTabPosition("Menu"),
									((BelviNorTabActivity) getActivity())
											.getCurrentTabPosition());
				} else {
					GlobalVariables.isComingFromMoreTabs = false;
					((BelviNorTabActivity) getActivity())
							.setCurrentTab("Menu");
				}
			} else if (((BelviNorTabActivity) getActivity())
					.getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {

				((BelviNorTabActivity) getActivity())
						.switchSlideMenuContent(((BelviNorTabActivity) getActivity())
								.getRequiredTab("Menu"));
			}
		}
	}

	private void launchCoupon() {
		{
			ALCUtils.debugLog(LOGID, "launchCoupon()");
			// Same routing as launchEvents, for the "Coupon" tab.
			if (((BelviNorTabActivity) getActivity()).getCurrentLayoutType()
					.equalsIgnoreCase("tabs")) {
				if (isPresentInMoreActivity("Coupon")) {
					GlobalVariables.isComingFromMoreTabs = true;

					((BelviNorTabActivity) getActivity())
							.toggleMoreTab(
									((BelviNorTabActivity) getActivity())
											.getTabPosition("Coupon"),
									((BelviNorTabActivity) getActivity())
											.getCurrentTabPosition());
				} else {
					GlobalVariables.isComingFromMoreTabs = false;
					((BelviNorTabActivity) getActivity())
							.setCurrentTab("Coupon");
				}
			} else if (((BelviNorTabActivity) getActivity())
					.getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {

				((BelviNorTabActivity) getActivity())
						.switchSlideMenuContent(((BelviNorTabActivity) getActivity())
								.getRequiredTab("Coupon"));

			}
		}
	}

	/**
	 * Linear scan of the More tab list comparing each tab type without regard to case. An empty
	 * list gives false, which sends the caller to setCurrentTab.
	 */
	private boolean isPresentInMoreActivity(String tabType) {

		ArrayList<Tab> moreTabList = GlobalVariables.getInstance()
				.getMoreTabList();

		for (int i = 0; i < moreTabList.size(); i++) {
			Tab tab = moreTabList.get(i);
			if (tab.getType().equalsIgnoreCase(tabType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The lifecycle overrides only add debug logging around the default behaviour.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
	}
}
