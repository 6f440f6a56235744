/*
 * Holds one custom permission name as a nested string constant.
 */
package com.solrolor.eservice;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.solrolor.eservice.permission.JPUSH_MESSAGE";
    }
}
