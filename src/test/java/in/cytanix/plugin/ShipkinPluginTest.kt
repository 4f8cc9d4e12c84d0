/*
 * Applies the plugin to a temporary project and checks its task group and resolved config. It then
 * runs build, run, zip and clean in that order on a small Markdown source tree, because the later
 * tasks act on what build wrote.
 */
package `in`.cytanix.plugin

import `in`.cytanix.generator.ShipkinConfig

import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.util.zip.ZipFile

import org.gradle.api.Project
import org.gradle.api.UnknownDomainObjectException
import org.gradle.api.internal.TaskInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ShipkinPluginTest {
    @TempDir
    lateinit var dir: File

    /**
     * The configure block runs before evaluate, so its settings are in place when the project is
     * evaluated.
     */
    private fun project(configure: ShipkinExtension.() -> Unit = {}): Project {
        val project = ProjectBuilder.builder().withProjectDir(dir).build()
        project.pluginManager.apply("in.cytanix.shipkin")
        project.extensions.getByType(ShipkinExtension::class.java).configure()
        (project as ProjectInternal).evaluate()
        return project
    }

    private fun Project.execute(name: String) = (tasks.getByName(name) as TaskInternal).execute()

    @Test
    fun applyingAddsTheTasksAndTheBlockReachesTheirConfig() {
        val project = project { srcDir = "pages" }
        listOf("build", "clean", "run", "zip").forEach { assertEquals("ShipKin", project.tasks.getByName(it).group) }
        val root = project.projectDir
        // srcDir resolves against the project root, and the defaulted build and archive dirs
        // resolve under the project's build directory.
        assertEquals(ShipkinConfig("$root/pages", "$root/build/course", "$root/build"), buildShipkinConfig(project))
        // A project without the plugin applied makes buildShipkinConfig throw.
        assertThrows(UnknownDomainObjectException::class.java) { buildShipkinConfig(ProjectBuilder.builder().build()) }
    }

    @Test
    fun buildRunZipAndClean() {
        File(dir, "src/lessons").mkdirs()
        File(dir, "src/lessons/index.md").writeText("Some *emphasis*")
        File(dir, "src/lessons/logo.png").writeText("png")
        val project = project()
        // Binding port 0 gets a free port from the OS; the socket closes at once so the server can
        // take that port.
        val port = ServerSocket(0).use { it.localPort }
        project.extensions.extraProperties["port"] = "$port"

        project.execute("build")
        assertEquals("<p>Some <em>emphasis</em></p>\n", File(dir, "build/course/lessons/index.html").readText())
        assertTrue(File(dir, "build/course/lessons/logo.png").exists())

        // run is started on a daemon thread so the test can go on while it serves.
        Thread { project.execute("run") }.apply { isDaemon = true }.start()
        // Polls up to 50 times, 100 ms apart, until the server answers; firstNotNullOf throws if
        // it never does.
        val served = (1..50).firstNotNullOf { Thread.sleep(100); runCatching { URL("http://localhost:$port/lessons/").readText() }.getOrNull() }
        assertEquals(File(dir, "build/course/lessons/index.html").readText(), served)
        // A port that is not a number fails with NumberFormatException.
        assertThrows(NumberFormatException::class.java) { runShipkinServer("abc", dir.path) }

        project.execute("zip")
        ZipFile(File(dir, "build/course.zip")).use { assertTrue(it.getEntry("lessons/index.html") != null) }
        project.execute("clean")
        assertTrue(!File(dir, "build").exists())
    }
}
