/*
 * Base for key-value tables kept through PreferenceUtils. Each subclass uses its own group, named
 * by its simple class name, so equal keys in ConfigTable and MemberTable do not clash. Call
 * by(context) first, then save or read scalars, or store objects as JSON and read them back as one
 * object or as a list. Subclasses are singletons, so a context set by one caller is seen by all.
 */
package com.js.schoolapp.mvp.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.js.schoolapp.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseTable implements Serializable{
    
    protected Context context;

    /**
     * Returns this so calls chain, as in Builder().by(context).save(key, value).
     */
    public BaseTable by(Context context){
        this.context = context;
        return this;
    }

    /**
     * The runtime type of o picks the PreferenceUtils overload. Null, or any other type such as
     * Double, is silently not stored.
     */
    public void save(String key, Object o){
        if(context == null) throw new Error("context must not be null");
        if(o instanceof String){
            PreferenceUtils.write(context,this.getClass().getSimpleName(),key,o+"");
        }else if(o instanceof Integer){
            PreferenceUtils.write(context,this.getClass().getSimpleName(),key,(Integer)o);
        }else if(o instanceof Boolean){
            PreferenceUtils.write(context,this.getClass().getSimpleName(),key,(Boolean)o);
        }else if(o instanceof Float){
            PreferenceUtils.write(context,this.getClass().getSimpleName(),key,(Float)o);
        }else if(o instanceof Long){
            PreferenceUtils.write(context,this.getClass().getSimpleName(),key,(Long)o);
        }
    }

    public <T> void saveJsonString(String key, T o){
        if(context == null) throw new Error("context must not be null");
        PreferenceUtils.write(context,this.getClass().getSimpleName(),key,new Gson().toJson(o));
    }

    /**
     * The type of the default o decides which typed getter runs; for example, read(key, 0) goes
     * through readInt. Any other type returns null, and the caller must cast the Object result.
     */
    public <T> Object read(String key, T o){
        if(context == null) throw new Error("context must not be null");
        if(o instanceof String){
            return PreferenceUtils.readString(context,this.getClass().getSimpleName(),key,o.toString());
        }else if(o instanceof Integer){
            return PreferenceUtils.readInt(context,this.getClass().getSimpleName(),key,(Integer)o);
        }else if(o instanceof Boolean){
            return PreferenceUtils.readBoolean(context,this.getClass().getSimpleName(),key,(Boolean)o);
        }else if(o instanceof Long){
            return PreferenceUtils.readLong(context,this.getClass().getSimpleName(),key,(Long)o);
        }else if(o instanceof Float){
            return PreferenceUtils.readFloat(context,this.getClass().getSimpleName(),key,(Float)o);
        }
        return null;
    }

    public <T> T readJsonToObject(String key, Class<T> classOfT){
        if(context == null) throw new Error("context must not be null");
        String json = PreferenceUtils.readString(context,getClass().getSimpleName(),key,"");
        // An absent key reads as "" and returns null without parsing.
        if(TextUtils.isEmpty(json))return null;
        return new Gson().fromJson(json, classOfT);
    }

    public <T> ArrayList<T> readJsonToArray(String key, Class<T> classOfT){
        if(context == null) throw new Error("context must not be null");
        String json = PreferenceUtils.readString(context,getClass().getSimpleName(),key,"");
        if(TextUtils.isEmpty(json))return null;

        Gson gson = new Gson();
        ArrayList<T> objectArrayList = new ArrayList<>();
        // Each element is converted on its own with classOfT, because a generic list type is
        // erased at runtime. Stored JSON that is not an array makes getAsJsonArray throw.
        JsonArray arry = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement jsonElement:arry) {
            objectArrayList.add(gson.fromJson(jsonElement, classOfT));
        }
        return objectArrayList;
    }

    public void clear(){
        // Removes every entry in this subclass's group and no other.
        PreferenceUtils.clean(context,this.getClass().getSimpleName());
    }


}
