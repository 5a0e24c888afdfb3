package com.belvinor.parse;

/**
 * What a share offers to each channel: Facebook (link or photo), Twitter, SMS and mail.
 */
public class ShareData {

	private String title;
	private String description;
	private String link;
	private String mailBody;
	private String mailSubject;
	private String mailTo;
	private String mailAttachment;
	private String imageURL;
	private String fbImageURL;
	/**
	 * FacebookShare.SHARE_LINK or FacebookShare.SHARE_PHOTO.
	 */
	private int fbShareType;
	private String smsBody;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getMailAttachment() {
		return mailAttachment;
	}

	public void setMailAttachment(String mailAttachment) {
		this.mailAttachment = mailAttachment;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getFbImageURL() {
		return fbImageURL;
	}

	public void setFbImageURL(String fbImageURL) {
		this.fbImageURL = fbImageURL;
	}

	public int getFbShareType() {
		return fbShareType;
	}

	public void setFbShareType(int fbShareType) {
		this.fbShareType = fbShareType;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}

}
