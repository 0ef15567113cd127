// Stand-in for the Google Drive API's entry point (a Google service, not to be had here): only the
// app folder scope, a served basement Scope.
package com.google.android.gms.drive;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

public class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope(Scopes.DRIVE_APPFOLDER);
}
