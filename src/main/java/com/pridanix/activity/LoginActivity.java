/*
 * Drives the account login screen: it prefills the fields from stored accounts, gates every entry
 * path behind the privacy checkbox, and hands account or guest credentials to
 * DefaultLogin.callLogin. BaseActivity supplies the setup sequence through setupLayout, findViews,
 * initData and bindListeners, so view fields are only usable after findViews has run. accountList
 * is shared state: it is read by the prefill, the dropdown popup and AccountAdapter, and it is
 * shrunk by deleteLogic through DeleteDialog. Lifecycle callbacks and clicks emit TrackingEntry
 * custom events that carry the current time as a string.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tracking.sdk.TrackingEntry;
import com.pridanix.bean.AccountData;
import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.login.DefaultLogin;
import com.pridanix.login.LoginBase;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.DeviceUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.widget.MaxListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录页面
 */
public class LoginActivity extends BaseActivity {
    private Button loginButton;
    private Button playButton;
    /**
     * Time of the last accepted login click, in milliseconds; it starts at 0, so the first click
     * always passes the one-second debounce.
     */
    private long lastClickTime;
    private ImageView pwdEyeView, accountDropView;
    private EditText accountEdit, pwdEdit;
    private TextView registText;
    private ImageView accountClearView, pwdClearView;
    private LinearLayout usernameLayout;
    private PopupWindow accountPopup;
    private MaxListView accountListView;
    private AccountAdapter accountAdapter;
    /**
     * Loaded once in initData; the popup adapter reads this list directly, and deleteLogic removes
     * entries in place, so the list and the adapter must stay in step.
     */
    private ArrayList<AccountData> accountList;
    private String password;
    private String accountId;
    /**
     * Tracks which input type pwdEdit currently has; togglePasswordVisible flips it together with
     * the eye icon.
     */
    private boolean pwdVisible = false;
    /**
     * Only the guest flow assigns this field; attemptLogin builds its own local DefaultLogin
     * instead.
     */
    private LoginBase loginTask;
    private CheckBox privacyCheckBox;
    /**
     * Holds the checkbox's original text, which initData wraps in a SpannableString before putting
     * it back on the checkbox.
     */
    private String agreementText;

