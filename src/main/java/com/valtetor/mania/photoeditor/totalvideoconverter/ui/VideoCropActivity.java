/*
 * Lets the user play a video passed in the starting intent, mark a rectangle on a crop view laid
 * over it, and write a cropped copy with ffmpeg. onCreate sets up the ads and then calls
 * initViews, which reads the path, sizes the crop canvas from a frame of the video, and wires the
 * play button, seek bar and crop button. While the video plays, a handler runnable moves the seek
 * bar every 100 ms until a drag or the end of the screen removes it. The crop button runs
 * VideoCropTask, after an interstitial ad closes if one is loaded. The task builds the ffmpeg
 * command from the crop values in AppUtils and reports the outcome through ffmpeg's callbacks.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import com.valtetor.mania.photoeditor.totalvideoconverter.img_cropper.CropImgView;

import java.io.IOException;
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

public class VideoCropActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Command runner set in initViews; VideoCropTask hands its crop command to it.
     */
    FFmpeg ffmpeg;
    private SeekBar seekBar;
    private CropImgView cropView;

    private String videoPath;
    private Button cropButton;
    private VideoView videoView;
    private ImageView playButton;
    private TextView durationText;

    /**
     * Built during construction on the main thread, so posted runnables run on the UI thread and
     * may touch views.
     */
    private final Handler handler = new Handler();


    /**
     * Copies the playback position and duration, both in milliseconds, into the seek bar and the
     * text, then reposts itself. At 2500 ms of a 10000 ms video the bar is a quarter full. The
     * chain stops only when removeCallbacks runs in the seek bar handlers or in onDestroy.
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
     * Replaced by a fresh instance each time loadInterstitialAd runs, including after a shown ad
     * closes.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_crop_video);

        adView = findViewById(R.id.adView);

        // The full-screen ad is requested whether or not a network is found; only the banner below
        // depends on that check.
        loadInterstitialAd();

        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        // Runs after the ad setup; it also reads the video path that the rest of the screen
        // depends on.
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
     * Gives true when an active network exists and is connected or still connecting; no active
     * network gives false.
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

            // CLEAR_TOP brings back an existing MainActivity and drops the screens above it;
            // finish closes this screen as well.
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

    /**
     * Order matters here: loadVideoPath must run before getVideoFrame and Uri.parse, because both
     * read videoPath.
     */
    public void initViews() {
        ffmpeg = AppUtils.getFFmpeg(getApplicationContext());
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);
        // The crop button uses the btnMute id, which is the id onClick switches on.
        cropButton = findViewById(R.id.btnMute);
        cropView = findViewById(R.id.ivSet);


        this.loadVideoPath();

        // If no frame could be read, getVideoFrame has already called finish and returns null, yet
        // this method still runs to its end.
        cropView.setImageBitmap(getVideoFrame());

        seekBar.setOnSeekBarChangeListener(this);

        cropButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

    }


    /**
     * Reads the frame at 1000 microseconds (1 ms) only to take its width and height, then returns
     * a transparent bitmap of that size. If the retriever returns no frame, the screen closes.
     */
    public Bitmap getVideoFrame() {

        Bitmap image;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
        image = retriever.getFrameAtTime(1000); //unit in microsecond
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            Toast.makeText(this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
            finish();
            return null;
        }

        // Transparent bitmap with the video frame's size, used as the crop canvas
        image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.transparent), image.getWidth(), image.getHeight(),
                true);

        return image;
    }

    /**
     * Decides by the VideoView's own playing state, and sets the icon to the action that the next
     * tap will take.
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
     * Only the first tick is posted here, 100 ms ahead; each tick then schedules the next one.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * The path is the string extra "key". An intent started without any extras fails here, because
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
        // Ticks stop while the finger drags, so they cannot pull the thumb back to the playing
        // position.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        // Progress is already in milliseconds, because the ticks set the max to the duration, so
        // it goes straight to seekTo. The ticks restart whether or not the video is playing.
        videoView.seekTo(seekBar.getProgress());

        scheduleProgressUpdate();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The crop work waits until the ad closes, so the dialog and the ffmpeg run don't sit
            // behind the full-screen ad. With no ad loaded, the work starts at once.
            case R.id.btnMute:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // A new ad is requested so that a later crop can show one too.
                            loadInterstitialAd();
                            cropView.getCroppedImage();
                            new VideoCropTask().execute();
                        }
                    });
                    interstitialAd.show();
                } else {

                    cropView.getCroppedImage();
                    new VideoCropTask().execute();
                }
                break;

            case R.id.btnvideoPlay:
                togglePlayPause();

                break;

        }
    }

    /**
     * Shows a non-cancelable progress dialog, which is dismissed only from the ffmpeg success and
     * failure callbacks, or when ffmpeg refuses the command.
     */
    class VideoCropTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed by the ffmpeg callbacks or by the refusal branch.
         */
        ProgressDialog progressDialog;
        /**
         * Set in cropVideo before the command is handed over; onSuccess reads it to scan the new
         * file.
         */
        private String outputPath;

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up before the command
         * starts.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(
                    VideoCropActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();


        }

        /**
         * Runs on a worker thread and only builds the command and hands it to ffmpeg; the result
         * arrives through the response handler callbacks, not through onPostExecute.
         */
        protected Void doInBackground(Void... v) {

            this.cropVideo();

            return null;
        }

        protected void onPostExecute(Void v) {

        }


        protected void cropVideo() {

            // Output files are named by time down to the second, with a 24-hour clock.
            final String date = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
                    new Date()).toString();


            // Two crops started in the same second get the same name, and the -y flag below then
            // overwrites the first file.
            outputPath = AppUtils.storagePath + AppUtils.appFolder
                    + "/Crop_" + date + ".mp4";

            // The crop filter takes width:height:x:y in pixels from AppUtils, which must already
            // hold the chosen rectangle. Values 640, 360, 100 and 50 give crop=640:360:100:50, a
            // 640x360 area whose top-left corner is 100 px from the left and 50 px from the top.
            // Audio is copied as is, while the filtered video is re-encoded.
            String command[] = {"-y", "-i", videoPath, "-filter:v", "crop=" + AppUtils.cropWidth + ":" + AppUtils.cropHeight + ":" + AppUtils.cropX + ":" + AppUtils.cropY, "-codec:a", "copy", outputPath};


            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String message) {
                        Log.e("1", "FAILED with output : " + message);
                        // A screen destroyed meanwhile, as by a rotation, took the dialog's window.
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(VideoCropActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }


                    @Override
                    public void onSuccess(String message) {
                        Log.e("1", "SUCCESS with output : " + message);
                        if (!isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        // Scanned once ffmpeg has written the file, so the scan finds it.
                        MediaScannerConnection.scanFile(VideoCropActivity.this,
                                new String[]{outputPath},
                                new String[]{"video/mp4"},
                                null);
                        Toast.makeText(VideoCropActivity.this, "Done", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onProgress(String message) {
                        // Each progress line from ffmpeg is logged together with the full command.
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
                        Toast.makeText(VideoCropActivity.this, "Please try again!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Logged right after execute returns or the refusal is handled.
            Log.e("input = ", videoPath);
            Log.e("output = ", outputPath);
        }
    }
}
