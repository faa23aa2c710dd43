/*
 * Shows a list of attachments as thumbnails, each with a cross that removes it. Binding reads the
 * item's mime subtype: png, jpg and jpeg are loaded from their content Uri, scaled to 512 pixels
 * wide, then turned and mirrored by flipIMage, while pdf and every other type get a fixed
 * drawable. The adapter holds the caller's list object itself, so removals made here show up in
 * that list too.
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
import com.eltanor.model.AttachmentModel2;

import java.io.IOException;
import java.util.List;

public class FilesecondAdapter extends RecyclerView.Adapter<FilesecondAdapter.MyViewHolder> {
    private List<AttachmentModel2> fileList;
    Context context;


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView file_image;
        ImageView cross;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            file_image=(ImageView)itemView.findViewById(R.id.file_img_second);
            cross=(ImageView)itemView.findViewById(R.id.cross_image_second);
            cross.setOnClickListener(this);
        }

        @Override
       public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while the row is being removed or a layout is pending;
            // removing at -1 would throw.
            if (position == RecyclerView.NO_POSITION) return;
            fileList.remove(position);
            // notifyItemRemoved animates just this row and moves every later position down by one,
            // instead of redrawing the whole list.
            notifyItemRemoved(position);
        }
    }

    public FilesecondAdapter(List<AttachmentModel2> fileList, Context context) {
        this.fileList = fileList;
        this.context = context;
    }

    @NonNull
    @Override
    public FilesecondAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_second_fileselection, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilesecondAdapter.MyViewHolder holder, int position) {
        // The text after the slash picks the branch, e.g. "image/jpeg" gives "jpeg"; the mime type
        // must contain a slash or index [1] throws.
        String ext = fileList.get(position).getMimetype().split("/")[1];

        if (ext.equalsIgnoreCase("png") ||ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
            Bitmap bitmap = null;

            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), fileList.get(position).getUri());
                // scale to a fixed width of 512 keeping the aspect ratio
                double ratio = 512.0 / bitmap.getWidth();
                // Worked example: a 2048 by 1536 photo gives ratio 0.25 and height 384, so the
                // thumbnail is 512 by 384 before flipIMage.
                int targetHeight = (int) (bitmap.getHeight() * ratio);
                bitmap = Bitmap.createScaledBitmap(bitmap, 512, targetHeight, true);
                bitmap = flipIMage(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }


            // If loading failed, bitmap is still null and the view is cleared rather than keeping
            // a recycled row's picture.
            holder.file_image.setImageBitmap(bitmap);

        } else if (ext.equalsIgnoreCase("pdf")) {
            holder.file_image.setImageResource(R.drawable.demo_pdf);

        } else {
            holder.file_image.setImageResource(R.drawable.demo_doc);

        }

    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }
    private static int fixOrientation(Bitmap bm) {

        // Landscape images (wider than tall) get 270 degrees; square and portrait get 0, so a 512
        // by 384 thumbnail ends up 384 by 512.
        if (bm.getWidth() > bm.getHeight())
            return 270;
        return 0;

    }
    public static Bitmap flipIMage(Bitmap bm) {

        Matrix matrix = new Matrix();
        int rotationAngle = fixOrientation(bm);
        Log.e("rotation", String.valueOf(rotationAngle));
        matrix.postRotate(rotationAngle);
        // mirror horizontally
        matrix.preScale(-1, 1);
        // preScale puts the mirror before the rotation, so points are mirrored first and then
        // turned; createBitmap with filter true smooths the result and sizes it to the turned
        // bounds.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
