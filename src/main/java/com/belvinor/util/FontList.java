/*
 * Maps font names to raw resource ids for bundled font files and turns a requested name into one
 * of those ids. The constructor fills the table once through ALCUtils.getResourceId.
 * getTTFFontFile then reads that table, and any name not in it gets the Helvetica entry instead.
 */
package com.belvinor.util;

import java.util.Hashtable;

/**
 * The Class FontList.
 */
public class FontList {

	/** The m app la carte font table. */
	public Hashtable<String, Integer> mBelviNorFontTable;

	/**
	 * Instantiates a new font list.
	 */
	public FontList() {
		mBelviNorFontTable = new Hashtable<String, Integer>();
		mBelviNorFontTable.put("AmericanTypewriter", ALCUtils.getResourceId("raw", "amrtypen"));
		mBelviNorFontTable.put("AmericanTypewriter-Bold", ALCUtils.getResourceId("raw", "american_typewriter_bold_bt"));
		mBelviNorFontTable.put("ArialRoundedMTBold", ALCUtils.getResourceId("raw", "arlrdbd"));
		mBelviNorFontTable.put("BodoniSvtyTwoITCTT-Book", ALCUtils.getResourceId("raw", "bodoni_svtytwo_sc_itc_tt_book"));
		mBelviNorFontTable.put("BodoniSvtyTwoITCTT-Bold", ALCUtils.getResourceId("raw", "bodoni_svtytwo_os_itc_tt_bold"));
		mBelviNorFontTable.put("Cochin", ALCUtils.getResourceId("raw", "cochin_lt"));
		mBelviNorFontTable.put("Cochin-Bold", ALCUtils.getResourceId("raw", "cochin_lt_bold"));
		mBelviNorFontTable.put("Copperplate-Bold", ALCUtils.getResourceId("raw", "copperplate_bold"));
		mBelviNorFontTable.put("Courier", ALCUtils.getResourceId("raw", "courier_normal_regular"));
		mBelviNorFontTable.put("Courier-Bold", ALCUtils.getResourceId("raw", "courier_bold_regular"));
		mBelviNorFontTable.put("Georgia", ALCUtils.getResourceId("raw", "georgia"));
		mBelviNorFontTable.put("Georgia-Bold", ALCUtils.getResourceId("raw", "georgiab"));
		mBelviNorFontTable.put("Helvetica", ALCUtils.getResourceId("raw", "helvetica"));
		mBelviNorFontTable.put("Helvetica-Bold", ALCUtils.getResourceId("raw", "helvetica_bold"));
		mBelviNorFontTable.put("MarkerFelt-Thin", ALCUtils.getResourceId("raw", "maft"));
		mBelviNorFontTable.put("Optima-Bold", ALCUtils.getResourceId("raw", "optima_bold"));
	}

	/**
	 * Gets the ttf font file.
	 *
	 * @param fontKey the font key
	 * @return the ttf font file
	 */
	public int getTTFFontFile(String fontKey) {
		// Helvetica is read first as the fallback, so it must stay in the table; without it, get
		// returns null and the unboxing to int throws. Keys must match exactly, case included:
		// "Georgia-Bold" gives the georgiab id, but "georgia-bold" or "Arial" gives the Helvetica
		// id.
		int font = mBelviNorFontTable.get("Helvetica");
		if (mBelviNorFontTable.containsKey(fontKey)) {
			font = mBelviNorFontTable.get(fontKey);
		}
		return font;
	}

}
