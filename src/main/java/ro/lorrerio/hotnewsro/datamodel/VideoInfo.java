/*
 * Keeps an article's video URLs and thumbnail URLs in two separate lists, stored as JSON through a
 * shared Jackson mapper. The two lists are only replaced by setters, and nothing links their sizes
 * or order. Jackson also writes isValid as a "valid" property, which is ignored when read back.
 */
package ro.lorrerio.hotnewsro.datamodel;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VideoInfo { 
	
private static final ObjectMapper mapper = new ObjectMapper();

	private ArrayList<String> videoUrls;
	private ArrayList<String> thumbUrls;
	
	public VideoInfo() {
		videoUrls = new ArrayList<String>();
		thumbUrls = new ArrayList<String>();
	}

	/**
	 * Returns the object's own list, not a copy.
	 */
	public ArrayList<String> getVideoUrls() {
		return videoUrls;
	}

	public ArrayList<String> getThumbUrls() {
		return thumbUrls;
	}
	
	public void setVideoUrls(ArrayList<String> videoUrls) {
		this.videoUrls = videoUrls;
	}
	
	public void setThumbUrls(ArrayList<String> thumbUrls) {
		this.thumbUrls = thumbUrls;
	}
	
	/**
	 * An empty list still counts as valid. Only a null list, for example from a JSON null passed
	 * to setVideoUrls, gives false. thumbUrls is not checked.
	 */
	public boolean isValid() {
		return (videoUrls != null);
	}

	
	@Override
	public String toString() {
		String serialized = null;
		try {
			serialized = mapper.writeValueAsString(this);
		} catch (IOException e) {
			Log.w("VideoInfo.serialize",e.getStackTrace().toString());
		}

		// Null if Jackson failed to write the object.
		return serialized;
	}
	
	
	/**
	 * Creates a VideoInfo from a string representation of a serialized instance.
	 * @param data the serialized string
	 * @return new instance of VideoInfo, or null if deserialization fails
	 */
	public static VideoInfo fromString(String data) throws IOException, ClassNotFoundException {
		VideoInfo newObj = null;
		
		try {
			newObj = mapper.readValue(data, VideoInfo.class);
		} catch (IOException e) {
			Log.w("VideoInfo.deserialize",e.getStackTrace().toString());
		}

		return newObj;
	}
}
