/*
 * Finds the user's position once through the AMap location model, then fetches the school list and
 * shows it on the view twice: ordered by straight-line distance from that position, and ordered by
 * SchoolEntity's own comparison after each school gets a pinyin initial letter. requestLocation
 * caches the position in latLng and hands off to requestSchoolInfo, whose reply fills
 * schoolModelArrayList. requestSearchViewResult later filters that same list by name or spelling.
 * The view's render methods are looked up by reflection on its runtime class, so the view must
 * declare rendNearSchoolListView and rendAllSchoolListView itself. Destroy nulls the list and
 * position, so it has to be the last call.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.SchoolEntity;
import com.js.schoolapp.mvp.model.SelectSchoolFragmentModel;
import com.js.schoolapp.utils.CharacterParser;
import com.js.schoolapp.utils.JsonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求定位
 * 请求学校接口
 */

public class SelectSchoolPresenter extends BasePresenter {

    private SelectSchoolFragmentModel model;

    /**
     * Last known position. It stays null until the first location fix; after that, requestLocation
     * skips the location request and goes straight to the school list.
     */
    private LatLng latLng = null;

    /**
     * Holds the schools from the most recent successful reply. Search filters from it, so it
     * always keeps the full list and never a filtered one.
     */
    private ArrayList<SchoolEntity> schoolModelArrayList;

