package com.vellaren.myindomaret.task;

/**
 * Callback through which the tasks hand their result to the caller.
 */
public interface OnFinishTask<T> {
    void onFinish(T data);
}
