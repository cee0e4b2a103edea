/*
 * On create the grid is built by loadImageList, then the banner and a first interstitial are set
 * up, with only the banner gated by isNetworkAvailable. loadImageList calls
 * FileHelper.getImagePaths twice, once to choose between the empty layout and the grid and once
 * for the list the adapter keeps. ImageAdapter shows each path as a still thumbnail with a name
 * and opens a still preview on a tap. A delete changes that kept list in place, removing the row
 * and notifying the adapter instead of rebuilding the screen. Share scans the file and sends the
 * content Uri the scanner returns, and each action that shows the interstitial reloads the next
 * one in onAdClosed before it runs.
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
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Lists the saved images from FileHelper.folderName in a two-column grid, with preview, delete and
 * share actions on each row. A row tap or share first calls interstitialAd.show() when
 * interstitialAd.isLoaded() is true.
 */
public class MyImageActivity extends AppCompatActivity {
    /**
     * Grid of image rows, looked up in loadImageList.
     */
    RecyclerView imageList;
    com.google.android.gms.ads.AdView adView;
    ImageView noImageView;
    TextView noImageText;
   LinearLayout noImageLayout;
    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to false.
     */
    public static boolean itemClicked;
    /**
     * Replaced with a new object by every loadInterstitialAd call, so listeners read the instance
     * held at the moment they fire.
     */
    InterstitialAd interstitialAd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadImageList, which finds its views by id in it.
        setContentView(R.layout.activity_my_image_list);
        loadImageList();
        itemClicked = false;
        adView = findViewById(R.id.adView);
        // The interstitial is requested whatever the connection state; only the banner depends on
        // isNetworkAvailable.
        loadInterstitialAd();
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
        adView.setVisibility(View.GONE);
        // Shows the Up arrow; its press reaches onOptionsItemSelected as android.R.id.home and
        // runs onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, resumed after super.onResume and destroyed
        // before super.onDestroy.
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
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Creates and loads a new InterstitialAd each time; listeners set on the previous instance do
     * not carry over.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * True only for an active network that is connected or connecting; no active network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo == null
                || !netInfo.isConnectedOrConnecting())
            return false;
        return true;
    }

    /**
     * In the shown code this runs only from onCreate; after a delete the adapter's own list is
     * edited instead.
     */
    public void loadImageList() {
        noImageLayout = findViewById(R.id.linNoVideo);
        imageList=findViewById(R.id.recyclerview_img);
        noImageView=findViewById(R.id.novideoimg);
        noImageText=findViewById(R.id.novideotext);
        if (FileHelper.getImagePaths(FileHelper.folderName).size() == 0) {
            noImageLayout.setVisibility(View.VISIBLE);
            imageList.setVisibility(View.GONE);
        } else {
            imageList.setVisibility(View.VISIBLE);
            noImageLayout.setVisibility(View.GONE);
            imageList.setHasFixedSize(true);
            imageList.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
              // A second getImagePaths call, so the adapter holds the list from this call, not the
              // one used for the empty check.
              ImageAdapter mAdapter = new ImageAdapter(this, FileHelper.getImagePaths(FileHelper.folderName));
            imageList.setAdapter(mAdapter);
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
     * Holds the views of one row; its own onClick is empty, and the listeners are attached in
     * buildViewHolder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        ImageView thumbnail;
        LinearLayout deleteButton;
        LinearLayout shareButton;
        TextView nameText;


        public ImageViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.ImageView);
            deleteButton = itemView.findViewById(R.id.imgDelete);
            shareButton = itemView.findViewById(R.id.imgShare);
            nameText = itemView.findViewById(R.id.txtName);
        }
        @Override
        public void onClick(View view) {

        }
    }
    /**
     * A raw adapter whose imagePaths list is the one deletes edit, so the rows and that list stay
     * in step.
     */
    public class ImageAdapter extends RecyclerView.Adapter{
        public List<String> imagePaths;
        private Context context;
        public ImageAdapter(Context context, ArrayList<String> imagePaths) {
            this.context = context;
            // The passed list is kept, not copied, so removals below change the same list.
            this.imagePaths = imagePaths;

        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ImageViewHolder) holder, position);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }
        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return imagePaths != null ? imagePaths.size() : 0;
        }

        public void bindItem(ImageViewHolder holder, int position) {
            // asBitmap decodes a still image for the thumbnail.
            Glide.with(context).load(imagePaths.get(position)).asBitmap().into(holder.thumbnail);
            holder.nameText.setVisibility(View.VISIBLE);
            // The prefix passed is AppUtils.appFolder plus "/", with ".jpg" as the suffix.
            String name = FileHelper.getFileName(imagePaths.get(position), AppUtils.appFolder + "/", ".jpg");
            Log.e("name", name);
            holder.nameText.setText(name);
        }
        /**
         * Each listener reads getAdapterPosition at click time, so it follows the row the holder
         * is bound to then.
         */
        public ImageViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.my_image_item_row, parent, false);
            final ImageViewHolder holder = new ImageViewHolder(itemView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is kept; the preview later loads imagePaths.get(position),
                    // so it reads the list as it is when the ad closes.
                    final int position = holder.getAdapterPosition();

                    // The listener is set before interstitialAd.show() is called. Both branches build
                    // the same preview dialog and must be kept in step.
                    if(interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // The next interstitial is requested as soon as this one closes,
                                // before the preview opens.
                                loadInterstitialAd();
                                // The adapter's context is the activity passed in from
                                // loadImageList, which the dialog builder needs.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_show_img, null);
                                // The dialog view's background is cleared, leaving only the image
                                // content visible.
                                dialogView.setBackgroundResource(android.R.color.transparent);

                                dialogBuilder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();

                                ImageView imageView = dialogView.findViewById(R.id.image);
                                Glide.with(context)
                                        .load(imagePaths.get(position))
                                        .asBitmap()
                                        .into(imageView);

                                alertDialog.show();
                            }
                        });
                        interstitialAd.show();
                    }
                    else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_show_img, null);
                        dialogView.setBackgroundResource(android.R.color.transparent);

                        dialogBuilder.setView(dialogView);
                        final AlertDialog alertDialog = dialogBuilder.create();

                        ImageView imageView = dialogView.findViewById(R.id.image);
                        Glide.with(context)
                                .load(imagePaths.get(position))
                                .asBitmap()
                                .into(imageView);

                        alertDialog.show();
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position is captured when delete is tapped and read when Yes is pressed.
                    final int position = holder.getAdapterPosition();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure to delete ?.");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String path = imagePaths.get(position);
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                        // remove(Object) drops the first equal path, and only when
                                        // the file existed, so a path whose file is already gone
                                        // keeps its row.
                                        imagePaths.remove(path);
                                    }
                                    // The deleted path is scanned so the media store can update
                                    // its entry for it; the callback does nothing.
                                    MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.
                                            OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String s, Uri uri) {
                                        }
                                    });
                                    // Redraws every row from the shortened list.
                                    notifyDataSetChanged();
                                    // The empty check queries the folder again through
                                    // FileHelper.getImagePaths instead of looking at imagePaths.
                                    if (FileHelper.getImagePaths(FileHelper.folderName).size() == 0) {
                                        // Only a toast is shown: the grid stays visible, and the
                                        // empty layout does not appear until loadImageList runs
                                        // again.
                                        Toast.makeText(context, "No Image Found..", Toast.LENGTH_LONG).show();
                                    }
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
                    // The scan registers the file and yields the content Uri that the share intent
                    // sends.
                    MediaScannerConnection.scanFile(context, new String[]{imagePaths.get(position)}, null, new MediaScannerConnection.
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
                                        // The wildcard type offers the file to any app that
                                        // accepts images, whatever the format.
                                        shareIntent.setType("image/*");
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");
                                        shareIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        // With this flag, the chosen app's screen is cleared from
                                        // the task when the task is reset.
                                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                        context.startActivity(Intent.createChooser(shareIntent,
                                                context.getString(R.string.share)));
                                    }
                                });
                                interstitialAd.show();
                            }
                            else {
                                // Same intent as in onAdClosed, built at once when no interstitial
                                // is loaded; the two copies must stay in step.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Image");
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
