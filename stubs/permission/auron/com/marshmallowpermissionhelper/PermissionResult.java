// Replacement in stubs/ for the runtime-permission helper library: the answer to askCompactPermissions.
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