    public SelectSchoolPresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        model = new SelectSchoolFragmentModel();
        schoolModelArrayList = new ArrayList<>();
    }

    @Override
    public void Destroy() {
        super.Destroy();
        model.Destroy();
        // The same list object is passed to the view through rendAllSchoolListView, so clearing it
        // also empties any reference the view kept.
        schoolModelArrayList.clear();
        schoolModelArrayList = null;
        latLng = null;
    }

    /**
     * 请求定位
     * 定位信息要显示在View上，定位结果通过回调
     */
    public void requestLocation() {
        if (view == null) {
            return;
        }
        // Only the first call asks for a fix; once latLng is set, later calls just refresh the
        // school list.
        if (latLng == null) {
            view.showProgress("");
            model.RequestForLocation(context, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    if (aMapLocation != null) {
                        // Only a non-null location sets latLng and leads on to requestSchoolInfo.
                        // A null result leaves latLng unset, so the next requestLocation call asks
                        // for a fix again.
                        latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        if (view != null) view.Toast(aMapLocation.getCity() + " " + aMapLocation.getDistrict());
                        //调用本类请求学校接口的方法
                        requestSchoolInfo();
                    } else {
                        if (view != null) {
                            view.Toast("定位失败");
                        }
                    }
                }
            });
        } else {
            //调用本类请求学校接口的方法
            requestSchoolInfo();
        }
    }

    /**
     * 请求学校接口
     * 学校列表显示在View上，请求结果通过回调
     */
    public void requestSchoolInfo() {
        if (view == null) {
            return;
        }
        view.showProgress("");
        // The parameters are the stored device UUID and a timestamp. The map is signed with the
        // stored member token, which is an empty string when none is saved, and then encoded for a
        // GET request.
        MyTreeMap myTreeMap = new MyTreeMap().puts("uuid", ConfigTable.Builder().by(context)
                .read("UUID", ""))
                .puts("ts", GlobalUtils.timestamp());

        String TOKEN = (String) MemberTable.Builder().by(context).read("TOKEN", "");
        MyTreeMap signWrap = myTreeMap.getSignMap(TOKEN).AesCodeByGet();

        model.HttpRequestForSchoolInfo(context, GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.SCHOOL_LIST),
                signWrap, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) {
                            return;
                        }
                        try {
                            JsonObject jsonObject = response.body();
                            // A missing body or code field throws here and ends in the catch. Any
                            // code other than the success code does nothing except hide the
                            // spinner.
                            int code = jsonObject.get("code").getAsInt();
                            if (code == GlobalUtils.HTTP_CODE_CORRECT) {
                                JsonArray jsonArray = jsonObject.getAsJsonArray("data");

                                // Cleared first so that a repeated request replaces the list
                                // instead of appending duplicates.
                                schoolModelArrayList.clear();
                                for (JsonElement entity : jsonArray) {

                                    SchoolEntity schoolEntity = (SchoolEntity) JsonUtils.Json2Object(entity.toString(), SchoolEntity.class);
                                    // name is copied from school because search filters on
                                    // getName, so queries match the school name shown.
                                    schoolEntity.setName(schoolEntity.getSchool());
                                    //汉字转换成汉语拼音首字母，英文字符不变
                                    String pinyin = getPinYinHeadChar(schoolEntity.getSchool());
                                    // Takes the first initial, e.g. "北京大学" gives "BJDX", then "B".
                                    // An empty school name yields "", so substring throws. The
                                    // catch below toasts the network error, and neither list is rendered.
                                    String sortString = pinyin.substring(0, 1).toUpperCase();

                                    // An initial that is not a Latin letter goes under '#'. For
                                    // example, "1中" gives "1Z", then "1", then '#'.
                                    if (sortString.matches("[A-Z]")) {
                                        schoolEntity.setSortLetters(sortString.toUpperCase().charAt(0));
                                    } else {
                                        schoolEntity.setSortLetters("#".charAt(0));
                                    }
                                    schoolModelArrayList.add(schoolEntity);
                                }

                                //计算每个学校到当前位置的距离
                                ArrayList<SchoolEntity> clone = (ArrayList<SchoolEntity>) schoolModelArrayList.clone();
                                // The clone is a shallow copy: both lists hold the same
                                // SchoolEntity objects. Distances set here therefore also appear
                                // on schoolModelArrayList, while sorting the clone leaves the full
                                // list's order alone.
                                for (SchoolEntity school : clone) {
                                    school.setDistance(AMapUtils.calculateLineDistance(new LatLng(school.getLat(), school.getLng()), latLng));
                                }

                                //按距离从近到远排序，通过反射调用来显示附近的学校列表
                                Collections.sort(clone, new Comparator<SchoolEntity>() {
                                    @Override
                                    public int compare(SchoolEntity l, SchoolEntity r) {
                                        // Maps the sign of the difference to -1, 0 or 1 instead of
                                        // casting it, so a small gap such as 0.4 is not truncated
                                        // to 0. For example, 120.5 and 300.0 give -179.5, so the
                                        // nearer school comes first.
                                        double res = l.getDistance() - r.getDistance();
                                        if (res < 0) {
                                            return -1;
                                        } else {
                                            if (res == 0) {
                                                return 0;
                                            }
                                        }
                                        return 1;
                                    }
                                });

                                // getDeclaredMethod sees only methods declared on this exact
                                // class, so a render method inherited from a superclass is not
                                // found. The NoSuchMethodException then ends in the error toast,
                                // and neither list is rendered.
                                Class<?> aClass = Class.forName(view.getClass().getName());
                                Method rendNearSchoolListView = aClass.getDeclaredMethod("rendNearSchoolListView", ArrayList.class);
                                rendNearSchoolListView.invoke(view, clone);

                                //按拼音排序，通过反射调用来显示所有学校列表
                                Method rendAllSchoolListView = aClass.getDeclaredMethod("rendAllSchoolListView", ArrayList.class);
                                // Sorted only after the near list has been rendered; the near list
                                // keeps its distance order because it is a separate list object.
                                Collections.sort(schoolModelArrayList);
                                rendAllSchoolListView.invoke(view, schoolModelArrayList);
                            }
                        } catch (Exception e) {
                            // One message covers parse errors, conversion errors and reflection
                            // failures alike.
                            view.Toast(context.getString(R.string.http_error));
                        } finally {
                            // Hides the spinner on every path, including non-200 codes and
                            // caught exceptions.
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Transport failures get the same null-view guard as onResponse before the
                        // spinner is hidden.
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getResources().getString(R.string.http_error));
                        }
                    }
                });
    }

    /**
     * 获取待转换文字的汉语拼音首字母
     *
     * @param inputString 待转换文字
     * @return 返回大写的汉语拼音首字母，非汉字字符原样保留
     */
    public String getPinYinHeadChar(String inputString) {
        if (inputString == null || inputString.length() == 0) {
            return "";
        }
        String output = "";
        for (int i = 0; i < inputString.length(); i++) {
            char currentChar = inputString.charAt(i);
            // pinyin4j returns null for characters with no Hanyu reading, such as Latin letters
            // and digits, and these are kept as they are. For a character with several readings,
            // only the first is used. For example, "北京A" gives "bjA", which is upper-cased to
            // "BJA".
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(currentChar);
            if (pinyins != null) {
                output += pinyins[0].charAt(0);
            } else {
                output += currentChar;
            }
        }
        return output.toUpperCase();
    }

    /**
     * 搜索框回调结果判断
     * 学校名称、拼音
     *
     * @param searchSchoolName
     */
    public void requestSearchViewResult(String searchSchoolName) {
        try {
            // A null view throws here. That, a missing render method and any invocation error are
            // all swallowed by the empty catch, so the list simply does not refresh.
            Class<?> aClass = Class.forName(view.getClass().getName());
            Method rendAllSchoolListView = aClass.getDeclaredMethod("rendAllSchoolListView", ArrayList.class);
            // An empty or null query restores the full list from the last reply.
            if (TextUtils.isEmpty(searchSchoolName)) {
                rendAllSchoolListView.invoke(view, schoolModelArrayList);
            } else {
                ArrayList<SchoolEntity> newSchoolModels = new ArrayList<>();

                for (SchoolEntity schoolModel : schoolModelArrayList) {
                    // Matching ignores case. The query may appear anywhere in the name, or must
                    // match the start of CharacterParser's spelling. For example, "ab" matches a
                    // name containing "AB", or a spelling that begins with "AB".
                    String schoolName = schoolModel.getName();

                    //名称包含搜索内容，或拼音以搜索内容开头
                    if (schoolName.toUpperCase().indexOf(searchSchoolName.toUpperCase()) != -1 ||
                            CharacterParser.getInstance().getSpelling(schoolName).toUpperCase().startsWith(searchSchoolName.toUpperCase())) {
                        newSchoolModels.add(schoolModel);
                    }
                }
                //刷新列表
                rendAllSchoolListView.invoke(view, newSchoolModels);
            }
        } catch (Exception e) {

        }
    }
}
