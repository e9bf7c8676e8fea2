// Stand-in for the Multimager library's GalleryImagesAdapter (com.vlk.multimager), which no
// registry serves. Written from the app's callers: a RecyclerView adapter showing each Image's
// file as a square thumbnail, columnCount of them across the screen width.
package com.vlk.multimager.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vlk.multimager.utils.Image;
import com.vlk.multimager.utils.Params;

import java.util.ArrayList;

public class GalleryImagesAdapter extends RecyclerView.Adapter<GalleryImagesAdapter.ViewHolder> {
    private final ArrayList<Image> images;
    private final int size;

    public GalleryImagesAdapter(Context context, ArrayList<Image> images, int columnCount, Params params) {
        this.images = images;
        this.size = context.getResources().getDisplayMetrics().widthPixels / Math.max(1, columnCount);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageView.setImageBitmap(decode(images.get(position).imagePath));
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /** The file scaled down by powers of two to about the thumbnail size; null if unreadable. */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
