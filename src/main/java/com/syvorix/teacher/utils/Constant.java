package com.syvorix.teacher.utils;

/**
 * 存放常量
 */
public class Constant {
    /**  别名类型 */
    public static final String ALIAS_TYPE = "syvorix";

}
