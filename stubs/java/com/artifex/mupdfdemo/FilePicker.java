// Stand-in for the MuPDF viewer library: the file picker a form field can ask its host for.
package com.artifex.mupdfdemo;

public class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
