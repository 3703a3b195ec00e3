// Stand-in for the RxPermissions library, which no registry here serves: only the members this app calls.
package com.tbruyelle.rxpermissions2;

/**
 * The user's answer for one permission.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
