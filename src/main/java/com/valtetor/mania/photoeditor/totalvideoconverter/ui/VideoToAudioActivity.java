package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.support.v7.app.AppCompatActivity;

// PLACEHOLDER: to be written for real
public class VideoToAudioActivity extends AppCompatActivity {
}
