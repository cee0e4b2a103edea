/*
 * Shows the video files in the folder named by FileHelper.folderName as a two-column grid of
 * cards, each with a thumbnail, name and size, or a placeholder when the folder has none. Tapping
 * a card opens the video in an outside viewer. The delete button removes the file after a
 * confirmation and rebuilds the grid. The share button scans the file to get a content Uri and
 * offers it through a chooser. Opening and sharing show the interstitial first when one is loaded,
 * act when it closes, then load a fresh one; otherwise they act at once.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import com.google.android.gms.ads.AdRequest;
import android.support.v7.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

public class MyVideoActivity extends AppCompatActivity {
    /**
     * Static flag, so it lives across instances: reset to false on each onCreate and set to true
     * when a video cell is tapped.
     */
    public static boolean itemClicked;
    LinearLayout noVideoLayout;
    TextView noVideoText;
    ImageView noVideoImage;
    AdView adView;
    InterstitialAd interstitialAd;
    private RecyclerView videoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_list);
        // The grid is built before the ads load, so the file listing shows even when ad setup is
        // slow or offline.
        initViews();
        itemClicked = false;
        adView = findViewById(R.id.adView);
        // The interstitial request is made whether or not a network is found; only the banner is
        // gated on connectivity.
        loadInterstitialAd();
        if (isNetworkAvailable()) {
            //if network is available show ad or hide it
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass call and resumed after it, so it does no work
        // while the activity is not in the foreground.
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

    /*
    * Called before the activity is destroyed
    */
    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the banner before the activity goes, so it does not keep running for a
            // destroyed screen.
            adView.destroy();
        }
        super.onDestroy();
    }

    /*
    Initialize and load Interstitial Ad
    */
    private void loadInterstitialAd() {
        // Each call builds a new InterstitialAd and replaces the field, so a listener set on the
        // old one no longer applies; the click handlers call this from onAdClosed to have a new ad
        // ready for the next tap.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // turns into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Runs from onCreate and again after each delete, so each run looks up the views again and,
     * when files exist, installs a new layout manager and adapter with a fresh listing.
     */
    public void initViews() {
        noVideoLayout = findViewById(R.id.linNoVideo);
        videoList = findViewById(R.id.lstfavouriteVideo);
        noVideoImage = findViewById(R.id.novideoimg);
        noVideoText = findViewById(R.id.novideotext);

        // An empty listing shows the placeholder and hides the grid; any file at all gives the
        // opposite.
        if (FileHelper.getVideoPaths(FileHelper.folderName).size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        } else {

            videoList.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            videoList.setHasFixedSize(true);
            // Two columns in vertical scroll: five files give three rows, the last with one card.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
            videoList.setLayoutManager(gridLayoutManager);


            // The folder is listed a second time here, and the adapter keeps that list as
            // videoPaths.
            VideoAdapter videoAdapter = new VideoAdapter(this, FileHelper.getVideoPaths(FileHelper.folderName));
            videoList.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Binds each path in videoPaths to a VideoViewHolder; the tap and delete handlers look up
     * paths in a fresh folder listing at the tapped index, while share uses videoPaths.
     */
    public class VideoAdapter extends RecyclerView.Adapter {

        public ArrayList<String> videoPaths;
        private Context context;

        public VideoAdapter(Context context, ArrayList<String> videoPaths) {
            this.context = context;
            this.videoPaths = videoPaths;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns a VideoViewHolder from
            // createVideoViewHolder.
            bindVideoItem((VideoViewHolder) holder, position);
        }

        public int getItemCount() {
            // A null list counts as zero items, so the grid then draws nothing.
            return videoPaths != null ? videoPaths.size() : 0;
        }


        public void bindVideoItem(VideoViewHolder viewHolder, final int position) {


            String currentPath = videoPaths.get(position);
            // The text under the thumbnail comes from FileHelper.getFileName with the folder
            // prefix and the extension passed in.
            String name = FileHelper.getFileName(currentPath, "Total_Video_Converter/", ".mp4");

            // Glide loads the video file as a bitmap into the thumbnail view.
            Glide.with(this.context).load(currentPath).asBitmap().into(viewHolder.thumbnail);

            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setVisibility(View.VISIBLE);

            File file = new File(currentPath);
            long length = file.length();
            // Integer division twice: 5,000,000 bytes gives 4882 KB, which is over 1024, so 4MB is
            // shown; 1,048,576 bytes gives exactly 1024 and shows as 1024KB.
            int size = (int) (length / 1024);
            if (size > 1024) {
                size = size / 1024;
                viewHolder.sizeText.setText(size + "MB");
            } else {
                viewHolder.sizeText.setText(size + "KB");
            }
            viewHolder.nameText.setText(name);
        }


        public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {

            ViewGroup cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_image_item_row, parent,
                    false);
            final VideoViewHolder holder = new VideoViewHolder(cell);
            // The position is read at click time with getAdapterPosition, so it follows the cell's
            // current place in the list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get the position that got clicked

                    final int pos = holder.getAdapterPosition();
                    // path and itemPath are both taken from a new folder listing at the clicked
                    // index.
                    final String path = FileHelper.getVideoPaths(FileHelper.folderName).get(pos);
                    itemClicked = true;
                    final String itemPath = FileHelper.getVideoPaths(FileHelper.folderName).get(pos);
                    // With a loaded ad, the viewer is started only from onAdClosed, after the ad
                    // is dismissed; otherwise it starts straight away.
                    if (interstitialAd.isLoaded()) {

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                loadInterstitialAd();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(itemPath));
                                intent.setDataAndType(Uri.parse(path), "video/*");
                                startActivity(intent);
                            }
                        });
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(itemPath));
                        intent.setDataAndType(Uri.parse(path), "video/*");
                        startActivity(intent);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The index is taken when the button is pressed; the dialog uses it later,
                    // after the user confirms.
                    final int adapterPosition = holder.getAdapterPosition();
                    System.out.println("DDD-");

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MyVideoActivity.this);
                    builder.setMessage("Are you sure to delete ?.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The file to delete is found by indexing a fresh folder
                                    // listing with that saved position.
                                    String path = FileHelper.getVideoPaths(FileHelper.folderName).get(adapterPosition);
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // After a delete, initViews lists the folder again, so the
                                    // removed file disappears, or the placeholder shows.
                                    initViews();
                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling leaves the file and the grid as they were.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();


                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = holder.getAdapterPosition();
                    // Scanning the file gives a media Uri in the callback, which is what the share
                    // intent sends as its stream.
                    MediaScannerConnection.scanFile(context, new String[]{videoPaths.get(adapterPosition)}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, final Uri uri) {
                            // The scanner calls back on a thread of its own; the ad is shown and
                            // the chooser started on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            if (interstitialAd.isLoaded()) {

                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        loadInterstitialAd();
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("video/*");
                                        shareIntent.putExtra(
                                                Intent.EXTRA_SUBJECT,
                                                "Image");
                                        shareIntent.putExtra(
                                                Intent.EXTRA_TITLE,
                                                "Image");
                                        // The Uri from the scan is attached as the stream so the
                                        // receiving app can read the video.
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
                                    }
                                });
                                interstitialAd.show();
                            } else {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(
                                        Intent.EXTRA_SUBJECT,
                                        "Image");
                                shareIntent.putExtra(
                                        Intent.EXTRA_TITLE,
                                        "Image");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // The chooser is started from the adapter's context, which is this
                                // activity.
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
                            }
                                }
                            });

                        }
                    });
                }
            });

            return holder;
        }


    }

    /**
     * Holds the views of one grid card; the adapter binds text and thumbnail into them and
     * attaches the click listeners.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        LinearLayout deleteButton, shareButton;

        TextView sizeText;
        TextView nameText;

        public VideoViewHolder(View v) {
            super(v);

            thumbnail = v.findViewById(R.id.ImageView);
            deleteButton = v.findViewById(R.id.imgDelete);
            shareButton = v.findViewById(R.id.imgShare);
            sizeText = v.findViewById(R.id.txtSize);
            nameText = v.findViewById(R.id.txtName);
        }

        /**
         * Cell and button taps are handled by listeners attached in createVideoViewHolder; this
         * body is empty.
         */
        public void onClick(View view) {


        }
    }


}
