/*
 * Builds a member profile editing screen entirely in code: a vertical layout with a toolbar, an
 * avatar row, and rows showing the stored name, sex, identity number, school and register id read
 * from MemberTable. Tapping an editable row opens a dialog whose result updates both that row's
 * badge and the matching field. Tapping the avatar checks camera and storage permissions,
 * requesting any missing ones before opening a single-image picker with crop. The save menu item
 * hands the collected avatar file, name, sex and identity to MemberPresenter, which receives this
 * activity at construction and is released in onDestroy.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.MenuEntity;
import com.js.schoolapp.mvp.presenter.MemberPresenter;
import com.js.schoolapp.mvp.view.DividerItemView;
import com.js.schoolapp.utils.FileUtils;
import com.js.schoolapp.utils.StringUtils;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;

public class EditMemberInfoActivity extends AppBaseActivity implements View.OnClickListener {

    LinearLayout linearLayout;
    ListItemView mAvatar;
    MemberPresenter memberPresenter;

    /**
     * These are the values sent on save. name and sex are seeded from stored values in onCreate;
     * identity is only set by the identity dialog, so it stays empty unless edited.
     */
    String name = "", sex = "", identity = "";
    /**
     * Cropped image file chosen in the picker; it stays null until a crop returns a non-empty
     * path.
     */
    File avatar;
    ArrayList<MenuEntity> menuEntities = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);

        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, linearLayout);
        initToolbar(R.id.toolbar, "编辑资料", true);

        memberPresenter = new MemberPresenter(getApplication(), this);

        mAvatar = new ListItemView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(80));
        params.setMargins(0, DensityUtil.dp2px(20), 0, DensityUtil.dp2px(20));  //4个参数按顺序分别是左上右下
        mAvatar.setLayoutParams(params);
        mAvatar.setPadding(0, 0, DensityUtil.dp2px(10), 0);
        mAvatar.setTitle("头像");
        // The avatar row has its own click listener below, so its "avatar" tag never goes through
        // onClick(View).
        mAvatar.setTag("avatar");
        mAvatar.setRightIconSize(DensityUtil.dp2px(70), DensityUtil.dp2px(70));

        // The stored avatar path is appended to GlobalUtils.HOST() after replaceFirst drops its
        // first slash, e.g. "/upload/a.png" becomes HOST() + "upload/a.png". With no stored path
        // the launcher icon is shown instead.
        String avatarUrl = (String) MemberTable.Builder().by(getApplication()).read("AVATAR", "");
        if (!TextUtils.isEmpty(avatarUrl))
            mAvatar.setRightIcon(GlobalUtils.HOST() + avatarUrl.replaceFirst("/", ""));
        else
            mAvatar.setRightIcon(R.mipmap.ic_launcher);
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> arrayList = new ArrayList<>();
                // Collects only the permissions not yet granted. If any remain, they are requested
                // and the picker opens later from onRequestPermissionsResult once all are granted;
                // otherwise the picker opens at once.
                for (String p : NeedsPermission) {
                    if (ActivityCompat.checkSelfPermission(EditMemberInfoActivity.this, p) == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        arrayList.add(p);
                    }
                }
                if (arrayList.size() > 0) {
                    requestGroupPermission(arrayList);
                } else {
                    startCamera();
                }

            }
        });

        linearLayout.addView(mAvatar);
        // The assignment inside the argument also stores the read value in the field, so saving
        // without edits resends the stored name and sex.
        linearLayout.addView(createListMenuItemView("姓名", "name", name = (String) MemberTable.Builder().by(getApplication()).read("NAME", ""), true));
        linearLayout.addView(createListMenuItemView("性别", "sex", sex = (String) MemberTable.Builder().by(getApplication()).read("SEX", ""), true));
        linearLayout.addView(createListMenuItemView("身份证", "identity", (String) MemberTable.Builder().by(getApplication()).read("IDENTITY", ""), true));

        linearLayout.addView(new DividerItemView(this, Color.TRANSPARENT, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(20)));

        // An empty tag and arrow false leave these rows without a click listener, so school and
        // register id are display-only.
        linearLayout.addView(createListMenuItemView("单位", "", (String) MemberTable.Builder().by(getApplication()).read("SCHOOL_NAME", ""), false));
        linearLayout.addView(createListMenuItemView("编号", "", (String) MemberTable.Builder().by(getApplication()).read("REGISTER_ID", ""), false));


    }

    /**
     * Builds one 50dp row with a 1dp bottom margin, showing label as title and value as badge. The
     * tag is what onClick(View) uses to pick the editor, and only rows with arrow true get the
     * chevron icon and this activity as their click listener.
     */
    public ListItemView createListMenuItemView(String label, String tag, String badge, boolean arrow) {
        ListItemView menu = new ListItemView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50));
        params.setMargins(0, 0, 0, DensityUtil.dp2px(1));
        menu.setLayoutParams(params);


        menu.setTag(tag);
        menu.setTitle(label);
        menu.setBadge(badge);

        menu.setPadding(0, 0, 20, 0);
        if (arrow) {
            menu.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
            menu.setOnClickListener(this);
        }

        return menu;
    }

    @Override
    public void onClick(final View view) {
        // Rows with an empty tag never get this listener, and the guard keeps an untagged view
        // from opening a dialog.
        if (!view.getTag().toString().isEmpty()) {
            final String tag = view.getTag().toString();
            if (tag.equals("sex")) {
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle("选择性别");
                // The tapped index picks from this array, so the field and the badge always get
                // the same text.
                final String[] option = new String[]{"男", "女"};
                ab.setItems(option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sex = option[i];
                        ((ListItemView) view).setBadge(sex);
                    }
                });
                ab.show();
            }
            else {
                final EditText input = new EditText(this);

                // Only the keyboard type changes here, so the format check in the positive button
                // still decides what is accepted.
                if (tag.equals("identity"))
                    input.setRawInputType(InputType.TYPE_CLASS_NUMBER);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("资料编辑").setView(input)
                        .setNegativeButton("返回", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Blank or whitespace-only input is ignored, while a non-blank name is
                        // stored untrimmed. An identity number failing
                        // StringUtils.checkCertificateNum shows a toast and returns before the
                        // field or badge change, so the previous value stays.
                        if (!StringUtils.isEmpty(input.getText().toString().trim())) {
                            if (tag.equals("name")) name = input.getText().toString();
                            else if (tag.equals("identity")) {
                                if(!StringUtils.checkCertificateNum(input.getText().toString())) {
                                    Toast("非法身份证格式");
                                    return;
                                }
                                identity = input.getText().toString();
                            }
                            ((ListItemView) view).setBadge(input.getText().toString());
                        }
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Opens the gallery in single-image mode. The selection event is ignored and only the crop
     * result is used: a non-empty path replaces the avatar preview and becomes the file sent on
     * save.
     */
    public void startCamera(){
        RxGalleryFinalApi.getInstance(this)
                .openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                    }
                })

                .onCropImageResult(new IRadioImageCheckedListener() {
                    @Override
                    public void cropAfter(Object t) {
                        if (t != null && !t.toString().isEmpty()) {
                            mAvatar.setRightIcon(FileUtils.getLocalBitmap(t.toString()));
                            avatar = new File(t.toString());
                        }
                    }

                    @Override
                    public boolean isActivityFinish() {
                        return true;
                    }
                });
    }


    /**
     * Checked on each avatar tap; all three must be granted before startCamera runs.
     */
    private String[] NeedsPermission = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The same code is sent in requestGroupPermission and matched in onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_CODE = 125;

    /**
     * Converts the list of missing permissions to the array form that requestPermissions takes,
     * tagged with PERMISSIONS_REQUEST_CODE.
     */
    private void requestGroupPermission(ArrayList<String> permission) {
        String[] permissions = new String[permission.size()];
        permission.toArray(permissions);
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty result array, which Android returns when the request is interrupted,
                // counts as refused, so the picker stays closed.
                boolean granted = grantResults.length > 0;
                if (grantResults.length > 0) {
                    // A single refusal among the results counts as refusal of the whole group.
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) granted = false;
                    }
                }
                // On refusal the user can open this app's system details page, or press the
                // negative button, which ends the whole process with System.exit(0) rather than
                // only this screen.
                if (!granted) {
                    new AlertDialog.Builder(this)
                            .setMessage("应用需获取摄像头及读写功能才能正常运行，请前往设置开启权限，谢谢合作!")
                            .setPositiveButton("前往系统设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent localIntent = new Intent();
                                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(localIntent, 9999);
                                }
                            })
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            })
                            .show();
                } else {
                    // 成功
                    startCamera();
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item with id 1, the id onOptionsItemSelected checks to trigger saving.
        menu.add(Menu.NONE, 1, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Sends the current field values even if none were edited; avatar is null when no crop
            // has happened.
            memberPresenter.requestSaveMemberInfo(avatar, name, sex, identity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter created in onCreate is released here, so its lifetime matches this
        // activity.
        memberPresenter.Destroy();
    }

    /**
     * Both callbacks close the screen the same way, through onBackPressed.
     */
    public void requestResult() {
        onBackPressed();
    }

    public void forceLogout() {
        onBackPressed();
    }

}
