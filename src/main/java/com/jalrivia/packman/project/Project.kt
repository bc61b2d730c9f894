/*
 * Keeps each project as a folder under a "projects" directory in the working directory. A project
 * folder holds manifest.json (an ISCApp written by Gson), a logo folder, a data folder and a
 * services folder with one subfolder per service. newProject, openProject and saveProject create,
 * read and write the manifest. The copy, update and upload methods first delete whatever sits at
 * the destination, then copy the given file or folder in. Every method finds its paths from
 * basePath and the project name, and most create any missing parent folders on the way.
 */
package com.jalrivia.packman.project

import com.google.gson.Gson
import com.jalrivia.packman.data.ISCApp
import com.jalrivia.packman.data.toExport
import java.io.File

object Project {
    /**
     * Runs once, when the object is first used; mkdir creates only the last level, so the working
     * directory itself must already exist.
     */
    val basePath = File(System.getProperty("user.dir"), "projects").apply {
        if (!exists()) {
            mkdir()
        }
    }

    const val DIR_LOGO = "logo"
    const val DIR_DATA = "data"
    const val DIR_SERVICES = "services"
    const val DIR_SQL = "sql"
    const val DIR_EXTRA_INSTALL = "extra_install"
    const val FILE_CM = "application.yml"
    const val FILE_KEY = "rsa_public_key.pem"

    const val FILE_MANIFEST = "manifest.json"

    /**
     * These are extensions, not file names; uploadLogo appends one to the app code.
     */
    const val FILE_LOGO_PNG = ".png"
    const val FILE_LOGO_JPG = ".jpg"
    const val FILE_LOGO_SVG = ".svg"

    fun listProjects(): List<String> {
        // list() gives null when basePath cannot be read as a directory, which turns into an empty
        // list; hidden entries such as ".DS_Store" are dropped.
        return basePath.list()?.filter { !it.startsWith(".") } ?: emptyList()
    }

    fun newProject(name: String): Pair<Boolean, ISCApp?> {
        // Any existing entry with this name blocks creation, a plain file as well as a folder, and
        // nothing is written to disk.
        if ((basePath.list() ?: emptyArray<String>()).contains(name)) {
            return Pair(false, null)
        }

        val root = File(basePath, name)
        root.mkdir()

        val app = ISCApp()

        // A new project stores the default ISCApp as it is, while saveProject stores its
        // toExport() form.
        File(root, FILE_MANIFEST).writeText(Gson().toJson(app))
        File(root, DIR_LOGO).mkdir()
        File(root, DIR_DATA).mkdir()
        File(root, DIR_SERVICES).mkdir()
        return Pair(true, app)
    }

    fun openProject(name: String):  Pair<Boolean, ISCApp?> {
        // An unknown name gives (false, null); a name that is listed but has no readable manifest
        // makes readText throw.
        if (!(basePath.list()?: emptyArray<String>()).contains(name)) {
            return Pair(false, null)
        }

        val root = File(basePath, name)
        root.mkdir()

        val app = Gson().fromJson(File(root, FILE_MANIFEST).readText(), ISCApp::class.java)

        return Pair(true, app)
    }


    fun saveProject(name: String, app: ISCApp): Boolean {
        val root = File(basePath, name)
        if (!root.exists()) {
            root.mkdir()
        }

        return try {
            // Write errors are caught and reported as false, so the caller must check the result.
            File(root, FILE_MANIFEST).writeText(Gson().toJson(app.toExport()))
            true
        } catch (e: Exception) {
            println("saveProject error: $e")
            false
        }
    }

    fun copyFrontedService(name: String, dir: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        // The service folder takes the source folder's name, and an old copy is wiped so no stale
        // files survive the copy.
        val fUI = File(fService, dir.name).also { if (it.exists()) it.deleteRecursively() }
        fUI.mkdirs()
        // No onError handler is passed, so copy failures are thrown as exceptions instead of
        // giving false.
        return dir.copyRecursively(fUI)
    }

    fun updateFrontedService(name: String, serviceName: String, dir: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fUI = File(fService, serviceName)
        if (fUI.exists()) {
            fUI.deleteRecursively()
        }
        fUI.mkdirs()
        return dir.copyRecursively(fUI)
    }

    fun copyNodeService(name: String, dir: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fNode = File(fService, dir.name).also { if (it.exists()) it.deleteRecursively() }
        fNode.mkdirs()
        return dir.copyRecursively(fNode)
    }

    fun updateNodeService(name: String, serviceName: String, dir: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fNode = File(fService, serviceName)
        if (fNode.exists()) {
            fNode.deleteRecursively()
        }
        fNode.mkdirs()
        return dir.copyRecursively(fNode)
    }

