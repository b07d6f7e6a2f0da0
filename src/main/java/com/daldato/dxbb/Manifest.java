/*
 * Groups custom permission name strings under a nested permission class: one for updates and one
 * for the location service.
 */
package com.daldato.dxbb;

public final class Manifest {

    /**
     * Permission
     */
    public static final class permission {

        /**
         * 权限： 更新
         */
        public static final String UPDATE_PERMISSION = "com.daldato.dxbb.permission.UPDATE";

        /**
         * 定位的权限
         */
        public static final String LOCATION_SERVICE_PERMISSION = "android.permission.BAIDU_LOCATION_SERVICE";

    }

}
