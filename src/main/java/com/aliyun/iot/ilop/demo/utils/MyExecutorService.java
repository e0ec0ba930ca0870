/*
 * Holds one cached thread pool, created when the class loads, that every caller shares through
 * getInstance.
 */
package com.aliyun.iot.ilop.demo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyExecutorService {
    private static ExecutorService executorService = Executors.newCachedThreadPool();

    private MyExecutorService() {
        //防止外部实例化
    }

    public static ExecutorService getInstance(){
        return executorService;
    }
}
