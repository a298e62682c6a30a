// Stand-in for the native ad template's style (ad UI outside this project): the default style.
package com.miveto.almanyaimsakiyesi2014;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
