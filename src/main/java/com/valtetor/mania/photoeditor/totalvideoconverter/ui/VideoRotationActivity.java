/*
 * Previews a video whose path comes from the launching intent and rotates it with FFmpeg by 90,
 * 180 or 270 degrees, picked with radio buttons. onCreate requests the ads and calls initViews,
 * which wires the listeners, reads the input path and loads it into the VideoView. While a video
 * plays, a Runnable posted on a Handler keeps the seek bar and time label in step with playback
 * every 100 ms, and the drag handlers stop and restart it. The btnMute button runs RotateVideoTask
 * either after a loaded interstitial closes or at once. The task turns selectedOption into a
 * transpose filter chain for FFmpeg, whose callbacks close the dialog, report the result and
 * register the new file with the media store.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class VideoRotationActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    /**
     * Built together with the activity on the main thread, so the Runnables it runs can update
     * views.
     */
    private final Handler progressHandler = new Handler();
    FFmpeg ffmpegRunner;
    private VideoView videoView;
    private ImageView playButton;
    private String videoPath;
    private SeekBar seekBar;
    private TextView durationText;
    private RadioButton radioButton90, radioButton180, radioButton270;
    private RadioGroup radioGroup;
    /**
     * Rotation choice 1, 2 or 3, for 90, 180 and 270 degrees. It starts at 1 and only the radio
     * listener changes it, so a run with no radio click rotates by 90 degrees.
     */
    int selectedOption = 1;
    private int checkedRadioId;
    private Button rotateButton;
    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Each run copies the playback position in milliseconds to the seek bar, sets the bar's
     * maximum to the duration and posts itself again after 100 ms, so the loop lasts until
     * removeCallbacks drops it.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            progressHandler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };
    /**
     * The value for ffmpeg's -vf option; the task sets it from selectedOption before it builds the
     * command.
     */
    String videoFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video);
        adView = findViewById(R.id.adView);
        initInterstitialAd();
        // Only the banner depends on the network check; the interstitial was requested just above
        // whatever the network state.
        if (isNetworkAvailable()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {

            adView.setVisibility(View.GONE);
        }
        // Must follow setContentView, because initViews finds its views in that layout.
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
        progressHandler.removeCallbacks(progressUpdater);

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initInterstitialAd() {

        // Every call makes a new ad object. onClick calls this again once an ad closes, so that
        // the next press has an unshown ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true for a network that is connected or still connecting, and false when there
        // is no active network.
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
            case R.id.action_home:

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes the screens stacked above an existing MainActivity, and
                // finish() also ends this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void initViews() {

        ffmpegRunner = AppUtils.getFFmpeg(getApplicationContext());
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);
        rotateButton = findViewById(R.id.btnMute);

        radioGroup = findViewById(R.id.myRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Turns the checked id into selectedOption; any other id keeps the previous value.
                if (checkedId == R.id.rb90) {

                    selectedOption = 1;
                } else if (checkedId == R.id.rb180) {

                    selectedOption = 2;
                } else if (checkedId == R.id.rb270) {
                    selectedOption = 3;

                }
            }
        });

        radioButton90 = findViewById(R.id.rb90);
        radioButton180 = findViewById(R.id.rb180);
        radioButton270 = findViewById(R.id.rb270);

        seekBar.setOnSeekBarChangeListener(this);
        rotateButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Has to come before Uri.parse below, because videoPath is null until this sets it.
        loadInputPath();

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
    }

    public void togglePlayback() {

        // The button icon offers the opposite of the current state: play after a pause, pause
        // during playback.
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
        startProgressUpdates();
    }

    private void startProgressUpdates() {

        // The first tick comes after 100 ms, and the Runnable reposts itself from then on.
        progressHandler.postDelayed(progressUpdater, 100);
    }

    public void loadInputPath() {

        // The video path is read from the launching intent's string extra "key".
        videoPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        // Do nothing
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {

        // Stops the ticks so that they do not pull the thumb back while the user drags it.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {

        // Dropping the queued ticks first leaves only the tick posted below in the queue. The
        // progress is in milliseconds, because the maximum is the duration, so it goes to seekTo
        // unchanged. The ticks restart even if the video is paused.
        progressHandler.removeCallbacks(progressUpdater);
        videoView.seekTo(seekBar.getProgress());
        startProgressUpdates();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnvideoPlay:
                togglePlayback();
                break;

            case R.id.btnMute:
                // With a loaded interstitial the task starts only after the ad is closed;
                // otherwise it starts right away.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            super.onAdClosed();
                            // Requests a fresh ad for the next press, because this one has now
                            // been shown.
                            initInterstitialAd();
                            checkedRadioId = radioGroup.getCheckedRadioButtonId();
                            new RotateVideoTask().execute();
                        }
                    });
                    interstitialAd.show();

                } else {
                    checkedRadioId = radioGroup.getCheckedRadioButtonId();
                    new RotateVideoTask().execute();
                }

                break;
        }

    }

    /**
     * The dialog cannot be canceled. It is dismissed only by the FFmpeg success or failure
     * callback, or when FFmpeg refuses the command.
     */
    class RotateVideoTask extends AsyncTask<Void, Void, Void> {

        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // Opens before the background work. doInBackground never closes it, so only the FFmpeg
            // callbacks or the catch block below dismiss it.
            progressDialog = new ProgressDialog(VideoRotationActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // "HH" is a 24-hour clock, so morning and evening runs at the same time on one day
            // produce two file names.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The path is storagePath + appFolder + "/Rotate_" + the timestamp + ".mp4". Runs
            // within one second share a name, and -y makes the later one overwrite the earlier
            // one.
            outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Rotate_" + timeStamp + ".mp4";
            // transpose=1 turns the frame 90 degrees clockwise and transpose=2 turns it 90 degrees
            // counterclockwise. Option 2 chains two counterclockwise turns for 180 degrees, and
            // option 3 uses one counterclockwise turn, which equals 270 degrees clockwise.
            if (selectedOption == 1) {

                videoFilter = "transpose=1";
            } else if (selectedOption == 2) {

                videoFilter = "transpose=2,transpose=2";
            } else if (selectedOption == 3) {

                videoFilter = "transpose=2";
            }
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            // -y overwrites an existing output, -vf applies the chosen filter chain to the video,
            // and "-c:a copy" passes the audio through without re-encoding. Option 2, for example,
            // yields "-vf transpose=2,transpose=2".
            final String[] command = new String[]{"-y", "-i",videoPath, "-vf",videoFilter,"-c:a","copy", outputPath};
            try {
                // The outcome is delivered only through this handler's callbacks; doInBackground
                // returns nothing about it.
                ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFailure(String s) {
                        Log.e("1", "FAILED with output : " + s);
                        // A screen destroyed meanwhile, as by a rotation, took the dialog's window.
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // The toast does not need the screen's window, so unlike the dialog it is
                        // shown without the isDestroyed check.
                        Toast.makeText(VideoRotationActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("1", "SUCCESS with output : " + s);
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // This media scan runs once FFmpeg has written the output file.
                        MediaScannerConnection.scanFile(VideoRotationActivity.this,
                                new String[]{outputPath},
                                new String[]{"video/mp4"},
                                null);
                        Toast.makeText(VideoRotationActivity.this, "Done", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(String s) {
                        // Runs for each line FFmpeg prints, logging the full command again ahead
                        // of the line.
                        Log.e("1", "Started command : ffmpeg " + Arrays.toString(command));
                        Log.e("1", "progress : " + s);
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
                        Toast.makeText(VideoRotationActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }


            return null;
        }

        protected void onTaskFinished(Void result) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Called on the UI thread once doInBackground returns; onTaskFinished has an empty
            // body, so it does not close the dialog.
            onTaskFinished(result);
        }
    }
}
