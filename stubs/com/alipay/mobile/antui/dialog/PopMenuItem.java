// Stand-in for the AntUI pop menu entry: its title.
package com.alipay.mobile.antui.dialog;

public class PopMenuItem {
    private final CharSequence name;

    public PopMenuItem(CharSequence name) {
        this.name = name;
    }

    public CharSequence getName() {
        return name;
    }
}
