/*
 * Reads two photo paths from the starting intent, under "bmp" and "bmp1", and loads each with
 * Utils.getPhoto at the screen's pixel width. It then shows them in the layout's two image views,
 * scaled with their aspect kept and not cut round.
 */
package com.ixriro.couple.love.locket.photo.frames.free;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * The editor screen: shows the two photos picked on MainActivity, sent as "bmp" and "bmp1".
 */
public class EditorClass extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);

        // getMetrics fills this object in place; its widthPixels is the one width both photos are
        // scaled to.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageView photo1 = findViewById(R.id.photo1);
        ImageView photo2 = findViewById(R.id.photo2);
        photo1.setImageBitmap(Utils.getPhoto(getIntent().getStringExtra("bmp"), metrics.widthPixels));
        photo2.setImageBitmap(Utils.getPhoto(getIntent().getStringExtra("bmp1"), metrics.widthPixels));
    }
}
