/*
 * Holds a set of string settings, one int and a list of Tab objects as a plain bean, and lets the
 * whole set pass between Android components as a Parcel. The setters store values exactly as
 * given, with no parsing or checks. Every field but the two with defaults starts as null, the int
 * starts at 0 and the list starts null. writeToParcel and the private Parcel constructor walk the
 * fields in one fixed order, and CREATOR is the only route from a Parcel back to an object, so
 * those two methods must always change together.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ThemeInfo implements Parcelable {
	
	private String version;
	/**
	 * Starts as an empty string rather than null, but only for objects made with the public
	 * constructor; the Parcel constructor overwrites it with whatever was written, null included.
	 */
	private String APIVersion = "";
	
	private String headerLogoIcon;
	private String headerLogoIcon2x;
	private String headerLogoIconDate;
	private String headerBGColor;
	private String bgColor;
	private String titleFont;
	private String titleFontColor;
	private String bodyFontColor;
	private String bodyFont;
	
	private String menuCategoryBGColor;
	private String menuCategoryFont;
	private String menuCategoryFontColor;
	private String androidVersion;
	private String lastNotificationMssgReceivedDate;
	
	private String loadingThumbImage;
	private String loadingThumbImageDate;
	private String loadingDetailImage;
	private String loadingDetailImageDate;
	
	/**
	 * The only int field; it is written with writeInt and read with readInt at its own slot
	 * between the strings, so that slot cannot become a string on one side only without breaking
	 * the layout. Defaults to 0.
	 */
	private int accoutState;
	private String accountEmail;
	
	private String errorMssg;
	
	/**
	 * Like APIVersion, holds an empty string only until a setter or the Parcel constructor
	 * replaces it.
	 */
	private String googleAnalyticsID = "";
	
	private String googlePlayUrl;
	
	private String fbAppId;
	private String twitterAppId;
	private String alcWebLink;
	
	private String layout;
	private String slideHeaderBG;
	private String slideHeaderFont;
	private String slideHeaderLine;
	private String slideCellBG;
	private String slideCellFont;
	private String slideCellLine;
	private String slideCellLineShadow;
	private String slideCellSelected;
	
	/**
	 * Null until setTabsList is called on a default-constructed object; after unparceling it is
	 * always a non-null list, empty if no tabs were written.
	 */
	private ArrayList<Tab> tabsList;
	
	/**
	 * Leaves every field at its declared default; callers fill the object through the setters
	 * before parceling it.
	 */
	public ThemeInfo() {
		
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getAPIVersion() {
		return APIVersion;
	}

	public void setAPIVersion(String APIVersion) {
		this.APIVersion = APIVersion;
	}

	public String getHeaderLogoIcon() {
		return headerLogoIcon;
	}

	public void setHeaderLogoIcon(String headerLogoIcon) {
		this.headerLogoIcon = headerLogoIcon;
	}

	public String getHeaderLogoIcon2x() {
		return headerLogoIcon2x;
	}

	public void setHeaderLogoIcon2x(String headerLogoIcon2x) {
		this.headerLogoIcon2x = headerLogoIcon2x;
	}

	public String getHeaderLogoIconDate() {
		return headerLogoIconDate;
	}

	public void setHeaderLogoIconDate(String headerLogoIconDate) {
		this.headerLogoIconDate = headerLogoIconDate;
	}

	public String getHeaderBGColor() {
		return headerBGColor;
	}

	public void setHeaderBGColor(String headerBGColor) {
		this.headerBGColor = headerBGColor;
	}
	

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(String titleFont) {
		this.titleFont = titleFont;
	}

	public String getTitleFontColor() {
		return titleFontColor;
	}

	public void setTitleFontColor(String titleFontColor) {
		this.titleFontColor = titleFontColor;
	}

	public String getBodyFontColor() {
		return bodyFontColor;
	}

	public void setBodyFontColor(String bodyFontColor) {
		this.bodyFontColor = bodyFontColor;
	}

	public String getBodyFont() {
		return bodyFont;
	}

	public void setBodyFont(String bodyFont) {
		this.bodyFont = bodyFont;
	}

	public String getMenuCategoryBGColor() {
		return menuCategoryBGColor;
	}

	public void setMenuCategoryBGColor(String menuCategoryBGColor) {
		this.menuCategoryBGColor = menuCategoryBGColor;
	}

	public String getMenuCategoryFont() {
		return menuCategoryFont;
	}

	public void setMenuCategoryFont(String menuCategoryFont) {
		this.menuCategoryFont = menuCategoryFont;
	}

	public String getMenuCategoryFontColor() {
		return menuCategoryFontColor;
	}

	public void setMenuCategoryFontColor(String menuCategoryFontColor) {
		this.menuCategoryFontColor = menuCategoryFontColor;
	}

	public String getLoadingThumbImage() {
		return loadingThumbImage;
	}

	public void setLoadingThumbImage(String loadingThumbImage) {
		this.loadingThumbImage = loadingThumbImage;
	}

	public String getLoadingThumbImageDate() {
		return loadingThumbImageDate;
	}

	public void setLoadingThumbImageDate(String loadingThumbImageDate) {
		this.loadingThumbImageDate = loadingThumbImageDate;
	}

	public String getLoadingDetailImage() {
		return loadingDetailImage;
	}

	public void setLoadingDetailImage(String loadingDetailImage) {
		this.loadingDetailImage = loadingDetailImage;
	}

	public String getLoadingDetailImageDate() {
		return loadingDetailImageDate;
	}

	public void setLoadingDetailImageDate(String loadingDetailImageDate) {
		this.loadingDetailImageDate = loadingDetailImageDate;
	}

	public int getAccoutState() {
		return accoutState;
	}

	public void setAccoutState(int accoutState) {
		this.accoutState = accoutState;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}

	public String getErrorMssg() {
		return errorMssg;
	}

	public void setErrorMssg(String errorMssg) {
		this.errorMssg = errorMssg;
	}

	public String getGooglePlayUrl() {
		return googlePlayUrl;
	}

	public void setGooglePlayUrl(String googlePlayUrl) {
		this.googlePlayUrl = googlePlayUrl;
	}

	/**
	 * This accessor pair is named for the app version but reads and writes the androidVersion
	 * field, which is parceled right after menuCategoryFontColor.
	 */
	public String getAndroidAppVersion() {
		return androidVersion;
	}

	public void setAndroidAppVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getLastNotificationMssgReceivedDate() {
		return lastNotificationMssgReceivedDate;
	}

	public void setLastNotificationMssgReceivedDate(
			String lastNotificationMssgReceivedDate) {
		this.lastNotificationMssgReceivedDate = lastNotificationMssgReceivedDate;
	}

	public String getGoogleAnalyticsID() {
		return googleAnalyticsID;
	}

	public void setGoogleAnalyticsID(String googleAnalyticsID) {
		this.googleAnalyticsID = googleAnalyticsID;
	}
	

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by this object and
	 * by any later writeToParcel.
	 */
	public ArrayList<Tab> getTabsList() {
		return tabsList;
	}

	/**
	 * Keeps the reference it is given, null included; no copy is taken.
	 */
	public void setTabsList(ArrayList<Tab> tabsList) {
		this.tabsList = tabsList;
	}
	
	

	public String getFbAppId() {
		return fbAppId;
	}

	public void setFbAppId(String fbAppId) {
		this.fbAppId = fbAppId;
	}

	public String getTwitterAppId() {
		return twitterAppId;
	}

	public void setTwitterAppId(String twitterAppId) {
		this.twitterAppId = twitterAppId;
	}

	public String getAlcWebLink() {
		return alcWebLink;
	}

	public void setAlcWebLink(String alcWebLink) {
		this.alcWebLink = alcWebLink;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getSlideHeaderBG() {
		return slideHeaderBG;
	}

	public void setSlideHeaderBG(String slideHeaderBG) {
		this.slideHeaderBG = slideHeaderBG;
	}

	public String getSlideHeaderFont() {
		return slideHeaderFont;
	}

	public void setSlideHeaderFont(String slideHeaderFont) {
		this.slideHeaderFont = slideHeaderFont;
	}

	public String getSlideHeaderLine() {
		return slideHeaderLine;
	}

	public void setSlideHeaderLine(String slideHeaderLine) {
		this.slideHeaderLine = slideHeaderLine;
	}

	/**
	 * @return the slideCellBG
	 */
	public String getSlideCellBG() {
		return slideCellBG;
	}

	/**
	 * @param slideCellBG the slideCellBG to set
	 */
	public void setSlideCellBG(String slideCellBG) {
		this.slideCellBG = slideCellBG;
	}

	/**
	 * @return the slideCellFont
	 */
	public String getSlideCellFont() {
		return slideCellFont;
	}

	/**
	 * @param slideCellFont the slideCellFont to set
	 */
	public void setSlideCellFont(String slideCellFont) {
		this.slideCellFont = slideCellFont;
	}

	/**
	 * @return the slideCellLine
	 */
	public String getSlideCellLine() {
		return slideCellLine;
	}

	/**
	 * @param slideCellLine the slideCellLine to set
	 */
	public void setSlideCellLine(String slideCellLine) {
		this.slideCellLine = slideCellLine;
	}

	/**
	 * @return the slideCellLineShadow
	 */
	public String getSlideCellLineShadow() {
		return slideCellLineShadow;
	}

	/**
	 * @param slideCellLineShadow the slideCellLineShadow to set
	 */
	public void setSlideCellLineShadow(String slideCellLineShadow) {
		this.slideCellLineShadow = slideCellLineShadow;
	}

	/**
	 * @return the slideCellSelected
	 */
	public String getSlideCellSelected() {
		return slideCellSelected;
	}

	/**
	 * @param slideCellSelected the slideCellSelected to set
	 */
	public void setSlideCellSelected(String slideCellSelected) {
		this.slideCellSelected = slideCellSelected;
	}

	/**
	 * Returns 0 because none of the written values is a file descriptor, which is the only flag
	 * this method reports.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field in a fixed sequence with no names or tags. The private constructor reads
	 * them back purely by position, so adding, removing or reordering a write here without the
	 * same change there shifts every later value. For example, a string would be read where
	 * accoutState's int was written. Null strings are allowed and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeString(APIVersion);
		dest.writeString(headerLogoIcon);
		dest.writeString(headerLogoIcon2x);
		dest.writeString(headerLogoIconDate);
		dest.writeString(headerBGColor);
		dest.writeString(bgColor);
		dest.writeString(titleFont);
		dest.writeString(titleFontColor);
		dest.writeString(bodyFontColor);
		dest.writeString(bodyFont);
		dest.writeString(menuCategoryBGColor);
		dest.writeString(menuCategoryFont);
		dest.writeString(menuCategoryFontColor);
		dest.writeString(androidVersion);
		dest.writeString(lastNotificationMssgReceivedDate);
		dest.writeString(loadingThumbImage);
		dest.writeString(loadingThumbImageDate);
		dest.writeString(loadingDetailImage);
		dest.writeString(loadingDetailImageDate);
		dest.writeInt(accoutState);
		dest.writeString(accountEmail);
		dest.writeString(errorMssg);
		dest.writeString(googleAnalyticsID);
		dest.writeString(googlePlayUrl);
		dest.writeString(fbAppId);
		dest.writeString(twitterAppId);
		dest.writeString(alcWebLink);
		dest.writeString(layout);
		dest.writeString(slideHeaderBG);
		dest.writeString(slideHeaderFont);
		dest.writeString(slideHeaderLine);
		dest.writeString(slideCellBG);
		dest.writeString(slideCellFont);
		dest.writeString(slideCellLine);
		dest.writeString(slideCellLineShadow);
		dest.writeString(slideCellSelected);
		// Writes the list length and then each Tab through its own writeToParcel; Tab must be
		// Parcelable for this call to compile. It is written last, so it must be read last.
		dest.writeTypedList(tabsList);
	}
	
	/**
	 * Reached only through CREATOR; reads the values in the same order writeToParcel wrote them.
	 */
	private ThemeInfo(Parcel in) {
        version = in.readString();
        APIVersion = in.readString();
        headerLogoIcon = in.readString();
        headerLogoIcon2x = in.readString();
        headerLogoIconDate = in.readString();
        headerBGColor = in.readString();
        bgColor = in.readString();
        titleFont = in.readString();
        titleFontColor = in.readString();
        bodyFontColor = in.readString();
        bodyFont = in.readString();
        menuCategoryBGColor = in.readString();
        menuCategoryFont = in.readString();
        menuCategoryFontColor = in.readString();
        androidVersion = in.readString();
        lastNotificationMssgReceivedDate = in.readString();
        loadingThumbImage = in.readString();
    	loadingThumbImageDate = in.readString();
    	loadingDetailImage = in.readString();
    	loadingDetailImageDate = in.readString();
    	accoutState = in.readInt();
    	accountEmail = in.readString();	
    	errorMssg = in.readString();
    	googleAnalyticsID = in.readString();
    	googlePlayUrl = in.readString();
    	fbAppId = in.readString();
    	twitterAppId = in.readString();
    	alcWebLink = in.readString();
    	layout = in.readString();
    	slideHeaderBG = in.readString();
    	slideHeaderFont = in.readString();
    	slideHeaderLine = in.readString();
    	slideCellBG = in.readString();
    	slideCellFont = in.readString();
    	slideCellLine = in.readString();
    	slideCellLineShadow = in.readString();
    	slideCellSelected = in.readString();
        // A fresh list is needed because readTypedList fills an existing list instead of returning
        // one, so a null tabsList written on the other side arrives as this empty list.
        tabsList = new ArrayList<Tab>();
        in.readTypedList(tabsList, Tab.CREATOR);
    }

	/**
	 * Android's parceling looks up this static field by name to rebuild ThemeInfo objects, so it
	 * must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<ThemeInfo> CREATOR
			= new Parcelable.Creator<ThemeInfo>() {
		public ThemeInfo createFromParcel(Parcel in) {
			return new ThemeInfo(in);
		}

		// Supplies a typed array of the requested size, filled with nulls, for reading arrays of
		// ThemeInfo.
		public ThemeInfo[] newArray(int size) {
			return new ThemeInfo[size];
		}
	};



}
