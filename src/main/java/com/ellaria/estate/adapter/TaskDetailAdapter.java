/*
 * Shows the check items of a task, choosing for each row a layout and a holder class from the kind
 * of its device type item: state, number range, comparison, measure or record, and average.
 * getItemViewType returns the layout resource itself and leaves the looked-up item in
 * mCurrentTypeItem, which onCreateViewHolder reads to pick the matching holder. Edits in rows are
 * copied back into the TaskDetail objects when a holder detaches, or for all attached holders when
 * updateActiveHolders runs, and each copied detail is flagged by id in changedList.
 * getChangedCount, getFaultCount and resetChanged count and clear that state.
 */
package com.ellaria.estate.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaria.estate.bean.DevTypeItem;
import com.ellaria.estate.bean.TaskDetail;
import com.ellaria.estate.widget.TaskDetailViewHolder;
import com.ellaria.estate.widget.TaskDetail_AVGViewHolder;
import com.ellaria.estate.widget.TaskDetail_ComparisonViewHolder;
import com.ellaria.estate.widget.TaskDetail_NumberRangeViewHolder;
import com.ellaria.estate.widget.TaskDetail_RecordViewHolder;
import com.ellaria.estate.widget.TaskDetail_StateViewHolder;
import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xutils.db.table.DbModel;

public class TaskDetailAdapter extends RecyclerView.Adapter<TaskDetailViewHolder> {
    /**
     * Kind codes as returned by DevTypeItem.getKind; measure and record share one layout and one
     * holder class.
     */
    public static final int TASK_KIND_STATE = 0;
    public static final int TASK_KIND_VALUE = 1;
    public static final int TASK_KIND_COMPARISON = 2;
    public static final int TASK_KIND_MEASURE = 3;
    public static final int TASK_KIND_RECORD = 4;
    public static final int TASK_KIND_AVG = 5;

    private List<TaskDetail> mTaskDetails;
    /**
     * Holders currently attached to the window, keyed by holder.getItemId(); filled by the attach
     * callback and emptied by the detach callback.
     */
    private SparseArray<TaskDetailViewHolder> mActiveHolders;
    /**
     * Changed flag per task detail id; the constructor enters every detail as false, and ids that
     * are not present read as false.
     */
    private SparseBooleanArray changedList;
    private Activity mActivity;
    private Context mContext;
    private int mRowNo = 1;
    private DevTypeItem mCurrentTypeItem;

    public TaskDetailAdapter(Activity activity, List<TaskDetail> taskDetails) {
        mTaskDetails = taskDetails;
        mActivity = activity;
        mContext = activity.getBaseContext();
        changedList = new SparseBooleanArray();
        for (TaskDetail taskDetail : taskDetails) {
            changedList.append(taskDetail.getId(), false);
        }
        mActiveHolders = new SparseArray<>();
    }

    @Override
    public TaskDetailViewHolder onCreateViewHolder(ViewGroup parent, int layoutRes) {
        // layoutRes is the view type, which getItemViewType sets to a layout resource id, so it
        // can be inflated directly.
        View view = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
        TaskDetailViewHolder holder = null;
        // mCurrentTypeItem holds whatever getItemViewType stored last. The holder class matches
        // the inflated layout only because the view type of a position is asked for right before
        // its holder is created.
        if (mCurrentTypeItem != null) {
            int kindVal = mCurrentTypeItem.getKind();
            switch (kindVal) {
                case TASK_KIND_STATE:
                    holder = new TaskDetail_StateViewHolder(mActivity, view);
                    break;
                case TASK_KIND_VALUE:
                    holder = new TaskDetail_NumberRangeViewHolder(mActivity, view);
                    break;
                case TASK_KIND_COMPARISON:
                    holder = new TaskDetail_ComparisonViewHolder(mActivity, view);
                    break;
                case TASK_KIND_MEASURE:
                case TASK_KIND_RECORD:
                    holder = new TaskDetail_RecordViewHolder(mActivity, view);
                    break;
                case TASK_KIND_AVG:
                    holder = new TaskDetail_AVGViewHolder(mActivity, view);
                    break;
                // Unknown kinds fall back to the state holder, matching the state layout that
                // getItemViewType keeps for them.
                default:
                    holder = new TaskDetail_StateViewHolder(mActivity, view);
                    break;

            }
        } else {
            // Without an item getItemViewType gave the state layout.
            holder = new TaskDetail_StateViewHolder(mActivity, view);
        }
        // For example, the third holder created while the item id is 12 gets the id "3-12", and
        // "3-0" without an item.
        holder.id = mRowNo + "-" + (mCurrentTypeItem != null ? mCurrentTypeItem.getId() : 0);
        mRowNo++;
        return holder;
    }

