/*
 * Lets the user pick a start and an end on a range slider over a video passed in by the launching
 * intent, then cuts that span into a new MP4 with ffmpeg. Once the player is prepared, the slider
 * gets the video's duration in milliseconds, and its range listener writes both ends as mm:ss into
 * two labels. trimVideo later parses those labels back into whole seconds, so the labels are the
 * only handoff between the slider and the trim. A trim click first shows a loaded interstitial and
 * trims when it closes, or trims at once. TrimTask shows a blocking progress dialog and starts an
 * ffmpeg stream copy, whose callbacks dismiss the dialog, register the new file with the media
 * scanner and report the result.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.valtetor.mania.photoeditor.totalvideoconverter.MainActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;
import com.valtetor.mania.photoeditor.totalvideoconverter.widget.TrimVideoImgview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import android.support.v7.app.AppCompatActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class VideoTrimmingActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView videoView;
    private TrimVideoImgview seekBar;
    private String videoPath;
    private Button trimButton;
    private ImageView playButton;
    private TextView durationText;
    private TextView minDurationText;
    private TextView maxDurationText;

    /**
     * Trim bounds in whole seconds from the start of the video; trimVideo sets them and TrimTask
     * reads them on its worker thread.
     */
    private long trimStartSeconds;
    private long trimEndSeconds;
    AdView adView;
    InterstitialAd interstitialAd;
    FFmpeg ffmpeg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        adView = findViewById(R.id.adView);

        // The interstitial is requested even offline; only the banner depends on isOnline.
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

    /**
     * Builds a new InterstitialAd each time, so onAdClosed can call this to have a fresh ad ready
     * for the next trim click.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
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
        seekBar.removeCallbacks(progressUpdater);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns false when getActiveNetworkInfo returns null, which happens when there is no active
     * network; a network that is still connecting counts as online.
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
                // CLEAR_TOP reuses a MainActivity already in the task and closes what lies above
                // it, and finish ends this screen too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The lookups need the layout set in onCreate; readVideoPath must run before Uri.parse, and
     * setupVideo installs the prepared listener after the URI is set.
     */
    public void initViews() {
        ffmpeg = AppUtils.getFFmpeg(getApplicationContext());
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seek_bar);
        durationText = findViewById(R.id.txtDuration);
        minDurationText = findViewById(R.id.tvminduration);
        maxDurationText = findViewById(R.id.tvmaxduration);

        // The trim action uses the view with id btnMute, which onClick matches.
        trimButton = findViewById(R.id.btnMute);
        trimButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        setupVideo();
    }

    public void setupVideo() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ticks start one second after preparation and are posted on the slider view,
                // which is the view onDestroy removes them from.
                seekBar.postDelayed(progressUpdater, 1000);
                seekBar.setSeekBarChangeListener(new TrimVideoImgview.SeekBarChangeListener() {
                    @Override
                    public void onRangeChanged(int left, int right) {
                        // These labels are what trimVideo parses, so their text must stay in the
                        // mm:ss form its pattern reads.
                        minDurationText.setText(formatTime(left, true));
                        maxDurationText.setText(formatTime(right, true));
                    }
                });
                // The slider works in milliseconds: a 60,000 ms video gives max 60,000, an initial
                // range of 0 to 60,000, and a minimum gap of 6,000 passed to the slider.
                seekBar.setMaxValue(mp.getDuration());
                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(mp.getDuration());
                seekBar.setProgressMinDiff(mp.getDuration() / 10);
            }
        });
        videoView.setVideoPath(videoPath);
    }

    /**
     * The launching intent must carry extras with a string under "key"; without extras getExtras
     * returns null and this line fails.
     */
    public void readVideoPath() {
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("key");
    }

    public void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            // On pause the label is set to the paused position right away rather than waiting for
            // the next tick.
            durationText.setText(formatTime(videoView.getCurrentPosition(), true));
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
            seekBar.postDelayed(progressUpdater, 1000);
            seekBar.setSliceBlocked(false);
            seekBar.stopVideoProgress();
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            videoView.start();
            // Playback always restarts from the left handle: start begins playing and seekTo moves
            // it to getLeftProgress, so it does not resume from where it was paused.
            videoView.seekTo(seekBar.getLeftProgress());
            seekBar.postDelayed(progressUpdater, 1000);
            seekBar.setSliceBlocked(false);
            // The slider is given the same start position that playback was just moved to.
            seekBar.startVideoProgress(seekBar.getLeftProgress());
        }
    }

    /**
     * Truncates to whole seconds and prints minutes:seconds, with seconds always two digits, while
     * needPrefix pads minutes below 10 with a zero. 75,500 ms gives 75 s, minute 1, second 15, so
     * "01:15" with the prefix and "1:15" without; 600,000 ms gives "10:00" either way.
     */
    public static String formatTime(int millis, boolean needPrefix) {
        int totalSecond = millis / 1000;

        int minute = totalSecond / 60;
        int second = totalSecond % 60;

        String time = (needPrefix && minute < 10 ? "0" : "") + minute + ":";
        if (second < 10) {
            time += "0";
        }
        return time + second;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMute:
                // With a loaded ad, the trim waits until the ad closes and a new interstitial is
                // requested for the next click; otherwise the trim runs at once.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitial();
                            trimVideo();
                        }
                    });
                    interstitialAd.show();
                } else {
                    trimVideo();
                }
                break;
            case R.id.btnvideoPlay:
                togglePlay();
                break;
        }
    }

    private void trimVideo() {
        String minduration = minDurationText.getText().toString();
        String maxduration = maxDurationText.getText().toString();
        Date minTime = null;
        Date maxTime = null;
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        // In UTC the parsed Date is a plain offset from the epoch, so "01:15" gives getTime 75,000
        // and trimStartSeconds 75; in a local zone the result would shift by that zone's offset.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            minTime = timeFormat.parse(minduration);
            maxTime = timeFormat.parse(maxduration);
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try again!!", Toast.LENGTH_LONG).show();
            return;
        }
        // Converts milliseconds to seconds; the labels carry no fractions, so both bounds are
        // whole seconds.
        trimStartSeconds = minTime.getTime() / 1000;
        trimEndSeconds = maxTime.getTime() / 1000;
        // A new task is made each time because an AsyncTask instance can be executed only once.
        new TrimTask().execute();
    }

    /**
     * An inner, non-static class, so it reads videoPath, the trim bounds and ffmpeg straight from
     * the activity and uses the activity as the dialog's context.
     */
    class TrimTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private String outputPath;

        private TrimTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before ffmpeg
            // starts; it cannot be cancelled, so only the callbacks or the catch close it.
            progressDialog = new ProgressDialog(VideoTrimmingActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The file name carries a 24-hour timestamp down to the second, and "-y" lets ffmpeg
            // overwrite a file that already exists at that name.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // outputPath is kept in a field so the success callback scans the very file ffmpeg
            // wrote.
            outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Trim_" + timeStamp + ".mp4";
            // "-t" takes the length of the clip, not its end time
            final String[] args = new String[]{"-y", "-i", videoPath, "-vcodec", "copy", "-acodec", "copy", "-ss", String.valueOf(trimStartSeconds), "-t",
                    String.valueOf(trimEndSeconds - trimStartSeconds), outputPath};
            // With start 10 and end 25 the args hold "-ss 10 -t 15", giving a 15 s clip; "copy"
            // for both streams keeps them without re-encoding, and "-ss" placed after "-i" applies
            // to the output.
            try {
                // The result is reported through these callbacks, so the progress dialog is
                // dismissed there, or in the catch, and not in onPostExecute.
                ffmpeg.execute(args, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFailure(String s) {
                        Log.d("1", "FAILED with output : " + s);
                        // A screen destroyed meanwhile, as by a rotation, took the dialog's window.
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(VideoTrimmingActivity.this, "Please try again!!", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d("1", "SUCCESS with output : " + s);
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Scanned once ffmpeg has written the file, so the scan finds it.
                        MediaScannerConnection.scanFile(VideoTrimmingActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
                        Toast.makeText(VideoTrimmingActivity.this, "Done", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(String s) {
                        Log.d("1", "Started command : ffmpeg " + Arrays.toString(args));
                        Log.d("1", "progress : " + s);
                    }

                    @Override
                    public void onStart() {
                        Log.d("1", "Started command : ffmpeg " + Arrays.toString(args));
                    }

                    @Override
                    public void onFinish() {
                        Log.d("1", "Finished command : ffmpeg " + Arrays.toString(args));
                        Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG);

                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {

                e.printStackTrace();
                // ffmpeg runs another command: the dialog closes and the user is told.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(VideoTrimmingActivity.this, "Please try again!!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Returns as soon as the command is handed to ffmpeg; the dialog stays up until one of
            // the paths above closes it.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }


    private final Handler handler = new Handler();
    /**
     * Updates the playback time label with the current position once a second and always reschedules
     * itself, whether or not the video is playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Writes the playback position to durationText; the trim labels that trimVideo
            // parses are written only by the range listener.
            if (seekBar != null) {
                durationText.setText(formatTime(videoView.getCurrentPosition(), true));
            }
            // Both branches repost, so the label keeps refreshing while paused; onDestroy is the
            // one place in this screen that removes the runnable.
            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            } else {
                videoView.seekTo(videoView.getCurrentPosition());
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };


}
