/*
 * Lets the user create a report task or edit an existing one, then sends it to the server. iniData
 * takes the task and the alert metadata from the intent, or builds a default task when none is
 * passed. iniView binds the views, fills them from that task and shows only the option rows that
 * the report type and run type need. Toggles, dialogs and OptionCheckActivity results (request
 * codes 100–103) all write into the one shared `task` object. onTitleRightTextListener checks that
 * object and posts it through apiNetwork, and onResponse reacts according to the request URL.
 * Picking devices takes two steps: first the device list is requested, then the picker opens from
 * onResponse.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.AlertMetaEntry;
import com.lanvevan.tracker.model.DeviceListEntry;
import com.lanvevan.tracker.model.OptionCheckEntry;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LanguageUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.views.dialog.ReportFileFormatDialog;
import com.lanvevan.tracker.views.dialog.ReportTaskRunTypeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every clickable row, icon and label is registered with setOnclick, so all clicks arrive in the
 * single onClick switch below.
 */
public class ReportTaskDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the log line setOnclick writes when a view id is not in the layout.
     */
    private final String TAG = "ReportTaskListActivity";

    private TextView tvTitle;
    private TextView tvSave;
    private TextView tvReportName;
    private TextView tvReportType;
    private TextView tvDeviceNumber;
    private TextView tvDriveBehavior;
    private TextView tvAlertNumber;
    private TextView tvTaskType;
    private TextView tvBegintime;
    private TextView tvEndtime;
    private TextView tvFileFormat;
    private TextView tvShowFenceName;

    private RelativeLayout rlyReportName;
    private RelativeLayout rlyDrivebehavior;
    private RelativeLayout rlyAlert;
    private RelativeLayout rlyAcc;
    private RelativeLayout rlyScheduleType;
    private RelativeLayout rlyReportNameNew;
    private RelativeLayout rlyBegintime;
    private RelativeLayout rlyEndtime;
    private RelativeLayout rlyTaskType;
    private RelativeLayout rlyShowFenceName;
    private RelativeLayout rlyDriftFilter;
    private TextView tvDriftFilter;
    /**
     * The task being edited. Every toggle and picker result changes it in place, and this same
     * object is sent on save.
     */
    private ReportTaskListEntry.RecordBean task;
    private ImageView ivAccOn;
    private ImageView ivAccOff;
    private ImageView ivDaily;
    private ImageView ivWeekly;
    private ImageView ivDriftFilter;
    private ImageView ivShowFenceName;
    /**
     * Supplies the alert options and their total count. handleAlertType, setAlertNumberTextView
     * and request 101 read its record list, so an alarm report type needs this extra.
     */
    private AlertMetaEntry alertMetaEntry;
    /**
     * True when no task extra was passed. It selects the title, the create or update path and
     * whether the report type can be changed.
     */
    private boolean isNew = false;
    private EditText etReportName;
    private EditText etMail1;
    private EditText etMail2;
    private EditText etMail3;

    /**
     * Filled in iniView in the same order as delArray, so index i pairs each text field with its
     * clear button.
     */
    private ArrayList<View> edittextArray = new ArrayList<View>();
    /**
     * Clear-button ids, in the order of edittextArray: name, then mails 1 to 3.
     */
    private int delArray[] = {R.id.iv_delreportname, R.id.iv_delemail1, R.id.iv_delemail2, R.id.iv_delemail3};

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_report_task_detail);
        // Both extras are Serializable and are cast to their model types here.
        this.task = (ReportTaskListEntry.RecordBean) getIntent().getSerializableExtra("task");
        this.alertMetaEntry = (AlertMetaEntry) getIntent().getSerializableExtra("AlertMetaEntry");
        // With no task passed, this screen creates a new one from defaults.
        if (this.task == null) {
            this.isNew = true;
            this.task = buildDefaultTask();
        }
    }

    /**
     * Builds the starting values for a new task: both ACC states on, daily and weekly on, Excel,
     * drift filter on. Report type 0 and run type 0 mean "not chosen", and handleNewReportTask
     * rejects both until the user picks one. Null device ids also fail the device check.
     */
    private ReportTaskListEntry.RecordBean buildDefaultTask() {
        ReportTaskListEntry.RecordBean task = new ReportTaskListEntry.RecordBean();
        task.setEmails("");
        task.setIsaccon(true);
        task.setIsaccoff(true);
        task.setIsrunbyday(1);//Daily
        task.setIsrunbyweek(1);//Weekly
        task.setStarttime(0);
        task.setEndtime(0);
        task.setFiletype(1);//Excel
        task.setDrivebehavior(null);
        task.setAlarmtype(null);
        task.setIsdriftfilter(true);
        task.setIsgeofencename(false);
        task.setRuntype(0);
        task.setReporttype(0);
        task.setDeviceids(null);
        task.setDevicecount(0);
        return task;
    }

    @Override
    protected void iniView() {
        super.iniView();
        tvTitle = findViewById(R.id.tabs_title);
        tvSave = findViewById(R.id.tabs_right_tv);
        tvSave.setText(getStrByResId(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        rlyReportName = findViewById(R.id.rly_reportname);
        rlyReportNameNew = findViewById(R.id.rly_reportnamenew);
        rlyDrivebehavior = findViewById(R.id.rly_drivebehavior);
        rlyAlert = findViewById(R.id.rly_alerttype);
        rlyAcc = findViewById(R.id.rly_acc);
        rlyScheduleType = findViewById(R.id.rly_scheduletype);
        rlyBegintime = findViewById(R.id.rly_begintime);
        rlyEndtime = findViewById(R.id.rly_endtime);
        rlyTaskType = findViewById(R.id.rly_runtype);
        rlyShowFenceName = findViewById(R.id.rly_showgeofencename);
        rlyDriftFilter = findViewById(R.id.rly_driftfilter);
        ivAccOn = findViewById(R.id.iv_on);
        ivAccOff = findViewById(R.id.iv_off);
        ivDaily = findViewById(R.id.iv_daily);
        ivWeekly = findViewById(R.id.iv_weekly);
        ivDriftFilter = findViewById(R.id.iv_driftfilter);
        ivShowFenceName = findViewById(R.id.iv_showgeofencename);

        // The file format arrow is shown only for an English locale. onClick applies the same test
        // before it opens chooseFileType.
        Locale locale = LanguageUtil.getCustomizedLocale(mShareData.getInt("AppLocale", 0));
        if (locale != null && "en".equals(locale.getLanguage())) {
            findViewById(R.id.tv_fileformat_arrow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_fileformat_arrow).setVisibility(View.GONE);
        }

        setOnclick(R.id.iv_on);
        setOnclick(R.id.tv_accon);
        setOnclick(R.id.iv_off);
        setOnclick(R.id.tv_accoff);
        setOnclick(R.id.iv_daily);
        setOnclick(R.id.tv_daily);
        setOnclick(R.id.iv_weekly);
        setOnclick(R.id.tv_weekly);
        setOnclick(R.id.tv_fileformat);
        setOnclick(R.id.iv_driftfilter);
        setOnclick(R.id.tv_driftfilter);
        setOnclick(R.id.iv_showgeofencename);
        setOnclick(R.id.tv_showgeofencename);
        // Optional rows start hidden. Later in this method handleReportTypeUi and showTaskTypeUi
        // show again only the rows the task needs.
        rlyDrivebehavior.setVisibility(View.GONE);
        rlyAlert.setVisibility(View.GONE);
        rlyAcc.setVisibility(View.GONE);
        rlyScheduleType.setVisibility(View.GONE);
        rlyBegintime.setVisibility(View.GONE);
        rlyEndtime.setVisibility(View.GONE);

        tvReportName = findViewById(R.id.tv_reportname);
        tvReportType = findViewById(R.id.tv_reporttype);
        tvDeviceNumber = findViewById(R.id.tv_devicenumber);
        tvDriveBehavior = findViewById(R.id.tv_drivingbehavior);
        tvAlertNumber = findViewById(R.id.tv_alertnumber);
        tvTaskType = findViewById(R.id.tv_tasktype);
        tvBegintime = findViewById(R.id.tv_begintime);
        tvEndtime = findViewById(R.id.tv_endtime);
        tvFileFormat = findViewById(R.id.tv_fileformat);
        tvShowFenceName = findViewById(R.id.tv_showgeofencename);
        tvDriftFilter = findViewById(R.id.tv_driftfilter);

        etReportName = findViewById(R.id.et_reportname);
        etMail1 = findViewById(R.id.et_email1);
        etMail2 = findViewById(R.id.et_email2);
        etMail3 = findViewById(R.id.et_email3);

        // The order here must match delArray, because initDeleteButton pairs the two lists by
        // index.
        edittextArray.add(etReportName);
        edittextArray.add(etMail1);
        edittextArray.add(etMail2);
        edittextArray.add(etMail3);

        initDeleteButton();

        boolean isAllDevice = false;
        // A new task gets the generic title and the editable name row.
        if (isNew) {
            tvTitle.setText(getStrByResId(R.string.schedule4report));
            rlyReportName.setVisibility(View.GONE);
            rlyReportNameNew.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(task.getTaskname());
            tvReportName.setText(task.getTaskname());
            // An existing scheduled task (run type 1) keeps its name editable. Any other run type
            // shows the name as read-only text.
            if (task.getRuntype() == 1) {//schedule
                rlyReportName.setVisibility(View.GONE);
                rlyReportNameNew.setVisibility(View.VISIBLE);
            } else {
                rlyReportName.setVisibility(View.VISIBLE);
                rlyReportNameNew.setVisibility(View.GONE);
            }
            tvReportName.setText(task.getTaskname());
            etReportName.setText(task.getTaskname());
            // For an existing task, run type and times are fixed: these rows are disabled, so they
            // do not fire clicks.
            rlyTaskType.setEnabled(false);
            rlyBegintime.setEnabled(false);
            rlyEndtime.setEnabled(false);

            // Locks the fields of an existing single-run task.
            handleSingleTaskUi();
        }

        tvReportType.setText(getReportTypeShow(task.getReporttype()));
        setOnclick(R.id.rly_reporttype);
        setOnclick(R.id.rly_alerttype);
        setOnclick(R.id.rly_devices);
        setOnclick(R.id.rly_drivebehavior);
        setOnclick(R.id.rly_runtype);
        setOnclick(R.id.rly_begintime);
        setOnclick(R.id.rly_endtime);
        setOnclick(R.id.rly_fileformat);

        // An existing task flagged isalldevice == 1 shows its device count as "All(n)".
        if (!isNew) {
            if (task.getIsalldevice() == 1) {
                isAllDevice = true;
            } else {
                String deviceids = task.getDeviceids();
                String[] deviceid = deviceids.split(",");
                ArrayList<Integer> deviceidlist = new ArrayList<>();
                for (String did : deviceid) {
                    deviceidlist.add(Integer.parseInt(did));
                }
            }
        }

        // Fills the widgets from task fields. The image selection states set here are what the
        // toggle handlers later flip and copy back.
        setEmailsEditText(task.getEmails());
        setDeviceNumberTextView(task.getDevicecount(), isAllDevice);
        showTaskTypeUi();
        showFileTypeUi(); //Excel or PDF
        setScheduleTypeUi(); //Daily or Weekly
        setAccUi();
        setDrifterFilterCheckedUi();
        setShowGeofenceUi();
        // Shows the rows that belong to the current report type. For a new task the type is 0,
        // which hides them all.
        handleReportTypeUi(task.getReporttype());

        // Existing tasks show their stored times through DateUtil. A new task has 0 for both, so
        // the fields stay blank.
        if (!isNew) {
            tvBegintime.setText(DateUtil.getStringTimeByLong(task.getStarttime(), this));
            tvEndtime.setText(DateUtil.getStringTimeByLong(task.getEndtime(), this));
        } else {
            tvBegintime.setText("");
            tvEndtime.setText("");
        }
    }

    /**
     * Copies the drift filter flag into the icon's selected state. handleDriftFilterCheck flips
     * that state and writes it back, so it must start out matching the task.
     */
    private void setDrifterFilterCheckedUi() {
        if (task.isIsdriftfilter()) {
            ivDriftFilter.setSelected(true);
        } else {
            ivDriftFilter.setSelected(false);
        }
    }

    /**
     * Copies the geofence name flag into the icon, for handleShowGeofenceNameCheck to flip later.
     */
    private void setShowGeofenceUi() {
        if (task.isIsgeofencename()) {
            ivShowFenceName.setSelected(true);
        } else {
            ivShowFenceName.setSelected(false);
        }
    }

    /**
     * ACC on and ACC off are separate flags, and either, both or neither can be set here. Only
     * report type 5 requires at least one of them at save time.
     */
    private void setAccUi() {
        if (task.isIsaccon()) {
            ivAccOn.setSelected(true);
        } else {
            ivAccOn.setSelected(false);
        }

        if (task.isIsaccoff()) {
            ivAccOff.setSelected(true);
        } else {
            ivAccOff.setSelected(false);
        }
    }

    /**
     * isrunbyday and isrunbyweek are ints, and only the value 1 counts as selected. Any other
     * value shows the option as off.
     */
    private void setScheduleTypeUi() {
        if (task.getIsrunbyday() == 1) {
            ivDaily.setSelected(true);
        } else {
            ivDaily.setSelected(false);
        }

        if (task.getIsrunbyweek() == 1) {
            ivWeekly.setSelected(true);
        } else {
            ivWeekly.setSelected(false);
        }
    }

    /**
     * Run type 2 marks a single-run task. Once it exists, its text fields are locked and save is
     * hidden. onClick and handleUpdateReportTask also stop early for it.
     */
    private void handleSingleTaskUi() {
        if (task.getRuntype() == 2) {//Single Task
            etReportName.setEnabled(false);
            etReportName.setFocusable(false);
            etMail1.setEnabled(false);
            etMail1.setFocusable(false);
            etMail2.setEnabled(false);
            etMail2.setFocusable(false);
            etMail3.setEnabled(false);
            etMail3.setFocusable(false);

            tvSave.setVisibility(View.GONE);
        }
    }

    /**
     * For each field, the paired clear button is visible only while the field has focus and holds
     * text. The focus listener covers moving between fields, and the text watcher covers typing.
     */
    private void initDeleteButton() {
        for (int i = 0; i < edittextArray.size(); i++) {
            EditText editText = (EditText) edittextArray.get(i);
            // delArray[i] must be the button that belongs to edittextArray[i].
            final ImageView delButton = findViewById(delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (((EditText) v).getText().length() > 0) {
                            delButton.setVisibility(View.VISIBLE);
                        } else {
                            delButton.setVisibility(View.GONE);
                        }
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checking focus keeps setText calls on unfocused fields, such as
                    // setEmailsEditText during iniView, from showing their buttons.
                    if (s.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the text fires afterTextChanged with length 0, which hides this
                    // button again.
                    editText.setText("");
                }
            });
        }
    }

    /**
     * Splits the stored comma-separated list and places entries into the mail fields in order. For
     * example, "a@x,b@y" fills mail 1 and mail 2 and leaves mail 3 untouched. A null or empty list
     * leaves all three blank.
     */
    private void setEmailsEditText(String emails) {
        if (TextUtils.isEmpty(emails)) {
            return;
        }
        String[] array = emails.split(",");
        EditText[] editTexts = {etMail1, etMail2, etMail3};
        for (int i = 0; i < array.length; i++) {
            editTexts[i].setText(array[i]);
        }
    }

    /**
     * Report type ids are 1-based positions in MarkerIconUtil.ReportType, so type 3 shows the
     * string of ReportType[2]. Type 0 or any id past the end shows an empty string.
     */
    private String getReportTypeShow(int reporttype) {

        if (reporttype < 1 || reporttype > MarkerIconUtil.ReportType.length) {
            return "";
        }

        return getStrByResId(MarkerIconUtil.ReportType[reporttype - 1]);
    }

    /**
     * A missing view id is logged and skipped instead of throwing. Found views send their clicks
     * to onClick.
     */
    private void setOnclick(int id) {
        View v = findViewById(id);
        if (v == null) {
            Log.e(TAG, "######################View id not exist:" + id);
            return;
        }
        v.setOnClickListener(this);
    }

    /**
     * Reads the customer id from user preferences (0 if missing) and chooses the create or update
     * path by isNew.
     */
    public void onTitleRightTextListener(View v) {
        long customerId = mShareDataUser.getLong("customerid", 0);

        if (isNew) {
            handleNewReportTask(customerId);
        } else {
            handleUpdateReportTask(customerId);
        }
    }

    /**
     * Checks run in this order: name, report type, devices, ACC for type 5, run type, then times
     * or schedule, then mails. The first failure shows a toast and returns, so no request is sent.
     */
    private void handleNewReportTask(long customerId) {
        String reportName = etReportName.getText().toString();
        if (TextUtils.isEmpty(reportName)) {
            showShortToast(getStrByResId(R.string.inputReportName));
            return;
        }
        // The typed name is stored in the task before the later checks, so it stays there even if
        // one of them stops the save.
        task.setTaskname(reportName);

        if (task.getReporttype() == 0) {
            showShortToast(getStrByResId(R.string.selectReportNull));
            return;
        }

        if (TextUtils.isEmpty(task.getDeviceids())) {
            showShortToast(getStrByResId(R.string.inputTargetName));
            return;
        }

        // Engine report (type 5) needs at least one ACC state selected.
        if (task.getReporttype() == 5) {
            if (!task.isIsaccon() && !task.isIsaccoff()) {
                showShortToast(getStrByResId(R.string.selectACCType));
                return;
            }
        } else if (task.getReporttype() == 12 || task.getReporttype() == 12 || task.getReporttype() == 12) {
        } else if (task.getReporttype() == 15 || task.getReporttype() == 16) {
        }

        // Run type 0 means the user has not picked single or scheduled yet.
        if (task.getRuntype() == 0) {
            showShortToast(getStrByResId(R.string.scheduleTypeNull));
            return;
        }

        // Single run: 0 marks an unset time. The end may equal the start, for example start = end
        // = 1000 passes, but it may not come before it.
        if (task.getRuntype() == 2) {
            if (task.getStarttime() == 0) {
                showShortToast(getStrByResId(R.string.inputStartTime));
                return;
            }

            if (task.getEndtime() == 0) {
                showShortToast(getStrByResId(R.string.inputEndTime));
                return;
            }

            if (task.getEndtime() < task.getStarttime()) {
                showShortToast(getStrByResId(R.string.distimeError));
                return;
            }
        } else if (task.getRuntype() == 1) {
            // A scheduled task needs daily, weekly or both.
            if (task.getIsrunbyday() == 0 && task.getIsrunbyweek() == 0) {
                showShortToast(getStrByResId(R.string.selectRunWay));
                return;
            }
        }

        // Each trimmed, non-empty field must pass checkMail. Each valid address is added with a
        // leading comma.
        String mail1 = etMail1.getText().toString().trim();
        String mail2 = etMail2.getText().toString().trim();
        String mail3 = etMail3.getText().toString().trim();
        StringBuilder mails = new StringBuilder();
        if (!TextUtils.isEmpty(mail1)) {
            if (checkMail(mail1)) {
                mails.append(",");
                mails.append(mail1);
            } else {
                showShortToast(getStrByResId(R.string.emailFormatError));
                return;
            }
        }
        if (!TextUtils.isEmpty(mail2)) {
            if (checkMail(mail2)) {
                mails.append(",");
                mails.append(mail2);
            } else {
                showShortToast(getStrByResId(R.string.emailFormatError));
                return;
            }
        }
        if (!TextUtils.isEmpty(mail3)) {
            if (checkMail(mail3)) {
                mails.append(",");
                mails.append(mail3);
            } else {
                showShortToast(getStrByResId(R.string.emailFormatError));
                return;
            }
        }
        // substring(1) drops the first comma. For example, mails "a@x" and "c@z" build ",a@x,c@z"
        // and store "a@x,c@z". When every field is empty the builder stays empty and the task
        // keeps the emails it already had.
        if (mails.length() > 0) {
            task.setEmails(mails.substring(1));
        }

        // The reply comes back in onResponse under urlReportTaskCreate.
        apiNetwork.newReportTask(customerId, task);
    }

    private boolean checkMail(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.indexOf("@") > 0;
    }

    /**
     * Report type and run type are not checked here, because an existing task cannot change them
     * on this screen. Device ids are checked last, and only when the task is not for all devices.
     */
    private void handleUpdateReportTask(long customerId) {

        // An existing single-run task cannot be saved. Its save button is hidden anyway by
        // handleSingleTaskUi.
        if (task.getRuntype() == 2) {//Single Task, can not modify
            return;
        }

        // Every run type that gets this far must keep daily or weekly selected.
        if (task.getIsrunbyday() == 0 && task.getIsrunbyweek() == 0) {
            showShortToast(getStrByResId(R.string.selectRunWay));
            return;
        }

        String reportName = etReportName.getText().toString();
        if (TextUtils.isEmpty(reportName)) {
            showShortToast(getStrByResId(R.string.inputReportName));
            return;
        }
        task.setTaskname(reportName);

        if (task.getReporttype() == 5) {
            if (!task.isIsaccon() && !task.isIsaccoff()) {
                showShortToast(getStrByResId(R.string.selectACCType));
                return;
            }
        }

        String mail1 = etMail1.getText().toString().trim();
        String mail2 = etMail2.getText().toString().trim();
        String mail3 = etMail3.getText().toString().trim();
        StringBuilder mails = new StringBuilder();
        if (!TextUtils.isEmpty(mail1)) {
            if (checkMail(mail1)) {
                mails.append(",");
                mails.append(mail1);
            } else {
                showShortToast(getStrByResId(R.string.emailFormatError));
                return;
            }
        }
        if (!TextUtils.isEmpty(mail2)) {
            if (checkMail(mail2)) {
                mails.append(",");
                mails.append(mail2);
            } else {
                showShortToast(getStrByResId(R.string.emailFormatError));
                return;
            }
        }
        if (!TextUtils.isEmpty(mail3)) {
            if (checkMail(mail3)) {
                mails.append(",");
                mails.append(mail3);
            } else {
                showShortToast(getStrByResId(R.string.emailFormatError));
                return;
            }
        }
        if (mails.length() > 0) {
            task.setEmails(mails.substring(1));
        }

        // Tasks for all devices are accepted without a device id list.
        if (task.getIsalldevice() == 0) {
            if (TextUtils.isEmpty(task.getDeviceids())) {
                showShortToast(getStrByResId(R.string.inputTargetName));
                return;
            }
        }

        // The reply comes back in onResponse under urlReportTaskEdit.
        apiNetwork.updateReportTask(customerId, task);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(json) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }

        if (params.getUrl().equals(ApiNetwork.urlDeviceList)) {
            DeviceListEntry info = mGson.fromJson(json, DeviceListEntry.class);
            handleDevices(info);
        } else if (params.getUrl().equals(ApiNetwork.urlReportTaskCreate)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            handleGeneratedList();
            finish();
        } else if (params.getUrl().equals(ApiNetwork.urlReportTaskEdit)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            finish();
        }
    }

    /**
     * An existing single-run task ignores every click. The report type can be changed only on a
     * new task, and the file format can be changed only in an English locale.
     */
    @Override
    public void onClick(View v) {
        if (!isNew && task.getRuntype() == 2) { //An existing single task cannot be edited
            return;
        }
        switch (v.getId()) {
            case R.id.rly_devices:
                requestDevices();
                break;
            case R.id.iv_daily:
            case R.id.tv_daily:
                handleDailyCheck();
                break;
            case R.id.iv_weekly:
            case R.id.tv_weekly:
                handleWeeklyCheck();
                break;
            case R.id.iv_on:
            case R.id.tv_accon:
                handleAcconCheck();
                break;
            case R.id.iv_off:
            case R.id.tv_accoff:
                handleAccoffCheck();
                break;
            case R.id.iv_showgeofencename:
            case R.id.tv_showgeofencename:
                handleShowGeofenceNameCheck();
                break;
            case R.id.iv_driftfilter:
            case R.id.tv_driftfilter:
                handleDriftFilterCheck();
                break;
            case R.id.rly_reporttype:
                if (isNew) {
                    handleReportType();
                }
                break;
            case R.id.rly_drivebehavior:
                handleDriveBehavior();
                break;
            case R.id.rly_alerttype:
                handleAlertType();
                break;
            case R.id.rly_runtype:
                chooseTaskType();
                break;
            case R.id.rly_begintime:
                inputBegintime();
                break;
            case R.id.rly_endtime:
                inputEndtime();
                break;
            case R.id.tv_fileformat:
            case R.id.rly_fileformat:
                Locale locale = LanguageUtil.getCustomizedLocale(mShareData.getInt("AppLocale", 0));
                if (locale != null && "en".equals(locale.getLanguage())) {
                    chooseFileType();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The icon's selected state is the source of truth. It is flipped, then copied into the task,
     * and the same pattern is used by the five toggles below.
     */
    private void handleDriftFilterCheck() {
        ivDriftFilter.setSelected(!ivDriftFilter.isSelected());
        task.setIsdriftfilter(ivDriftFilter.isSelected());
    }

    private void handleShowGeofenceNameCheck() {
        ivShowFenceName.setSelected(!ivShowFenceName.isSelected());
        task.setIsgeofencename(ivShowFenceName.isSelected());
    }

    private void handleAcconCheck() {
        ivAccOn.setSelected(!ivAccOn.isSelected());
        task.setIsaccon(ivAccOn.isSelected());
    }

    private void handleAccoffCheck() {
        ivAccOff.setSelected(!ivAccOff.isSelected());
        task.setIsaccoff(ivAccOff.isSelected());
    }

    /**
     * Stored as 1 or 0, to match the int flags that setScheduleTypeUi reads.
     */
    private void handleDailyCheck() {
        ivDaily.setSelected(!ivDaily.isSelected());
        task.setIsrunbyday(ivDaily.isSelected() ? 1 : 0);
    }

    private void handleWeeklyCheck() {
        ivWeekly.setSelected(!ivWeekly.isSelected());
        task.setIsrunbyweek(ivWeekly.isSelected() ? 1 : 0);
    }

    /**
     * Only sends the request. The picker opens when the device list response reaches
     * handleDevices.
     */
    private void requestDevices() {
        long customerId = mShareDataUser.getLong("customerid", 0);
        apiNetwork.queryDeviceList(customerId);
    }

    /**
     * Offers ids 1..n in ReportType order, matching getReportTypeShow's 1-based mapping. Only one
     * type can be chosen, the current type is preselected when it is above 0, and the result
     * returns as request 100.
     */
    private void handleReportType() {
        List<OptionCheckEntry> reportTypeList = new ArrayList<OptionCheckEntry>(MarkerIconUtil.ReportType.length);
        for (int i = 0; i < MarkerIconUtil.ReportType.length; i++) {
            reportTypeList.add(new OptionCheckEntry(i + 1, getStrByResId(MarkerIconUtil.ReportType[i]), false));
        }
        Intent intent = new Intent(this, OptionCheckActivity.class);
        intent.putExtra("optionList", (ArrayList<OptionCheckEntry>) reportTypeList);
        intent.putExtra("multiChecked", false);
        intent.putExtra("title", getStrByResId(R.string.reportType));
        if (task.getReporttype() > 0) {
            intent.putExtra("selectedId", task.getReporttype());
        }
        this.startActivityForResult(intent, 100);
    }

    /**
     * A null, empty or full list means "all", so every option starts checked. Otherwise each
     * stored id checks its option, and the first stored id that matches is sent as selectedId. For
     * example, stored [4, 2] checks 4 and 2 and sends 4. The result returns as request 103.
     */
    private void handleDriveBehavior() {
        List<OptionCheckEntry> behaviorList = new ArrayList<OptionCheckEntry>(MarkerIconUtil.DriveBehaviorType.length);
        boolean isChecked = task.getDrivebehavior() == null || task.getDrivebehavior().size() == 0 || task.getDrivebehavior().size() == MarkerIconUtil.DriveBehaviorType.length;
        for (int i = 0; i < MarkerIconUtil.DriveBehaviorType.length; i++) {
            behaviorList.add(new OptionCheckEntry(i + 1, getStrByResId(MarkerIconUtil.DriveBehaviorType[i]), isChecked));
        }

        int checkedId = 0;
        if (task.getDrivebehavior() != null && task.getDrivebehavior().size() > 0) {
            for (int i = 0; i < task.getDrivebehavior().size(); i++) {
                for (int j = 0; j < behaviorList.size(); j++) {
                    if (behaviorList.get(j).getId() == task.getDrivebehavior().get(i)) {
                        behaviorList.get(j).setChecked(true);
                        if (checkedId == 0) {
                            checkedId = behaviorList.get(j).getId();
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(this, OptionCheckActivity.class);
        intent.putExtra("optionList", (ArrayList<OptionCheckEntry>) behaviorList);
        intent.putExtra("multiChecked", true);
        intent.putExtra("title", getStrByResId(R.string.drivingBehavior));
        if (checkedId > 0) {
            intent.putExtra("selectedId", checkedId);
        }
        this.startActivityForResult(intent, 103);
    }

    /**
     * Works like handleDriveBehavior, but the options are alertMetaEntry records with their own
     * ids and values, and "all" is measured against the record count. The result returns as
     * request 101.
     */
    private void handleAlertType() {
        List<OptionCheckEntry> alertList = new ArrayList<OptionCheckEntry>(alertMetaEntry.getRecord().size());

        boolean isChecked = task.getAlarmtype() == null || task.getAlarmtype().size() == 0 || task.getAlarmtype().size() == alertMetaEntry.getRecord().size();
        for (int i = 0; i < alertMetaEntry.getRecord().size(); i++) {
            AlertMetaEntry.RecordBean r = alertMetaEntry.getRecord().get(i);
            alertList.add(new OptionCheckEntry(r.getId(), r.getValue(), isChecked));
        }

        int checkedId = 0;
        if (task.getAlarmtype() != null && task.getAlarmtype().size() > 0) {
            for (int i = 0; i < task.getAlarmtype().size(); i++) {
                for (int j = 0; j < alertList.size(); j++) {
                    if (alertList.get(j).getId() == task.getAlarmtype().get(i)) {
                        alertList.get(j).setChecked(true);
                        if (checkedId == 0) {
                            checkedId = alertList.get(j).getId();
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(this, OptionCheckActivity.class);
        intent.putExtra("optionList", (ArrayList<OptionCheckEntry>) alertList);
        intent.putExtra("multiChecked", true);
        intent.putExtra("title", getStrByResId(R.string.alarmType));
        if (checkedId > 0) {
            intent.putExtra("selectedId", checkedId);
        }
        this.startActivityForResult(intent, 101);
    }

    /**
     * Size of the last device list response. onActivityResult compares it with the number of
     * checked devices to decide whether the task covers all devices.
     */
    private int deviceCount = 0;

    /**
     * An empty or missing list sets deviceCount to 0 and shows a toast, so the picker does not
     * open.
     */
    private void handleDevices(DeviceListEntry info) {
        if (info == null || info.getRecord() == null || info.getRecord().size() == 0) {
            deviceCount = 0;
            showShortToast(getStrByResId(R.string.noDevice));
            return;
        }

        deviceCount = info.getRecord().size();

        // For a new task, "all" means the stored id count equals the device count; for example,
        // "3,7,9" with 3 devices. An existing task uses its isalldevice flag instead.
        boolean isAll = false;
        if (isNew) {
            if (task.getDeviceids() != null && task.getDeviceids().split(",").length == deviceCount) {
                isAll = true;
            }
        } else {
            if (task.getIsalldevice() == 1) {
                isAll = true;
            }
        }

        // A set gives a direct lookup for each device in the loop below.
        Set<Integer> taskDeviceIds = new HashSet<Integer>();
        if (task.getDeviceids() != null && task.getDeviceids().length() > 0) {
            String[] deviceids = task.getDeviceids().split(",");
            for (String did : deviceids) {
                taskDeviceIds.add(Integer.parseInt(did));
            }
        }

        List<DeviceListEntry.RecordBean> list = info.getRecord();
        List<OptionCheckEntry> deviceList = new ArrayList<OptionCheckEntry>(list.size());
        int checkedId = 0;
        for (int i = 0; i < list.size(); i++) {
            DeviceListEntry.RecordBean bean = list.get(i);
            // When isAll is true every option starts checked. Stored ids are checked as well, and
            // the first one found becomes selectedId.
            OptionCheckEntry option = new OptionCheckEntry(bean.getDeviceid(), bean.getDevicename(), isAll);
            if (taskDeviceIds.contains(bean.getDeviceid())) {
                option.setChecked(true);
                if (checkedId == 0) {
                    checkedId = option.getId();
                }
            }
            deviceList.add(option);
        }

        Intent intent = new Intent(this, OptionCheckActivity.class);
        intent.putExtra("optionList", (ArrayList<OptionCheckEntry>) deviceList);
        intent.putExtra("multiChecked", true);
        intent.putExtra("title", getStrByResId(R.string.targetList));
        if (checkedId > 0) {
            intent.putExtra("selectedId", checkedId);
        }
        this.startActivityForResult(intent, 102);
    }

    /**
     * Opens the generated-report list after a successful create, just before this screen finishes.
     */
    private void handleGeneratedList() {
        Intent generated = new Intent(this, ReportGeneratedActivity.class);
        startActivity(generated);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than OK, such as a cancel, leaves the task unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 101) {
            ArrayList<Integer> alertList = data.getIntegerArrayListExtra("checkedIds");
            // Returns with a null list, or with as many ids as there are records, are stored as
            // null, meaning all alerts. For example, 10 of 10 checked is stored as null and shown
            // as "All(10)".
            if (alertList == null || alertList.size() >= alertMetaEntry.getRecord().size()) {
                task.setAlarmtype(null);
            } else {
                task.setAlarmtype(alertList);
            }
            setAlertNumberTextView();
        } else if (requestCode == 102) {
            // A checked count equal to deviceCount sets isalldevice to 1. For example, 3 of 5
            // devices gives isalldevice 0, devicecount 3 and ids joined by ItStringUtil.
            ArrayList<Integer> deviceList = data.getIntegerArrayListExtra("checkedIds");
            if (deviceList == null) {
                deviceList = new ArrayList<Integer>();
            }
            boolean isAllDevice = false;
            if (deviceList != null && deviceList.size() == deviceCount) {
                isAllDevice = true;
                task.setIsalldevice(1);
            } else {
                task.setIsalldevice(0);
            }
            task.setDevicecount(deviceList.size());
            task.setDeviceids(ItStringUtil.joinArray(deviceList));
            setDeviceNumberTextView(deviceList.size(), isAllDevice);
        } else if (requestCode == 103) {
            ArrayList<Integer> behaviorList = data.getIntegerArrayListExtra("checkedIds");
            // The same rule as alerts: a full or null selection is stored as null, meaning every
            // behaviour type.
            if (behaviorList == null || behaviorList.size() >= MarkerIconUtil.DriveBehaviorType.length) {
                task.setDrivebehavior(null);
            } else {
                task.setDrivebehavior(behaviorList);
            }
            setDriveBehaviorNumberTextView();
        } else if (requestCode == 100) {
            // A missing id gives 0, which shows a blank type and which handleNewReportTask
            // rejects.
            int reportType = data.getIntExtra("checkedId", 0);
            tvReportType.setText(getReportTypeShow(reportType));
            task.setReporttype(reportType);

            handleReportTypeUi(reportType);
        }
    }

    /**
     * Report type 5 shows the ACC row, 12–14 the behaviour row, 15–17 the alert row, 7 the
     * geofence name toggle and 3 the drift filter. Every other type hides all five optional rows.
     */
    private void handleReportTypeUi(int reportType) {
        if (reportType == 5) { //Engine (ACC) report
            handleEngineReportUi();
        } else if (reportType == 12 || reportType == 13 || reportType == 14) {// Driver Behavior
            handleDriveBehaviorReportUi();
        } else if (reportType == 15 || reportType == 16 || reportType == 17) {// Alarm
            handleAlertReportUi();
        } else if (reportType == 7) {//Trip Report
            handleTripReportUi();
        } else if (reportType == 3) { //Parking Report
            handleParkingReportUi();
        } else {
            handleNewReportUi();
        }
    }

    /**
     * Trip report: only the geofence name toggle is shown.
     */
    private void handleTripReportUi() {
        rlyDriftFilter.setVisibility(View.GONE);
        rlyShowFenceName.setVisibility(View.VISIBLE);
        rlyAcc.setVisibility(View.GONE);
        rlyDrivebehavior.setVisibility(View.GONE);
        rlyAlert.setVisibility(View.GONE);
    }

    /**
     * Parking report: only the drift filter is shown.
     */
    private void handleParkingReportUi() {
        rlyDriftFilter.setVisibility(View.VISIBLE);
        rlyShowFenceName.setVisibility(View.GONE);
        rlyAcc.setVisibility(View.GONE);
        rlyDrivebehavior.setVisibility(View.GONE);
        rlyAlert.setVisibility(View.GONE);
    }

    /**
     * Fallback for every other type, including 0: all optional rows are hidden.
     */
    private void handleNewReportUi() {
        rlyAcc.setVisibility(View.GONE);
        rlyDrivebehavior.setVisibility(View.GONE);
        rlyAlert.setVisibility(View.GONE);
        rlyDriftFilter.setVisibility(View.GONE);
        rlyShowFenceName.setVisibility(View.GONE);
    }

    private void handleEngineReportUi() {
        rlyAcc.setVisibility(View.VISIBLE);
        rlyDrivebehavior.setVisibility(View.GONE);
        rlyAlert.setVisibility(View.GONE);
        rlyDriftFilter.setVisibility(View.GONE);
        rlyShowFenceName.setVisibility(View.GONE);
    }

    /**
     * Also refreshes the count label, because the stored selection may be a subset.
     */
    private void handleDriveBehaviorReportUi() {
        rlyAcc.setVisibility(View.GONE);
        rlyDrivebehavior.setVisibility(View.VISIBLE);
        rlyAlert.setVisibility(View.GONE);
        rlyDriftFilter.setVisibility(View.GONE);
        rlyShowFenceName.setVisibility(View.GONE);
        setDriveBehaviorNumberTextView();
    }

    /**
     * Also refreshes the count label from the stored alarm types.
     */
    private void handleAlertReportUi() {
        rlyAcc.setVisibility(View.GONE);
        rlyDrivebehavior.setVisibility(View.GONE);
        rlyAlert.setVisibility(View.VISIBLE);
        rlyDriftFilter.setVisibility(View.GONE);
        rlyShowFenceName.setVisibility(View.GONE);
        setAlertNumberTextView();
    }

    /**
     * A stored subset shows its size, for example "3". Null, empty or a full list shows "All(n)"
     * using the record count.
     */
    private void setAlertNumberTextView() {
        List<Integer> alarmTypes = task.getAlarmtype();
        if (alarmTypes != null && alarmTypes.size() != 0 && alarmTypes.size() != alertMetaEntry.getRecord().size()) {
            tvAlertNumber.setText("" + alarmTypes.size());
        } else {
            tvAlertNumber.setText(String.format("%s(%s)", getStrByResId(R.string.all), "" + alertMetaEntry.getRecord().size()));
        }
    }

    /**
     * Works like the alert label, with the DriveBehaviorType length as the total.
     */
    private void setDriveBehaviorNumberTextView() {
        List<Integer> behaviorTypes = task.getDrivebehavior();
        if (behaviorTypes != null && behaviorTypes.size() != 0 && behaviorTypes.size() != MarkerIconUtil.DriveBehaviorType.length) {
            tvDriveBehavior.setText("" + behaviorTypes.size());
        } else {
            tvDriveBehavior.setText(String.format("%s(%s)", getStrByResId(R.string.all), "" + MarkerIconUtil.DriveBehaviorType.length));
        }
    }

    /**
     * The parameter deviceCount hides the field of the same name here.
     */
    private void setDeviceNumberTextView(int deviceCount, boolean isAll) {
        if (isAll) {
            tvDeviceNumber.setText(getStrByResId(R.string.all) + "(" + deviceCount + ")");
        } else {
            tvDeviceNumber.setText("" + deviceCount);
        }
    }

    /**
     * The dialog opens with the current file type. Its callback writes the new type into the task
     * and relabels it.
     */
    private void chooseFileType() {
        ReportFileFormatDialog dialog = new ReportFileFormatDialog(this);
        dialog.setFileType(task.getFiletype());
        dialog.setmDialogLisTener(new ReportFileFormatDialog.ReportFileTypeDialogListener() {
            @Override
            public void onClick(int fileType) {
                task.setFiletype(fileType);
                showFileTypeUi();
            }
        });
        dialog.showDialog();
    }

    /**
     * 1 is shown as Excel and 2 as PDF. Any other value leaves the label blank.
     */
    private void showFileTypeUi() {
        if (task.getFiletype() == 1) {
            tvFileFormat.setText("Excel");
        } else if (task.getFiletype() == 2) {
            tvFileFormat.setText("PDF");
        } else {
            tvFileFormat.setText("");
        }
    }

    /**
     * The dialog opens with the current run type. Its callback stores the choice and shows the
     * rows that go with it.
     */
    private void chooseTaskType() {
        ReportTaskRunTypeDialog dialog = new ReportTaskRunTypeDialog(this);
        dialog.setRunType(task.getRuntype());
        dialog.setmDialogLisTener(new ReportTaskRunTypeDialog.ReportTaskTypeDialogListener() {
            @Override
            public void onClick(int runType) {
                task.setRuntype(runType);
                showTaskTypeUi();
            }
        });
        dialog.showDialog();
    }

    /**
     * Run type 0 changes no row visibility and only clears the label.
     */
    private void showTaskTypeUi() {
        if (task.getRuntype() == 2) { //Single Task
            rlyBegintime.setVisibility(View.VISIBLE);
            rlyEndtime.setVisibility(View.VISIBLE);
            rlyScheduleType.setVisibility(View.GONE);
        } else if (task.getRuntype() == 1) { //Schedule
            rlyBegintime.setVisibility(View.GONE);
            rlyEndtime.setVisibility(View.GONE);
            rlyScheduleType.setVisibility(View.VISIBLE);
        }

        showTaskTypeTextView();
    }

    private void showTaskTypeTextView() {
        if (task.getRuntype() == 2) {
            tvTaskType.setText(getStrByResId(R.string.singTask));
        } else if (task.getRuntype() == 1) {
            tvTaskType.setText(getStrByResId(R.string.schedule));
        } else {
            tvTaskType.setText("");
        }
    }


    /**
     * When unset, the picker starts at midnight of the previous day, with hour, minute and second
     * zeroed. The listener is registered through DateDialogActivity's static setter, and its
     * callback stores the chosen millis and reformats the label.
     */
    private void inputBegintime() {
        Calendar calendar = Calendar.getInstance();
        if (task.getStarttime() == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            calendar.setTime(new Date(task.getStarttime()));
        }

        Intent intent = new Intent(this, DateDialogActivity.class);
        intent.putExtra("title", getStrByResId(R.string.beginTime));
        intent.putExtra("initialtime", calendar);
        intent.putExtra("initialday", 1);
        startActivity(intent);
        DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
            @Override
            public void onUpdata(long time) {
                task.setStarttime(time);
                tvBegintime.setText(DateUtil.getStringTimeByLong(task.getStarttime(), ReportTaskDetailActivity.this));
            }
        });
    }

    /**
     * When unset, the picker starts at today's midnight. The chosen time reaches the task through
     * the static listener registered after startActivity.
     */
    private void inputEndtime() {
        Calendar calendar = Calendar.getInstance();
        if (task.getEndtime() == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } else {
            calendar.setTime(new Date(task.getEndtime()));
        }

        Intent intent = new Intent(this, DateDialogActivity.class);
        intent.putExtra("title", getStrByResId(R.string.endTime));
        intent.putExtra("initialtime", calendar);
        intent.putExtra("initialday", 0);
        startActivity(intent);
        DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
            @Override
            public void onUpdata(long time) {
                task.setEndtime(time);
                tvEndtime.setText(DateUtil.getStringTimeByLong(task.getEndtime(), ReportTaskDetailActivity.this));
            }
        });
    }

}
