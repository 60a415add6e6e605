/*
 * Stand-in for Huawei's task API (no registry here serves HMS): a task that is already complete
 * and hands its result to each success listener.
 */
package com.huawei.hmf.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        // The listener is called at once on the calling thread, whereas HMS delivers it on the
        // main thread once the task completes.
        listener.onSuccess(result);
        return this;
    }
}
