/*
 * Login screen that checks a phone number and password against the server and then opens a web
 * page for the signed-in admin. onCreate inflates the layout, wires the login button and asks for
 * camera, location and storage permissions, whose results are not acted on. login builds a GET
 * URL, splits it into a base URL and a relative path for RetrofitUtil, and reads success and msg
 * from the JSON reply. Replies are observed on a new worker thread, so toasts there pass false for
 * isUiThread. A successful login starts WebViewActivity and finishes this screen.
 */
package com.privitec.police.ui.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privitec.police.BaseActivity;
import com.privitec.police.LineEditText;
import com.privitec.police.R;
import com.privitec.police.retrofit.RetrofitUtil;
import com.privitec.police.ui.utils.MyLog;
import com.privitec.police.ui.utils.Util;
import com.privitec.police.webview.WebViewActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout loginLayout;
    private LineEditText loginTelnumberEdit;
    private LineEditText loginPassWordEdit;
    private TextView btnlogin;
    private TextView toLogin;
    private String mobile;
    private String pwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);
        initView();
        initData();
        getPermission();
    }


    private void initView() {
        loginLayout = findViewById(R.id.login_layout);
        loginTelnumberEdit = findViewById(R.id.login_telnumber_edit);
        loginPassWordEdit = findViewById(R.id.login_pass_word_edit);
        btnlogin = findViewById(R.id.login_btn);
    }

    private void initData() {
        btnlogin.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                login();
                break;
        }
    }

    /**
     * 获取需要的权限
     */
    @SuppressLint("CheckResult")
    private void getPermission() {
        // requestEach emits one Permission per requested entry. The consumer ignores them, so
        // login neither waits for nor depends on any grant.
        RxPermissions.getInstance(this).requestEach(
                permission.CAMERA,
                permission.ACCESS_COARSE_LOCATION,
                permission.ACCESS_FINE_LOCATION,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE).
                subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission1) throws Exception {
                    }
                });
    }

    /**
     * 登录
     */

    private void login() {

        // Both values are trimmed before use. They are kept in fields because the success callback
        // reuses mobile to build the landing URL.
        mobile = loginTelnumberEdit.getText().toString().trim();
        pwd = loginPassWordEdit.getText().toString().trim();
        // When the phone check fails, no request is sent and this method shows nothing.
        if (!Util.isValidPhoneNum(mobile)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast("密码不能为空！", true);
            return;
        }
        // The password is percent-encoded with Uri.encode, so characters such as & or = cannot
        // break the query string. The mobile is appended as entered, after trimming.
        String url = getString(R.string.server_url) + "bpi/loginInfo/validateAdminLogin?mobile=" + mobile + "&password=" + Uri.encode(pwd);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() + "://" + uri.getHost();
        if (!scheme.endsWith("/")) {
            scheme = scheme + "/";
        }
        String path = url.replace(scheme, "");

        RetrofitUtil.Api(scheme).testLogin(path)
                .subscribeOn(Schedulers.io())  //在IO线程进行网络请求
                .observeOn(Schedulers.newThread()) //在新线程处理请求结果
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        MyLog.i("aaa" + d );

                        MyLog.i("onSubscribe");
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            // string() reads the whole body once. An IOException from it ends in a
                            // failed-login toast.
                            String string = value.string();
                            MyLog.i("onNext"+"---"+string  );
                            JSONObject jsonObject = JSON.parseObject(string);
                            String success = jsonObject.getString("success");
                            String msg = jsonObject.getString("msg");
                            MyLog.i("success"+"------" + success  );
                            // The field is compared as text, so a JSON boolean true and the string
                            // "true" both count as success.
                            if ("true".equals(success)){
                                //登录成功
                                String url = getString(R.string.server_url) + "hewuye/index.html#/HealthReporting/adminReportMain?adminMobile=" + mobile;
                                // The landing page URL carries the admin's mobile as a query
                                // parameter after the hash route.
                                loginSuccess(url);
                            }else {
                                //登录失败
                                toast(msg,false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            toast("登录失败：" + e.getMessage(), false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.i("onError"+e );
                        // Request failures arrive here. Like onNext, this runs on the worker
                        // thread chosen by observeOn, so the toast passes false.
                        toast("登录失败：" + e.getMessage(), false);
                    }

                    @Override
                    public void onComplete() {


                        MyLog.i("onComplete"  );
                    }
                });

    }

    /**
     * 登录成功之后跳转到首页
     */
    private void loginSuccess(String url) {

        // The landing URL goes under the extra key url. finish removes the login form, so back
        // from the web page does not return to it.
        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
        finish();
    }
}
