// Stand-in for the mPaaS multimedia SDK's display options: the size to load an image at and the
// displayer that receives it.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.load;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;

public class DisplayImageOptions {
    public final int width;
    public final int height;
    public final APDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        width = builder.width;
        height = builder.height;
        displayer = builder.displayer;
    }

    public static class Builder {
        private int width;
        private int height;
        private APDisplayer displayer;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder displayer(APDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
