package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.controller.mraid.SASMRAIDVideoConfig;
import com.smartadserver.android.library.res.SASBitmapResources;
import com.smartadserver.android.library.util.logging.SASLog;

/**
 * Activity class for fullscreen video player for MRAID videos
 */

public class SASPlayerActivity extends Activity {

    /* Video configuration intent extra */
    public final static String INTENT_EXTRA_VIDEO_CONFIG = "videoConfig";

    /* Close button position intent extra */
    public final static String INTENT_EXTRA_CLOSE_BUTTON_POSITION = "closeButtonPosition";

    /* isCloseButtonVisible intent extra*/
    public final static String INTENT_EXTRA_IS_CLOSE_BUTTON_VISIBLE = "isCloseButtonVisible";

    /* TAG for logging purposes */
	private final static String TAG = "SASPlayerActivity";
	
	/* player context layout */
	private RelativeLayout mLayout;
     
	/* player() UI */
	private SASVideoView mVideoView;
	
	/* player() UI position and size parameters */
	private int mWidth, mHeight;
	private int mPositionX,mPositionY;
	private RelativeLayout.LayoutParams mLayoutParams;

	/* player UI controls, may not be used, depending on video config */
	private ImageView mButtonPlay, mButtonMute;
	private ProgressBar mBufferingProgressBar;

	/* the video configuration */
	private SASMRAIDVideoConfig mVideoConfig;

    /* isCloseButtonVisible parameter */
    private boolean mIsCloseButtonVisible;

    /* exit fullscreen button */
    private SASCloseButton mExitFullscreenButton;

	/** save the position in the video */
	private int mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle data = getIntent().getExtras();

        // get the isCLoseButtonVisible parameter
        mIsCloseButtonVisible = data.getBoolean(INTENT_EXTRA_IS_CLOSE_BUTTON_VISIBLE);

