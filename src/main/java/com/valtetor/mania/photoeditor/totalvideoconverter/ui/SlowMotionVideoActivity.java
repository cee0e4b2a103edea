/*
 * Plays a video given by path and re-encodes it with ffmpeg as a slower MP4 with no audio.
 * initViews reads the path from the launching intent and wires the player, seek bar, speed radio
 * group and convert button, while the radio listener stores the chosen speed in speedFactor. A
 * press on convert first shows a loaded interstitial and starts ConvertTask when it closes, or
 * starts the task at once. The task maps speedFactor to a stretching setpts filter and submits the
 * command to ffmpeg, whose callbacks close the dialog, scan the output and show a toast. A
 * Runnable that reposts itself on the shared Handler keeps the seek bar and time label in step
 * with playback.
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
import android.view.MenuInflater;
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

import com.google.android.gms.ads.AdRequest;
import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import android.support.v7.app.AppCompatActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

public class SlowMotionVideoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    /**
     * Filled by readInputPath from the extra "key" and used both as the player source and as
     * ffmpeg's -i argument.
     */
    private String inputPath;
    private Button convertButton;
    private RadioGroup speedGroup;
    private RadioButton radio1x, radio2x, radio3x, radio4x, radio5x;
    private int checkedRadioId;
    /**
     * Created while the activity is built on the UI thread, so progressTask runs on that thread
     * and can update views.
     */
    private final Handler handler = new Handler();
    /**
     * Obtained from AppUtils; submitting while another command is running throws
     * FFmpegCommandAlreadyRunningException, caught in convertVideo.
     */
    FFmpeg ffmpegRunner;
    /**
     * Begins at 1 and is only ever set to 1 through 5 by the radio listener, so convertVideo
     * always finds a matching branch.
     */
    int speedFactor = 1;
    /**
     * Written by convertVideo on the background thread; as a field it keeps the last expression
     * from one conversion to the next.
     */
    String filterExpression;

    AdView adView;
    /**
     * Reassigned by initInterstitialAd after every close, so a later convert press can show a
     * newly loaded ad.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slow_motion);

        adView = findViewById(R.id.adView);
        // Requested whether or not a network is up; only the banner is gated. An ad that never
        // loads makes onClick convert straight away.
        initInterstitialAd();
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // GONE frees the banner's space in the layout, where INVISIBLE would keep it.
            adView.setVisibility(View.GONE);
        }

        initViews();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner is paused and resumed with the screen and destroyed in onDestroy.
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
        handler.removeCallbacks(progressTask);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initInterstitialAd() {
        // Builds a new ad object and starts loading it; the one already shown is no longer
        // referenced.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null with no active network; a network still connecting
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and finishes the activities
                // above it instead of stacking another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Closes this screen too, whether or not MainActivity was underneath it.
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

        convertButton = findViewById(R.id.btnMute);
        speedGroup = findViewById(R.id.myRadioGroup);
        // Maps each radio id to a speed from 1 to 5; other ids leave speedFactor unchanged, and
        // without any press it stays 1. Example: checking rb4x sets 4, which convertVideo turns
        // into setpts=3*PTS.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1x) {
                    speedFactor = 1;
                }
                else if (checkedId == R.id.rb2x) {
                    speedFactor = 2;
                }
                else if (checkedId == R.id.rb3x) {
                    speedFactor = 3;
                }
                else if (checkedId == R.id.rb4x) {
                    speedFactor = 4;
                }
                else if (checkedId == R.id.rb5x) {
                    speedFactor = 5;
                }
            }
        });

        radio1x = findViewById(R.id.rb1x);
        radio2x = findViewById(R.id.rb2x);
        radio3x = findViewById(R.id.rb3x);
        radio4x = findViewById(R.id.rb4x);
        radio5x = findViewById(R.id.rb5x);

        seekBar.setOnSeekBarChangeListener(this);
        convertButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Runs first because Uri.parse on the next line reads the inputPath field it fills.
        readInputPath();
        Uri uri=Uri.parse(inputPath);
        videoView.setVideoURI(uri);
    }

    public void togglePlayback() {
        // The icon shows the next action: play while paused, pause while playing.
        if(videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            // Starting playback also schedules a progress tick so the bar starts moving.
            startPlayback();
        }
    }

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
    }

    /**
     * Reposts itself every 100 ms until a seek-bar touch or onDestroy removes it. The bar works in
     * milliseconds, with max as the duration and progress as the position, so at 30000 ms of a
     * 60000 ms clip the thumb sits in the middle.
     */
    private Runnable progressTask = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // One tick posted at a time, rather than a loop, so the UI thread stays free between
            // updates.
            handler.postDelayed(this, 100);
            String text = AppUtils.formatDuration(videoView.getCurrentPosition());
            durationText.setText(text);
        }
    };

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressTask, 100);
    }

    /**
     * getExtras gives null for an intent without extras, so the caller must always supply a string
     * under "key".
     */
    public void readInputPath(){
        Bundle extras = getIntent().getExtras();
        inputPath = extras.getString("key");
    }

    /**
     * The seek is applied only on release, in onStopTrackingTouch; moves during the drag are
     * ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks pause while the thumb is dragged; otherwise they would keep snapping it back to
        // the playing position.
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared again before rescheduling so a single chain of ticks runs after the drag. seekTo
        // takes milliseconds, as the progress value is.
        handler.removeCallbacks(progressTask);
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;

            case R.id.btnMute:
                checkedRadioId = speedGroup.getCheckedRadioButtonId();
                // A ready interstitial delays the conversion until the user closes it; otherwise
                // conversion starts now.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The shown ad is used up, so a new one starts loading before the
                            // conversion.
                            initInterstitialAd();
                            // A fresh task for each press, since an AsyncTask instance can run
                            // only once.
                            new ConvertTask().execute();
                        }
                    });
                    interstitialAd.show();
                } else {
                    new ConvertTask().execute();
                }
                break;
        }
    }

    /**
     * One conversion: onPreExecute shows a blocking dialog on the UI thread, convertVideo builds
     * and submits the ffmpeg command on the background thread, and the ffmpeg callbacks dismiss
     * the dialog and report the result.
     */
    class ConvertTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SlowMotionVideoActivity.this);
            progressDialog.setIndeterminate(true);
            // The user cannot close it while encoding. Only the onSuccess or onFailure callbacks
            // dismiss it, or the catch below when ffmpeg refuses the command.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return convertVideo(params);
        }

        protected Void convertVideo(Void... params) {

            // HH is 24-hour, so runs twelve hours apart on the same day get different names.
            String dateStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The name changes once per second; two conversions in the same second share it, and
            // -y makes the second overwrite the first.
            outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Slow_" + dateStamp + ".mp4";

            // A factor above 1 spreads the timestamps out and lengthens the clip. A 10 s input
            // runs about 15 s at speedFactor 1 (1.5), 25 s at 3 (2.5) and 35 s at 5 (3.5).
            if (speedFactor == 1) {
                filterExpression = "setpts=1.5*PTS";
            }
            else if (speedFactor == 2) {
                filterExpression = "setpts=2*PTS";
            }
            else if (speedFactor == 3) {
                filterExpression = "setpts=2.5*PTS";
            }
            else if (speedFactor == 4) {
                filterExpression = "setpts=3*PTS";
            }
            else if (speedFactor == 5) {
                filterExpression = "setpts=3.5*PTS";
            }
            // -y allows overwriting, -an removes audio, -filter:v applies the setpts stretch, -b
            // sets the video bitrate, -r fixes the output at 60 frames per second, and -vcodec
            // mpeg4 selects the encoder.
            final String[] command = new String[]{"-y", "-i", inputPath, "-an", "-filter:v", filterExpression, "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            try {
                // The result is delivered through the handler callbacks below, not as a return
                // value.
                ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String message) {
                        Log.e("1", "FAILED with output : " + message);
                        // A screen destroyed meanwhile, as by a rotation, took the dialog's window.
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(SlowMotionVideoActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.e("1", "SUCCESS with output : " + message);
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Scanned once ffmpeg has written the file, so the scan finds it.
                        MediaScannerConnection.scanFile(SlowMotionVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
                        Toast.makeText(SlowMotionVideoActivity.this, "Done", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(String message) {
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
                        Toast.makeText(SlowMotionVideoActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onConversionFinished(aVoid);
        }

        /**
         * Empty, so finishing the task shows nothing; the dialog, scan and toasts all come from
         * the ffmpeg callbacks.
         */
        protected void onConversionFinished(Void aVoid) {
        }
    }
}
