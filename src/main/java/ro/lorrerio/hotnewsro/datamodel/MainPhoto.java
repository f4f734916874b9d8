/*
 * Holds one article's main photo URL and an insertable flag, saved and restored as JSON through a
 * shared Jackson mapper. setMainPhotoUrl cleans the URL, and Jackson also calls it while reading,
 * so restored data is cleaned the same way. Jackson writes isValid as a "valid" property; it has
 * no setter and is skipped on read because unknown properties are ignored.
 */
package ro.lorrerio.hotnewsro.datamodel;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MainPhoto {

	private static final ObjectMapper mapper = new ObjectMapper();
	
	
	private String mainPhotoUrl;
	private boolean insertable;
	
	public MainPhoto() {
		insertable = false;
	}
	
	public boolean isInsertable() {
		return insertable;
	}

	public void setInsertable(boolean insertable) {
		this.insertable = insertable;
	}

	/**
	 * Any non-empty string counts here, even "none"; hasPhoto is stricter. For example, "none" is
	 * valid, but hasPhoto returns false.
	 */
	public boolean isValid() {
		return (mainPhotoUrl != null && mainPhotoUrl.length() > 0);
	}
	
	public boolean hasPhoto() {
		return (mainPhotoUrl != null && mainPhotoUrl.length() > 3 && !mainPhotoUrl.equalsIgnoreCase("none"));
	}
	
	public void setMainPhotoUrl(String mpu) {
		// indexOf greater than 0 drops the URL only when "/mf.gif" appears after its first
		// character.
		if ( mpu != null && mpu.indexOf("/mf.gif") > 0)
			mpu = null;
		if (mpu != null) {
			// keep only the last embedded absolute URL
			int lastHttpPos = mpu.lastIndexOf("http://");
			if (lastHttpPos >= 1)
				mainPhotoUrl = mpu.substring(lastHttpPos);
			else
				mainPhotoUrl = mpu;
		}
		else
			mainPhotoUrl = null;
	}
	
	public String getMainPhotoUrl() {
		return mainPhotoUrl;
	}
	
	@Override
	public String toString() {
		String serialized = null;
		try {
			serialized = mapper.writeValueAsString(this);
		} catch (IOException e) {
			Log.w("MainPhoto.serialize",e.getStackTrace().toString());
		}

		// Null if Jackson failed to write the object.
		return serialized;
	}
	
	
	/**
	 * Creates a MainPhoto from a string representation of a serialized instance.
	 * @param data the serialized string
	 * @return new instance of MainPhoto, or null if deserialization fails
	 */
	public static MainPhoto fromString(String data) throws IOException, ClassNotFoundException {
		// Jackson's parse errors are IOExceptions and are caught here, so this returns null
		// instead of throwing.
		MainPhoto newObj = null;
		
		try {
			newObj = mapper.readValue(data, MainPhoto.class);
		} catch (IOException e) {
			Log.w("MainPhoto.deserialize",e.getStackTrace().toString());
		}

		return newObj;
	}
	
}
