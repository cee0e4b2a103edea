package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

/**
 * Writes an MP4 with the clip's picture and, as its sound, an audio file picked with btnAudio.
 * MyVideoActivity lists it.
 */
public class AudioVideoMixActivity extends ToolActivity {
    private static final int PICK_AUDIO = 1;
    private String audioPath;

    @Override
    protected int layoutId() {
        return R.layout.activity_audio_video_mix;
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.btnAudio).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAudio) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            startActivityForResult(intent, PICK_AUDIO);
        } else if (v.getId() == R.id.btnMute && audioPath == null) {
            // Nothing to mix yet, so neither the ad nor ffmpeg runs.
            Toast.makeText(this, "Please select an audio", Toast.LENGTH_LONG).show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AUDIO && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            audioPath = uri.getPath();
            // A media store Uri names its file in the _data column; a file Uri gives no cursor.
            Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    audioPath = cursor.getString(0);
                }
                cursor.close();
            }
        }
    }

    @Override
    protected String[] command(String stamp) {
        outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Mix_" + stamp + ".mp4";
        // The picture of input 0 is copied as it is and the sound of input 1 is encoded as AAC;
        // -shortest ends the output with the shorter of the two.
        return new String[]{"-y", "-i", inputPath, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-shortest", outputPath};
    }
}
