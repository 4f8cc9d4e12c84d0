@file:JvmName("ShipkinPluginKt")

package `in`.cytanix.plugin

import `in`.cytanix.generator.ShipkinConfig

import org.gradle.api.Project

/**
 * getByType throws if the shipkin extension was never registered.
 */
fun buildShipkinConfig(project: Project): ShipkinConfig {
    return with(project.extensions.getByType(ShipkinExtension::class.java)) {
        toConfig(project)
    }
}
