/*
 * Stand-in for the radio streaming library: a small replacement written for this build, not the
 * real library. It reads an HTTP (SHOUTcast/Icecast) stream with its ICY metadata; the audio bytes
 * are dropped, as there is no sound device here.
 */
package com.mosteknoloji.radiostreams.core.radio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTTPRadio extends Radio {

	/** Audio read before the stream counts as playing. */
	private static final int BUFFER_BYTES = 16384;
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private final URI uri;
	private volatile HttpURLConnection connection;

	public HTTPRadio(URI uri) throws ProtocolException {
		if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
			throw new ProtocolException("Not an HTTP stream: " + uri);
		}
		this.uri = uri;
	}

	@Override
	protected void stream() throws IOException {
		connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setRequestProperty("Icy-MetaData", "1");
		DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
		// Audio bytes between two metadata blocks; 0 when the server sends no metadata.
		int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
		setState(RadioState.RADIO_STATE_BUFFERING);
		byte[] audio = new byte[metaInt > 0 ? metaInt : 4096];
		long read = 0;
		String title = null;
		while (!isStopped()) {
			in.readFully(audio);
			read += audio.length;
			if (read >= BUFFER_BYTES && getState() == RadioState.RADIO_STATE_BUFFERING) {
				setState(RadioState.RADIO_STATE_PLAYING);
			}
			if (metaInt > 0) {
				// One length byte (times 16), then "StreamTitle='...';StreamUrl='...';" padded with zeros.
				byte[] meta = new byte[in.readUnsignedByte() * 16];
				in.readFully(meta);
				Matcher m = STREAM_TITLE.matcher(new String(meta, "UTF-8"));
				if (m.find() && !m.group(1).equals(title)) {
					title = m.group(1);
					IcyMetadata metadata = new IcyMetadata();
					metadata.radioTitle = title;
					setMetadata(metadata);
				}
			}
		}
	}

	@Override
	protected void close() {
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}
}
