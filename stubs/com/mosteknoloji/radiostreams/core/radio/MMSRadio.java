/*
 * Stand-in for the radio streaming library: a small replacement written for this build, not the
 * real library. It does not speak MMS: play() reports an open error.
 */
package com.mosteknoloji.radiostreams.core.radio;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;

public class MMSRadio extends Radio {

	public MMSRadio(URI uri) throws ProtocolException {
		if (uri.getScheme() == null || !uri.getScheme().startsWith("mms")) {
			throw new ProtocolException("Not an MMS stream: " + uri);
		}
	}

	@Override
	protected void stream() throws IOException {
		throw new ProtocolException("MMS streams are not supported by this replacement");
	}
}
