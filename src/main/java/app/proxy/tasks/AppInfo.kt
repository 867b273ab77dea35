/*
 * One app entry, with the same three fields as the installed-packages JSON the tests expect.
 */
package app.proxy.tasks

class AppInfo(val packageName: String, val name: String, val system: Boolean)
