/*
 * Reads and writes small text files in the one folder that FileUtils.getSaveFolder gives for the
 * package name. All callers share one instance through Builder. initStorage must run first,
 * because every path is root plus separator plus file name, and root stays null until then.
 */
package com.js.schoolapp.mvp;

import android.content.Context;

import com.js.schoolapp.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class Storage {

    public static Storage Builder(){
        return StorageInnerclass.storage;
    }

    public static class StorageInnerclass{
        private static Storage storage = new Storage();
    }

    private String root;

    private Context context;

    public String mDownloadCatchFile = "download.dat";

    public String mUserCacheFileName = "data.dat";

    public String mApk = "school.apk";

    public void initStorage(Context context){
        root = new File(FileUtils.getSaveFolder(context.getPackageName())).getAbsolutePath();
    }

    /**
     * Creates the file if it is absent and returns its absolute path. An existing file is left as
     * it is, and a failed creation returns an empty string.
     */
    public String createFile(String fileName){
        File file = new File(root+ File.separator +fileName);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        return file.getAbsolutePath();
    }

    public void out(String fileName,String value){
        try {
            // Passing false truncates the file, so each call replaces its whole content with
            // value.
            FileWriter fileWriter = new FileWriter(new File(root+ File.separator +fileName),false);
            fileWriter.write(value);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text with lines joined by "\r\n" and no trailing break, so "a\nb\n" reads back
     * as "a\r\nb". If reading fails, you get whatever was read before the failure. A missing file
     * gives an empty string.
     */
    public String read(String fileName){
        StringBuffer content = new StringBuffer("");
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(root+ File.separator +fileName));
            InputStreamReader streamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String line;
            int cnt = 0;
            while ((line = bufferedReader.readLine()) != null) {
                if (cnt != 0)
                    content.append("\r\n" + line);
                else {
                    content.append(line);
                }
                cnt++;
            }
            bufferedReader.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    public void delete(String fileName){
        File file = new File(root+ File.separator +fileName);
        // The boolean result is ignored, so deleting an absent file fails silently.
        file.delete();
    }

}
