/*
 * Converts the manifest model into export types: each ISCAppService becomes a front-end or
 * back-end record, and ISCApp.toExport gathers them with the app fields into ExportApp. Arguments
 * are positional, so their order must match each constructor's parameter order.
 */
package com.jalrivia.packman.data

fun ISCAppService.toFrontedExport(): ExportFrontedService {
    return ExportFrontedService(
        type,
        code,
        version,
        srcPath,
        serviceId
    )
}

fun ISCAppService.toBackendExport(): ExportBackendService {
    return ExportBackendService(
        type,
        code,
        version,
        srcPath,
        jarPath,
        cmPath,
        sqlPath,
        serviceId,
        ports,
        imageTemplate,
        serviceName,
        servicePath,
        serviceUrl,
        excludeUrl,
        specialUrl,
        protocol,
        requestMem,
        limitMem,
        dbName,
        dbServer,
        extraInstall
    )
}

fun ISCApp.toExport(): ExportApp {
    val svc: MutableList<ExportService> = appServices.map {
        // Only a type exactly equal to FRONTED gives a front-end record; any other value,
        // including empty or unknown types, is exported as a back-end service.
        if (it.type == ServiceTypeFronted) {
            it.toFrontedExport()
        } else {
            it.toBackendExport()
        }
    }.toMutableList()

    return ExportApp(
        packer,
        type,
        secondType,
        manifestVersion,
        buildEnv,
        arch,
        compileType,
        packCode,
        packageType,
        appName,
        appCode,
        appDescription,
        appVersion,
        signKey,
        inMenu,
        appDependencies,
        osDependencies,
        appCompatibleVersions,
        appVersionTrait,
        svc,
        uiLogo,
        signature,
        outputPath
    )
}
