/*
 * Polls a stream URL every 20 seconds for in-band ICY metadata and passes the parsed track to one
 * listener. startMetadataPolling makes a Handler on the calling thread and a single-thread
 * scheduler; each run of the polling task opens a new connection, reads up to the end of the first
 * metadata block and posts the raw text to the handler. handleMessage parses StreamTitle and
 * StreamUrl into a TrackInfo and notifies the listener, skipping a track whose song name matches
 * the last one sent. setStreamUrl must be called before the first poll, because retrieveMetadata
 * opens streamUrl directly.
 */
package com.belvinor.audio;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.belvinor.parse.TrackInfo;
import com.belvinor.util.ALCUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamMetadata {
	private static final String LOGID = "StreamMetadata";
	protected URL streamUrl;
	
    private static final String STREAM_URL = "StreamUrl";
	private static final String STREAM_TITLE = "StreamTitle";
	
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static StreamMetadata instance = null;
	
	/**
	 * Key-value pairs from the latest parsed block, read by parse; setStreamUrl clears it.
	 */
	private Map<String, String> mMetadata = null;
	/**
	 * Last track sent, compared by song name to skip repeat notifications.
	 */
	private TrackInfo oldTrackInfo = null;
	
	private MetadataHandler mMetadataHandler = null;
	private ScheduledExecutorService mScheduledExecutorService = null;
	
	public static final int TYPE_ARTIST_NAME = 0;
	public static final int TYPE_SONG_NAME = 1;
	public static final int TYPE_ALBUM_ART_URL = 2;
	
	private StreamMetadata() {}
	
	public static StreamMetadata getInstance() {
		if(instance == null)
			instance = new StreamMetadata();
		
		return instance;
	}	

	private Runnable mMetadataPollingTask = new Runnable() {		
		public void run() {
			ALCUtils.debugLog(LOGID, "mMetadataPollingTask()");
			try {
				String result = retrieveMetadata();
				ALCUtils.debugLog(LOGID, "Metadata: " + result);
				// Empty text, from a missing interval or an empty block, is not posted, so the
				// listener hears nothing for that round.
				if(result.length() > 0) {
					// what = 1 is the code MetadataHandler acts on; obj carries the raw metadata
					// text.
					Message msg = Message.obtain(mMetadataHandler, 1, result);
					mMetadataHandler.sendMessage(msg);				
				}
			} catch (IOException e) {
				// Only IOException is caught; any other exception, such as a null streamUrl or an
				// icy-metaint that is not a number, makes scheduleAtFixedRate cancel all later
				// runs.
				e.printStackTrace();
			}
		}
	};
	
    private String retrieveMetadata() throws IOException {
    	ALCUtils.debugLog(LOGID, "retrieveMetadata()");
        URLConnection con = getStreamUrl().openConnection();
        // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio;
        // Connection: close keeps the connection from being reused between polls.
        con.setRequestProperty("Icy-MetaData", "1");
        con.setRequestProperty("Connection", "close");
        con.setRequestProperty("Accept", null);
        con.connect();

        // read the icy-metaint header
        int metaDataOffset = 0;
        // When icy-metaint is not among the parsed headers, raw header lines are read from the
        // body up to a blank line and searched for it instead.
        Map<String, List<String>> headers = con.getHeaderFields();
        ALCUtils.debugLog(LOGID, "Header: " + headers.toString());
        
        InputStream stream = con.getInputStream();
        try {
            if (!headers.containsKey("icy-metaint")) {
              // parse metadata offset from Shoutcast header
              StringBuilder strHeaders = new StringBuilder();
              int r;
              // Reads one byte at a time until the text ends in CRLF CRLF or the stream ends; the
              // length check keeps substring off the first few bytes.
              do {
                r = stream.read();
                if (r == -1)
                  break;
                strHeaders.append((char) r);
              } while (strHeaders.length() <= 5 || (!(strHeaders.substring(strHeaders.length() - 4, strHeaders.length()).equals("\r\n\r\n"))));
          
              // Match headers to get metadata offset within a stream
              Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
              // The pattern needs a CRLF before the name, so it finds icy-metaint only after the
              // first line.
              Matcher m = p.matcher(strHeaders.toString());
              if (m.find()) {
            	  metaDataOffset = Integer.parseInt(m.group(2));
              }
            } else {
              // parse metadata offset from Icecast header
              metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));  
            }       
        
            // In case no data was sent
            // TODO: fix error handling
            if(metaDataOffset == 0) {
            	// The error flag stays set until setStreamUrl clears it; while it is set,
            	// handleMessage sends tracks without the same-song check.
            	isError = true;
            	return "";
            }
        
            // Read metadata
            int b;
            int count = 0;
            // Upper bound until the length byte is read: 255 * 16 = 4080.
            int metaDataLength = 4080; // 4080 is the max length

            StringBuilder metaData = new StringBuilder();
            boolean inData = false;
            // Stream position should be either at the beginning or right after headers
            while ((b = stream.read()) != -1) {
              // count is 1-based: bytes 1..offset are audio, byte offset + 1 holds the block
              // length in 16-byte units, and the next length bytes are metadata. Example: offset
              // 16000 and length byte 3 give 48 metadata bytes at counts 16002 to 16049.
              count++;

              // Length of the metadata
              if (count == metaDataOffset + 1)  
                metaDataLength = b * 16; 

              inData = count > metaDataOffset + 1 && count <= (metaDataOffset + 1 + metaDataLength);
              if (inData) {
                // Zero bytes pad the block and are dropped; each byte becomes the char with the
                // same code, so a multi-byte UTF-8 title comes out as several separate chars.
                if (b != 0) 
                  metaData.append((char)b);
              }
              // Ends right after the block's last byte; a length byte of 0 ends at the length byte
              // itself and yields an empty string.
              if (count > (metaDataOffset + metaDataLength))         
                break;

            }            
            return metaData.toString();
        } finally {
            // Closed on every way out: no metadata interval, a read error or a bad number.
            stream.close();
        }
    }
    
	public void startMetadataPolling() {
		ALCUtils.debugLog(LOGID, "startMetadataPolling()");
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, and listener calls arrive on that thread.
		mMetadataHandler = new MetadataHandler();
		// Each call makes a new handler and executor and only the newest is kept for shutdown, so
		// stopMetadataPolling must come before starting again.
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first poll runs at once, then every 20 seconds start to start; a slow poll delays
		// the next instead of overlapping it.
		mScheduledExecutorService.scheduleAtFixedRate(
				mMetadataPollingTask, 0, 20, TimeUnit.SECONDS);
	}
	
	public void stopMetadataPolling() {
		ALCUtils.debugLog(LOGID, "stopMetadataPolling()");
		if(mScheduledExecutorService != null)
			mScheduledExecutorService.shutdown();
	}
	
	private boolean isError = false;
	public boolean isError() {
		return isError;
	}
	
	public URL getStreamUrl() {
		return streamUrl;
	}
	
	public void setStreamUrl(URL streamUrl) {
		// Clearing the last block and the error flag starts the new stream fresh; oldTrackInfo is
		// kept, so a matching song name on the new stream is not sent again.
		mMetadata = null; // reset metadata
		this.streamUrl = streamUrl;
		this.isError = false;
	}
	
	/**
	 * Parse metadata that looks like this:
	 * StreamTitle='Queen - Bohemian Rhapsody';StreamUrl='http://www.radio.example';
	 */
	private TrackInfo parseMetadata(String metaString) {
		TrackInfo trackInfo = null;
		
		Map<String, String> metadata = new HashMap<String, String>();
		
		if(metaString != null) {
			// Each part must read Key='value' with a key of letters only; a title holding ';' is
			// split and neither piece matches, so that pair is lost.
			String[] metaParts = metaString.split(";");
			Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
			Matcher m;
			for (int i = 0; i < metaParts.length; i++) {
				m = p.matcher(metaParts[i]);
				if (m.find()) {
					metadata.put(m.group(1), m.group(2));
				}
			}
		}
		
		// Only a block with at least one pair replaces mMetadata; otherwise null is returned.
		if(metadata.size() > 0) {
			mMetadata = metadata;
		
			trackInfo = new TrackInfo();
			// Architecturally this isn't great. Consider replacing all of
			// StreamMetadata with TrackInfo.
			trackInfo.setArtistName(getMetadata(TYPE_ARTIST_NAME));
			trackInfo.setSongName(getMetadata(TYPE_SONG_NAME));
			trackInfo.setAlbumArtUrl(getMetadata(TYPE_ALBUM_ART_URL));
		}
		
		return trackInfo;
	}

	private String getMetadata(int type) {
		String metaGet = "";
		switch(type) {
			case TYPE_ARTIST_NAME:
				metaGet = parse(STREAM_TITLE);
				// Artist is the text before the first hyphen and song the text after it, spaces
				// kept: 'Queen - Bohemian Rhapsody' gives 'Queen ' and ' Bohemian Rhapsody'.
				// Without a hyphen both get the whole title.
				if(metaGet.length() > 0 && metaGet.contains("-")) {
					metaGet = metaGet.substring(0, metaGet.indexOf("-"));
				}
				break;
			case TYPE_SONG_NAME:
				metaGet = parse(STREAM_TITLE);	
				if(metaGet.length() > 0 && metaGet.contains("-")) {
					metaGet = metaGet.substring(metaGet.indexOf("-") + 1);
				}
				break;
			case TYPE_ALBUM_ART_URL:
				// StreamUrl is used as the album art URL.
				metaGet = parse(STREAM_URL);
				break;
		}
		return metaGet;
	}
	
	/**
	 * Get individual metadata attributes.
	 * @param name Name of the attribute to return
	 * @return Value of given attribute.
	 */
	private String parse(String name) {
		// Return empty string if key doesn't exist.
		return !mMetadata.containsKey(name) ? "" : mMetadata.get(name);		
	}
	
	////////////////////////////////////////////////////////////////////////////
	// METADATA POLLING
	////////////////////////////////////////////////////////////////////////////
	
	@SuppressLint("HandlerLeak")
	private class MetadataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ALCUtils.debugLog(LOGID, "MetadataHandler");
			if(msg.what == 1) {
				TrackInfo mTrackInfo = parseMetadata((String) msg.obj);
				
				// Update Metadata Info only if metadata was parsed
				// and stream isn't in error.
				if(mTrackInfo != null && !isError()) {
					if(oldTrackInfo != null) {
						// Only the song name is compared, ignoring case, so a change of artist
						// alone is not sent.
						if(!oldTrackInfo.getSongName().equalsIgnoreCase(mTrackInfo.getSongName())) {
							ALCUtils.debugLog(LOGID, "METADATA CHANGED");
							updateStreamMetadata(mTrackInfo);
						} else {
							ALCUtils.debugLog(LOGID, "METADATA SAME");
						}
					} else {
						updateStreamMetadata(mTrackInfo);
					}
					oldTrackInfo = mTrackInfo;
				} else {
					// A null track (no pairs parsed) or a track from a stream in error is passed
					// on unchecked, so the listener must accept null.
					updateStreamMetadata(mTrackInfo);
				}				
			}
		}
	}
	
	public interface StreamMetadataListener {
		public void updateMetadata(TrackInfo trackInfo);
	}
	
	public StreamMetadataListener metadataListener = null;
	
	public void setStreamMetadataListener(StreamMetadataListener listener) {
		// A null listener is ignored, so an existing listener cannot be removed this way.
		if(listener != null)
			metadataListener = listener;
	}
	
	private void updateStreamMetadata(TrackInfo trackInfo) {
		if(metadataListener != null)
			metadataListener.updateMetadata(trackInfo);
	}
}
