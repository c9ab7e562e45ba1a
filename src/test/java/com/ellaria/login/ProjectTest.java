/*
 * Drives project choice and the per-project download end to end. Each test logs in through the
 * inherited helpers, then goes one of three ways: it clicks through CompanyChooseActivity or
 * LoginSetupActivity, or it calls download directly and reads the returned Message. It then checks
 * the AppConfig selection and update-time fields and the rows in ApplicationBase.DbContext. The
 * expected counts are those of the stub server's data for each account and project. The second
 * download in the incremental test sees only what the stub reports as changed since the stored
 * update time.
 */
package com.ellaria.login;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ellaria.base.ApplicationBase;
import com.ellaria.estate.activity.CompanyChooseActivity;
import com.ellaria.estate.activity.CompanySelectFragment;
import com.ellaria.estate.activity.LoginSetupActivity;
import com.ellaria.estate.activity.MainActivity;
import com.ellaria.estate.activity.UserSelectFragment;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.Area;
import com.ellaria.estate.bean.DevType;
import com.ellaria.estate.bean.DevTypeItem;
import com.ellaria.estate.bean.Device;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.bean.TaskDetail;
import com.ellaria.estate.bean.User;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectTest extends LoginTestBase {
    /**
     * Blocks until the activity reports it is finishing, then returns the class name of the next
     * activity it started.
     */
    private static String next(Activity activity) {
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void projectChoiceDownloadsTheChosenProjectAndOpensMain() throws Exception {
        login("admin");
        CompanyChooseActivity activity = Robolectric.setupActivity(CompanyChooseActivity.class);
        ListView list = activity.findViewById(R.id.lv_company_select_list);
        // The admin account is offered two projects.
        assertEquals(2, list.getCount());
        // Confirming with no row chosen only shows a toast and starts nothing.
        activity.findViewById(R.id.btn_project_select).performClick();
        assertEquals("请先选择项目", toast());

        // Row 1 is the project the later checks tie to id 12.
        list.performItemClick(null, 1, 1);
        long until = System.currentTimeMillis() + 350; // xUtils drops a second click within 300 ms
        waitFor(() -> System.currentTimeMillis() > until);
        activity.findViewById(R.id.btn_project_select).performClick();
        assertEquals(MainActivity.class.getName(), next(activity));
        // Choosing row 1 stores project 12 and its name, and task 1021 exists afterwards, so the
        // choice also downloaded that project.
        assertEquals(12, AppConfig.getSelectCompanyId());
        assertEquals("翠湖苑", AppConfig.getSelectCompanyName());
        assertNotNull(ApplicationBase.DbContext.findById(Task.class, 1021));
    }

    @Test
    public void daysDownloadStoresEverythingAndSendsItsUpdateTimesNextTime() throws Exception {
        login("worker");
        // The worker's project is set directly, without the choosing screen, so download(11) runs
        // against it.
        AppConfig.setSelectCompanyId(11);
        DbManager db = ApplicationBase.DbContext;
        // A plan of this user and project that ended a minute ago is saved first; after the
        // download id 7 no longer exists.
        VirtualPlan ended = new VirtualPlan();
        ended.setId(7);
        ended.setUserId(2);
        ended.setProjectId(11);
        ended.setPlanEndTime(SysUtils.getCurrentTimeStamp() - 60);
        db.save(ended);

        // A what of 0 marks success. The counts below are the stub's rows for this worker and
        // project 11, with 4 plans and no sign of the stale id 7.
        assertEquals(0, download(11).what);
        assertEquals(3, db.selector(User.class).count());
        assertEquals(5, db.selector(DevType.class).count());
        assertEquals(8, db.selector(DevTypeItem.class).count());
        assertEquals(5, db.selector(Device.class).count());
        assertEquals(3, db.selector(Area.class).count());
        assertEquals(4, db.selector(VirtualPlan.class).count());
        assertNull(db.findById(VirtualPlan.class, 7));
        assertEquals(6, db.selector(Task.class).count());
        assertEquals(11, db.selector(TaskDetail.class).count());
        // The download stores a positive last-update time for the project and the same value as
        // the system update time.
        int since = AppConfig.getSelectCompanyLastUpdate();
        assertTrue(since > 0);
        assertEquals(since, AppConfig.getSystemUpdateTime());

        // only what changed since then comes again: the deletion, not the silently renamed device
        server().deleteTask(1001);
        server().row("device", 101).addProperty("name", "改名");
        assertEquals(0, download(11).what);
        // Deleting task 1001 also removes its details: 11 details drop to 9, so task 1001 had 2.
        assertNull(db.findById(Task.class, 1001));
        assertEquals(0, db.selector(TaskDetail.class).where("task_id", "=", 1001).count());
        assertEquals(9, db.selector(TaskDetail.class).count());
        // The device keeps its old name because the rename on the server was not reported as a
        // change.
        assertEquals("1号楼灭火器", db.findById(Device.class, 101).getName());
    }

    @Test
    public void downloadWithoutProjectOrOfAnotherProjectOrUnsavedFails() throws Exception {
        login("worker");
        // Project id 0 means none chosen, and the refusal text is read from obj.
        assertEquals("请先选择项目！", download(0).obj);
        // Project 12 is the admin's, so the worker is refused with what 1 and a message.
        Message refused = download(12);
        assertEquals(1, refused.what);
        assertEquals("数据下载错误！无权访问该项目", refused.obj);

        // an area table left by an older version can't take the rows: the day fails and comes again
        ApplicationBase.DbContext.execNonQuery("create table area (id integer primary key)");
        assertEquals(1, download(11).what);
        // On failure both update times stay 0, so the next download asks for the whole project
        // again.
        assertEquals(0, AppConfig.getSelectCompanyLastUpdate());
        assertEquals(0, AppConfig.getSystemUpdateTime());
    }

    @Test
    public void loginSetupChoosesTheProjectThenTicksUsers() throws Exception {
        login("admin");
        // Two local users, ids 1 and 2, are the rows the user-select list shows.
        for (int id = 1; id <= 2; id++) {
            User user = new User();
            user.setId(id);
            user.setName("人员" + id);
            ApplicationBase.DbContext.save(user);
        }
        LoginSetupActivity activity = Robolectric.setupActivity(LoginSetupActivity.class);
        Fragment projects = activity.getSupportFragmentManager().findFragmentByTag(CompanySelectFragment.class.getName());
        Fragment users = activity.getSupportFragmentManager().findFragmentByTag(UserSelectFragment.class.getName());
        // Setup opens on the project fragment, with the users fragment hidden.
        assertTrue(projects.isVisible() && users.isHidden());
        projects.getView().findViewById(R.id.btn_project_select).performClick();
        // The fragment switch is posted to the main looper, so the looper is run before visibility
        // is checked.
        ShadowLooper.idleMainLooper();
        assertTrue("nothing ticked stays", users.isHidden());

        ((ListView) projects.getView().findViewById(R.id.lv_company_select_list)).performItemClick(null, 0, 0);
        projects.getView().findViewById(R.id.btn_project_select).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(projects.isHidden() && users.isVisible());
        assertEquals(11, AppConfig.getSelectCompanyId());

        ListView list = users.getView().findViewById(R.id.lv_user_select_list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        users.getView().findViewById(R.id.btn_loginsetup_setting).performClick();
        assertEquals(MainActivity.class.getName(), next(activity));
        // listed newest id first: the second row is user 1
        assertEquals(1, ApplicationBase.DbContext.findById(User.class, 1).getTag());
        assertEquals(0, ApplicationBase.DbContext.findById(User.class, 2).getTag());
    }
}
