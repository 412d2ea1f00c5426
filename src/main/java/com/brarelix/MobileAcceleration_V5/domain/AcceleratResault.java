/*
 * Public integer fields, each starting at zero, together record the outcome of one acceleration
 * pass, and Serializable lets the whole object be passed or stored as one value.
 */
package com.brarelix.MobileAcceleration_V5.domain;

import java.io.Serializable;

/**
 * 加速结果数据，内含加速对象的各种数值,封装了加速结果的数据
 */
public class AcceleratResault implements Serializable {

    private static final long serialVersionUID = -2164196876451932313L;
    public int clearMemory = 0; // 清理内存的大小
    public int clearProcess = 0;
    public int clearCache = 0;  // 清理的应用程序缓存数量
    public int clearAutoBoot = 0;
    public int clearHistory = 0;
    public int clearAcceleration=0;

    public int availMemory = 0;
    public int usedMemory = 0;

}
