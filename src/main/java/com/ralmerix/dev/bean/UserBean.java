/*
 * Wraps one UserDetail under data, which stays null until setData runs.
 */
package com.ralmerix.dev.bean;

public class UserBean extends BaseBean {
    private UserDetail data;

    public UserDetail getData() {
        return data;
    }

    public void setData(UserDetail data) {
        this.data = data;
    }
}
