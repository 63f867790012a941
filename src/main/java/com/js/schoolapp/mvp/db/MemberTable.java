/*
 * A shared singleton holding the keys for the member's data, stored through BaseTable in the group
 * named MemberTable. Because these entries have their own group, clear() wipes them without
 * touching configuration or menus.
 */
package com.js.schoolapp.mvp.db;

import java.io.Serializable;

public class MemberTable extends BaseTable implements Serializable{

    public static MemberTable Builder(){
        return MemberTableInnerClass.memberTable;
    }

    /**
     * Created by the JVM on the first Builder call, so all callers share this instance and its
     * context.
     */
    private static class MemberTableInnerClass{
        private static MemberTable memberTable = new MemberTable();
    }


    public static final String KEY_TOKEN = "TOKEN";
    public static final String KEY_REGISTER_ID = "REGISTER_ID";
    public static final String KEY_ID = "ID";
    public static final String KEY_LEVEL = "LEVEL";
    public static final String KEY_MOBILE = "MOBILE";
    public static final String KEY_NAME = "NAME";
    public static final String KEY_SEX = "SEX";
    public static final String KEY_IDENTITY = "IDENTITY";
    public static final String KEY_CARD_NO = "CARD_NO";
    public static final String KEY_AVATAR = "AVATAR";
    //是否开通
    public static final String KEY_RURALCOMMERCIAL = "RURALCOMMERCIAL";
    //签约的自动编号
    public static final String KEY_AUTO = "AUTO";
    //签约的渠道
    public static final String KEY_SCODE = "SCODE";
    //签约方名称
    public static final String KEY_SCHOOL_NAME = "SCHOOL_NAME";
    //签约方编号
    public static final String KEY_SCHOOL_NO = "SCHOOL_NO";
    //登录状态
    public static final String KEY_LOGIN_STATE = "LOGIN_STATE";
}
