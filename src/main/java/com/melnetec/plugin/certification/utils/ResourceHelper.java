/*
 * Looks up resource ids in the app's own package by name through Resources.getIdentifier, adding
 * "vp_" to any name that lacks it, so "btn_ok" and "vp_btn_ok" resolve the same way. Unknown names
 * give 0, and getString then fails inside Resources.getString. Styleable arrays and indexes are
 * read by reflection from the package's R$styleable class instead.
 */
package com.melnetec.plugin.certification.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {
    
    public static int getLayoutId(Context context, String name) {
      name = name.startsWith("vp_") ? name : "vp_" + name;
      return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        name = name.startsWith("vp_") ? name : "vp_" + name;
      return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getStringId(context, name));
    }

    public static int getDrawableId(Context context, String name) {
        name = name.startsWith("vp_") ? name : "vp_" + name;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    
    public static int getStyleId(Context context, String name) {
        name = name.startsWith("vp_") ? name : "vp_" + name;
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * View ids are looked up exactly as given, without the vp_ prefix.
     */
    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        name = name.startsWith("vp_") ? name : "vp_" + name;
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        name = name.startsWith("vp_") ? name : "vp_" + name;
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static final int[] getStyleableIntArray(Context ctx, String name){
        try{
            // Fields are matched by exact name. A missing field returns null without logging,
            // while a missing class or any reflection error is logged and also returns null.
            Class rStyleable = Class.forName(ctx.getPackageName() + ".R$styleable"); 
            Field[] f = rStyleable.getFields();
            for (Field field : f) {
                if(field.getName().equals(name))
                    return (int[])field.get(null);
            }
        }catch (Exception e) {
            Logger.log("tao", "getResourceDeclareStyleableIntArray-Exception:"+e);
        }
        return null;
    }
    
    /**
     * Same reflective lookup, but it reads an int field and returns -1 when nothing matches or the
     * lookup fails.
     */
    public static final int getStyleableId(Context ctx, String name){
        try{
            Class rStyleable = Class.forName(ctx.getPackageName() + ".R$styleable");
            Field[] f = rStyleable.getFields();
            for (Field field : f) {
                if(field.getName().equals(name))
                    return field.getInt(null);
            }
        }catch (Exception e) {
            Logger.log("tao", "getStyleableId-Exception:"+e);
        }
        return -1;
    }
    
}
