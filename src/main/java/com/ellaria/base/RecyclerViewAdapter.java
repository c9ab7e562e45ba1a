/*
 * Adapts a RecyclerView to a RecyclerViewListener that supplies count, layouts, holders and
 * binding. Each position's layout resource ID doubles as its view type, so onCreateViewHolder
 * inflates the view type directly. Every item view gets this adapter as click listener and carries
 * its position in its tag, which onClick hands back to the listener. Without a listener, items use
 * layout_title and the count given to the constructor or setItemCount.
 */
package com.ellaria.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaria.R;
import com.ellaria.widget.TitleViewHolder;

public class RecyclerViewAdapter extends RecyclerView.Adapter<TitleViewHolder> implements View.OnClickListener {
    private Context mContext;
    private int mCount;
    private RecyclerViewListener mRecyclerViewListener;
    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource chosen by getItemViewType, so it must be a valid layout
        // ID.
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        TitleViewHolder holder = null;
        if (mRecyclerViewListener != null) {
            holder = mRecyclerViewListener.onGetHolderFromView(itemView);
        }
        if (holder == null)
            holder = new TitleViewHolder(itemView);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (mRecyclerViewListener != null) {
            type = mRecyclerViewListener.onGetItemLayoutResource(position);
        }
        // A listener returning 0 falls back to layout_title, as does having no listener.
        if (type == 0) {
            type = R.layout.layout_title;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        if (mRecyclerViewListener != null) {
            mRecyclerViewListener.onBindViewHolder(holder, position);
        }
        // The position tag is refreshed on every bind, so a recycled view reports its current
        // position when clicked.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Once a listener is set, its count wins and mCount is ignored.
        return mRecyclerViewListener != null ? mRecyclerViewListener.getItemCount() : mCount;
    }

    public RecyclerViewAdapter(Context context, int count) {
        this.mContext = context;
        mCount = count;
    }

    public void setRecyclerViewListener(RecyclerViewListener listener) {
        mRecyclerViewListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mRecyclerViewListener != null)
            mRecyclerViewListener.onItemClick(v, (int)v.getTag());
    }

    /**
     * Only stores the count used when there is no listener; it does not call notifyDataSetChanged
     * itself.
     */
    public void setItemCount(int count) {
        mCount = count;
    }
}
