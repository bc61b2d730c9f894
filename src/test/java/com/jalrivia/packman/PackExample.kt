package com.jalrivia.packman

import com.jalrivia.packman.data.ServiceTypeBackend
import com.jalrivia.packman.data.ServiceTypeFronted
import com.jalrivia.packman.entity.AppPack
import com.jalrivia.packman.entity.AppServicePack
import java.io.File

/**
 * Example: packs <outputPath> <appCode> <appName> <appVersion> <servicePath>...; a path whose
 * name ends in -ui is a frontend service, any other a backend one.
 */
fun main(args: Array<String>) {
    // The first four arguments are required; with fewer, args[3] throws
    // ArrayIndexOutOfBoundsException.
    val app = AppPack(outputPath = args[0], appCode = args[1], appName = args[2], appVersion = args[3])
    for (path in args.drop(4)) {
        // Only the last path component decides the type, so "web-ui" is frontend and "web"
        // backend.
        val type = if (File(path).name.endsWith("-ui")) ServiceTypeFronted else ServiceTypeBackend
        app.appServices.add(AppServicePack(type = type, srcPath = path))
    }
    println(PackmanSDK().pack(app))
}
