package com.alibaba.cloudgame.plugin;

import loader.Requester;

/** Hands the answer of a GET made for the plugin loader on to the loader's callback. */
public class GetCallback extends PostCallback {
    public GetCallback(Requester.Callback listener) {
        super(listener);
    }
}
