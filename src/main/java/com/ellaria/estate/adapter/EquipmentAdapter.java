/*
 * Shows device types as title rows with the arrow hidden, and keeps one clicked row highlighted in
 * white while the previously clicked one goes back to transparent. Clicks are passed on to the
 * listener given by setOnItemClickListener, which receives the row view whose tag holds its
 * adapter position.
 */
package com.ellaria.estate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaria.estate.bean.DevType;
import com.ellaria.gzl.R;
import com.ellaria.widget.TitleViewHolder;

import java.util.List;

// 设备类别适配器
public class EquipmentAdapter extends RecyclerView.Adapter<TitleViewHolder> {
    private List<DevType> mEquipments;
    private Context mContext;
    private View.OnClickListener mClickListener;
    /**
     * Row view highlighted by the last click; null until the first click.
     */
    private View mLastClickView;

    public EquipmentAdapter(Context context, List<DevType> equipments){
        mEquipments=equipments;
        mContext=context;
    }

    @Override
    public int getItemCount() {
        return mEquipments.size();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mClickListener=listener;
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(mContext).inflate(R.layout.layout_title,parent,false);
        TitleViewHolder holder=new TitleViewHolder(itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                // The previous highlight is cleared first so at most one row shows white; clicking
                // the same row twice clears it and then sets it white again.
                if (mLastClickView != null) {
                    mLastClickView.setBackgroundColor(Color.TRANSPARENT);
                }
                itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                mLastClickView = itemView;
                if (mClickListener != null)
                    mClickListener.onClick(itemView);
            }
        });
        holder.ArrowImageView.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder viewHolder, int position) {
        DevType equipment= mEquipments.get(position);
        if (equipment!=null){
            viewHolder.TitleTextView.setText(equipment.getName());
        }
        // Rebound rows start transparent, so a recycled view does not carry a highlight over to a
        // different device type.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        // The position tag is how a click listener maps the clicked view back to an item in the
        // list.
        viewHolder.itemView.setTag(position);
    }
}
