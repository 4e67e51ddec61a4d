// Stand-in for the MuPDF viewer library: what a tap on a page hit (links and form fields are not
// rendered by the stand-in, so it never reports one).
package com.artifex.mupdfdemo;

public class Hit {
}
