/*
 * Carries nine string values set by a caller and copies them through an Android Parcel. The
 * setters store values unchanged and the getters return them, with null left for anything never
 * set. writeToParcel and the private Parcel constructor handle the fields in the same fixed order,
 * and CREATOR calls that constructor, so the two lists must stay in step.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

public class WPAPI implements Parcelable {

	private String apiVersion;
	private String server;
	private String latest;
	private String search;
	private String categories;
	private String articles;
	private String articleDetail;
	private String comments;
    private String postComment;

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getLatest() {
        return latest;
    }

    public void setLatest(String latest) {
        this.latest= latest;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getArticles() {
        return articles;
    }

    public void setArticles(String articles) {
        this.articles = articles;
    }

    public String getArticleDetail() {
        return articleDetail;
    }

    public void setArticleDetail(String articleDetail) {
        this.articleDetail = articleDetail;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments= comments;
    }

    public String getPostComment() {
        return postComment;
    }

    public void setPostComment(String postComment) {
        this.postComment = postComment;
    }

    /**
     * Reports 0 since only strings are written, and none of them is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings by position only. The constructor below reads them in this same
     * order, so a change here needs the matching change there, or every later field gets its
     * neighbour's value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiVersion);
        dest.writeString(server);
        dest.writeString(latest);
        dest.writeString(search);
        dest.writeString(categories);
        dest.writeString(articles);
        dest.writeString(articleDetail);
        dest.writeString(comments);
        dest.writeString(postComment);
    }

    /**
     * Must stay public, static and named CREATOR for Android to rebuild WPAPI objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<WPAPI> CREATOR
            = new Parcelable.Creator<WPAPI>() {
        public WPAPI createFromParcel(Parcel in) {
            return new WPAPI(in);
        }

        public WPAPI[] newArray(int size) {
            return new WPAPI[size];
        }
    };

    /**
     * Only reached through CREATOR; mirrors writeToParcel's order, and null strings come back as
     * null.
     */
    private WPAPI(Parcel in) {
        apiVersion = in.readString();
        server = in.readString();
        latest = in.readString();
        search = in.readString();
        categories = in.readString();
        articles = in.readString();
        articleDetail = in.readString();
        comments = in.readString();
        postComment = in.readString();
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public WPAPI() {

    }

}
