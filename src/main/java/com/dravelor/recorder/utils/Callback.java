package com.dravelor.recorder.utils;

public interface Callback {
    void run();
}
