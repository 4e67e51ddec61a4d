package com.jalvidor.base.thirdpart.album;

import java.util.ArrayList;

/**
 * One image folder on the device: its name and the paths of the images in it, newest first.
 */
public class PhotoEn {

    private final String folderName;
    private final ArrayList<String> imagePaths = new ArrayList<String>();

    public PhotoEn(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }
}
