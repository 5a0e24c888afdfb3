/*
 * Result of one article list request, filled by a parser through setters. maximumNoPages stays 0
 * and errorMessage and categoryId stay null until set. setArticleList stores the given list rather
 * than copying into the default one.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of articles of a category. The error field is "1" when the blog reports no error;
 * it reads "" and the list empty when the reply did not carry them.
 */
public class ArticlesInfo {

	private int maximumNoPages;
	private String error = "";
	private String errorMessage;
	private String categoryId;
	/**
	 * Non-null by default, so a caller can iterate a page without first checking for null.
	 */
	private List<Article> articleList = new ArrayList<Article>();

	public int getMaximumNoPages() {
		return maximumNoPages;
	}

	public void setMaximumNoPages(int maximumNoPages) {
		this.maximumNoPages = maximumNoPages;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public List<Article> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

}
