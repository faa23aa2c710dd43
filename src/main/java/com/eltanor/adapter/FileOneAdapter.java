/*
 * Shows picked files as thumbnails, each with a cross button that removes it. Entries with a png,
 * jpg or jpeg subtype are decoded from their URI, scaled to 512 px wide, then rotated and mirrored
 * by flipIMage. A pdf gets a fixed pdf icon and any other type a document icon. Removal edits the
 * same list the caller passed in.
 */
package com.eltanor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltanor.R;
import com.eltanor.model.TestModel;

import java.io.IOException;
import java.util.List;

public class FileOneAdapter extends RecyclerView.Adapter<FileOneAdapter.MyViewHolder> {
    private List<TestModel> fileList;
    Context context;

    public FileOneAdapter(List<TestModel> fileList, Context context) {
        this.fileList = fileList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_file_selection, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Takes the subtype after the slash, so "image/jpeg" gives "jpeg" and "application/pdf"
        // gives "pdf". The mimetype must contain a slash or the index throws.
        String mimetype = fileList.get(position).getMimetype().split("/")[1];
        if (mimetype.equalsIgnoreCase("png") ||
                mimetype.equalsIgnoreCase("jpg") ||
                mimetype.equalsIgnoreCase("jpeg")) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileList.get(position).getUri());
                double height = bitmap.getHeight();
                double width = bitmap.getWidth();
                // Scale to a width of 512 px, keeping the aspect ratio
                int newheight = (int) (height * (512 / width));
                bitmap = Bitmap.createScaledBitmap(bitmap, 512, newheight, true);
                bitmap = flipIMage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If decoding threw an IOException, bitmap is still null and the ImageView is cleared.
            holder.file_image.setImageBitmap(bitmap);
        } else {
            if (mimetype.equalsIgnoreCase("pdf")) {
                holder.file_image.setImageResource(R.drawable.demo_pdf);
            } else {
                holder.file_image.setImageResource(R.drawable.demo_doc);
            }
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView file_image;
        ImageView cross;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            file_image = itemView.findViewById(R.id.file_img);
            cross = itemView.findViewById(R.id.cross_image);
            cross.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // a second tap while the row animates out has no position left
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            delete(getAdapterPosition());
        }
    }

    /**
     * Removes the entry from the caller's own list, then notifyItemRemoved animates just that row
     * instead of redrawing all of them.
     */
    public void delete(int pos) {
        fileList.remove(pos);
        notifyItemRemoved(pos);
    }

    // Landscape bitmaps are rotated by 270 degrees
    private static int fixOrientation(Bitmap bitmap) {
        // Only wider-than-tall bitmaps get 270; square and portrait bitmaps get 0. For example,
        // 512x384 gives 270 and 512x683 gives 0.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            return 270;
        }
        return 0;
    }

    // Rotates the bitmap if needed and mirrors it horizontally
    public static Bitmap flipIMage(Bitmap source) {
        Matrix matrix = new Matrix();
        int rotation = fixOrientation(source);
        Log.e("rotation", String.valueOf(rotation));
        matrix.postRotate(rotation);
        // preScale puts the mirror before the rotation in the matrix, so each point is flipped
        // left-to-right first and then rotated.
        matrix.preScale(-1.0f, 1.0f);
        // The new bitmap is sized to the transformed bounds, so a 512x384 landscape input comes
        // back as 384x512, while portrait input keeps its size and is only mirrored.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
