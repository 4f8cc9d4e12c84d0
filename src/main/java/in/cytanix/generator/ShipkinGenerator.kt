/*
 * Renders each Markdown file under the source directory to HTML and copies every other file as is,
 * mirroring relative paths under the build directory.
 */
package `in`.cytanix.generator

import java.io.File

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class ShipkinGenerator(val config: ShipkinConfig) {
    fun generate() {
        val srcDir = File(config.srcDir)
        val parser = Parser.builder().build()
        val renderer = HtmlRenderer.builder().build()
        srcDir.walkTopDown().filter { it.isFile }.forEach { file ->
            val path = file.relativeTo(srcDir).path
            if (file.extension == "md") {
                // removeSuffix keeps the dot, so "lessons/index.md" becomes "lessons/index.html".
                File(config.buildDir, path.removeSuffix("md") + "html").apply { parentFile.mkdirs() }
                        .writeText(renderer.render(parser.parse(file.readText())))
            } else {
                file.copyTo(File(config.buildDir, path), overwrite = true)
            }
        }
    }
}
