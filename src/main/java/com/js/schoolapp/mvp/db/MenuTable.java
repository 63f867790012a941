/*
 * A shared singleton whose two menu keys live in the MenuTable group, apart from ConfigTable's
 * keys with the same strings.
 */
package com.js.schoolapp.mvp.db;

import java.io.Serializable;

public class MenuTable extends BaseTable implements Serializable{

    public static MenuTable Builder(){
        return MenuTableInnerClass.menuTable;
    }

    private static class MenuTableInnerClass{
        private static MenuTable menuTable = new MenuTable();
    }

    public static final String KEY_MAIN_MENU = "MAIN_MENU";

    public static final String KEY_MEMBER_MENU = "MEMBER_MENU";


}
