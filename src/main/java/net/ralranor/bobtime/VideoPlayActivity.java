/*
 * Builds the player screen in code, with no layout resource: a vertical black column holding a
 * padded white title, then a frame that fills the remaining height and centres a VideoView.
 * onCreate reads the intent extras, installs this view tree, and only then wires a MediaController
 * and starts playback.
 */
package net.ralranor.bobtime;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import net.ralranor.bobtime.util.Const;
import net.ralranor.bobtime.util.MyUtil;

/**
 * Plays a recipe or skill video: the title on top and the video below it with the standard
 * playback controls. Extras: Const.IK_VIDEO_URL (the movie URL) and Const.IK_VIDEO_TITLE.
 */
public class VideoPlayActivity extends AppCompatActivity {

    private TextView mTextTitle;
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoUrl = getIntent().getStringExtra(Const.IK_VIDEO_URL);
        String videoTitle = getIntent().getStringExtra(Const.IK_VIDEO_TITLE);

        LinearLayout layoutActivity = new LinearLayout(this);
        layoutActivity.setOrientation(LinearLayout.VERTICAL);
        layoutActivity.setBackgroundColor(Color.BLACK);

        // 16dp turned into pixels once and used on all four sides, so the title's gap scales with
        // screen density.
        int padding = MyUtil.dp2px(this, 16);
        mTextTitle = new TextView(this);
        mTextTitle.setTextColor(Color.WHITE);
        mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTextTitle.setPadding(padding, padding, padding, padding);
        mTextTitle.setText(videoTitle);
        layoutActivity.addView(mTextTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout layoutVideo = new FrameLayout(this);
        mVideoView = new VideoView(this);
        // WRAP_CONTENT height with CENTER gravity keeps the video vertically centred in the frame
        // once its size is known.
        layoutVideo.addView(mVideoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 gives the frame whatever height the title leaves.
        layoutActivity.addView(layoutVideo, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(layoutActivity);
        setTitle(videoTitle);

        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the control bar over the video.
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        // Playback begins once the video is prepared; VideoView holds this start request until
        // then.
        mVideoView.start();
    }
}
