/*
 * Login methods recorded by LoginHistoryItem, which stores each constant by name, so renaming one
 * stops older JSON from parsing.
 */
package com.beldanex.fans.framework.service.member;

public enum LoginWay {
    ACCOUNT_PASSWORD,
    PHONE_NUMBER,
    TEXT_AUTHENTICATION_CODE,
    OPEN_AUTHORIZATION,
    LOGIN_INVALID
}
