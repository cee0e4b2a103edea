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
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import com.valtetor.mania.photoeditor.totalvideoconverter.MainActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import java.util.Date;

/**
 * What VideoToGifActivity, VideoToAudioActivity, AudioVideoMixActivity and VideoToImageSeries
 * share: plays the clip named by the "key" extra, and the button bound to btnMute runs the ffmpeg
 * command that the screen builds.
 */
public abstract class ToolActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    protected String inputPath;
    protected String outputPath;
    private final Handler handler = new Handler();
    FFmpeg ffmpegRunner;

    protected abstract int layoutId();

    /**
     * The ffmpeg arguments. They set outputPath to a name in the app folder that holds the time
     * stamp.
     */
    protected abstract String[] command(String stamp);

    /**
     * The files handed to the media scanner once ffmpeg has written them.
     */
    protected String[] writtenPaths() {
        return new String[]{outputPath};
    }

    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());

        adView = findViewById(R.id.adView);
        initInterstitialAd();
        // With no active network the banner is hidden instead of requesting an ad.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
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
        handler.removeCallbacks(progressTask);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
        ffmpegRunner = AppUtils.getFFmpeg(getApplicationContext());
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);

        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btnMute).setOnClickListener(this);
        playButton.setOnClickListener(this);
        readInputPath();
        videoView.setVideoURI(Uri.parse(inputPath));
    }

    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            videoView.start();
            handler.postDelayed(progressTask, 100);
        }
    }

    /**
     * Reposts itself every 100 ms until removeCallbacks. Seek bar progress and max are in
     * milliseconds.
     */
    private Runnable progressTask = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText(AppUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };

    public void readInputPath() {
        inputPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
        videoView.seekTo(seekBar.getProgress());
        handler.postDelayed(progressTask, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;

            case R.id.btnMute:
                // When an ad is ready, the conversion waits until the ad is closed.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            initInterstitialAd();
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

    class ConvertTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ToolActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable; it closes only in onSuccess or onFailure below, or when ffmpeg
            // refuses the command.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String dateStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            final String[] command = command(dateStamp);

            try {
                ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String message) {
                        Log.e("1", "FAILED with output : " + message);
                        // A screen destroyed meanwhile, as by a rotation, took the dialog's window.
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ToolActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.e("1", "SUCCESS with output : " + message);
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Scanned once ffmpeg has written the file, so the scan finds it.
                        // A null type lets the scanner take it from the file name.
                        MediaScannerConnection.scanFile(ToolActivity.this, writtenPaths(), null, null);
                        Toast.makeText(ToolActivity.this, "Done", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.e("1", "progress : " + message);
                    }

                    @Override
                    public void onStart() {
                        Log.e("1", "Started command : ffmpeg " + outputPath);
                    }

                    @Override
                    public void onFinish() {
                        Log.e("1", "Finished command : ffmpeg " + outputPath);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
                // ffmpeg runs another command: the dialog closes and the user is told.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(ToolActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
    }
}
