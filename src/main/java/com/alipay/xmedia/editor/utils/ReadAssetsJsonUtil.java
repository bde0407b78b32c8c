/*
 * Loads a text file from the app's assets into one string and parses it with fastjson.
 * getJSONObject is the entry point and relies on getJson, which logs read and close errors instead
 * of throwing them.
 */
package com.alipay.xmedia.editor.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.common.biz.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReadAssetsJsonUtil {

    public static final String TAG = "ReadAssetsJsonUtil";

    public static String getJson(String fileName, Context context) {

        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine strips line breaks and the lines are joined with no separator, which JSON
            // whitespace tolerates, but a newline inside a string literal would be lost.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On failure, whatever text was appended before the error is still returned.
            Logger.E(TAG, "read json error:", e);
        } finally {
            // Closing the outer reader also closes the asset stream, and this runs whether or not
            // the read succeeded.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    Logger.E(TAG, "close error:", e);
                }
            }
        }

        return stringBuilder.toString();
    }

    public static JSONObject getJSONObject(String fileName, Context context) {
        //解析数据
        return JSON.parseObject(getJson(fileName, context));
    }


}
