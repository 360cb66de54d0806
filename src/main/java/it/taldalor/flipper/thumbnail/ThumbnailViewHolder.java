/*
 * Holds one thumbnail item: an image loaded with Glide from a file path, a page number label and a
 * background color that marks focus. bindView fills the views and stores the Page in the item's
 * tag. The one click listener kept by each holder reads that tag back and reports the page to the
 * IThumbnailEvents set by the adapter. recycleView cancels the Glide load when the item is
 * recycled.
 */
package it.taldalor.flipper.thumbnail;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import it.taldalor.flipper.models.Page;
import it.taldalor.sfogliatore.R;

import java.io.File;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private IThumbnailEvents thumbnailEvents;
    private TextView textView;
    private RelativeLayout relativeLayout;
    /**
     * The position reported is the page number minus one, which assumes getPgnum is a decimal
     * string counting from 1; for example "7" gives index 6. A non-numeric page number throws
     * NumberFormatException here.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Page page = (Page) view.getTag();
            if (thumbnailEvents != null) {
                thumbnailEvents.onThumbnailClick(page, Integer.parseInt(page.getPgnum()) - 1);
            }
        }
    };

    public void setThumbnailEvents(IThumbnailEvents thumbnailEvents) {
        this.thumbnailEvents = thumbnailEvents;
    }

    public ThumbnailViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.thumbnail_cover);
        relativeLayout = (RelativeLayout) itemView.findViewById(R.id.thumbnail_container);
        textView = (TextView) itemView.findViewById(R.id.thumbnail_page);
    }

    public void bindView(boolean focus, String path, Page page) {
        Glide.with(imageView)
                .load(new File(path))
                .into(imageView);
        // Both colors are resolved on every bind, and the label and the container always get the
        // same one.
        int focusColor = ContextCompat.getColor(imageView.getContext(), R.color.thumbnail_background_selected);
        int backgroundColor = ContextCompat.getColor(imageView.getContext(), R.color.thumbnail_background);
        if (focus) {
            textView.setBackgroundColor(focusColor);
            relativeLayout.setBackgroundColor(focusColor);
        } else {
            textView.setBackgroundColor(backgroundColor);
            relativeLayout.setBackgroundColor(backgroundColor);
        }
        textView.setText(page.getPgnum());
        itemView.setOnClickListener(onClickListener);
        // The tag carries the Page, so the shared listener knows which page was tapped.
        itemView.setTag(page);

    }

    public void recycleView() {
        Glide.with(imageView).clear(imageView);
    }
}
