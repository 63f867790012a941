/*
 * Builds the home screen in code: a toolbar, then a pull-to-refresh scroll area holding a banner
 * carousel, a menu grid and an auto-scrolling news list. A HomeViewPresenter is created in
 * onCreate, and onResume asks it for a secret key each time the screen resumes or is pulled to
 * refresh. The public methods initBanner, initMenu, initFastInfo, upGrade and showGuide take data
 * to fill those views; none of them is called from inside this class. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, passes download progress and install
 * events to the update dialog that upGrade opens. Pressing back twice within 2 seconds clears
 * stored config, clears member data unless "AUTO" is set, and ends the process.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.schoolapp.AppBroadcastReceiver;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.ArticleEntity;
import com.js.schoolapp.mvp.entity.MenuEntity;
import com.js.schoolapp.mvp.presenter.HomeViewPresenter;
import com.js.schoolapp.mvp.view.frags.DownLoadFragmentDialog;
import com.js.schoolapp.service.AppUpdateService;
import com.js.schoolapp.service.MessageService;
import com.js.schoolapp.utils.PreferenceUtils;
import com.js.schoolapp.utils.SystemTool;
import com.js.schoolapp.widget.AutoVerticalScrollTextView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeActivity extends AppBaseActivity
{
    GridView mGridView;
    Banner mBanner;
    AutoVerticalScrollTextView autoVerticalScrollTextView;
    /**
     * Stays null until upGrade shows the update dialog; updateReceiver checks it before forwarding
     * anything.
     */
    DownLoadFragmentDialog dialogFragment;
    RefreshLayout refreshLayout;
    /**
     * Maps a MenuEntity target key to the activity that a grid tap opens. A null entry such as
     * "news" makes the tap handler return without starting anything.
     */
    MyTreeMap targetAct = new MyTreeMap()
            .puts("news", null)
            .puts("card_service", SchoolFunctionActivity.class)
            .puts("profile", MemberCenterActivity.class)
            .puts("msg", MessageActivity.class);

    private HomeViewPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(ll);

        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, ll);
        initToolbar(R.id.toolbar, getResources().getString(R.string.app_name), false);

        // Resets the "EXIST" config flag to false every time this activity is created.
        ConfigTable.Builder().by(getApplication()).save("EXIST", false);

        //实例化
        presenter = new HomeViewPresenter(getApplication(), this);

        //bind layout
        getLayoutInflater().inflate(R.layout.swiperlayout_for_mvp, ll);
        // Load-more is turned off, so the only gesture is pull-to-refresh. It re-runs the onResume
        // work, and hideProgress ends the refresh animation.
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                onResume();
            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // A NestedScrollView takes a single direct child, so the banner, grid, heading and news
        // list all go into linearLayout, and only that layout is added here.
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.addView(linearLayout);

        mBanner = new Banner(this);
        // The banner is 40% of the display height, as an int. For example, a 1920 px display gives
        // (int)(1920 * 0.4f) = 768 px.
        mBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.4f)));
        mBanner.setImageLoader(new ImageLoaderInterface()
        {

            @Override
            public void displayImage(Context context, Object path, View imageview)
            {
                // Loads the path's string form with Picasso and shows ic_img both while loading
                // and when the load fails.
                Picasso.get().load(path.toString()).placeholder(R.mipmap.ic_img).error(R.mipmap.ic_img).into((ImageView) imageview);
            }

            @Override
            public View createImageView(Context context)
            {

                return null;
            }
        });
        // The carousel advances on its own every 5000 ms with the Accordion transition. Banner
        // clicks are ignored.
        mBanner.setBannerStyle(4);
        mBanner.setBannerAnimation(Transformer.Accordion);
        mBanner.isAutoPlay(true);
        mBanner.setDelayTime(5000);
        mBanner.setIndicatorGravity(6);
        mBanner.setOnBannerClickListener(new OnBannerClickListener()
        {
            @Override
            public void OnBannerClick(int position)
            {
            }
        });

        linearLayout.addView(mBanner);

        mGridView = new GridView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mGridView.setElevation(4.0f);
        }

        linearLayout.addView(mGridView);

        TextView textView = new TextView(this);
        textView.setPadding(30, 30, 30, 30);
        textView.setText("天天快讯");
        linearLayout.addView(textView);

        autoVerticalScrollTextView = new AutoVerticalScrollTextView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            autoVerticalScrollTextView.setElevation(4.0f);
        }
        autoVerticalScrollTextView.setHtml(true);
        autoVerticalScrollTextView.setPadding(30, 20, 30, 20);
        autoVerticalScrollTextView.setBackgroundColor(Color.WHITE);

        // 设置显示的行数
        autoVerticalScrollTextView.setMaxLine(3);
        autoVerticalScrollTextView.builder();

        autoVerticalScrollTextView.setOnItemClickListener(new AutoVerticalScrollTextView.OnItemClickListener()
        {
            @Override
            public void onClick(int position)
            {
                // The tag holds the article list set by initFastInfo, in the same order as the
                // displayed lines, so position selects the matching article. The tag is null when
                // only the placeholder line is shown.
                if (autoVerticalScrollTextView.getTag() != null)
                {
                    ArrayList<ArticleEntity> articleEntityArrayList = (ArrayList<ArticleEntity>) autoVerticalScrollTextView.getTag();

                    if (!articleEntityArrayList.isEmpty())
                    {
                        //跳转到详情
                        Intent intent = (new Intent(HomeActivity.this, ArticleActivity.class));
                        intent.putExtra("article", articleEntityArrayList.get(position));
                        startActivity(intent);
                    }
                }
            }
        });

        linearLayout.addView(autoVerticalScrollTextView);

        //启动服务
        startService(new Intent(this, MessageService.class));

        // This registration is paired with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_DOWNLOAD);
        registerReceiver(updateReceiver, intentFilter);
    }

    private AppBroadcastReceiver updateReceiver = new AppBroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Events are forwarded only while an update dialog exists and is not hidden. The
            // "action" extra picks the case: "download" sends the received and total strings plus
            // an int progress (0 if absent), and "install" sends the APK path.
            if ((dialogFragment != null) && !dialogFragment.isHidden())
            {
                String type = intent.getStringExtra("action");
                if (type.equals("download"))
                {
                    int progress = intent.getIntExtra("progress", 0);
                    String total = intent.getStringExtra("total");
                    String rcv = intent.getStringExtra("rcv");

                    dialogFragment.progress(rcv, total, progress);
                } else if (type.equals("install"))
                {
                    dialogFragment.showInstall(intent.getStringExtra("apkPath"));
                }
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        // A UUID is generated only while the stored value is empty, so the first one saved is kept
        // on every later resume.
        if (ConfigTable.Builder().by(getApplication()).read("UUID", "").equals(""))
        {
            ConfigTable.Builder().by(getApplication()).save("UUID", SystemTool.getUUID(HomeActivity.this));
        }

        // Runs on every resume, including each pull-to-refresh.
        presenter.requestSecretKey();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        //停止播放
        mBanner.stopAutoPlay();
        //停止循环
        autoVerticalScrollTextView.stop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The presenter is released here, and the receiver registered in onCreate is removed next.
        this.presenter.Destroy();
        if (updateReceiver != null)
        {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * 初始化轮播
     *
     * @param banner 轮播实体
     */
    public void initBanner(ArrayList<ArticleEntity> banner)
    {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // images and titles are built in parallel, so index i pairs each thumbnail with its title.
        // An empty list leaves the banner with no pages.
        for (int i = 0; i < banner.size(); i++)
        {
            images.add(banner.get(i).getThumb_url());
            titles.add(banner.get(i).getTitle());
        }

        mBanner.setBannerTitles(titles);
        //设置图片集合
        mBanner.setImages(images);
        //banner设置方法全部调用完毕时最后调用
        mBanner.start();
    }

    public void initMenu(final ArrayList<MenuEntity> menuModelArrayList)
    {
        // Removes entries whose getHide() is 1 from the caller's list in place. Iterator.remove
        // avoids a ConcurrentModificationException, and the adapter below reads this same filtered
        // list.
        Iterator<MenuEntity> iterator = menuModelArrayList.iterator();
        while (iterator.hasNext())
        {
            MenuEntity menuEntity = iterator.next();
            if (menuEntity.getHide() == 1)
            {
                iterator.remove();
            }
        }

        // The column count is the item count capped at 3. For example, 2 items give 2 columns, and
        // 7 items give 3 columns laid out in rows of 3, 3 and 1.
        mGridView.setNumColumns(menuModelArrayList.size() <= 3 ? menuModelArrayList.size() : 3);

        // No backing array or resource is given to ArrayAdapter. getCount and getItem are
        // overridden to read the filtered list, and getView inflates its own cell layout.
        mGridView.setAdapter(new ArrayAdapter<MenuEntity>(this, 0)
        {
            @Override
            public int getCount()
            {
                return menuModelArrayList.size();
            }

            @Nullable
            @Override
            public MenuEntity getItem(int position)
            {
                return menuModelArrayList.get(position);
            }

            @Override
            @NonNull
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent)
            {
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_index_grid_item, null);
                }

                ImageView imageView = convertView.findViewById(R.id.icon);
                TextView textView = convertView.findViewById(R.id.text);
                String icon = getItem(position).getIcon();
                // An empty icon URL skips the Picasso load.
                if (!icon.isEmpty())
                {
                    Picasso.get().load(icon).placeholder(R.mipmap.ic_img).error(R.mipmap.ic_img).into(imageView);
                }
                textView.setText(getItem(position).getTitle());

                //跳转屏蔽
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A user who is not logged in always goes to LoginActivity, whatever the
                        // target. A logged-in user opens the mapped class with the item title as
                        // the "title" extra, or nothing happens if the mapping is null.
                        if (presenter.checkLogin())
                        {
                            Class targetClass;
                            targetClass = (Class) targetAct.get(getItem(position).getTarget());
                            if (targetClass == null) return;

                            startActivity(
                                    new Intent(HomeActivity.this, targetClass).
                                            putExtra("title", getItem(position).getTitle())
                            );
                        } else
                        {
                            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                        }
                    }
                });

                return convertView;
            }
        });
    }

    public void initFastInfo(ArrayList<ArticleEntity> articles)
    {
        ArrayList<String> infoList = new ArrayList<>();
        // Each article becomes "<big>title</big><br>content", which is rendered as HTML because
        // setHtml(true) was set in onCreate. An empty list shows one placeholder line and clears
        // the tag, so taps do nothing.
        if (!articles.isEmpty())
        {
            for (int i = 0; i < articles.size(); i++)
                infoList.add("<big>" + articles.get(i).getTitle() + "</big><br>" + articles.get(i).getContent());

            autoVerticalScrollTextView.setTextList(infoList);
            autoVerticalScrollTextView.setTag(articles);
        } else
        {
            infoList.add("<big>暂无文章</big>");
            autoVerticalScrollTextView.setTextList(infoList);
            autoVerticalScrollTextView.setTag(null);
        }
        //开启循环
        autoVerticalScrollTextView.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // mExitTime starts at 0, so the first press always shows the toast and records the
            // time. A second press within 2000 ms takes the exit branch.
            if ((System.currentTimeMillis() - mExitTime) > 2000)
            {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else
            {
                // Config is always cleared. Member data and the user cache file are cleared too,
                // unless the member "AUTO" flag is true.
                ConfigTable.Builder().by(getApplication()).clear();

                if (!(boolean) MemberTable.Builder().by(getApplication()).read("AUTO", false))
                {
                    Storage.Builder().out(Storage.Builder().mUserCacheFileName, "");
                    MemberTable.Builder().by(getApplication()).clear();
                }

                showProgress("正在退出程序....");
                // The progress message stays up for 500 ms, then the activity finishes and
                // System.exit(0) ends the process.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgress();
                        finish();
                        System.exit(0);
                    }
                }, 500);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void hideProgress()
    {
        super.hideProgress();
        // Ends the pull-to-refresh animation once loading finishes, but only if a refresh is
        // running.
        if (refreshLayout.getState() == RefreshState.Refreshing)
        {
            refreshLayout.finishRefresh();
        }
    }

    public void upGrade(final String versionUrl)
    {
        // The prompt shows at most once while the "updateTost"/"isShow" preference stays true.
        // That preference is written before the dialog opens, so later calls return silently.
        if (!PreferenceUtils.readBoolean(getApplication(), "updateTost", "isShow", false))
        {
            PreferenceUtils.write(getApplication(), "updateTost", "isShow", true);
            Toast("有新版本,请及时更新");
            dialogFragment = DownLoadFragmentDialog.getInstance("发现新版本", "有新版本,请及时更新");
            dialogFragment.show(getSupportFragmentManager(), new DownLoadFragmentDialog.OnUpdateListener()
            {
                @Override
                public void onClick(int type)
                {
                    // Dialog choice 0 starts AppUpdateService as BACK_TYPE, and any other choice
                    // starts it as FRONT_TYPE. Both send the "check" action and the APK URL.
                    startService(new Intent(HomeActivity.this, AppUpdateService.class).putExtra("action", "check")
                            .putExtra("apkUrl", versionUrl).putExtra("type", type == 0 ? AppUpdateService.BACK_TYPE : AppUpdateService.FRONT_TYPE));
                }
            });
        }
    }

    public void showGuide(ArrayList<String> imgUrls)
    {
        //如果是首次使用就显示导航
        if (PreferenceUtils.readBoolean(getApplication(), "FirstConfig", "isFirst", true))
        {
            startActivity(new Intent(this, GuideActivity.class).putExtra("imgUrl", imgUrls));
        }
    }

    /**
     * Time of the last back press, in ms, used by onKeyDown for the 2-second exit window.
     */
    private long mExitTime = 0;
}
