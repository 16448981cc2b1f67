/*
 * Exposes one constant, _all, fixed at zero, and no other members.
 */
package com.melmenia.smartsecurity;

/**
 * 数据智能绑定辅助类
 */
public class BR {
    public static final int _all = 0;
}
