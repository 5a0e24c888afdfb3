/*
 * Plain holder for one reader comment. All values stay as the strings given, date and count
 * included. commentID and commentCount can be set but not read back in this class.
 */
package com.belvinor.parse;

/**
 * One reader comment of an article.
 */
public class Comment {

	private String commentID;
	private String commentAuthor;
	private String commentDate;
	/**
	 * A string, not a number; nothing in this class parses it.
	 */
	private String commentCount;
	private String commentContent;

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public String getCommentAuthor() {
		return commentAuthor;
	}

	public void setCommentAuthor(String commentAuthor) {
		this.commentAuthor = commentAuthor;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

}
