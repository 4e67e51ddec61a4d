// Stand-in for the MuPDF viewer library: a page view of the reader.
package com.artifex.mupdfdemo;

public interface MuPDFView {
    void releaseBitmaps();
}
