// Stand-in for the MuPDF viewer library: the outline (table of contents) state shared between screens.
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    public static void set(OutlineActivityData data) {
    }

}
