/*
 * Fragment form of the project picker: it lists the logged-in user's projects with check boxes,
 * marks the one whose id matches the choice stored in AppConfig, and on the next button stores the
 * first selected project's id and asks the hosting SwiftFragmentActivity to move forward. Unlike
 * CompanyChooseActivity it stores no name and starts no download.
 */
package com.ellaria.estate.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ellaria.base.SwiftFragment;
import com.ellaria.base.SwiftFragmentActivity;
import com.ellaria.bean.Company;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.adapter.TextCheckBoxAdapter;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;

import java.util.List;

/**
 * 选择公司的Fragment
 */
public class CompanySelectFragment extends SwiftFragment implements AdapterView.OnItemClickListener{
    private ListView mCompanys;
    private TextCheckBoxAdapter<Company> mAdapter;
    private Button mBtnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_select, container, false);
        mCompanys = (ListView) view.findViewById(R.id.lv_company_select_list);
        mBtnNext = (Button) view.findViewById(R.id.btn_project_select);

        // Requires a stored login user; only project-type companies are listed.
        List<Company> company_list= LoginUser.getInstance().getProjects();
        int selectedCompanyId= AppConfig.getSelectCompanyId();
        for (Company company : company_list){
            if (company.getId()==selectedCompanyId){
                // The stored choice is recorded by setting the matching company's tag to its own
                // id; the loop stops at the first match, so at most one company is tagged.
                company.setTag(company.getId());
                break;
            }
        }
        mAdapter = new TextCheckBoxAdapter<Company>(company_list, getContext());
        mCompanys.setAdapter(mAdapter);
        mCompanys.setOnItemClickListener(this);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Company> companys = mAdapter.getSelectList();
                // With nothing selected, the button does nothing and the fragment stays.
                if (companys.size()>0) {
                    AppConfig.setSelectCompanyId(companys.get(0).getId());
                    ((SwiftFragmentActivity)getActivity()).forward();
                }
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row as selected through the adapter.
        mAdapter.update(position, true);
    }
}
