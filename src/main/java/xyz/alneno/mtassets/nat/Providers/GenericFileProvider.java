package xyz.alneno.mtassets.nat.Providers;

import androidx.core.content.FileProvider;

/**
 * The app's own FileProvider, declared in the manifest with the package name as its authority, so
 * that shared files (files/NAT/temp-share.png) get a content: uri other apps can read.
 */
public class GenericFileProvider extends FileProvider {
}
