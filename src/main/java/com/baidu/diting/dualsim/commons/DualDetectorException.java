/*
 * Checked exception whose description is kept in its own field and returned by getDes.
 */
package com.baidu.diting.dualsim.commons;

public class DualDetectorException extends Exception {

    private String mDes;

    public DualDetectorException(String des) {
        mDes = des;
    }

    public String getDes() {
        return mDes;
    }
}
