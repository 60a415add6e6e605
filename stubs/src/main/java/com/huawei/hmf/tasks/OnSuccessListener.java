/*
 * Stand-in for Huawei's task API (no registry here serves HMS).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
