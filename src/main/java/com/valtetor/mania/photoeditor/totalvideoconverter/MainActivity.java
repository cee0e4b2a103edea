package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The home screen: opens the tool grid and the three lists of what the app has made. Every tool's
 * home menu item returns here.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnTools).setOnClickListener(this);
        findViewById(R.id.btnMyVideos).setOnClickListener(this);
        findViewById(R.id.btnMyImages).setOnClickListener(this);
        findViewById(R.id.btnMyGifs).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTools:
                startActivity(new Intent(this, OptionActivity.class));
                break;
            case R.id.btnMyVideos:
                startActivity(new Intent(this, MyVideoActivity.class));
                break;
            case R.id.btnMyImages:
                startActivity(new Intent(this, MyImageActivity.class));
                break;
            case R.id.btnMyGifs:
                startActivity(new Intent(this, MyGifActivity.class));
                break;
        }
    }
}
