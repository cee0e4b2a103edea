/*
 * On create the grid is built first by loadGifList, then the banner and a first interstitial are
 * set up, with only the banner request gated by isNetworkAvailable. loadGifList takes just the
 * emptiness of FileHelper.getGifPaths to choose between the empty layout and the grid. The rows
 * themselves come from its own scan of the folder on external storage. GifAdapter binds each path
 * to a static thumbnail, a name and a size. Its row listeners open an animated preview, ask before
 * deleting and then rerun loadGifList, or hand the file to the media scanner and share the content
 * Uri it returns. Each listener that shows the interstitial first sets an AdListener whose
 * onAdClosed calls loadInterstitialAd before the pending action, so a later tap has a fresh ad to
 * show.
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
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Lists the saved GIFs from FileHelper.folderName in a two-column grid, with preview, delete and
 * share actions on each row. A row tap or share first calls interstitialAd.show() when
 * interstitialAd.isLoaded() is true, and otherwise acts at once.
 */
public class MyGifActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to false and a
     * row tap sets it to true.
     */
    public static boolean itemClicked;
    TextView noVideoText;
    LinearLayout noVideoLayout;
    ImageView noVideoImage;
    /**
     * Banner looked up in onCreate after loadGifList; the lifecycle methods below forward pause,
     * resume and destroy to it.
     */
    com.google.android.gms.ads.AdView adView;
    /**
     * Replaced by a new object each time loadInterstitialAd runs, so listeners read whichever
     * instance the field holds at the moment they fire.
     */
    InterstitialAd interstitialAd;
    /**
     * Grid of GIF rows; loadGifList looks it up again on every call.
     */
    private RecyclerView videoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadGifList, because loadGifList finds its views by id in
        // it.
        setContentView(R.layout.activity_my_gif_list);
        loadGifList();
        itemClicked = false;
        adView = findViewById(R.id.adView);
        // The interstitial is requested whatever the connection state; only the banner below
        // depends on isNetworkAvailable.
        loadInterstitialAd();

        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // With no connection the banner is removed from the layout instead of left as an empty
            // slot.
            adView.setVisibility(View.GONE);
        }
        // Shows the Up arrow; its press reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it only
        // runs while the screen is in front.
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
        if (adView != null) {
            // The banner is destroyed before super.onDestroy.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a new InterstitialAd on each call instead of reloading the old one, so a listener set
     * on the previous instance does not carry over; every click sets its own listener before
     * calling show.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when there is an active network that is connected or connecting; a null
     * NetworkInfo, as with no network at all, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting())
            return false;
        return true;
    }

    /**
     * Runs in onCreate and again after each delete; every call looks up the views, rescans the
     * folder and attaches a new GifAdapter instead of updating the old one.
     */
    public void loadGifList() {

        noVideoLayout = findViewById(R.id.linNoVideo);
        videoList = findViewById(R.id.lstfavouriteVideo);
        noVideoImage = findViewById(R.id.novideoimg);
        noVideoText = findViewById(R.id.novideotext);

        // Only the size of this list is used, to pick the empty layout or the grid; the rows shown
        // come from the folder scan below.
        ArrayList<String> gifList = FileHelper.getGifPaths(FileHelper.folderName);
        if (gifList.size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        } else {
            videoList.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            ArrayList<String> gifPaths = new ArrayList<>();
            gifPaths.clear();
            // The folder is resolved under the external storage root by joining "/" and
            // FileHelper.folderName.
            File file = new File(Environment.getExternalStorageDirectory(), "/" + FileHelper.folderName);
            // listFiles returns null when the path is not a readable directory; gifPaths then
            // stays empty and the grid shows no rows while still visible.
            File list[] = file.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].isFile()) {
                        Log.e("File ", "" + list[i].getName());
                        // The match is case-sensitive and finds ".gif" anywhere in the name, so
                        // "clip.gif.tmp" passes the test while "CLIP.GIF" does not.
                        if (list[i].getName().contains(".gif")) {
                            long size = list[i].length();
                            // skip files of 1 KB or less
                            if (size>1024) {
                                gifPaths.add(list[i].getPath());
                                Log.e("path", list[i].getPath());
                            }
                        }
                    } else if (list[i].isDirectory()) {
                        Log.e("Directory ", "" + list[i].getName());
                    }
                }
                // File.listFiles promises no order, so the reversal applies to whatever order the
                // file system returns.
                Collections.reverse(gifPaths);
            }
            videoList.setHasFixedSize(true);
            // Two columns, scrolling vertically, not reversed.
            videoList.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
            GifAdapter mAdapter = new GifAdapter(this, gifPaths);
            videoList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Holds the views of one row; its own onClick is empty, and the row listeners are attached in
     * buildViewHolder.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView thumbnail;
        LinearLayout deleteButton;
        LinearLayout shareButton;
        TextView sizeText;
        TextView nameText;

        public GifViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.ImageView);
            deleteButton = itemView.findViewById(R.id.imgDelete);
            shareButton = itemView.findViewById(R.id.imgShare);
            sizeText = itemView.findViewById(R.id.txtSize);
            nameText = itemView.findViewById(R.id.txtName);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * A raw RecyclerView.Adapter, so onBindViewHolder casts to GifViewHolder; this holds because
     * buildViewHolder is the only source of holders.
     */
    public class GifAdapter extends RecyclerView.Adapter {
        public ArrayList<String> filePaths;
        private Context context;

        public GifAdapter(Context context, ArrayList<String> filepaths) {
            this.context = context;
            this.filePaths = filepaths;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((GifViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows rather than an exception.
            return filePaths != null ? filePaths.size() : 0;
        }

        public void bindItem(GifViewHolder holder, int position) {
            String gifPath = filePaths.get(position);
            // The prefix passed here is the fixed text "Total_Video_Converter/", not
            // FileHelper.folderName.
            String name = FileHelper.getFileName(gifPath, "Total_Video_Converter/", ".gif");

            // asBitmap makes Glide decode a still image, so the grid shows a static thumbnail
            // rather than a playing GIF.
            Glide.with(context).load(gifPath).asBitmap().into(holder.thumbnail);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);

            File file = new File(gifPath);
            long size = file.length();
            // Integer division, so sizes are truncated: 3,500,000 bytes gives 3417 KB, which is
            // over 1024 and so shows "3MB"; 800,000 bytes gives 781 KB and shows "781KB"; exactly
            // 1024 KB stays "1024KB".
            size = size / 1024;
            if (size > 1024) {
                int megabytes = (int) (size / 1024);
                holder.sizeText.setText(megabytes + "MB");
            } else {
                int kilobytes = (int) size;
                holder.sizeText.setText(kilobytes + "KB");
            }
            holder.nameText.setText(name);
        }

        /**
         * Listeners are attached once per holder and read getAdapterPosition when clicked, so they
         * follow whatever row the holder is bound to at that time.
         */
        public GifViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.my_image_item_row, parent, false);
            final GifViewHolder holder = new GifViewHolder(itemView);



            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        int position = holder.getAdapterPosition();
                        String path = filePaths.get(position);
                        itemClicked = true;
                // Captured now, so the preview shown after the ad closes is of the row that was
                // tapped.
                final String finalPath = filePaths.get(position);
                // The listener is set before interstitialAd.show() is called. Both branches build the
                // same dialog, so a change to the dialog has to be made in both places.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The next interstitial is requested as soon as this one closes,
                            // before the preview opens.
                            loadInterstitialAd();

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyGifActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_show_img, null);
                                // The dialog view's background is cleared, leaving only the image
                                // content visible.
                                dialogView.setBackgroundResource(android.R.color.transparent);

                                dialogBuilder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();

                                ImageView imageView = dialogView.findViewById(R.id.image);
                                // A GlideDrawableImageViewTarget lets the preview play the GIF
                                // animation, unlike the asBitmap thumbnail in the grid.
                                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
                                // Using the application context ties this Glide request to the
                                // app's lifecycle instead of this activity's.
                                Glide.with(MyGifActivity.this.getApplicationContext())
                                        .load(finalPath)
                                        .into(imageViewTarget);

                                alertDialog.show();
                        }
                    });
                    interstitialAd.show();
                }
                else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyGifActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_show_img, null);
                            dialogView.setBackgroundResource(android.R.color.transparent);

                            dialogBuilder.setView(dialogView);
                            final AlertDialog alertDialog = dialogBuilder.create();

                            ImageView imageView = dialogView.findViewById(R.id.image);
                            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
                            Glide.with(MyGifActivity.this.getApplicationContext())
                                    .load(finalPath)
                                    .into(imageViewTarget);

                            alertDialog.show();
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position is read when delete is tapped and used later, when Yes is
                    // pressed.
                    final int position = holder.getAdapterPosition();
                    System.out.println("DDD-" );
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyGifActivity.this);
                    builder.setMessage("Are you sure to delete ?.");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The file is deleted only if it exists, and the result of
                                    // delete is not checked; loadGifList then rescans the folder
                                    // either way.
                                    String path = filePaths.get(position);
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // The grid is rebuilt as when the screen opened, with the
                                    // 1 KB filter and the reversal, or the empty layout.
                                    loadGifList();
                                }
                            });
                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    final int position = holder.getAdapterPosition();
                    // The scan registers the file with the media store and passes its content Uri
                    // to onScanCompleted, which is what the share intent sends.
                    MediaScannerConnection.scanFile(context, new String[]{filePaths.get(position)}, null, new MediaScannerConnection.
                            OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, final Uri uri) {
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
                                        // Only the scanner's Uri is attached as EXTRA_STREAM; the
                                        // subject and title are the fixed text "GIF".
                                        shareIntent.setType("image/gif");
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GIF");
                                        shareIntent.putExtra(Intent.EXTRA_TITLE, "GIF");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        // With this flag, the chosen app's screen is cleared from
                                        // the task when the task is reset, such as on relaunch
                                        // from the home screen.
                                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        // createChooser shows the app picker on every share,
                                        // titled with R.string.share.
                                        context.startActivity(Intent.createChooser(shareIntent,
                                                context.getString(R.string.share)));
                                    }
                                });
                                interstitialAd.show();
                            }
                            else {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/gif");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GIF");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "GIF");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                context.startActivity(Intent.createChooser(shareIntent,
                                        context.getString(R.string.share)));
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
}
