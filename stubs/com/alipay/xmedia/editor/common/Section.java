// Stand-in for the xmedia editor's Section: a time range [start, end] (microseconds as given).
package com.alipay.xmedia.editor.common;

public class Section {
    public long start;
    public long end;

    public Section(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "Section{" + start + "-" + end + "}";
    }
}
