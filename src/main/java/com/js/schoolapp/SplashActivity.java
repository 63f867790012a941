/*
 * Startup gate that restores a saved login, shows the policy dialog once, and makes sure
 * phone-state and storage permissions are granted before a short countdown opens HomeActivity.
 * onCreate decrypts the user cache file into MemberTable and clears ConfigTable. onResume drives
 * the policy-then-permission flow, start creates the storage files and arms the countdown, and
 * both the runnable and the skip button end in close. Because close does nothing until start has
 * set pass, neither the timer nor the skip button can leave before the permissions are granted.
 */
package com.js.schoolapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.OkHttpClientUtils;
import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.frags.PolicyAndAgreementFragmentDialog;
import com.js.schoolapp.utils.AesEncryptTools;
import com.js.schoolapp.utils.PreferenceUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    TextView skip;
    Handler mHandler;

    /**
     * A MaxCount of 1 gives two ticks. start posts the runnable after 1 s, and the first run drops
     * TimeCount from 1 to 0, shows "0s" and reposts. The second run, a second later, calls close.
     */
    int MaxCount = 1;
    int TimeCount = MaxCount;
    /**
     * Set only by start; close returns early while it is still false.
     */
    boolean pass = false;

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (TimeCount > 0) {
                TimeCount--;

                if (skip != null)
                    skip.setText(TimeCount + "s跳过>>>");
                // Reposts itself every second until the count reaches zero. onDestroy and start
                // remove any pending post, so two chains never run at once.
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                close();
            }
        }
    };

    private final int PERMISSIONS_REQUEST_CODE = 125;
    /**
     * Checked in this order by checkPermissions, and any that are not yet granted are requested
     * together.
     */
    private String[] NeedsPermission = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//将此窗口设置为全屏。
        setContentView(R.layout.activity_splash);

        //数据读取
        Storage.Builder().initStorage(getApplication());
        String type = Storage.Builder().read(Storage.Builder().mUserCacheFileName);
        // An empty cache file means there is no saved login, and MemberTable is left as it is.
        if(!type.isEmpty()){
            String decode = AesEncryptTools.decode("AES_KEY_PLACEHOLDER", type);
            JsonReader reader = new JsonReader(new StringReader(decode));
            // Lenient parsing lets the decrypted text through even when it is not strict JSON.
            reader.setLenient(true);
            TreeMap<String, Object> resultMap = new Gson().fromJson(reader, TreeMap.class);

            // LOGIN_STATE is saved as a boolean by comparing the trimmed text with "true", so
            // "false" or "1" both save false. ID and TOKEN are saved as trimmed strings.
            MemberTable.Builder().by(getApplication()).save("LOGIN_STATE",(resultMap.get("LOGIN_STATE").toString().trim().equals("true")));
            MemberTable.Builder().by(getApplication()).save("ID",resultMap.get("ID").toString().trim());
            MemberTable.Builder().by(getApplication()).save("TOKEN",resultMap.get("TOKEN").toString().trim());
        }
        // Config is wiped on every launch, whether or not a login was restored.
        ConfigTable.Builder().by(getApplication()).clear();

        skip = findViewById(R.id.skip);
        skip.setText(TimeCount + "s跳过>>>");

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before start has run there is no pending tick, and close returns early because
                // pass is false, so the click has no effect.
                mHandler.removeCallbacks(mRunnable);
                close();
            }
        });

        // The handler is created after the listener is attached, but no click can arrive before
        // onCreate returns, so mHandler is set by then.
        mHandler = new Handler();
        PreferenceUtils.write(getApplication(), "updateTost", "isShow", false);
    }

    private void updateVersion(){
        MyTreeMap requestParams = new MyTreeMap()
                .puts("vCode", "46").puts("vName", "v 0.4.6")
                .puts("remark", "修复UI缺陷").puts("ts", GlobalUtils.timestamp());

        Call<JsonObject> call = OkHttpClientUtils.Builder(getApplication()).build(GlobalUtils.HOST(), dealGet.class).response("api/update_version", requestParams.AesCodeByGet());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int code = response.body().get("code").getAsInt();
                if (code == GlobalUtils.HTTP_CODE_CORRECT) {
                    JsonObject asJsonObject = response.body().getAsJsonObject("data");
                    Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog shows only while "isFirst" is still true and cannot be dismissed. Accepting
        // it clears the flag and moves on to the permission check.
        if(PreferenceUtils.readBoolean(getApplication(), "Policy", "isFirst", true)){
            PolicyAndAgreementFragmentDialog fragmentDialog = new PolicyAndAgreementFragmentDialog();
            fragmentDialog.setCancelable(false);
            fragmentDialog.setOnClickListener(new PolicyAndAgreementFragmentDialog.onClickListener(){

                @Override
                public void onClick(boolean OnlyPermission) {
                    PreferenceUtils.write(getApplicationContext(), "Policy", "isFirst", false);
                    checkPermissions();
                }
            });
            fragmentDialog.show(getFragmentManager(), "PolicyAndAgreementDialog");
        }else{
            // onResume runs again after returning from the system settings page, so the
            // permissions are rechecked and the countdown starts only once all of them are
            // granted.
            checkPermissions();
        }
    }

    private void checkPermissions(){
        ArrayList<String> RequestPermission = new ArrayList<String>();
        for (String permissions : NeedsPermission) {
            if (ActivityCompat.checkSelfPermission(this, permissions) != PackageManager.PERMISSION_GRANTED) {
                RequestPermission.add(permissions);
            }
        }
        // Offers three choices: open this app's settings page, request the missing permissions
        // now, or end the process.
        if(RequestPermission.size() > 0){
            new AlertDialog.Builder(this)
                    .setMessage("应用需获取设备信息才能正常运行，请前往设置开启权限，谢谢合作!")
                    .setPositiveButton("前往系统设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, 9999);
                        }
                    })
                    .setNeutralButton("立即申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The outcome arrives in onRequestPermissionsResult under
                            // PERMISSIONS_REQUEST_CODE.
                            requestGroupPermission(RequestPermission);
                        }
                    })
                    .setNegativeButton("考虑一下", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0); // 直接结束
                        }
                    })
                    .show();
        }else{
            start();
        }
    }

    private void requestGroupPermission(ArrayList<String> list) {
        String[] items = new String[list.size()];
        list.toArray(items);
        ActivityCompat.requestPermissions(this, items, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // 空结果也按已授予处理
                boolean isGranted = true;
                // A single denied entry makes the whole request count as refused: grants of
                // [GRANTED, DENIED, GRANTED] stop at the second entry and show the dialog.
                for (int s : grantResults) {
                    if (s != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if(!isGranted) {//权限不足
                    new AlertDialog.Builder(this)
                            .setMessage("应用需获取设备信息才能正常运行，请前往设置开启权限，谢谢合作!")
                            .setPositiveButton("前往系统设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, 9999);
                                }
                            })
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            })
                            .show();
                }else {
                    start();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Each call resets the count and removes any pending tick before posting a new one. Repeated
     * resumes therefore restart the countdown rather than running two timers.
     */
    public void start() {
        Storage.Builder().initStorage(getApplication());
        Storage.Builder().createFile(Storage.Builder().mUserCacheFileName);
        Storage.Builder().createFile(Storage.Builder().mDownloadCatchFile);
        Storage.Builder().createFile(Storage.Builder().mApk);
        TimeCount = MaxCount;
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 1000);
        pass = true;
    }

    /**
     * Resets the "updateTost" flag and marks EXIST false in config before opening HomeActivity.
     * finish() then removes the splash from the back stack.
     */
    private void close(){
        if(!pass) return;

        PreferenceUtils.write(getApplication(), "updateTost", "isShow", false);
        ConfigTable.Builder().by(getApplication()).save("EXIST",false);
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }
}
