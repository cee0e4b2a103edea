/*
 * Shows a grid of twelve edit tools, each an icon with a title, and opens ListAllVideoActivity
 * with the tapped tool's index as the "position" extra. The names and icons come from two lists
 * that line up by index. A tap shows the interstitial when it is loaded and starts the next screen
 * once it closes, then loads a new interstitial; otherwise the screen starts at once. A banner ad
 * loads only when a network is connected or connecting, and it is paused, resumed and destroyed
 * along with the activity.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import com.google.android.gms.ads.AdRequest;
import android.support.v7.app.AppCompatActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

public class OptionActivity extends AppCompatActivity {
    private GridView gridView;
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item);

        adView = findViewById(R.id.adView);

        // The interstitial is requested before the grid exists, so it has begun loading by the
        // first tap.
        loadInterstitialAd();

        if (isNetworkAvailable()) {
            //if network is available show ad or hide it
            AdRequest adRequest = new AdRequest.Builder().build();
            // Without a network the banner is hidden instead of loaded, so it takes up no space.
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        initGrid();


    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pausing and resuming the banner with the activity stops its work while the screen is
            // not in front.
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
            adView.destroy();
        }
        super.onDestroy();
    }

    /*
    Initialize and load Interstitial Ad
    */
    private void loadInterstitialAd() {
        // A new InterstitialAd replaces the field each time, so the next tap checks the fresh ad
        // rather than the one just closed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives a null info object and so false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The adapter gets the two lists in matching order; a tap's position is both the index into
     * those lists and the value passed on.
     */
    void initGrid() {
        gridView = findViewById(R.id.gridEditItem);
        ItemAdapter itemAdapter = new ItemAdapter(this,
                getEditNames(), getEditIcons());
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // With a loaded ad, the next screen is started in onAdClosed, after the ad is
                // dismissed; without one it starts straight away.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            Intent intent = new Intent(OptionActivity.this,
                                    ListAllVideoActivity.class);
                            // The index is 0 to 11 in the order of getEditNames, so reordering the
                            // lists changes the value ListAllVideoActivity receives.
                            intent.putExtra("position", position);
                            startActivity(intent);

                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(OptionActivity.this,
                            ListAllVideoActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Twelve titles whose order must match getEditIcons entry for entry.
     */
    ArrayList<String> getEditNames() {
        ArrayList<String> names = new ArrayList<String>();

        names.add("Crop Video");
        names.add("Cut Video");
        names.add("Slow Video");
        names.add("Fast Video");
        names.add("Gif Video");
        names.add("Mute Video");
        names.add("Resize Video");
        names.add("Video to Audio");
        names.add("Video to Audio Mix");
        names.add("Video to Image");
        names.add("Video to Imageseries");
        names.add("Video to Rotate");

        return names;

    }

    /**
     * Icons in the same order as getEditNames; index 0 pairs the crop icon with "Crop Video".
     */
    ArrayList<Integer> getEditIcons() {
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.vric_crop_video);
        icons.add(R.drawable.vric_cut_video);
        icons.add(R.drawable.vric_slow_motion);
        icons.add(R.drawable.vric_video_fast_motion);
        icons.add(R.drawable.vric_video_gif);
        icons.add(R.drawable.vric_video_mute);
        icons.add(R.drawable.vric_video_resize);
        icons.add(R.drawable.vric_video_to_audio);
        icons.add(R.drawable.vric_video_to_audio_mix);
        icons.add(R.drawable.vric_video_to_image);
        icons.add(R.drawable.vric_video_to_image_series);
        icons.add(R.drawable.vric_video_to_rotate);
        return icons;
    }

    /**
     * Feeds the grid from the parallel name and icon lists; the item count comes from the icon
     * list alone.
     */
    public class ItemAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> names;
        ArrayList<Integer> icons;

        private LayoutInflater inflater = null;

        public ItemAdapter(Activity activity, ArrayList<String> names, ArrayList<Integer> icons) {

            this.names = names;
            this.context = activity;
            this.icons = icons;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            // Both lists have twelve entries, so the grid shows twelve cells; a shorter names list
            // would fail in getView.
            return icons.size();
        }

        public Object getItem(int position) {
            // The item is the position itself, boxed; the tap handler uses the position directly
            // and never calls this.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public class ItemHolder {

            ImageView icon;
            TextView title;

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = new ItemHolder();
            View rowView;
            // A new row is inflated on every call and convertView is not reused, so each cell gets
            // its own views.
            rowView = inflater.inflate(R.layout.list_edititem, null);


            // The icon and the title are set from the lists.
            holder.title = rowView.findViewById(R.id.textView1);
            holder.icon = rowView.findViewById(R.id.imageView1);
            holder.icon.setImageResource(icons.get(position));
            holder.title.setText(names.get(position));
            return rowView;
        }
    }
}