    @Override
    public void onBindViewHolder(TaskDetailViewHolder detailHolder, int position) {
        TaskDetail taskDetail = mTaskDetails.get(position);

        if (taskDetail != null) {
            // The device type item is looked up again by id instead of read from mCurrentTypeItem,
            // since that field may by now belong to another row.
            DevTypeItem devTypeItem = DevTypeItem.getDevTypeItem(taskDetail.getTypeItemId());
            // The holder fills its widgets from the detail converted into a DbModel; reference and
            // name become empty when no item is found.
            DbModel model = taskDetail.toDbModel(devTypeItem);
            detailHolder.setValues(model);
            detailHolder.MemoTextView.setText(devTypeItem != null ? devTypeItem.getReference() : "");
            detailHolder.TitleCaptionView.setText((position + 1) + ":检查项目：");
            detailHolder.TitleTextView.setText(devTypeItem != null ? devTypeItem.getName() : "");
        }
        detailHolder.itemView.setTag(position);
    }

    // 视图类型即布局资源ID，同时记下当前检查项供onCreateViewHolder使用
    @Override
    public int getItemViewType(int position) {
        // The state layout is the default for a null detail, a missing item, the state kind and
        // any unknown kind.
        int typeItemRowId = R.layout.layout_taskdetail_state;
        TaskDetail taskDetail = mTaskDetails.get(position);
        if (taskDetail != null) {
            // A null detail skips this step and leaves the previous row's item in
            // mCurrentTypeItem.
            mCurrentTypeItem = DevTypeItem.getDevTypeItem(taskDetail.getTypeItemId());
            if (mCurrentTypeItem != null) {
                int kindVal = mCurrentTypeItem.getKind();
                switch (kindVal) {
                    case TASK_KIND_VALUE:
                        typeItemRowId = R.layout.layout_taskdetail_number;
                        break;
                    case TASK_KIND_COMPARISON:
                        typeItemRowId = R.layout.layout_taskdetail_comparison;
                        break;
                    case TASK_KIND_MEASURE:
                    case TASK_KIND_RECORD:
                        typeItemRowId = R.layout.layout_taskdetail_record;
                        break;
                    case TASK_KIND_AVG:
                        typeItemRowId = R.layout.layout_taskdetail_avg;
                        break;

                }
            }
        }
        return typeItemRowId;
    }

    @Override
    public int getItemCount() {
        return mTaskDetails.size();
    }


    @Override
    public long getItemId(int position) {
        return mTaskDetails.get(position).getId();
    }

