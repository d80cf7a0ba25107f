/*
 * Plays the video named by the launching intent's data URI full screen in a VideoView, with an
 * optional title bar and media controller. When the controller is shown or hidden, the title
 * container is shown or hidden with it. Playback starts once the player is prepared, and the
 * controller is then shown with a very long timeout. A playback error, or a URI with no path,
 * opens a dialog whose button closes the activity.
 */
package th.or.qualetro.livechat.VideoPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.R;

public class VideoPlayerActivity extends BaseActivity {
	
	private MediaController mediaController;
	private LinearLayout ln_title_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		Intent intent = getIntent();
		Uri uri_path = intent.getData();
		
		// Only a non-null URI with a non-empty path is played; anything else goes straight to the
		// missing-URI dialog.
		if(isHasString(uri_path)) {
			
			String video_title = intent.getStringExtra(VideoPlayerFlags.INTENT_VIDEO_TITLE);
			// The controller is enabled when the extra is absent.
			boolean video_controller_enable = intent.getBooleanExtra(VideoPlayerFlags.INTENT_VIDEO_CONTROLLER_ENABLE, true);
			
			if(video_title != null && !video_title.isEmpty()) {
				// The container is only looked up when a title is given, so without a title it
				// stays null and the controller's show and hide leave it alone.
				ln_title_container = findViewById(R.id.title_container);
				TextView tv_title = findViewById(R.id.title);
				tv_title.setText(video_title);
			}
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			VideoView videoView = findViewById(R.id.surface_view);
			videoView.setVideoURI(uri_path);
			videoView.requestFocus();
			
			if(video_controller_enable) {
				mediaController = new MediaController(this) {
					
					@Override
	                public void hide() {
	                    super.hide();
	                    if(ln_title_container!=null)
	                    	ln_title_container.setVisibility(View.GONE);	                    
	                }
	
	                @Override
	                public void show() {
	                	if(ln_title_container != null)
	                		ln_title_container.setVisibility(View.VISIBLE);
	                    super.show();
	                }
	                
	                @Override
					public boolean dispatchKeyEvent(KeyEvent event) {
	                	final int  keyCode = event.getKeyCode();
	    				// Back closes the player, but the event is still passed to the controller.
	    				if(keyCode==KeyEvent.KEYCODE_BACK){
	    					finish();
	    				}
	    			    return super.dispatchKeyEvent(event);
	                }
	            };
	            videoView.setMediaController(mediaController);
			}
			
			videoView.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.d(getClass().getName(), "onError");
					showMissingDialog();
					// Returning true marks the error as handled, so the VideoView's own error
					// handling is skipped.
					return true;
				}
			});
			
			videoView.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					if(mediaController != null)
						mediaController.show(10000000);
				}
			});
			videoView.start();
		} else {
			showMissingDialog();
		}
	}

	/**
	 * Shared by the missing-URI case and playback errors; its only button finishes the activity.
	 */
	private void showMissingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle(R.string.missing_title);
		   builder.setMessage(R.string.missing_uri);
		   builder.setPositiveButton(R.string.missing_ok, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		          finish();
		      }
		   });
		   builder.create().show();
	}
	
	/**
	 * A null URI counts as empty; otherwise only its path component is checked.
	 */
	private boolean isHasString(Uri path) {
		if(path != null)
			return isHasString(path.getPath());
		return false;
	}
	
	private boolean isHasString(String string) {
		return string != null && !string.equalsIgnoreCase("") && string.length() > 0;
	}
}
