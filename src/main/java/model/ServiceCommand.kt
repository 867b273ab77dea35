/*
 * Alert kinds; AlertHandler sends their names as strings, so renaming one changes what listeners
 * receive.
 */
package model

enum class ServiceCommand { RequestNotificationPermission, RequestVPNPermission, EmptyConfiguration, StartService }
