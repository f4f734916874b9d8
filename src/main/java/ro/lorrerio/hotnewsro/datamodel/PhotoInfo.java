/*
 * Keeps an article's photo URLs and titles as two lists matched by index, stored as JSON through a
 * shared Jackson mapper. addPhoto appends to both lists together, which keeps them the same
 * length. The setters replace a whole list with no such check, so hasPhotos also compares the
 * sizes.
 */
package ro.lorrerio.hotnewsro.datamodel;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PhotoInfo {

	private static final ObjectMapper mapper = new ObjectMapper();
	
	private ArrayList<String> photoUrls;
	private ArrayList<String> photoTitles;
	
	public PhotoInfo() {
		photoUrls = new ArrayList<String>();
		photoTitles = new ArrayList<String>();
	}
	
	/**
	 * Appends to both lists together, so a URL and its title share the same index.
	 */
	public void addPhoto(String photoUrl, String photoTitle) {
		photoUrls.add(photoUrl);
		photoTitles.add(photoTitle);
	}
	
	public void setPhotoUrls(ArrayList<String> photoUrls) {
		this.photoUrls = photoUrls;
	}

	public void setPhotoTitles(ArrayList<String> photoTitles) {
		this.photoTitles = photoTitles;
	}
	
	/**
	 * Returns the object's own list, so changes made by the caller change this PhotoInfo.
	 */
	public ArrayList<String> getPhotoTitles() {
		return photoTitles;
	}
	
	public boolean hasPhotos() {
		// Two titles with one URL gives false even though titles exist. A null list set through a
		// setter makes this throw NullPointerException.
		return (photoTitles.size() > 0 && photoTitles.size() == photoUrls.size());
	}
	
	public ArrayList<String> getPhotoUrls() {
		return photoUrls;
	}
	
	@Override
	public String toString() {
		String serialized = null;
		try {
			serialized = mapper.writeValueAsString(this);
		} catch (IOException e) {
			Log.w("PhotoInfo.serialize",e.getStackTrace().toString());
		}

		return serialized;
	}
	
	
	/**
	 * Creates a PhotoInfo from a string representation of a serialized instance.
	 * @param data the serialized string
	 * @return new instance of PhotoInfo, or null if deserialization fails
	 */
	public static PhotoInfo fromString(String data) throws IOException, ClassNotFoundException {
		PhotoInfo newObj = null;
		
		try {
			newObj = mapper.readValue(data, PhotoInfo.class);
		} catch (IOException e) {
			Log.w("PhotoInfo.deserialize",e.getStackTrace().toString());
		}

		return newObj;
	}
	
}
