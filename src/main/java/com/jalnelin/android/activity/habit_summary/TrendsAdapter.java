/*
 * Shows a list of strings as RecyclerView cards inflated from the trend cell layout, one card per
 * string. Each card's text view shows its string, and the card view's tag carries the same string.
 * The optional click listener therefore receives a view from which the tapped trend can be read.
 * The adapter keeps the list it is given and reads it on every bind and count.
 */
package com.jalnelin.android.activity.habit_summary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelin.android.R;

import java.util.List;

public class TrendsAdapter extends RecyclerView.Adapter<TrendsAdapter.TrendCardHolder> {

    private List<String> trends;
    private View.OnClickListener mOnClickListener;

    TrendsAdapter(List<String> trends, View.OnClickListener onClickListener) {
        this.trends = trends;
        this.mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public TrendCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardContainer = createTrendCardView(parent);
        return new TrendCardHolder(cardContainer);
    }

    @Override
    public void onBindViewHolder(@NonNull TrendCardHolder holder, int position) {
        fillTrend(holder, trends.get(position));
    }

    @Override
    public int getItemCount() {
        return trends.size();
    }

    private View createTrendCardView(ViewGroup parent) {

        View trendContainer = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trend_cell, parent, false);

        // The listener is attached once per created card rather than on every bind. With a null
        // listener the cards get no click handler from this adapter.
        if (mOnClickListener != null) {
            trendContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });
        }
        return trendContainer;
    }

    private void fillTrend(TrendCardHolder holder, String trend) {

        // Re-set on every bind because holders are recycled across positions, so the tag always
        // matches the text now shown.
        holder.itemView.setTag(trend);
        holder.trend.setText(trend);
    }

    class TrendCardHolder extends RecyclerView.ViewHolder {

        TextView trend;

        TrendCardHolder(View itemView) {
            super(itemView);

            // The text view is looked up once per holder, so binds reuse it instead of searching
            // the hierarchy.
            trend     = itemView.findViewById(R.id.trend);
        }
    }
}
