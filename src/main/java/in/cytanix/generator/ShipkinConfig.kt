/*
 * Carries source, build and archive directory paths, as plain strings, into the generator.
 */
package `in`.cytanix.generator

data class ShipkinConfig(
        val srcDir: String,
        val buildDir: String,
        val archiveDir: String)
