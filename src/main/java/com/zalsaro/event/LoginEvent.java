/*
 * Immutable event holding only an int type code.
 */
package com.zalsaro.event;

/**
 * 登录状态改变，type 1 为登录
 */
public class LoginEvent {
    public final int type;

    public LoginEvent(int type) {
        this.type = type;
    }
}
