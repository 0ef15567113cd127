package xyz.alneno.asynctaskssimplified;

public final class R {
    /** Nothing should ever instantiate this */
    private R() {}
}
