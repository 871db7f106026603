// Stand-in for the YouTube thumbnail qualities (not served): each names its thumbnail file.
package com.thefinestartist.ytpa.enums;

public enum Quality {
    HIGH("hqdefault");

    final String fileName;

    Quality(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
