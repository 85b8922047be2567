package com.solmero.android.account.register;

/**
 * 注册相关的常量.
 */
public class Constants {
}
