/*
 * Shows one image full screen from the "imageUrl" extra and hides a progress bar once the bitmap
 * arrives. Glide loads it as a bitmap into a SimpleTarget whose only callback sets the image. With
 * no URL, or no image view in the layout, nothing is loaded and the bar stays visible.
 */
package com.lorrelix.neodoctor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrelix.neodoctor.R;

public class NotificationFullScreenImageActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_view);

        progressBar = findViewById(R.id.profileProgressBar);

        final ImageView fullScreenImageView  = findViewById(R.id.fullScreenImageView);

        Intent intent = getIntent();
        if(intent != null){
            String imageUrl = intent.getStringExtra("imageUrl");
            if(imageUrl != null && fullScreenImageView != null){
                // The memory cache is skipped for this full-size bitmap, while
                // DiskCacheStrategy.ALL keeps it on disk for later loads; only success is handled,
                // so the bar stays up if the load fails.
                Glide.with(this)
                        .load(imageUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                fullScreenImageView.setImageBitmap(resource);
                                if(progressBar != null){
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }
}
