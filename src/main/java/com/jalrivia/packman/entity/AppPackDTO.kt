/*
 * Turns an AppPack request into an ISCApp manifest, rewriting each service's paths to fixed
 * locations under services/<code> inside the package, picking the logo suffix and deriving
 * packageType from the services.
 */
package com.jalrivia.packman.entity

import com.jalrivia.packman.data.ISCApp
import com.jalrivia.packman.data.ISCAppService
import com.jalrivia.packman.data.ServiceTypeBackend
import com.jalrivia.packman.data.ServiceTypeFronted
import java.io.File

private fun AppServicePack.toISCAppService(): ISCAppService {
    val that = this
    val srcPath = File(that.srcPath)
    // The code is the source name without extension, e.g. /tmp/order-api.jar gives order-api and
    // srcPath services/order-api.
    val code = srcPath.nameWithoutExtension
    val svc = ISCAppService(
        type = that.type,
        code = code,
        version = that.version,
        srcPath = "services/$code",
        serviceId = code
    )
    if (that.type == ServiceTypeBackend) {
        // A package.json directly inside srcPath becomes the entry; otherwise the source extension
        // is kept, so order-api.jar maps to services/order-api/order-api.jar and an extensionless
        // source gets no suffix.
        svc.jarPath = if (File(that.srcPath, "package.json").exists()) {
            "services/$code/package.json"
        } else {
            "services/$code/$code" + if (srcPath.extension == "") {
                ""
            } else {
                ".${srcPath.extension}"
            }
        }
        // Config, SQL and extra-install paths get fixed in-package names only when the pack gave a
        // non-empty path.
        svc.cmPath = if (that.cmPath == "") {
            ""
        } else {
            "services/$code/application.yml"
        }
        svc.sqlPath = if (that.sqlPath == "") {
            ""
        } else {
            "services/$code/sql"
        }
        svc.ports.clear()
        svc.ports.addAll(that.ports)
        svc.imageTemplate = that.imageTemplate
        svc.serviceName = code
        svc.servicePath = that.servicePath
        svc.serviceUrl = that.serviceUrl
        svc.excludeUrl = that.excludeUrl
        svc.specialUrl = that.specialUrl
        svc.protocol = that.protocol
        svc.requestMem = that.requestMem
        svc.limitMem = that.limitMem
        svc.dbName.clear()
        svc.dbName.addAll(that.dbName)
        svc.dbServer = that.dbServer
        svc.extraInstall = if (that.extraInstallPath == "") {
            ""
        } else {
            "services/$code/extra_install"
        }
    }
    return svc
}

fun AppPack.toISCApp(): ISCApp {
    val that = this
    val services: MutableList<ISCAppService> = that.appServices.map {
        it.toISCAppService()
    }.toMutableList()

    // Matching ignores case; jpeg is stored as .jpg and anything else but jpg or svg, even no
    // extension, becomes .png, e.g. Logo.JPEG gives logo/<appCode>.jpg.
    val uiLogoSuffix = when (File(that.uiLogoPath).extension.lowercase()) {
        "jpg" -> ".jpg"
        "svg" -> ".svg"
        "jpeg" -> ".jpg"
        else -> ".png"
    }

    val app = ISCApp(
        type = that.type,
        secondType = that.secondType,
        arch = that.arch,
        appName = that.appName,
        appCode = that.appCode,
        appDescription = that.appDescription,
        appVersion = that.appVersion,
        signKey = if (that.signKeyPath.isEmpty()) "" else "data/rsa_public_key.pem",
        inMenu = that.inMenu,
        appDependencies = that.appDependencies,
        osDependencies = that.osDependencies,
        appCompatibleVersions = that.appCompatibleVersions,
        appVersionTrait = that.appVersionTrait,
        appServices = services,
        uiLogo = "logo/${that.appCode}$uiLogoSuffix",
        signature = that.signature,
        outputPath = that.outputPath
    )
    // all is true for an empty list, so an app without services is FRONTED; any non-FRONTED
    // service makes it BACKEND.
    app.packageType = if (app.appServices.all { it.type == ServiceTypeFronted }) {
        ServiceTypeFronted
    } else {
        ServiceTypeBackend
    }
    return app
}
