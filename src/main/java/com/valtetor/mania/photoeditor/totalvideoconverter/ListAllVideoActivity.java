/*
 * Lists the videos that the external media store holds in a two-column grid and, when one is
 * tapped, opens the editing screen picked by the launching intent's integer "position" extra,
 * passing the video's file path under the bundle key "key". onCreate finds the views and then
 * either loads the videos at once or asks for read-storage permission, and
 * onRequestPermissionsResult loads them once it is granted. onCreate also sets up the ads, and the
 * banner follows the activity's pause, resume and destroy. A tap shows the interstitial first when
 * one is loaded and starts the tool only after it closes; otherwise the tool starts at once, and
 * either way this activity then finishes.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.AudioVideoMixActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.FastMotionVideoActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.SlowMotionVideoActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoCropActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoMuttingActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoResizeActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoRotationActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoToAudioActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoToGifActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoToImageSeries;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoToImgActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.ui.VideoTrimmingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import android.support.v7.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

public class ListAllVideoActivity extends AppCompatActivity {

    /**
     * Found by initListView. loadVideos later gives it its layout manager and adapter, so the
     * lookup has to happen before any call to loadVideos.
     */
    RecyclerView recyclerView;
    /**
     * Holds the managed query from loadVideos. The grid never reads it, because every row is
     * copied into a VideoItem first.
     */
    Cursor cursor;

    /**
     * Banner found in onCreate. The lifecycle callbacks check it for null before pausing, resuming
     * or destroying it.
     */
    AdView adView;

    /**
     * loadInterstitialAd replaces this with a fresh instance each time it runs, including after
     * every ad closes. A listener set at click time therefore belongs to the instance that is
     * being shown.
     */
    InterstitialAd interstitialAd;

    /**
     * Shown in place of the grid when the media query finds no rows. loadVideos toggles its
     * visibility.
     */
    LinearLayout noVideoLayout;
    ImageView noVideoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // This must come before the permission branch below, because loadVideos may run straight
        // away and it configures recyclerView.
        initListView();

        // Looked up before the permission branch, because loadVideos switches this layout between
        // visible and gone.
        noVideoLayout = findViewById(R.id.linNoVideo);
        noVideoImage = findViewById(R.id.novideoimg);
        // Read-storage permission is granted at runtime only from Android 6.0 (M) on. On older
        // releases it is granted at install, so the videos load directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 5 is the only one onRequestPermissionsResult acts on. Until the
                // user answers, no videos are loaded and both views keep their layout defaults.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        } else {
            loadVideos();
        }

        // The interstitial below is requested whatever the network state, while the banner is
        // requested only when a connection is reported.
        adView = findViewById(R.id.adView);
        loadInterstitialAd();

        // When offline the banner is set to GONE, so it takes up no space in the layout.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } else {
            adView.setVisibility(View.GONE);
        }


    }

    // region ADDS


    @Override
    public void onPause() {
        // Pauses the banner before the activity itself pauses.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The activity resumes first and the banner after it, the reverse of the order in onPause.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a new InterstitialAd on every call instead of reusing the old one. Loading is
     * asynchronous, so isLoaded stays false until the request finishes, and clicks made before
     * then skip the ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(ListAllVideoActivity.this);
        // The ad unit id comes from a string resource, not from code.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Returns true when an active network exists and is connected or still connecting, and false
     * when there is no active network. A connection that is still forming counts as available, so
     * the banner request can go out before the link is fully up.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // test for connection
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // endregion

    int getPosition() {
        // Reads the tool index on each click. It falls back to 0 when the extra is absent, so a
        // launch without it opens the crop screen.
        return getIntent().getIntExtra("position", 0);
    }


    public void initListView() {
        // Only finds the view. Its layout manager and adapter are set in loadVideos.
        recyclerView = findViewById(R.id.ListView);
    }

    /**
     * Queries id, path, title, duration and size for all external videos, with no filter and no
     * sort order. It copies each row into a VideoItem, then shows either the grid or the
     * empty-state layout. It runs from onCreate or after the permission is granted.
     */
    public void loadVideos() {
        //get the cursor to access the database that contain the video list
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        // With managedQuery, the activity handles the cursor's lifecycle.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        ArrayList<VideoItem> results = new ArrayList<>();
        // moveToFirst returns false for an empty result, so the loop body never runs without a
        // row. The do-while form reads the first row before moveToNext is called.
        if (cursor.moveToFirst()) {
            do {
                VideoItem video = new VideoItem();
                // The id is read but never stored in the VideoItem. Only path, title, duration and
                // size go into it.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                video.setPath(filePath);
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                video.setTitle(title);
                // Duration and size are kept as strings. The grid works out its size label from
                // the file on disk instead of this value.
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                video.setDuration(duration);
                String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                video.setSize(size);


                results.add(video);
            } while (cursor.moveToNext());
        }

        // Any number of rows above zero shows the grid and hides the empty-state layout. Zero rows
        // does the reverse.
        if (results.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Create an instance of the adapter and pass the array list to fill
            recyclerView.setHasFixedSize(true);
            // Two columns, scrolling vertically, in normal order. The orientation constant from
            // LinearLayoutManager is accepted because GridLayoutManager extends it.
            recyclerView.setLayoutManager(new GridLayoutManager(ListAllVideoActivity.this, 2, LinearLayoutManager.VERTICAL, false));
            // A new adapter is made on each call, so a later call replaces the whole list shown in
            // the grid.
            VideoListAdapter videoAdapter = new VideoListAdapter(ListAllVideoActivity.this, results);
            recyclerView.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();


        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 5, the one used in onCreate and below, is handled. Any other code is
        // ignored.
        switch (requestCode) {
            case 5:
                // Reads only the first result, which matches the single permission asked for with
                // this code. Once it is granted, the videos load just as they would have in
                // onCreate.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadVideos();
                } else {
                    // On denial the permission is requested again with the same code, so the
                    // answer arrives back in this method. After "never ask again" the system would
                    // deny at once, so it is not requested any more.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The code is the same as before, so the next answer comes back to this
                        // switch.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                    }
                }
                break;
        }
    }

    /**
     * Grid adapter over the videos found by loadVideos.
     */
    public class VideoListAdapter extends RecyclerView.Adapter {

        /**
         * Holds the same list object that was passed in. Position lookups at bind and click time
         * index into it.
         */
        public List<VideoItem> videos;
        private Context context;

        public VideoListAdapter(Context context, ArrayList<VideoItem> results) {
            this.context = context;
            videos = results;
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items, so the grid shows no rows instead of calling size on
            // null.
            return (null != videos ? videos.size() : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // createVideoHolder is the only place holders come from, so every holder passed here
            // is a VideoViewHolder.
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // Binding is handed to bindVideo, and creation to createVideoHolder, so the overrides
            // stay thin.
            bindVideo(videoHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoHolder(parent, viewType);
        }

        public void bindVideo(VideoViewHolder holder, int position) {


            // The thumbnail is decoded from the video file's path as a bitmap and placed straight
            // into the holder's image view.
            Glide.with(context)
                    .load(videos.get(position).path)
                    .asBitmap()
                    .into(holder.thumbnail);
            File file = new File(videos.get(position).getPath());
            // Size comes from the file on disk, in whole kilobytes. For example, 5,767,168 bytes
            // gives 5632 KB; that is over 1024, so 5632 / 1024 shows "5MB", with the fraction
            // dropped by integer division. A 900 KB file shows "900KB", and exactly 1024 KB still
            // shows "1024KB". File.length returns 0 for a missing file, which shows "0KB".
            int fileSize = (int) (file.length() / 1024L);
            if (fileSize > 1024) {
                holder.sizeText.setText(fileSize / 1024 + "MB");
            } else {
                holder.sizeText.setText(fileSize + "KB");
            }
            // The label is the media store's title, not the file name.
            holder.nameText.setText(videos.get(position).getTitle());
        }

        /**
         * Inflates the item layout with the parent supplied only for layout parameters, so the
         * view is not attached yet; the RecyclerView attaches it itself. The click listener is set
         * once per holder here instead of on every bind.
         */
        public VideoViewHolder createVideoHolder(ViewGroup parent, final int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            ViewGroup view = (ViewGroup) li.inflate(R.layout.extra, parent, false);

            // The holder is final so the anonymous listener can ask it for its current adapter
            // position when clicked.
            final VideoViewHolder holder = new VideoViewHolder(view);

            //clicking an item opens that video in the tool chosen by the "position" extra

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //pass the selected video's path to the chosen tool, showing an interstitial first if one is loaded

                    // The position is read at click time rather than captured at bind time. If the
                    // holder is no longer in the adapter this is NO_POSITION (-1), and the click
                    // does nothing.
                    final int pos = holder.getAdapterPosition();
                    // Clicks read the path from the list that the grid shows, not from the
                    // cursor: the activity requeries its managed cursor when it comes back, and
                    // the cursor's rows may then differ from the grid's.
                    if (pos != RecyclerView.NO_POSITION) {
                        // The path comes from the adapter's list at the clicked position. It
                        // travels to the tool under the bundle key "key".
                        final String key = videos.get(pos).getPath();

                        // The bundle is final because every branch below, including the deferred
                        // ad-close callbacks, puts it on the intent it builds.
                        final Bundle bundle = new Bundle();
                        bundle.putString("key", key);

                        // Maps indexes 0 to 11 to one tool each. Any other value, negative ones
                        // included, reaches default, and the tap does nothing.
                        switch (getPosition()) {
                            case 0:
                                // Index 0, the crop screen. With a loaded ad, the screen opens
                                // only from onAdClosed, after the user dismisses the ad.
                                if (interstitialAd.isLoaded()) {
                                    // The listener is set right before show, so whatever listener
                                    // this instance had is replaced, and closing the ad routes to
                                    // this tool.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            // Builds and loads a new interstitial into the field,
                                            // replacing the instance just closed, before moving
                                            // on.
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoCropActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            // Finishing removes the list from the back stack, so
                                            // pressing back in the tool does not return here.
                                            finish();

                                        }
                                    });
                                    // Nothing else happens on this path until the ad is closed.
                                    interstitialAd.show();
                                } else {
                                    // No ad is ready, so the crop screen opens at once with the
                                    // same bundle.
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoCropActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 1, the trimming screen, uses the same ad-then-start pattern as
                            // index 0.
                            case 1:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoTrimmingActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoTrimmingActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 2, the slow-motion screen, uses the same pattern.
                            case 2:

                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();

                                            Intent intent = new Intent(ListAllVideoActivity.this, SlowMotionVideoActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, SlowMotionVideoActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }

                                break;

                            // Index 3, the fast-motion screen, uses the same pattern.
                            case 3:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, FastMotionVideoActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, FastMotionVideoActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;


                            // Index 4, the GIF conversion screen, uses the same pattern.
                            case 4:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoToGifActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoToGifActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;


                            // Index 5, the muting screen, uses the same pattern.
                            case 5:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoMuttingActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoMuttingActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 6, the resize screen, uses the same pattern.
                            case 6:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoResizeActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoResizeActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 7, the video-to-audio screen, uses the same pattern.
                            case 7:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoToAudioActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoToAudioActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 8, the audio and video mixing screen, uses the same pattern.
                            case 8:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, AudioVideoMixActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, AudioVideoMixActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 9, the video-to-image screen, uses the same pattern.
                            case 9:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoToImgActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoToImgActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 10, the image-series screen, uses the same pattern.
                            case 10:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoToImageSeries.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoToImageSeries.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // Index 11, the rotation screen, uses the same pattern.
                            case 11:
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            loadInterstitialAd();
                                            Intent intent = new Intent(ListAllVideoActivity.this, VideoRotationActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ListAllVideoActivity.this, VideoRotationActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                            // An index with no tool builds the bundle, then leaves the activity
                            // and the ad as they were.
                            default:

                                break;
                        }

                    }
                }
            });
            // The holder goes back with its listener attached. Its views are filled later, by
            // bindVideo.
            return holder;
        }
    }

    /**
     * Caches the four child views of one grid item. Taps on an item go to the listener that
     * createVideoHolder attaches to itemView, not to this class's onClick.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        TextView sizeText;
        TextView sizeCaption;
        TextView nameText;


        /**
         * Each view is looked up once per holder, so binding does not search the view tree again.
         * sizeText is the view bindVideo fills with the size label.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ImageView);
            sizeText = itemView.findViewById(R.id.TextView);
            sizeCaption = itemView.findViewById(R.id.txtSize);
            nameText = itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