        mLayout = new RelativeLayout(this) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				/* keep the video ratio on layout (rotation, keyboard) */
				if (mVideoView != null) {
					// The guard is needed because this override runs on every layout pass. It
					// recomputes the size on rotation or keyboard changes.
					computeSizeParameters();
					
					mVideoView.setBounds(mPositionX, mPositionY, mWidth, mHeight);
				}
			}    	
        };
        mLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setBackgroundColor(Color.BLACK);

        mVideoConfig = data.getParcelable(INTENT_EXTRA_VIDEO_CONFIG);
        mVideoView = new SASVideoView(this);
		mVideoView.setVideoPath(mVideoConfig.getURL());
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
                // an error happened, the player is closed
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
		});

		// Add a completeListener to handle the end of the video.
		mVideoView.setOnCompletionListener(onVideoViewCompletionListener);
	
		// add a onPreparedListener to auto-start the video if configured
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				SASLog.getSharedInstance().logDebug(TAG, "onPrepared");
				// The buffering bar is only assigned further down in onCreate, so this listener
				// relies on running after onCreate has finished.
				mBufferingProgressBar.setVisibility(View.GONE);
				autostartVideoIfNecessary();
			}
		});
		
		/* mute if muted or ring ...*/
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Starts muted when the config asks for it or the ringer is in silent or vibrate mode.
		if (mVideoConfig.isAudioMuted() || (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)) {
			mVideoView.muteAudio();
		}

		// These params fill the parent, but onLayout resets the real bounds through setBounds.
		mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLayout.addView(mVideoView, mLayoutParams);
		setContentView(mLayout);

		// compute sizes for the video
		computeSizeParameters();

		// Add a progress bar while the video is not started. The VideoView does not provide any UI so it shows a black screen.
		mBufferingProgressBar = mVideoView.addBufferingProgressBar(this, mLayout);
		// Hide the progress bar immediately. It will be made visible in onResume().
		mBufferingProgressBar.setVisibility(View.GONE);

		addControlsIfNecessary();

		if(mIsCloseButtonVisible) {
            addCloseButton();
        }
	}

    // add a close button to exit fullscreen mode
    private void addCloseButton() {
        ImageView exitFullscreenButton = SASVideoView.getImageViewButton(getBaseContext(), SASBitmapResources.EXITFULLSCREEN_BUTTON, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);

        mLayout.addView(exitFullscreenButton);
        exitFullscreenButton.setOnClickListener(mOnCloseButtonClickListener);
    }

    // OnClick listener for the close button
    View.OnClickListener mOnCloseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mVideoView.stopPlayback();
            finish();
        }
    };

	@Override
	public void onPause() {
		super.onPause();
		// keep position(stopPlayback resets it to 0).
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// show the progress bar while setting up the player (onResume)
		mBufferingProgressBar.setVisibility(View.VISIBLE);

		// Autoplay starts here and again in onPrepared. Without autoplay the video is paused and
		// only the play button can start it.
		if(mVideoConfig.isAutoPlay()) {
			startVideo();
		} else {
			pauseVideo();
		}
		
		// Runs after start or pause so playback resumes where onPause left it. On the first resume
		// mPosition is still 0.
		mVideoView.seekTo(mPosition);
	}
	
	/*
	 ****************************************** Controls *********************************************
	 * 1- the player controls
	 * 2- the play/pause and mute buttons
	 */
	
	/**
	 * Adds the play/pause and mute buttons over the video player, depending on the video configuration.
	 */
	private void addControlsIfNecessary() {
		if(mVideoConfig.hasControls()) {
			mButtonPlay = mVideoView.addPlayButton(this, mLayout, onPlayPauseButtonClickListener);
		}
		
		// The mute button is also shown when audio starts muted without controls, so the user can
		// still unmute.
		if((mVideoConfig.isAudioMuted()) || (mVideoConfig.hasControls())) {
			mButtonMute = mVideoView.addMuteButton(this, mLayout, onMuteButtonClickListener);
		}
	}
	
	/**
	 * Automatically starts the video if the VideoConfig is set to autoPlay
	 */
	private void autostartVideoIfNecessary() {
		if(mVideoConfig.isAutoPlay()) {
			startVideo();
		}
	}
	
	View.OnClickListener onPlayPauseButtonClickListener = new View.OnClickListener() {					//when the play/pause button overlayed on video is clicked 
		public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					pauseVideo();
				} else {
					startVideo();
				}
		}
	};
	
	View.OnClickListener onMuteButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
				if (mVideoView.isMuted()) {
					mVideoView.unMuteAudio();																		//unmute audio
					// mButtonMute is only created when audio starts muted or controls are enabled,
					// hence the null checks.
					if (mButtonMute != null) {
						mButtonMute.setImageBitmap(SASBitmapResources.MUTE_BUTTON);
					}
				} else {
					mVideoView.muteAudio();																		//mute
					if (mButtonMute != null) {
						mButtonMute.setImageBitmap(SASBitmapResources.UNMUTE_BUTTON);
					}
				}
		}
	};
	
	public MediaPlayer.OnCompletionListener onVideoViewCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mButtonPlay != null) {
				mButtonPlay.setImageBitmap(SASBitmapResources.PLAY_BUTTON);
			}
			
			// Exit-on-stop wins over loop. With neither set, the player stays on the last frame
			// with the play image.
			if (mVideoConfig.isExitStopStyle()) {
				finish();
			} else if (mVideoConfig.isLoop() ) {
				startVideo();
			}
		}
	};


	/**
	 * Starts video play.
	 */
	private void startVideo() {
		if (mButtonPlay != null) {
			mButtonPlay.setImageBitmap(SASBitmapResources.PAUSE_BUTTON);
		}
		mVideoView.start();
	}

	/**
	 * Pause video play
	 */
	private void pauseVideo() {
		if (mButtonPlay != null) {
			mButtonPlay.setImageBitmap(SASBitmapResources.PLAY_BUTTON);
		}
		mVideoView.pause();
	}
	
	/**
	 * Compute the size and position of the player context rectangle from the current video/screen ratio
	 */
	private void computeSizeParameters() {
		Display display = getWindowManager().getDefaultDisplay();
		
		int screenW = display.getWidth();
		int screenH = display.getHeight();
		
		// Fits the video inside the screen while keeping its ratio. If the screen is narrower than
		// the video, it fills the width and centers vertically; otherwise it fills the height and
		// centers both ways. Example: a 1080x1920 screen (0.5625) and ratio 1.78 give 1080x607 at
		// y = (1920 - 607) / 2 = 656.
		boolean usesScreenWidth = ((float)screenW / screenH) < mVideoConfig.getVideoRatio(); 
		if (usesScreenWidth) {
			mWidth = screenW;
			mHeight = (int) (mWidth / mVideoConfig.getVideoRatio());
			mPositionX = 0;
		} else {
			mHeight = screenH;
			mWidth = (int) (mHeight * mVideoConfig.getVideoRatio());
			mPositionX = (screenW - mWidth)/2;
		}
		
		mPositionY = (screenH - mHeight)/2;
	}

    /**
     * Updates the muted volume and the mute button image when a key is released.
     */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int volume = mVideoView.getCurrentVolume();

		// Runs on every key release, not only volume keys, and resyncs the mute image with the
		// current volume.
		if(volume==0) {
			mVideoView.setMutedVolume(5);
			if (mButtonMute!=null) {
				mButtonMute.setImageBitmap(SASBitmapResources.UNMUTE_BUTTON);
			}
		} else {
			mVideoView.setMutedVolume(-1);
			if (mButtonMute!=null) {
				mButtonMute.setImageBitmap(SASBitmapResources.MUTE_BUTTON);
			}
		}

		return super.onKeyUp(keyCode, event);
	}
}
