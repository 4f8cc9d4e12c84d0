/*
 * Registers a "shipkin" extension and, once the build script has been evaluated, turns it into a
 * config and defines four tasks. "build" runs the generator from srcDir into buildDir, "clean"
 * deletes the project build directory, "run" builds and then serves buildDir over HTTP, and "zip"
 * archives buildDir into archiveDir.
 */
package `in`.cytanix.plugin

import `in`.cytanix.generator.ShipkinConfig
import `in`.cytanix.generator.ShipkinGenerator

import java.io.File

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.tasks.Delete
import org.gradle.api.tasks.bundling.Zip
import org.gradle.kotlin.dsl.closureOf

class ShipkinPlugin : Plugin<Project> {
    val shipkinGroup = "ShipKin"

    override fun apply(target: Project) = with(target) {
        extensions.create("shipkin", ShipkinExtension::class.java)
        // Tasks are defined here so the config reads the extension values the build script set,
        // not the defaults present when apply runs.
        target.afterEvaluate {
            val config = buildShipkinConfig(target)

            task("build", this@ShipkinPlugin.closureOf<Task> {
                group = shipkinGroup
                description = "Build ShipKin course"
                defineInputsAndOutputs(config)
                // This only orders the two tasks when both are requested, as in "clean build"; it
                // does not make build trigger clean.
                mustRunAfter("clean")

                doLast { ShipkinGenerator(config).generate() }
            })

            tasks.create("clean", Delete::class.java).configure(this@ShipkinPlugin.closureOf<Delete> {
                group = shipkinGroup
                description = "Clean build folder"
                delete(target.buildDir)
            })

            task("run", this@ShipkinPlugin.closureOf<Task> {
                group = shipkinGroup
                description = "Serve course at localhost:8080"
                dependsOn("build")

                doLast {
                    // A value passed as -Pport=9000 arrives here as "9000"; without it the server
                    // uses 8080.
                    val userProvidedPort = target.findProperty("port") as String?
                    runShipkinServer(userProvidedPort, config.buildDir)
                }
            })

            tasks.create("zip", Zip::class.java).configure(this@ShipkinPlugin.closureOf<Zip> {
                description = "Create a zip with the course contents"
                group = shipkinGroup
                from(File(config.buildDir))
                // Zip does not depend on build, so it archives whatever buildDir currently holds.
                mustRunAfter("build")
                include("**/*")
                baseName = "course"
                destinationDir = File(config.archiveDir)
            })
        }
    }

    fun Task.defineInputsAndOutputs(config: ShipkinConfig) {
        // Declaring these directories lets Gradle mark build up to date and skip the generator
        // when neither has changed since the last run.
        inputs.dir(File(config.srcDir))
        outputs.dir(File(config.buildDir))
    }
}

/**
 * Reads the extension registered in apply; getByType throws if it is missing.
 */
fun buildShipkinConfig(project: Project): ShipkinConfig {
    return with(project.extensions.getByType(ShipkinExtension::class.java)) {
        toConfig(project)
    }
}
