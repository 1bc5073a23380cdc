/*
 * Has a single static method, initEmmData, whose body is empty, so calling it has no effect.
 */
package com.velnevik.icolleague2.main.util;

import android.app.Application;

public class MainUtil {
    
    public static void initEmmData(Application myApplication,Class<?> aClass) {
    }
}
