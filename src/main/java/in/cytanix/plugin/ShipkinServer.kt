/*
 * Serves the files under buildDir as static content through Jetty and blocks the calling thread
 * until the server stops.
 */
package `in`.cytanix.plugin

import java.io.File

import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.handler.ResourceHandler
import org.eclipse.jetty.util.resource.Resource

fun runShipkinServer(
        userProvidedPort: String?,
        buildDir: String) {

    // A non-numeric value such as "abc" makes parseInt throw NumberFormatException.
    val port = if (userProvidedPort != null) Integer.parseInt(userProvidedPort) else 8080
    val buildDirResource = Resource.newResource(File(buildDir))
    val handler = ResourceHandler().apply { setBaseResource(buildDirResource) }
    val server = Server(port).apply {
        stopAtShutdown = true
        setHandler(handler)
        start()
    }

    println("Started at http://localhost:$port")
    // Blocking here keeps the run task alive while serving.
    server.join()
}
