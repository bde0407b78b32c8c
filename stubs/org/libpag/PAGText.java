// Stand-in for libpag's PAGText: the editable text of a layer.
package org.libpag;

public class PAGText {
    public String text;
}
