// Stand-in for the YouTube player screen's orientation setting (not served).
package com.thefinestartist.ytpa.enums;

public enum Orientation { ONLY_LANDSCAPE }
