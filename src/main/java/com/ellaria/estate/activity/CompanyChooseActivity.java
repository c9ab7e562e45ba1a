/*
 * Lets the user pick one project from the logged-in user's project list, preselecting the one
 * already stored in AppConfig. Confirming stores the chosen id and name, shows a progress dialog
 * that cannot be cancelled and asks AppBase.WebClient to download today's tasks, passing
 * downloadHandler to receive the outcome. The handler reacts by message code: 0 opens MainActivity
 * and closes this screen, Integer.MAX_VALUE puts progress text in the dialog, and any other code
 * shows msg.obj as a toast, closes the dialog and leaves the user here to choose again.
 */
package com.ellaria.estate.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaria.base.ActivityBase;
import com.ellaria.bean.Company;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.adapter.TextCheckBoxAdapter;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 公司（项目）选择
 */
@ContentView(R.layout.fragment_company_select)
public class CompanyChooseActivity extends ActivityBase implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.lv_company_select_list)
    private ListView mLvCompanys;

    private TextCheckBoxAdapter<Company> mAdapter;
    List<Company> mCompany_list = null;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initialDataView();
    }

    /**
     * 选择了公司，进入主页面
     * @param view
     */
    @Event(R.id.btn_project_select)
    private void onSelectProject(View view){
        // Only the first selected company is used.
        List<Company> companys = mAdapter.getSelectList();
        if (companys.size()>0) {
            int selectedCompanyId = companys.get(0).getId();
            // The id and name are stored before the download starts, so they persist even if the
            // download fails.
            AppConfig.setSelectCompanyId(selectedCompanyId);
            AppConfig.setSelectCompanyName(companys.get(0).getName());
            // Indeterminate and not cancelable, so the dialog stays until the handler dismisses
            // it.
            dialog = ProgressDialog.show(this, null, "任务下载中，请稍候...",true,false);
            //下载任务
            AppBase.WebClient.getTodayTask(selectedCompanyId, downloadHandler);
        }else{
            Toast.makeText(this, "请先选择项目", Toast.LENGTH_LONG).show();
        }
    }

    private void initialDataView() {

        // Requires a stored login user; only companies of project type are listed.
        mCompany_list = LoginUser.getInstance().getProjects();

        mAdapter = new TextCheckBoxAdapter<Company>(mCompany_list, this);
        mLvCompanys.setAdapter(mAdapter);
        mLvCompanys.setOnItemClickListener(this);
        int selectCompany_id = AppConfig.getSelectCompanyId();
        // An id of 0 or less counts as no earlier choice, so nothing is preselected.
        if (selectCompany_id > 0) {
            // Stops at the first company with the stored id, so at most one row is preselected.
            for (int i = 0; i < mCompany_list.size(); i++) {
                if (mCompany_list.get(i).getId() == selectCompany_id) {
                    mAdapter.update(i, true);
                    break;
                }
            }
        }
    }

    //下载任务的Handler
    private Handler downloadHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Success: MainActivity is started and this activity finished before the dialog is
                // dismissed.
                case 0:{
                    Intent intent = new Intent(CompanyChooseActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;
                }
                // 下载进度消息
                case Integer.MAX_VALUE:{
                    // Progress messages carry their text in msg.obj; the dialog stays open.
                    dialog.setMessage(msg.obj.toString());
                    break;
                }
                default:{
                    // Every other code is treated as a failure whose text is in msg.obj; closing
                    // the dialog lets the user pick again.
                    Toast.makeText(CompanyChooseActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    if (dialog.isShowing())
                     dialog.dismiss();
                    break;
                }
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row as selected through the adapter.
        mAdapter.update(position, true);
    }


}
