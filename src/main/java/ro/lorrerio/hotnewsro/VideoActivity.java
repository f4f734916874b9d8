/*
 * Plays the video whose URL comes in the videoUrl intent extra, with media controls and up
 * navigation. Static fields carry the last video's position and play state across instances:
 * onPause records them and the next onCreate resumes from them when the URL matches.
 */
package ro.lorrerio.hotnewsro;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends Activity {
	public final static String VIDEO_URL_KEY = "videoUrl";
	private static String cVideoPath = "-";
	private static int cVideoPosition = 0;
	private static boolean cVideoPlays = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Passing null restores no saved view state; resuming relies on the static fields instead.
	    super.onCreate(null);
	    setContentView(R.layout.fragment_videoview);
	    
	    final ActionBar bar = getActionBar();
    	bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	bar.setDisplayShowTitleEnabled(true);
    	bar.setDisplayHomeAsUpEnabled(true);
    	bar.setDisplayUseLogoEnabled(true);
	    
	    final String v = getIntent().getStringExtra(VIDEO_URL_KEY);
		final VideoView videoView = (VideoView) findViewById(R.id.VideoView);
		
		if(videoView != null){
			videoView.setVideoPath(v);
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
			
			videoView.requestFocus();
			videoView.seekTo(cVideoPath.equals(v)?cVideoPosition:0);
			videoView.start();
			if(!cVideoPlays)
				videoView.pause();
			
			// Resets the saved state after use, so it survives only if onPause refills it before
			// the next onCreate.
			cVideoPosition = 0;
			cVideoPath = v;
			cVideoPlays = true;
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    VideoView videoView = (VideoView) findViewById(R.id.VideoView);
	    if (videoView != null) {
	        cVideoPosition = videoView.getCurrentPosition();
	        cVideoPlays = videoView.isPlaying();
	    }
	}
}
