/*
 * Plays a video whose path comes in the starting intent and writes a copy without its sound using
 * ffmpeg. onCreate sets up the ads and calls initViews, which wires the play button, seek bar and
 * remove-sound button and loads the video. During playback, a handler runnable moves the seek bar
 * every 100 ms until a drag or onDestroy removes it. The remove-sound button runs VideoMuteTask,
 * after an interstitial ad closes if one was loaded. The task builds the command, hands it to
 * ffmpeg and reports success or failure in ffmpeg's callbacks.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.valtetor.mania.photoeditor.totalvideoconverter.MainActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import java.util.Arrays;
import java.util.Date;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import android.support.v7.app.AppCompatActivity;
import com.google.android.gms.ads.AdRequest;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

public class VideoMuttingActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Command runner set in initViews; VideoMuteTask passes its command to it.
     */
    FFmpeg ffmpeg;
    private SeekBar seekBar;

    private String videoPath;
    private Button removeSoundButton;
    private VideoView videoView;
    private ImageView playButton;
    private TextView durationText;

    /**
     * Built during construction on the main thread, so the runnable it posts may update views.
     */
    private final Handler handler = new Handler();


    /**
     * Writes the playback position and the duration, both in milliseconds, to the seek bar and the
     * text, then reposts itself 100 ms later. At 3000 ms of a 12000 ms video the thumb sits at one
     * quarter. Only removeCallbacks, in the seek handlers or onDestroy, ends the chain.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };

    AdView adView;
    /**
     * A new instance replaces this one on each loadInterstitialAd call, also after a shown ad
     * closes.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mute_video);

        adView = findViewById(R.id.adView);

        // Requested regardless of connectivity; the check below decides only whether the banner
        // loads or is hidden.
        loadInterstitialAd();

        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        this.initViews();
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
        handler.removeCallbacks(progressRunnable);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * True only when an active network exists and reports connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // CLEAR_TOP returns to an existing MainActivity and removes the screens above it, and
            // finish also closes this one.
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void initViews() {
        ffmpeg = AppUtils.getFFmpeg(getApplicationContext());
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);
        // The remove-sound button is the btnMute view that onClick matches.
        removeSoundButton = findViewById(R.id.btnMute);

        seekBar.setOnSeekBarChangeListener(this);

        removeSoundButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // The path must be read before Uri.parse below, which uses it.
        this.loadVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

    }

    /**
     * Chooses by the VideoView's playing state and shows the icon for the action that the next tap
     * will take.
     */
    public void togglePlayPause() {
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
        scheduleProgressUpdate();
    }

    /**
     * Posts the first tick 100 ms ahead; each tick schedules the one after it.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * The video path is the string extra "key"; an intent without extras fails here, since
     * getExtras then returns null.
     */
    public void loadVideoPath() {
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the ticks during a drag so they don't fight the user for the thumb.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        // The bar's units are milliseconds, since the ticks set max to the duration, so the
        // progress is passed to seekTo unchanged. Ticks then resume whether or not the video
        // plays.
        videoView.seekTo(seekBar.getProgress());

        scheduleProgressUpdate();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMute:
                // With an ad loaded, the mute work is deferred until the ad closes; otherwise it
                // starts right away.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Requests another ad so that the next tap can show one.
                            loadInterstitialAd();
                            new VideoMuteTask().execute();
                        }
                    });
                    interstitialAd.show();
                } else {


                    new VideoMuteTask().execute();
                }
                break;

            case R.id.btnvideoPlay:
                togglePlayPause();

                break;

        }
    }

    /**
     * Shows a non-cancelable progress dialog, dismissed only in the ffmpeg success and failure
     * callbacks, or when ffmpeg refuses the command.
     */
    class VideoMuteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shown in onPreExecute and closed by the ffmpeg callbacks or by the refusal branch.
         */
        ProgressDialog progressDialog;
        /**
         * Set before the command runs and read by onSuccess for the media scan.
         */
        private String outputPath;

        /**
         * Runs on the UI thread ahead of doInBackground, so the dialog shows before ffmpeg starts.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(
                    VideoMuttingActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();


        }

        /**
         * On the worker thread this only builds the command and passes it to ffmpeg; the outcome
         * comes through the handler callbacks, not onPostExecute.
         */
        protected Void doInBackground(Void... v) {

            this.muteVideo();

            return null;
        }

        protected void onPostExecute(Void v) {

        }


        protected void muteVideo() {

            // The name is precise to the second on a 24-hour clock.
            final String date = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
                    new Date()).toString();

            // Mutes started within the same second share this name, and -y lets the later run
            // replace the earlier file.
            outputPath = AppUtils.storagePath + AppUtils.appFolder
                    + "/Mute_" + date + ".mp4";

            // -an drops the audio streams, and -vcodec copy passes the video through without
            // re-encoding, so the picture is kept as is and no filter work is done.
            String command[] = {"-y", "-i", videoPath, "-an", "-vcodec", "copy", outputPath};

            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String message) {
                        Log.e("1", "FAILED with output : " + message);
                        // A screen destroyed meanwhile, as by a rotation, took the dialog's window.
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(VideoMuttingActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();

                    }


                    @Override
                    public void onSuccess(String message) {
                        Log.e("1", "SUCCESS with output : " + message);
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Scanned once ffmpeg has written the file, so the scan finds it.
                        MediaScannerConnection.scanFile(VideoMuttingActivity.this,
                                new String[]{outputPath},
                                new String[]{"video/mp4"},
                                null);
                        Toast.makeText(VideoMuttingActivity.this, "Done", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onProgress(String message) {
                        // Every progress message from ffmpeg is logged together with the full
                        // command.
                        Log.e("1", "Started command : ffmpeg " + Arrays.toString(command));
                        Log.e("1", "progress : " + message);
                    }

                    @Override
                    public void onStart() {
                        Log.e("1", "Started command : ffmpeg " + Arrays.toString(command));
                    }

                    @Override
                    public void onFinish() {
                        Log.e("1", "Finished command : ffmpeg " + Arrays.toString(command));
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
                // ffmpeg runs another command: the dialog closes and the user is told.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(VideoMuttingActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