    @Override
    protected void setupLayout() {
        // The title and buttons used here come from BaseActivity; the close and back views are
        // hidden, so their cancel listeners only run if something makes them visible again.
        setContentView("whale_login_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "whale_login")));
        closeView.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);

        JSONObject js = new JSONObject();
        try {
            js.put("time", System.currentTimeMillis() + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Records that the view was shown, with a JSON payload such as {"time":"1700000000000"}.
        TrackingEntry.getInstance().customEvent(this, "", "show LoginView", js.toString());
    }

    @Override
    public void finish() {
        // The tracking event below fires for every finish call, including the ones made after
        // jumping to registration or to the main activity.
        super.finish();

        JSONObject js = new JSONObject();
        try {
            js.put("time", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity finish", js.toString());
    }

    /**
     * The body does not call super, so the back key never closes this screen and the user must
     * leave through a button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        JSONObject js = new JSONObject();
        try {
            js.put("time", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity onDestroy", js.toString());

        Log.e("LoginActivity", "onDestroy");
        // Cancels any pending ToastUtil toast so a message does not stay on screen after the
        // activity is gone.
        ToastUtil.cancelToast();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e("LoginActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        JSONObject js = new JSONObject();
        try {
            js.put("time", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity onResume", js.toString());
        Log.e("LoginActivity", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();

        JSONObject js = new JSONObject();
        try {
            js.put("time", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity onStop", js.toString());
        Log.e("LoginActivity", "onStop");
    }

    @Override
    protected void findViews() {
        // Layout ids are resolved by name through ResourceUtil, so the resource names must match
        // the layout used in setupLayout.
        loginButton = (Button) findViewById(ResourceUtil.getId(this, "login_btn"));
        playButton = (Button) findViewById(ResourceUtil.getId(this, "play_btn"));
        pwdEyeView = (ImageView) findViewById(ResourceUtil.getId(this, "pwd_see"));
        accountDropView = (ImageView) findViewById(ResourceUtil.getId(this, "account_drop"));
        accountEdit = (EditText) findViewById(ResourceUtil.getId(this, "login_account_edit"));
        pwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "login_pwd_edit"));
        registText = (TextView) findViewById(ResourceUtil.getId(this, "regist_text"));

        accountClearView = (ImageView) findViewById(ResourceUtil.getId(this, "account_clear"));
        pwdClearView = (ImageView) findViewById(ResourceUtil.getId(this, "pwd_clear"));

        usernameLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "rl_username"));
        privacyCheckBox = (CheckBox) findViewById(ResourceUtil.getId(this, "ck_book"));

        // When getNeedIdentify returns 4, the guest button is removed and only account login and
        // registration remain.
        if (UserParam.getNeedIdentify() == 4) {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // DeviceUtil must return a non-null list here; the first stored account is copied into
        // both input fields.
        accountList = DeviceUtil.getAccountList(this);
        if (accountList.size() > 0) {
            setTextByAccountData(accountList.get(0));
        }

        // The spans below use fixed character offsets into this text, 7 to 13 and 14 to 20. The
        // text must be at least 20 characters long, or setSpan throws IndexOutOfBoundsException.
        agreementText = privacyCheckBox.getText().toString();
        SpannableString spannableString = new SpannableString(agreementText);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        // Both spans open AgreementActivity, and only the "from"
                                        // extra tells them apart: 0 here and 1 for the second
                                        // span.
                                        Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from",0);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // Draws the span as colored text without an underline
                                        // instead of the default link look.
                                        ds.setColor(Color.parseColor("#289DFB"));
                                        ds.setUnderlineText(false);
                                    }
                                }, 7, 13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from",1);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#289DFB"));
                                        ds.setUnderlineText(false);
                                    }
                                }, 14, 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyCheckBox.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps, and a tap would
        // only toggle the checkbox.
        privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // Order matters here: the saved consent sets the initial state first, and then the intent
        // extra can only force it to checked, never clear it.
        if (UserParam.getPrivacy() == 1){ //已经同意
            privacyCheckBox.setChecked(true);
        }else {
            privacyCheckBox.setChecked(false);
        }

        // A caller such as a screen that returns here can pass checked=1 to keep the box ticked; a
        // missing extra defaults to 0 and changes nothing.
        int checked = getIntent().getIntExtra("checked",0);
        if (checked == 1){
            privacyCheckBox.setChecked(true);
        }
    }

    @Override
    protected void bindListeners() {
        registText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration, guest login and account login all make the same consent check
                // before doing anything.
                if (!privacyCheckBox.isChecked()){
                    ToastUtil.showToast(LoginActivity.this,"请先阅读并同意《用户协议》和《隐私政策》");
                    return;
                }

                JSONObject js = new JSONObject();
                try {
                    js.put("time", System.currentTimeMillis() + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TrackingEntry.getInstance().customEvent(LoginActivity.this, "", "Regist click", js.toString());
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistActivity.class);
                startActivity(intent);
                // This screen is finished after launching registration, so it is not left
                // underneath it.
                finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyCheckBox.isChecked()){
                    ToastUtil.showToast(LoginActivity.this,"请先阅读并同意《用户协议》和《隐私政策》");
                    return;
                }

                // The button is disabled to block repeated guest requests; only onLoginFailed and
                // the class-not-found path below turn it back on.
                playButton.setEnabled(false);
                JSONObject js = new JSONObject();
                try {
                    js.put("time", System.currentTimeMillis() + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TrackingEntry.getInstance().customEvent(LoginActivity.this, "", "fastRegist click", js.toString());
                // When no live host activity is registered with User, the code does not log in and
                // relaunches the demo MainActivity by class name.
                if (User.getInstance().getActivity() == null || User.getInstance().getActivity().isFinishing()) {

                    TrackingEntry.getInstance().customEvent(LoginActivity.this, "", "MainActivity is finisihed", js.toString());

                    Class<?> mainActivity = null;
                    try {
                        mainActivity = Class.forName("com.pridanix.demo.MainActivity");
                        Intent intent = new Intent(LoginActivity.this, mainActivity);
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                        playButton.setEnabled(true);
                    }
                    return;
                }

                // The guest gets a generated 6-character password, for example "a1b2c3". Its MD5
                // goes in "password" and the plain value goes in "passwordsee", the same pair of
                // keys that attemptLogin sends.
                String pwd = DeviceUtil.createRandom(false, 6);
                HashMap<String, Object> params = new HashMap<>();
                params.put("source", "GUEST");
                params.put("password", DeviceUtil.getMD5(pwd));
                params.put("passwordsee", pwd);
                // The anonymous subclass overrides only the failure hook, so the guest button can
                // be used again after a failed request.
                loginTask = new DefaultLogin() {
                    @Override
                    protected void onLoginFailed() {
                        playButton.setEnabled(true);
                    }
                };
                loginTask.callLogin(LoginActivity.this, params);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: after an accepted click at t=5000, a click at 5800 is dropped (800 ≤
                // 1000) and a click at 6001 passes.
                if (System.currentTimeMillis() - lastClickTime <= 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // This branch matches the guest flow, except that it has no button to re-enable
                // when the class is missing.
                if (User.getInstance().getActivity() == null || User.getInstance().getActivity().isFinishing()) {
                    Class<?> mainActivity = null;
                    try {
                        mainActivity = Class.forName("com.pridanix.demo.MainActivity");
                        Intent intent = new Intent(LoginActivity.this, mainActivity);
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                    }
                    return;
                }


                attemptLogin();
            }
        });

        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
            }
        });
        pwdClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });
        accountDropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "-----------------------");
                // The popup is built on the first tap that finds stored accounts; later taps only
                // show or hide it.
                toggleAccountPopup();
            }
        });

        pwdEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisible();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });

    }

    /**
     * 密码可见性判断以及切换
     */
    private void togglePasswordVisible() {
        if (!pwdVisible) {
            pwdVisible = true;
            pwdEyeView.setImageResource(ResourceUtil.getDrawableId(LoginActivity.this, "qg_eye_open"));
            // TYPE_CLASS_TEXT alone shows plain characters; adding TYPE_TEXT_VARIATION_PASSWORD
            // below masks them again.
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            pwdVisible = false;
            pwdEyeView.setImageResource(ResourceUtil.getDrawableId(LoginActivity.this, "qg_eye_close"));
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * 切换账号列表
     */
    private void toggleAccountPopup() {
        // Once created, the popup is reused even if deletions later empty accountList; the
        // empty-list check applies only before it is first built.
        if (accountPopup != null) {
            if (!accountPopup.isShowing()) {
                accountPopup.showAsDropDown(usernameLayout);
            } else {
                accountPopup.dismiss();
            }
        } else {
            if (accountList == null || accountList.size() <= 0) {
                return;
            }
            // The popup is built lazily because its width and row height come from usernameLayout,
            // which has real dimensions only after layout.
            initAccountPopup();
            if (!accountPopup.isShowing()) {
                accountPopup.showAsDropDown(usernameLayout);
            } else {
                accountPopup.dismiss();
            }
        }


    }

    /**
     * 初始化账号列表
     */
    private void initAccountPopup() {
        accountAdapter = new AccountAdapter();
        accountListView = new MaxListView(this);
        accountListView.setFocusable(false);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        accountListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        accountListView.setVerticalScrollBarEnabled(false);
        accountListView.setHorizontalScrollBarEnabled(false);
        int heightAccount = usernameLayout.getHeight();
        // Passes three times the username row height to setListViewHeight; for a 120 px row that
        // is 360 px.
        accountListView.setListViewHeight(heightAccount * 3);

        // The popup's focus and outside-touch settings, together with the transparent background
        // drawable set just after, let a tap outside dismiss it.
        accountPopup = new PopupWindow(accountListView, usernameLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setAnimationStyle(0);
        accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountListView.setDivider(this.getResources().getDrawable(ResourceUtil.getDrawableId(LoginActivity.this, "whale_divider_line")));
        accountListView.setDividerHeight(DeviceUtil.dip2px(LoginActivity.this, 1));
        accountListView.setBackgroundDrawable(this.getResources().getDrawable(ResourceUtil.getDrawableId(LoginActivity.this, "whale_edit_popview_bg")));
        // Fills the newly attached list from accountList.
        accountAdapter.notifyDataSetChanged();

        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                accountPopup.dismiss();
            }
        });

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly onto accountList, because the adapter serves that list
                // without copying it.
                AccountData tempUser = accountList.get(position);
                setTextByAccountData(tempUser);
                accountPopup.dismiss();
            }
        });
    }

    /**
     * 账号列表适配器
     */
    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count reads the live list size, so notifyDataSetChanged after a deletion shrinks
            // the dropdown right away.
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ItemViewHolder in the view tag, which avoids repeated
            // findViewById calls.
            ItemViewHolder holder = null;
            final AccountData account = accountList.get(position);
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(LoginActivity.this).inflate(ResourceUtil.getLayoutId(LoginActivity.this, "whale_account_item"), null);
                holder.clearButton = (ImageView) convertView.findViewById(ResourceUtil.getId(LoginActivity.this, "btn_clear"));
                holder.userNameText = (TextView) convertView.findViewById(ResourceUtil.getId(LoginActivity.this, "user_name"));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.userNameText.setText(account.userName);
            // The listener is replaced on every bind, so after a deletion and rebind it captures
            // the item's current position rather than a stale one.
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("LoginActivity", "clear click i=" + position);
                    DeleteDialog deleteDialog = new DeleteDialog(LoginActivity.this, ResourceUtil.getStyleId(LoginActivity.this, "whale_dialog"), account, position);
                    deleteDialog.show();
                }
            });
            return convertView;
        }

    }

    /**
     * 设置输入框
     */
    public void setTextByAccountData(AccountData accountData) {
        // The stored password is put into pwdEdit as plain text, so attemptLogin later hashes it
        // like a typed password.
        accountEdit.setText(accountData.userName);
        pwdEdit.setText(accountData.password);
    }

    /**
     * 验证账号和密码
     */
    private void attemptLogin() {

        // Validation runs in this order: empty account, then empty password, then consent. Each
        // failure shows its own toast and stops.
        accountId = accountEdit.getText().toString();
        password = pwdEdit.getText().toString();
        // 检查是否已有账号密码
        if (accountId == null || accountId.equals("")) {
            ToastUtil.showToast(this, "请输入账号");
            return;
        }
        if (password == null || password.equals("")) {
            ToastUtil.showToast(this, "请输入密码");
            return;
        }

        if (!privacyCheckBox.isChecked()){
            ToastUtil.showToast(LoginActivity.this,"请先阅读并同意《用户协议》和《隐私政策》");
            return;
        }

        // The "DEFAULT" source with "open_id" distinguishes an account login from the "GUEST"
        // request built in the play-button listener.
        LoginBase loginTask = new DefaultLogin();
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", "DEFAULT");
        params.put("open_id", accountId);
        params.put("password", DeviceUtil.getMD5(password));
        params.put("passwordsee", password);
        loginTask.callLogin(LoginActivity.this, params);
    }

    /**
     * Deletes the row by its database id, then drops index i from the in-memory list whether or
     * not the SQL succeeded, and logs the outcome.
     */
    public void deleteLogic(AccountData item, int i) {
        AccountDbHelper helper = new AccountDbHelper(LoginActivity.this);
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "delete from account_table where id=?";
        Log.e("Login", "excuteSql:" + sql);
        try {
            database.execSQL(sql, new Object[]{item.id});
            Log.e("Login", "excuteSql:success");
        } catch (Exception e) {
            Log.e("Login", "excuteSql:fail");
        }
        // The database opened here is closed before the in-memory list is touched.
        database.close();
        // Index i must still match the item, which holds because rows are rebound after every
        // change.
        accountList.remove(i);
        accountAdapter.notifyDataSetChanged();
        // After a deletion the fields switch to the new first account; if the list is now empty,
        // they keep showing the deleted account's values.
        if (accountList.size() > 0) {
            AccountData accountData = accountList.get(0);
            setTextByAccountData(accountData);
        }
    }

    /**
     * 删除按钮的dialog
     */
    public class DeleteDialog extends Dialog {
        /**
         * The context passed in is cast to Activity, so the dialog must be created from an
         * Activity.
         */
        private Activity activity;
        private TextView cancelButton;
        private TextView sureButton;

        /**
         * This constructor sets no layout and no buttons; only the four-argument form makes a
         * working delete prompt.
         */
        public DeleteDialog(@NonNull Context context) {
            super(context);
        }

        public DeleteDialog(@NonNull Context context, int themeResId, AccountData account, int position) {
            super(context, themeResId);
            activity = (Activity) context;
            setContentView(ResourceUtil.getLayoutId(context, "whale_delete_layout"));
            // Touches outside the dialog do not close it, so the user must choose cancel or
            // confirm.
            setCanceledOnTouchOutside(false);

            cancelButton = (TextView) findViewById(ResourceUtil.getId(activity, "delete_cancel"));
            sureButton = (TextView) findViewById(ResourceUtil.getId(activity, "delete_sure"));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming runs deleteLogic on the outer activity with the account and
                    // position captured when the row was bound, then closes the dialog.
                    deleteLogic(account, position);
                    dismiss();
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }

    }

    /**
     * 列表item的视图
     */
    class ItemViewHolder {
        /**
         * Holds a row's clear icon and name text, cached in the row's tag by
         * AccountAdapter.getView.
         */
        private ImageView clearButton;
        private TextView userNameText;
    }

}
