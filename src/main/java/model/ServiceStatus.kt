/*
 * Order matters: ServiceBinder reports ordinals, from Stopped 0 to Stopping 3.
 */
package model

enum class ServiceStatus { Stopped, Starting, Started, Stopping }
