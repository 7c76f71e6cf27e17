package com.ta.utdid2.b.a;

import java.lang.reflect.Method;

/**
 * 获取系统属性的帮助类。
 */
public class d {
    private static Method getMethod;

    private static Method getIntMethod;

    private static Class<?> systemProperties;

    /**
     * Read once at class load; true only when the system property alidebug is 1.
     */
    public static boolean e = getInt("alidebug", 0) == 1;

    private static void loadSystemProperties() {

        try {
            if (systemProperties == null) {
                // SystemProperties is hidden, so it is reached by reflection; on failure getIntMethod stays
                // null and getInt falls back to def.
                systemProperties = Class.forName("android.os.SystemProperties");

                getMethod = systemProperties.getDeclaredMethod("get", String.class);

                getIntMethod = systemProperties.getDeclaredMethod("getInt", String.class, int.class);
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
        loadSystemProperties();
        try {
            return (Integer) getIntMethod.invoke(systemProperties, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
