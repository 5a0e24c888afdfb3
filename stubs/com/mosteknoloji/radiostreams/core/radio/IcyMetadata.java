/*
 * Stand-in for the radio streaming library: a small replacement written for this build, not the
 * real library. The ICY metadata of a stream.
 */
package com.mosteknoloji.radiostreams.core.radio;

public class IcyMetadata {
	/** StreamTitle of the ICY metadata, usually "Artist - Song". */
	public String radioTitle;
}
