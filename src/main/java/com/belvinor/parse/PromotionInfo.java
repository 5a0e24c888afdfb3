/*
 * Holds one promotion's data as strings: an id, a description, an offer, an expiry date and two
 * image references. It also holds an image date, a redeem date and a redeem status. Those last
 * three start as empty strings, while the others start as null. getPromoRedeemDateTimestamp parses
 * the redeem date text as a number.
 */
package com.belvinor.parse;

public class PromotionInfo {
	private String promotionID;
	private String promotionDescription;
	private String promotionOffer;
	private String promotionExpiryDate;
	private String promotionImage;
	private String promotionImage2x;

	/**
	 * The empty-string defaults make these three getters return "" rather than null until a setter
	 * stores another value, which may itself be null.
	 */
	private String promoImageDate = "";
	private String promoRedeemDate = "";
	private String PromoRedeemStatus = "";

	// *******************************************************************************************************//
	// getters and setters
	// This class holds promotion related data for a particular promotion
	// *******************************************************************************************************//
	public String getPromoRedeemDate() {
		return promoRedeemDate;
	}
	public Long getPromoRedeemDateTimestamp()
	{
		// Long.parseLong reads base-10 digits with an optional sign, so "12345" gives 12345. The
		// default "", a null value or any non-numeric text throws NumberFormatException, so call
		// this only after a numeric redeem date has been set.
		return Long.parseLong(promoRedeemDate);
	}
	public void setPromoRedeemDate(String promoRedeemDate) {
		this.promoRedeemDate = promoRedeemDate;
	}

	public String getPromotionImage() {
		return promotionImage;
	}

	public void setPromotionImage(String promotionImage) {
		this.promotionImage = promotionImage;
	}

	public String getPromotionImage2x() {
		return promotionImage2x;
	}

	public void setPromotionImage2x(String promotionImage2x) {
		this.promotionImage2x = promotionImage2x;
	}

	public String getPromotionOffer() {
		return promotionOffer;
	}

	public void setPromotionOffer(String promotionOffer) {
		this.promotionOffer = promotionOffer;
	}

	public String getPromotionExpiryDate() {
		return promotionExpiryDate;
	}

	public void setPromotionExpiryDate(String promotionExpiryDate) {
		this.promotionExpiryDate = promotionExpiryDate;
	}

	public String getPromotionID() {
		return promotionID;
	}

	public void setPromotionID(String promotionID) {
		this.promotionID = promotionID;
	}

	public String getPromotionDescription() {
		return promotionDescription;
	}

	public void setPromotionDescription(String promotionDescription) {
		this.promotionDescription = promotionDescription;
	}

	public String getPromoImageDate() {
		return promoImageDate;
	}

	public void setPromoImageDate(String promoImageDate) {
		this.promoImageDate = promoImageDate;
	}

	public String getPromoRedeemStatus() {
		return PromoRedeemStatus;
	}

	/**
	 * The value is stored as given, which replaces the "" default and may be null.
	 */
	public void setPromoRedeemStatus(String status) {
		PromoRedeemStatus = status;
	}
}
