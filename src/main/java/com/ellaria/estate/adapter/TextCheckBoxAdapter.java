/*
 * Backs a list of entities with a text and a check box per row, where an entity counts as selected
 * while its tag is non-zero. update toggles one entry, clearing all entries first when reset is
 * true, and redraws the list; getSelectList then returns the selected entities.
 */
package com.ellaria.estate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellaria.bean.NameEntity;
import com.ellaria.gzl.R;

import java.util.ArrayList;
import java.util.List;

public class TextCheckBoxAdapter<T extends NameEntity> extends BaseAdapter {
    private List<T> entityList;
    private LayoutInflater mLayoutInflater = null;

    public TextCheckBoxAdapter(List<T> list, Context context) {
        // A null list becomes an empty one, so the count and selection methods never see null.
        entityList = list == null ? new ArrayList<T>() : list;
        mLayoutInflater = LayoutInflater.from(context);
    }


    public TextCheckBoxAdapter(Context context) {
        this(new ArrayList<T>(), context);
    }

    @Override
    public int getCount() {
        return  entityList.size(); // 返回ListView的行数
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not entity ids.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when no recycled view is given; text and check state are rebound
        // every time.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.listcell_text_checkbox, null);
        }
        TextView tvListCell = (TextView) view.findViewById(R.id.tv_listcell_item);
        CheckBox cbListCell = (CheckBox) view.findViewById(R.id.cb_listcell_item);
        NameEntity entity = entityList.get(position);
        tvListCell.setText(entity.getName());
        cbListCell.setChecked(entity.getTag() != 0);
        return view;

    }

    public ArrayList<T> getSelectList() {
        ArrayList<T> list = new ArrayList<T>();
        for (T item : entityList) {
            if (item.getTag() != 0) {
                list.add(item);
            }
        }
        return list;
    }

    public void update(int position, Boolean reset) {
        // With reset the clicked entry always ends up selected, since it is cleared first and then
        // toggled, which gives single choice.
        if (reset) {
            for (T item : entityList) {
                item.setTag(0);
            }
        }
        T bean = entityList.get(position);
        if (bean.getTag() == 0) {
            // Selecting stores the entity's id as its tag, so an entity whose id is 0 keeps tag 0
            // and stays unselected.
            bean.setTag(bean.getId());
        } else {
            bean.setTag(0);
        }
        notifyDataSetChanged();
    }

    public List<T> getEntityList() {
        return entityList;
    }
}
