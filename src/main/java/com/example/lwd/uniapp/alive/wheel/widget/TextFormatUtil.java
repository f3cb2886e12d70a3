/*
 * Thin wrappers over the given Context's Resources that look up a string, string array or int
 * array by resource id. The varargs forms pass the found string to String.format as the pattern.
 */
package com.example.lwd.uniapp.alive.wheel.widget;

import android.content.Context;

public class TextFormatUtil {
    public static String getTextFormat(Context context,int id,Object... obj){
        return String.format(context.getResources().getString(id),obj);
    }
    public static String getTextFormat(Context context,String formatName,Object... obj){
        // The name is resolved as a string resource of the app's own package; getIdentifier
        // returns 0 for an unknown name, and getString(0) then throws Resources.NotFoundException.
        int id=context.getResources().getIdentifier(formatName,"string",context.getPackageName());
        return String.format(context.getResources().getString(id),obj);
    }
    public static String getTextFormat(Context context,int id){
        return context.getResources().getString(id);
    }
    public static String[] getTextArray(Context context,int id){
        return context.getResources().getStringArray(id);
    }
    public static int[] getIntArray(Context context,int id){
        return context.getResources().getIntArray(id);
    }
}
