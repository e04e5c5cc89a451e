/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.zaldemex.beautician;

public final class Manifest { 
    public static final class permission {
        public static final String beautician="getui.permission.GetuiService.com.zaldemex.beautician";
    }
}
