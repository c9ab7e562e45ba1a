/*
 * Lists every stored User with a checkbox, and when the settings button is pressed it saves a tag
 * for each checked user. It then opens MainActivity and closes the host activity. A tap on a list
 * row is passed to the adapter along with the row's position. The adapter is built in loadUserData
 * at the end of onCreateView, before any click can arrive.
 */
package com.ellaria.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ellaria.base.SwiftFragment;
import com.ellaria.bean.EntityBase;
import com.ellaria.estate.adapter.TextCheckBoxAdapter;
import com.ellaria.estate.bean.User;
import com.ellaria.gzl.R;

import java.util.List;

public class UserSelectFragment extends SwiftFragment implements  AdapterView.OnItemClickListener{

    private ListView mLvUser;
    private Button mBtnSetting;
    private TextCheckBoxAdapter<User> mAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_select, container,false);

        mLvUser = (ListView) view.findViewById(R.id.lv_user_select_list);
        mLvUser.setOnItemClickListener(this);
        mBtnSetting = (Button) view.findViewById(R.id.btn_loginsetup_setting);
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<User> selectList = mAdapter.getSelectList();
                // With nothing checked, nothing is saved, but the flow still moves on to
                // MainActivity.
                if(selectList.size() > 0){
                    for(User user : selectList){
                        // Each checked user's tag is set to its own id, and only the "tag" column
                        // is written.
                        user.setTag(user.getId());
                        EntityBase.updateInstance(user,"tag");
                    }
                }
                Intent intent = new Intent(getActivity(),MainActivity.class);
                startActivity(intent);
                // Finishing the host activity removes this screen, so going back from MainActivity
                // does not return here.
                getActivity().finish();
            }
        });
        loadUserData(view);
        return view;
    }

    public void loadUserData(View view){
        // All User records are loaded in one call and handed to the adapter, which also tracks
        // which ones are selected.
        mAdapter = new TextCheckBoxAdapter<User>(EntityBase.findAllInstances(User.class), getContext());
        mLvUser.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.update(position,false);
    }
}
