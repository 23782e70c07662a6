/*
 * Binds a list of pathway books to grid cards. Each card shows the title and a cover image loaded
 * by Glide. The cover is tinted by PathUtils.getColorFilter according to position, so neighbouring
 * cards differ in colour. When a click listener is given, each card's tag is set to the book id as
 * a Long, and the listener reads it back.
 */
package com.jalnelin.android.activity.paths;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.android.R;
import com.jalnelin.android.database.Book;

import java.util.List;

public class PathwaysAdapter extends RecyclerView.Adapter<PathwaysAdapter.PathwayCardHolder> {

    private View.OnClickListener mOnClickListener;
    private List<Book> pathways;

    private Context context;


    PathwaysAdapter(View.OnClickListener onClickListener, List<Book> paths, Context ctx) {
        mOnClickListener = onClickListener;
        pathways = paths;
        this.context = ctx;
    }

    @NonNull
    @Override
    public PathwayCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardView = createBookCardView(parent);
        return new PathwayCardHolder(cardView);
    }

    class PathwayCardHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cover;

        PathwayCardHolder(View view) {
            super(view);
            title = view.findViewById(R.id.pathwayTitle);
            cover = view.findViewById(R.id.pathwayCover);
        }
    }

    private View createBookCardView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pathways_cell, parent, false);
    }

    /**
     * Glide shows the placeholder until the image loads, rounds the corners by 10 pixels and lets
     * its automatic strategy decide disk caching.
     */
    private void downloadImage(Context context, ImageView imageView, String imageLink) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.recently_added)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transforms(new RoundedCorners(10));

        Glide.with(context)
                .load(imageLink)
                .apply(options)
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return this.pathways.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PathwayCardHolder holder, int position) {

        holder.title.setText(pathways.get(position).title);
        int colorFilter = PathUtils.getColorFilter(context, position);
        holder.cover.setColorFilter(colorFilter);
        // Tint and image go on the same ImageView, so the colour filter overlays the loaded cover.
        downloadImage(context, holder.cover, pathways.get(position).fullCover);

        if (mOnClickListener != null) {
            // Boxed as Long because the click handler casts getTag() to long, and that cast would
            // fail on another boxed type.
            holder.itemView.setTag(Long.valueOf(pathways.get(position).id));
            holder.itemView.setOnClickListener(v -> mOnClickListener.onClick(v));
        }
    }

    /**
     * Only swaps the reference. The adapter does not notify itself here, so rows change only after
     * a notify call or a rebind.
     */
    public void setPathways(List<Book> list) {
        pathways = list;
    }

}