    fun copyBackendService(name: String, executable: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        // The folder is named after the executable without its extension, so "server.exe" lands at
        // services/server/server.exe.
        val fBack = File(fService, executable.nameWithoutExtension).also { if (it.exists()) it.deleteRecursively() }
        fBack.mkdirs()
        return try {
            executable.copyTo(File(fBack, executable.name))
            true
        } catch (e: Exception) {
            println("copyBackendService error: $e")
            false
        }
    }

    fun updateBackendService(name: String, serviceName: String, executable: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fBack = File(fService, serviceName)
        if (!fBack.exists()) {
            fBack.mkdirs()
        }
        // The copy is renamed after the service but keeps the source's extension: serviceName
        // "api" with "build-1.jar" gives api/api.jar, and a file with no extension gives api/api.
        // Other files in the folder are kept.
        val fExec = File(fBack, serviceName + if (executable.extension != "") ".${executable.extension}" else "")
        if (fExec.exists()) {
            fExec.delete()
        }
        return try {
            executable.copyTo(fExec)
            true
        } catch (e: Exception) {
            println("copyBackendService error: $e")
            false
        }
    }

    fun uploadConfigMap(name: String, serviceName: String, cm: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fBack = File(fService, serviceName)
        if (!fBack.exists()) {
            fBack.mkdirs()
        }
        val fCM = File(fBack, FILE_CM)
        // copyTo without overwrite throws if the target exists, so the old file is removed first.
        if (fCM.exists()) {
            fCM.delete()
        }
        return try {
            cm.copyTo(fCM)
            true
        } catch (e: Exception) {
            println("uploadConfigMap error: $e")
            false
        }
    }

    fun uploadSignKey(name: String, key: File): Boolean {
        val root = File(basePath, name)
        val fData = File(root, DIR_DATA).also { if (!it.exists()) it.mkdirs() }
        // The key is stored once per project in the data folder, not per service.
        val fKey = File(fData, FILE_KEY)
        if (fKey.exists()) {
            fKey.delete()
        }
        return try {
            key.copyTo(fKey)
            true
        } catch (e: Exception) {
            println("uploadSignKey error: $e")
            false
        }
    }

    fun uploadSQLDir(name: String, serviceName: String, dir: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fBack = File(fService, serviceName)
        if (!fBack.exists()) {
            fBack.mkdirs()
        }
        // The whole sql folder is replaced, so files missing from the new source do not linger.
        val fSQL = File(fBack, DIR_SQL).also { if (it.exists()) it.deleteRecursively() }
        fSQL.mkdirs()
        return dir.copyRecursively(fSQL)
    }

    fun uploadExtraInstall(name: String, serviceName: String, dir: File): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fBack = File(fService, serviceName)
        if (!fBack.exists()) {
            fBack.mkdirs()
        }
        val fExtra = File(fBack, DIR_EXTRA_INSTALL).also { if (it.exists()) it.deleteRecursively() }
        fExtra.mkdirs()
        return dir.copyRecursively(fExtra)
    }

    fun cleanExtraInstall(name: String, serviceName: String): Boolean {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fBack = File(fService, serviceName)
        if (!fBack.exists()) {
            fBack.mkdirs()
        }
        val fExtra = File(fBack, DIR_EXTRA_INSTALL)
        // An install folder that is already absent counts as success.
        return if (fExtra.exists()) {
            fExtra.deleteRecursively()
        } else {
            true
        }
    }

    fun uploadLogo(name: String, appCode: String, logo: File): Boolean {
        val root = File(basePath, name)
        val fLogo = File(root, DIR_LOGO).also { if (!it.exists()) it.mkdirs() }
        // The extension is matched case by case, so "LOGO.JPEG" maps to ".jpg". Any other or
        // missing extension maps to ".png", and the bytes are copied unchanged.
        val ext = when (logo.extension.lowercase()) {
            "jpg", "jpeg" -> FILE_LOGO_JPG
            "svg" -> FILE_LOGO_SVG
            else -> FILE_LOGO_PNG
        }
        // For example, appCode "demo" with a jpeg gives logo/demo.jpg. Only a file with the same
        // extension is replaced, so an older demo.svg stays beside it.
        val fDest = File(fLogo, appCode + ext)
        if (fDest.exists()) {
            fDest.delete()
        }
        return try {
            logo.copyTo(fDest)
            true
        } catch (e: Exception) {
            println("uploadLogo error: $e")
            false
        }
    }

    /**
     * Reports no result, and creates the services folder if it was missing even though nothing is
     * copied into it.
     */
    fun deleteService(name: String, serviceName: String) {
        val root = File(basePath, name)
        val fService = File(root, DIR_SERVICES).also { if (!it.exists()) it.mkdirs() }
        val fUI = File(fService, serviceName)
        if (fUI.exists()) {
            fUI.deleteRecursively()
        }
    }

}
