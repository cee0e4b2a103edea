/*
 * Plays a video passed in by the launching intent, with a play/pause button and a seek bar, and
 * grabs the frame at the current playback position as a still image. A main-thread Handler reposts
 * progressUpdater every 100 ms to keep the seek bar and time label on the video's millisecond
 * position. Dragging the bar stops these ticks, seeks, and starts them again. A capture click
 * first shows a loaded interstitial and captures when it closes, or captures at once if none is
 * loaded. The frame is decoded with MediaMetadataRetriever, saved through AppUtils and previewed
 * in a full-window dialog for one second, and a banner ad is requested only when a network is
 * active.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.valtetor.mania.photoeditor.totalvideoconverter.MainActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import java.io.IOException;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import android.support.v7.app.AppCompatActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class VideoToImgActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private String videoPath;
    private Button captureButton;
    private ImageView playButton;
    private TextView durationText;
    private SeekBar seekBar;
    private EditText secondsEdit;

    AdView adView;

    InterstitialAd interstitialAd;

    FFmpeg ffmpeg;

    /**
     * Playback position in milliseconds, read just before each capture; captureSnapshot turns it
     * into microseconds for the retriever.
     */
    private int position;
    private String seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        adView = findViewById(R.id.adView);

        // The interstitial is requested whether or not a network is active; only the banner below
        // depends on isOnline.
        loadInterstitial();

        if (isOnline()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        initViews();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The progress ticks repost themselves, so they are removed with the screen.
        handler.removeCallbacks(progressUpdater);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null;
     * a network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP reuses a MainActivity already in the task and closes the screens above
                // it, and finish ends this one as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void initViews() {
        // Every lookup reads the layout set in onCreate, so this must run after setContentView;
        // readVideoPath fills videoPath before it is parsed into the URI below.
        ffmpeg = AppUtils.getFFmpeg(getApplicationContext());
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);
        // The capture action is wired to the view with id btnMute, and onClick dispatches on that
        // same id.
        captureButton = findViewById(R.id.btnMute);
        secondsEdit = findViewById(R.id.edtSecond);
        seekBar.setOnSeekBarChangeListener(this);
        captureButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        secondsEdit.setVisibility(View.GONE);
    }

    /**
     * Pausing leaves the progress ticks running, so the bar and label stay on the paused position;
     * starting posts a tick again through startPlayback.
     */
    public void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        scheduleProgress();
    }

    private final Handler handler = new Handler();
    /**
     * Progress and max are both in milliseconds, so they share one scale: at 30,000 ms into a
     * 90,000 ms video the thumb sits a third of the way along.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // The runnable reposts itself before updating the label, so the loop keeps going until
            // onStartTrackingTouch or onDestroy removes it.
            handler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };

    private void scheduleProgress() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * The launching intent must carry extras with a string under "key"; without extras getExtras
     * returns null and this call fails.
     */
    public void readVideoPath() {
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("key");
    }

    /**
     * Left empty because the bar is read only when a drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks so they cannot pull the thumb back to the playing position while the
        // user drags it.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Progress is in milliseconds, as seekTo expects, so releasing at 45,000 seeks to 45 s
        // before the ticks resume.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMute:

                // With a loaded ad, the capture waits until the ad closes, and a fresh
                // interstitial is then requested for the next click; without one, the capture runs
                // at once.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitial();
                            seconds = secondsEdit.getText().toString();
                            // The position is read after the ad closes, so the frame taken is the
                            // one at that moment.
                            position = videoView.getCurrentPosition();
                            captureSnapshot();
                        }
                    });
                    interstitialAd.show();
                } else {
                    seconds = secondsEdit.getText().toString();
                    position = videoView.getCurrentPosition();
                    captureSnapshot();
                }
                break;
            case R.id.btnvideoPlay:
                togglePlay();
                break;
        }
    }

    public void captureSnapshot() {
        // A position of 2,500 ms becomes 2,500,000 µs; getFrameAtTime(long) returns the sync frame
        // closest to that time, so the still can differ slightly from the frame on screen.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        // getFrameAtTime expects microseconds
        final Bitmap bmp = retriever.getFrameAtTime(position * 1000L);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null frame, when nothing can be decoded at that time, ends in an error toast with
        // nothing saved or shown.
        if (bmp == null) {
            Toast.makeText(this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_snapshot);
            // Back cannot close the preview; only the delayed dismiss below closes it, after 1000
            // ms.
            dialog.setCancelable(false);
            Window dialogWindow = dialog.getWindow();
            // The preview fills the window.
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Clearing FLAG_DIM_BEHIND keeps the activity behind the preview from being darkened.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ImageView img = dialog.findViewById(R.id.imgSnapshot);
            img.setImageBitmap(bmp);

            dialog.show();
            // The bitmap is saved while the preview is already on screen, and the saving itself is
            // left to AppUtils.
            AppUtils.saveBitmap(this, bmp);
            Toast.makeText(this, "Captured Snapshot", Toast.LENGTH_LONG).show();
            // This Handler is created on the main thread, so the dismiss runs there one second
            // later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000);
        }
    }


}
