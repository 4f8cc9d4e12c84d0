/*
 * Holds the build script's shipkin settings and resolves them against the project into a config of
 * absolute paths.
 */
package `in`.cytanix.plugin

import `in`.cytanix.generator.ShipkinConfig

import org.gradle.api.Project

open class ShipkinExtension {
    var srcDir: Any = "src"
    var buildDir: Any? = null
    var archiveDir: Any? = null

    /**
     * Unset dirs default to build/course for output and the project build dir for archives.
     */
    fun toConfig(project: Project) = ShipkinConfig(
            project.file(srcDir).absolutePath,
            project.file(buildDir ?: "${project.buildDir}/course").absolutePath,
            project.file(archiveDir ?: project.buildDir).absolutePath)
}
