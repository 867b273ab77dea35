/*
 * Builds the app list for the Flutter side: it loads installed packages from the repository, keeps
 * those that can use the network, and maps each one to an AppInfo. It then sorts the list, encodes
 * it as JSON and returns it through the method-channel result. Any throwable is sent back as a
 * channel error instead.
 */
package app.proxy.tasks

import android.content.pm.ApplicationInfo

import io.flutter.plugin.common.MethodChannel

import platform.AppContext

class InstalledAppsLoader(
    private val resultCallback: MethodChannel.Result,
    private val repository: AppRepository,
) {
    suspend fun run() {
        try {
            val packageList = repository.loadInstalledPackages()
            // Skip this app itself; keep apps that may use the network, plus the "android" system package.
            val filteredApps = packageList.mapNotNull { packageInfo ->
                if (packageInfo.packageName == AppContext.application().packageName) {
                    null
                } else {
                    // A null requestedPermissions list counts as having no INTERNET permission,
                    // and the package named "android" is kept in every case.
                    val hasInternetPermission = packageInfo.requestedPermissions?.contains("android.permission.INTERNET") == true ||
                            packageInfo.packageName == "android"
                    if (!hasInternetPermission) {
                        null
                    } else {
                        val packageName = packageInfo.packageName
                        val appName = packageInfo.applicationInfo?.loadLabel(AppContext.packageManager())?.toString()
                            ?: packageInfo.packageName
                        // Packages that have no applicationInfo count as non-system.
                        val isSystemApp = packageInfo.applicationInfo?.let { it.flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM } ?: false
                        AppInfo(packageName, appName, isSystemApp)
                    }
                }
            }
            // Sorting on the boolean first puts non-system apps (false) ahead of system ones, and
            // each group is then ordered by name in plain string order.
            val sortedApps = filteredApps.sortedWith(compareBy({ it.system }, { it.name }))
            val payload = AppRepository.encoder.toJson(sortedApps)
            resultCallback.success(payload)
        } catch (t: Throwable) {
            // Catching Throwable rather than Exception means errors are answered on the channel
            // too.
            resultCallback.error("GET_INSTALLED_PACKAGES_ERROR", t.message, null)
        }
    }
}
