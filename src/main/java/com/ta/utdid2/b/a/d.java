package com.ta.utdid2.b.a;

import java.lang.reflect.Method;

/**
 * 获取系统属性的帮助类。
 */
public class d {
    private static Method a_5;

    private static Method b;

    private static Class<?> a;

    /**
     * Read once at class load; true only when the system property alidebug is 1.
     */
    public static boolean e = getInt("alidebug", 0) == 1;

    private static void a() {

        try {
            if (a == null) {
                // SystemProperties is hidden, so it is reached by reflection; on failure b stays
                // null and getInt falls back to def.
                a = Class.forName("android.os.SystemProperties");

                a_5 = a.getDeclaredMethod("get", String.class);

                b = a.getDeclaredMethod("getInt", String.class, int.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param key   获取的属性名称。
     * @param def   默认值。
     * @return 属性值。
     */
    public static int getInt(String key, int def) {
        a();
        try {
            int value = (Integer) b.invoke(a, key, def);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