    /**
     * Edits are first copied from attached holders, so rows still on screen count as changed
     * before the flags are read.
     */
    public int getChangedCount() {
        int count = 0;
        updateActiveHolders();
        for (TaskDetail taskDetail : mTaskDetails) {
            if (getIsChanged(taskDetail.getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts details whose fault field equals 1; only the TaskDetail objects are read, so edits
     * still held in attached holders count only after they are copied back.
     */
    public int  getFaultCount() {
        int count = 0;
        for (TaskDetail taskDetail : mTaskDetails) {
            if(taskDetail.getFault()==1){
                count++;
            }
        }
        return count;
    }

    /**
     * Copies a holder's DbModel into the detail: fault, any image keys and content for every kind,
     * then the value fields of the item's kind. Nothing is copied when either argument is null or
     * no item is found for the detail.
     */
    public void updateDataFromView(TaskDetailViewHolder holder, TaskDetail taskDetail) {
        if (taskDetail != null && holder != null) {
            DbModel model = holder.getValues();
            DevTypeItem devTypeItem = DevTypeItem.getDevTypeItem(taskDetail.getTypeItemId());
            if (devTypeItem != null) {
                int kindVal = devTypeItem.getKind();

                int fault = model.getInt("fault");
                taskDetail.setFault(fault);

                for (int i = 0; i < TaskDetailViewHolder.IMAGE_SIZE; i++) {
                    // Keys run from image_1 up to image_N with N = IMAGE_SIZE and go to
                    // SysUtils.setFieldValue under the same name; absent keys leave the detail
                    // unchanged.
                    String key = String.format(Locale.getDefault(), "image_%d", i + 1);
                    if (model.getDataMap().containsKey(key)) {
                        String image = model.getString(key);
                        SysUtils.setFieldValue(taskDetail, key, image);
                    }
                }

                if (model.getDataMap().containsKey("content")) {
                    String content = model.getString("content");
                    taskDetail.setContent(content);
                }

                switch (kindVal) {
                    case TASK_KIND_STATE:

                        break;
                    // Falls through, so value, measure and record kinds all store the single value
                    // entry.
                    case TASK_KIND_VALUE:

                    case TASK_KIND_MEASURE:
                    case TASK_KIND_RECORD:
                        String value = model.getString("value");
                        taskDetail.setValue(value);
                        break;
                    case TASK_KIND_COMPARISON:
                        String value_1 = model.getString("value_1");
                        String value_2 = model.getString("value_2");
                        taskDetail.setValue1(value_1);
                        taskDetail.setValue2(value_2);
                        break;
                    case TASK_KIND_AVG:
                        HashMap<String, String> valuesHashMap = model.getDataMap();
                        // The loop bound is the size of the whole model, entries such as fault and
                        // content included, so with k entries it tries value_1 up to value_k and
                        // copies only those present.
                        for (int i = 0; i < valuesHashMap.size(); i++) {
                            String key = String.format(Locale.getDefault(), "value_%d", i + 1);
                            if (model.getDataMap().containsKey(key)) {
                                String valueStr = model.getString(key);
                                SysUtils.setFieldValue(taskDetail, key, valueStr);
                            }
                        }
                        taskDetail.setValue(taskDetail.getDefval());
                        break;
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(TaskDetailViewHolder holder) {
        // Edits are saved when a row leaves the screen, because its holder may then be rebound to
        // another position.
        if (holder.isDataChanged()) {
            int currentPosition = holder.getPosition();
            TaskDetail taskDetail = mTaskDetails.get(currentPosition);
            updateDataFromView(holder, taskDetail);
            changedList.put(taskDetail.getId(), true);
        }
        // Once removed from mActiveHolders, this holder is skipped by updateActiveHolders.
        mActiveHolders.remove((int) holder.getItemId());
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(TaskDetailViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        mActiveHolders.put((int) holder.getItemId(), holder);
    }

    public boolean getIsChanged(int taskDetailId) {
        return changedList.get(taskDetailId);
    }

    public void updateActiveHolders() {
        for (int i = 0; i < mActiveHolders.size(); i++) {
            TaskDetailViewHolder holder = mActiveHolders.valueAt(i);
            // A holder is copied if it reports new edits or its detail is already flagged, so
            // earlier flagged rows also get their latest view values.
            if (holder.isDataChanged() || changedList.get((int) holder.getItemId())) {
                int currentPosition = holder.getPosition();
                // A position of -1 means the holder is not bound to an item, and indexing the list
                // with it would throw.
                if (currentPosition > -1) {
                    TaskDetail taskDetail = mTaskDetails.get(currentPosition);
                    updateDataFromView(holder, taskDetail);
                    changedList.put(taskDetail.getId(), true);
                }
            }
        }
    }

    /**
     * Clears the dirty flag of attached holders and sets every known id back to false without
     * removing keys; holders not in mActiveHolders keep their own flags.
     */
    public void resetChanged() {
        for (int i = 0; i < mActiveHolders.size(); i++) {
            TaskDetailViewHolder holder = mActiveHolders.valueAt(i);
            holder.setDataChanged(false);
        }
        for (int i = 0; i < changedList.size(); i++) {
            int key = changedList.keyAt(i);
            changedList.put(key, false);
        }
    }
}
