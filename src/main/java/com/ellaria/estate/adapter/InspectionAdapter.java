/*
 * Lists devices as rows showing the name and a location line, with the row arrow hidden, and
 * forwards row clicks to a listener set through setOnItemClickListener. The bound position is
 * stored as the row's tag so the listener can find the clicked device.
 */
package com.ellaria.estate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaria.R;
import com.ellaria.estate.bean.Device;
import com.ellaria.widget.TitleContentViewHolder;

import java.util.List;

public class InspectionAdapter extends RecyclerView.Adapter<TitleContentViewHolder> {
    private List<Device> mInspections;
    private Context mContext;
    private View.OnClickListener mClickListener;

    public InspectionAdapter(Context context, List<Device> inspections) {
        mInspections = inspections;
        mContext = context;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mInspections.size();
    }

    @Override
    public TitleContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_title_content, parent, false);
        TitleContentViewHolder holder = new TitleContentViewHolder(itemView);

        // The wrapper reads mClickListener at click time, so a listener set after rows are created
        // still receives clicks; with none set, clicks are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null)
                    mClickListener.onClick(view);
            }
        });

        holder.ArrowImageView.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(TitleContentViewHolder viewHolder, int position) {
        Device inspection = mInspections.get(position);
        if (inspection != null) {
            viewHolder.TitleTextView.setText(inspection.getName());
            // The location label is prefixed to the device place by string concatenation, so a
            // null place shows as the text null after the label.
            viewHolder.ContentTextView.setText("位置：" + inspection.getPlace());
        }
        viewHolder.itemView.setTag(position);
    }

    /**
     * Replaces the list only; the adapter still has to be notified before the rows show the new
     * data.
     */
    public void setDataSet(List<Device> inspections) {
        mInspections = inspections;
    }
}
