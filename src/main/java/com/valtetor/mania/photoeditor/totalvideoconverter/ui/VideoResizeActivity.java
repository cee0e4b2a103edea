/*
 * Previews a video whose path comes from the launching intent and re-encodes it with FFmpeg at one
 * of three frame sizes picked with radio buttons. onCreate requests the ads and calls initViews,
 * which wires the listeners, reads the input path and hands it to the VideoView. While a video
 * plays, a Handler-posted Runnable copies the playback position to the seek bar and time label
 * every 100 ms, and the seek bar handlers stop and restart that loop around a drag. The btnMute
 * button shows a loaded interstitial first and starts ResizeVideoTask when it closes, or starts
 * the task at once. The task turns selectedOption into an FFmpeg command, and the FFmpeg callbacks
 * close the progress dialog, report the result and register the new file with the media store.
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

public class VideoResizeActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    /**
     * Created with the activity, which is built on the main thread, so posted Runnables run there
     * and may update views.
     */
    private final Handler progressHandler = new Handler();
    FFmpeg ffmpegRunner;
    private VideoView videoView;
    private ImageView playButton;
    private String videoPath;
    private SeekBar seekBar;
    private TextView durationText;
    private RadioButton radioButton320, radioButton640, radioButton720;
    private RadioGroup radioGroup;
    /**
     * Resize choice 1, 2 or 3, for 320x240, 640x480 and 720x480. It starts at 1 and only the radio
     * listener changes it, so a run with no radio click uses 320x240.
     */
    int selectedOption = 1;
    private int checkedRadioId;
    private Button resizeButton;
    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Each run copies the playback position in milliseconds to the seek bar, sets the bar's
     * maximum to the duration and schedules itself again 100 ms later, so one post starts a loop
     * that lasts until removeCallbacks drops it.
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
     * Frame size for ffmpeg's -s option, such as "640x480"; the task sets it from selectedOption
     * just before it builds the command.
     */
    String videoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_video);
        adView = findViewById(R.id.adView);
        initInterstitialAd();
        // The banner is requested only when a network is up and is hidden otherwise, while the
        // interstitial above is requested either way.
        if (isNetworkAvailable()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {

            adView.setVisibility(View.GONE);
        }
        // Runs after setContentView, because initViews looks up its views by id in that layout.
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

        // Builds a new ad object on every call; onClick calls this again after an ad closes so
        // that the next press has a fresh ad to show.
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
        // A network that is still connecting counts as available; with no active network the
        // result is false.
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
                // CLEAR_TOP removes the screens above an existing MainActivity in the back stack,
                // and finish() closes this screen as well.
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
        resizeButton = findViewById(R.id.btnMute);

        radioGroup = findViewById(R.id.myRadioGroup);
        // Maps the checked button id to selectedOption; an id other than the three leaves the
        // value unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb320) {

                    selectedOption = 1;
                } else if (checkedId == R.id.rb640) {

                    selectedOption = 2;
                } else if (checkedId == R.id.rb720) {
                    selectedOption = 3;

                }
            }
        });
        radioButton320 = findViewById(R.id.rb320);
        radioButton640 = findViewById(R.id.rb640);
        radioButton720 = findViewById(R.id.rb720);

        seekBar.setOnSeekBarChangeListener(this);
        resizeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Must run before Uri.parse below, because videoPath stays null until this reads it.
        loadInputPath();

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
    }

    public void togglePlayback() {

        // The icon shows the action of the next tap: play while paused, pause while playing.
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

        // The first tick comes 100 ms later, and progressUpdater then keeps posting itself.
        progressHandler.postDelayed(progressUpdater, 100);
    }

    public void loadInputPath() {

        // The input path arrives as the string extra "key" of the launching intent.
        videoPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        // Do nothing
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {

        // Stops the ticks so that they do not move the thumb while the user drags it.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {

        // Removing the queued ticks first means only the tick posted below stays queued. The
        // progress is in milliseconds, since the maximum is the duration, so it goes straight to
        // seekTo. The ticks restart even when the video is paused.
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
                // A loaded interstitial is shown first and the task waits until it closes; without
                // one the task starts at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            super.onAdClosed();
                            // Loads a replacement ad for the next press, because the one just
                            // closed has been shown.
                            initInterstitialAd();
                            checkedRadioId = radioGroup.getCheckedRadioButtonId();
                            new ResizeVideoTask().execute();
                        }
                    });
                    interstitialAd.show();

                } else {
                    checkedRadioId = radioGroup.getCheckedRadioButtonId();
                    new ResizeVideoTask().execute();
                }

                break;
        }

    }

    class ResizeVideoTask extends AsyncTask<Void, Void, Void> {

        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // Shown before doInBackground starts. It cannot be cancelled and doInBackground does
            // not close it, so it stays up until an FFmpeg callback or the catch block below
            // dismisses it.
            progressDialog = new ProgressDialog(VideoResizeActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The timestamp gives each output a distinct name. "HH" is a 24-hour clock, so the
            // same time in the morning and the evening of one day gives two names.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The path is storagePath + appFolder + "/Compress_" + the timestamp + ".mp4". Two
            // runs in the same second get the same name, and the -y option lets the second
            // overwrite the first.
            outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Compress_" + timeStamp + ".mp4";
            // selectedOption holds 1, 2 or 3 here, so one of the branches sets videoSize.
            if (selectedOption == 1) {

                videoSize = "320x240";
            } else if (selectedOption == 2) {

                videoSize = "640x480";
            } else if (selectedOption == 3) {

                videoSize = "720x480";
            }
            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            // -y overwrites the output, and -s scales the frames to videoSize, so option 2 gives
            // "-s 640x480". Video is re-encoded with the mpeg4 encoder and audio as AAC, where
            // "-strict -2" allows ffmpeg's experimental AAC encoder. Audio becomes mono at 16000
            // Hz and 32000 bit/s, and -r 20 sets 20 frames per second.
            final String[] command = new String[]{"-y", "-i", videoPath, "-s", videoSize, "-vcodec", "mpeg4", "-acodec", "aac", "-strict", "-2", "-ac"
                    , "1", "-ar", "16000", "-r", "20", "-ab", "32000", outputPath};
            try {
                // The result comes only through the callbacks of this handler, not through the
                // return value of doInBackground.
                ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFailure(String s) {
                        Log.e("1", "FAILED with output : " + s);
                        // A screen destroyed meanwhile, as by a rotation, took the dialog's window.
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // The toast is shown even when the screen is gone, because only the dialog
                        // depends on the screen's window.
                        Toast.makeText(VideoResizeActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("1", "SUCCESS with output : " + s);
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Registers the output file, once FFmpeg has written it, with the media
                        // store as video/mp4 so that gallery apps can list it.
                        MediaScannerConnection.scanFile(VideoResizeActivity.this,
                                new String[]{outputPath},
                                new String[]{"video/mp4"},
                                null);
                        Toast.makeText(VideoResizeActivity.this, "Done", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(String s) {
                        // Called for each line of FFmpeg output; it logs the whole command again
                        // before the line.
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
                        Toast.makeText(VideoResizeActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        protected void onTaskFinished(Void result) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns; onTaskFinished has an empty
            // body, so closing the dialog is left to the FFmpeg callbacks.
            onTaskFinished(result);
        }
    }
}
