/*
 * Result of one comment page request. Unlike most flags here, isValidParse starts true, so only an
 * explicit setValidParse(false) marks a failed parse. maxNumCommentPages stays 0 and errorMessage
 * null until set, and errorMessage has no getter in this class.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * One page of comments. validParse stays true unless the parser fails; the error field is "1"
 * when the blog reports no error, and reads "" and the list empty when the reply lacks them.
 */
public class CommentInfo {

	private int maxNumCommentPages;
	private String error = "";
	private String errorMessage;
	/**
	 * Non-null by default, so a page with no comments still gives an iterable list; the setter
	 * swaps in the caller's list object.
	 */
	private ArrayList<Comment> commentsList = new ArrayList<Comment>();
	private boolean isValidParse = true;

	public int getMaxNumCommentPages() {
		return maxNumCommentPages;
	}

	public void setMaxNumCommentPages(int maxNumCommentPages) {
		this.maxNumCommentPages = maxNumCommentPages;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ArrayList<Comment> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(ArrayList<Comment> commentsList) {
		this.commentsList = commentsList;
	}

	public boolean isValidParse() {
		return isValidParse;
	}

	public void setValidParse(boolean isValidParse) {
		this.isValidParse = isValidParse;
	}

}
