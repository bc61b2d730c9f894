/*
 * Turns an AppPack description into a single .tgz application package, or returns a failed PackVO
 * naming the first problem found. pack builds a hidden working folder under the process working
 * directory and checks the app fields. It copies the logo, signing key and each service (with its
 * ConfigMap, SQL and extra_install folders) into that folder through the private upload helpers.
 * It then runs the format checks from ValidateConfig, writes manifest.json and compresses the
 * folder to the output path. The working folder is deleted whether packing succeeds or fails, and
 * asyncPack runs the same steps on a background thread.
 */
package com.jalrivia.packman

import com.google.gson.Gson
import com.jalrivia.packman.data.ISCApp
import com.jalrivia.packman.data.ServiceTypeFronted
import com.jalrivia.packman.data.toExport
import com.jalrivia.packman.entity.AppPack
import com.jalrivia.packman.entity.PackVO
import com.jalrivia.packman.entity.ValidateConfig
import com.jalrivia.packman.entity.toISCApp
import com.jalrivia.packman.project.Compress
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread

class PackmanSDK {

    /**
     * Codes of the OS built-in apps, loaded once per instance; only the map's values, not its
     * keys, are compared against appCode in the duplicate check.
     */
    private val systemApps: Map<String, String>

    init {
        val stream = javaClass.getResourceAsStream("/code.json")
        // A missing resource yields an empty byte array here instead of a null stream reaching
        // readBytes.
        val bytes = stream?.use { it.readBytes() } ?: byteArrayOf()
        val text = String(bytes)
        systemApps = Gson().fromJson(text, MutableMap::class.java) as Map<String, String>
    }

    /**
     * Each call starts a new thread, and the callback runs on that worker thread, not the
     * caller's. If pack throws, the exception stays on that thread and the callback is never
     * invoked.
     */
    @JvmOverloads
    fun asyncPack(app: AppPack, config: ValidateConfig? = null, callback: (PackVO) -> Unit) {
        thread {
            val ret = pack(app, config)
            callback(ret)
        }
    }

    @JvmOverloads
    fun pack(app: AppPack, config: ValidateConfig? = null): PackVO {
        // 创建临时文件
        val t = ".${UUID.randomUUID()}"
        // The folder is named by a random UUID with a leading dot, so concurrent pack calls in the
        // same working directory get separate folders.
        val tmp = File(System.getProperty("user.dir"), t)
        if (!tmp.exists()) {
            tmp.mkdir()
        }

        // Checks run in a fixed order and the first failure returns at once. As a result, format
        // errors in appCode or appVersion are reported only after all files have been copied.
        try {
            if (app.outputPath.isEmpty()) {
                return PackVO(false, "没有输出路径")
            }

            if (app.appCode.isEmpty()) {
                return PackVO(false, "没有应用 Code")
            }

            if (app.appName.isEmpty()) {
                return PackVO(false, "没有应用名称")
            }

            if (app.appVersion.isEmpty()) {
                return PackVO(false, "没有应用版本号")
            }

            // 校验图标文件
            if (app.uiLogoPath.isNotEmpty()) {
                val fLogo = File(app.uiLogoPath)
                if (!fLogo.exists()) {
                    return PackVO(false, "图标文件不存在")
                }
                // The logo is optional; it is checked and copied only when a path is given.
                if (!uploadLogo(tmp, app.appCode, fLogo)) {
                    return PackVO(false, "上传图标文件失败")
                }
            }

            // 上传签名文件
            val fSign = File(app.signKeyPath)
            // A sign key path that does not exist, including an empty one, is skipped silently
            // rather than reported as an error.
            if (fSign.exists()) {
                if (!uploadSignKey(tmp, fSign)) {
                    return PackVO(false, "上传签名文件失败")
                }
            }

            // 校验所有的服务
            for (svc in app.appServices) {
                if (svc.type == ServiceTypeFronted) {
                    if (svc.srcPath.isEmpty()) {
                        return PackVO(false, "前端服务的路径为空")
                    }
                    val fUI = File(svc.srcPath)
                    // Only the folder name is tested, for example "shop-ui"; the folder is copied
                    // under that same name into services.
                    if (!fUI.name.endsWith("-ui")) {
                        return PackVO(false, "前端服务的路径必须以 -ui 结尾")
                    }
                    if (!fUI.exists()) {
                        return PackVO(false, "前端服务的路径不存在")
                    }
                    if (!fUI.isDirectory){
                        return PackVO(false, "前端服务的路径不是一个目录")
                    }

                    if (!uploadFrontedService(tmp, fUI)) {
                        return PackVO(false, "上传前端服务失败")
                    }
                } else {
                    if (svc.srcPath.isEmpty()) {
                        return PackVO(false, "后端服务的路径为空")
                    }
                    // 校验服务路径是否存在
                    val fBack = File(svc.srcPath)
                    // The extension is dropped before the suffix test, so "order-service.jar"
                    // gives "order-service". This name also selects the folder that receives the
                    // ConfigMap, SQL and extra_install content below.
                    val sn = fBack.nameWithoutExtension
                    if (!sn.endsWith("-service")) {
                        return PackVO(false, "后端服务的路径必须以 -service 结尾")
                    }
                    if (!fBack.exists()) {
                        return PackVO(false, "后端服务的路径不存在")
                    }
                    // A folder is accepted only as a node service, which needs a package.json
                    // directly inside it; a plain file is treated as a backend executable.
                    if (!fBack.isFile) {
                        // 是否是 node 服务
                        val fPkg = File(fBack, "package.json")
                        if (!fPkg.exists()) {
                            return PackVO(false, "后端服务的路径错误")
                        }

                        val ok = uploadNodeService(tmp, fBack)
                        if (!ok) {
                            return PackVO(false, "上传 node 服务失败")
                        }
                    } else {
                        if (!uploadBackendService(tmp, fBack)) {
                            return PackVO(false, "上传后端服务失败")
                        }
                    }

                    // These extras run after the service copy, so they add to the services/<sn>
                    // folder it created rather than being wiped by it.
                    if (svc.cmPath.isNotEmpty()) {
                        // 校验 cm 文件是否存在
                        val fCm = File(svc.cmPath)
                        if (!fCm.exists()) {
                            return PackVO(false, "ConfigMap 文件不存在")
                        }
                        if (!fCm.isFile) {
                            return PackVO(false, "ConfigMap 文件的路径不是一个文件")
                        }

                        if (!uploadConfigMap(tmp, sn, fCm)) {
                            return PackVO(false, "上传 ConfigMap 失败")
                        }
                    }

                    if (svc.sqlPath.isNotEmpty()) {
                        val fSql = File(svc.sqlPath)
                        if (!fSql.exists()) {
                            return PackVO(false, "SQL 目录不存在")
                        }
                        if (!fSql.isDirectory) {
                            return PackVO(false, "SQL 文件的路径不是一个目录")
                        }

                        if (!uploadSQLDir(tmp, sn, fSql)) {
                            return PackVO(false, "上传 SQL 失败")
                        }
                    }

                    if (svc.extraInstallPath.isNotEmpty()) {
                        val fExtra = File(svc.extraInstallPath)
                        if (!fExtra.exists()) {
                            return PackVO(false, "extra_install 目录不存在")
                        }
                        if (!fExtra.isDirectory) {
                            return PackVO(false, "extra_install 文件的路径不是一个目录")
                        }

                        // Only existence is checked for installctl and osctl, so either may be a
                        // file or a folder.
                        val fInstallCtl = File(fExtra, "installctl")
                        if (!fInstallCtl.exists()) {
                            return PackVO(false, "extra_install/installctl 目录不存在")
                        }

                        val fOSCtl = File(fExtra, "osctl")
                        if (!fOSCtl.exists()) {
                            return PackVO(false, "extra_install/osctl 目录不存在")
                        }

                        if (!uploadExtraInstallDir(tmp, sn, fExtra)) {
                            return PackVO(false, "上传 extra_install 失败")
                        }
                    }
                }
            }

            // 校验 app 数据
            val v = config ?: ValidateConfig()
            if (v.appCodeFormat) {
                // Accepts dot-separated labels of lowercase letters, digits and hyphens, each
                // starting and ending with a letter or digit. For example, "my-app.v2" matches,
                // while "My-App" and "app-" fail, since matches requires the whole string.
                val exp = "^[a-z0-9]([-a-z0-9]*[a-z0-9])?(\\.[a-z0-9]([-a-z0-9]*[a-z0-9])?)*"
                val p = Regex(exp)
                // The code is trimmed for the checks only; the untrimmed appCode is still used for
                // the logo name and the output file name.
                val match = p.matches(app.appCode.trim())
                if (!match) {
                    return PackVO(false, "应用Code 格式错误，只能包含字母数字和中划线")
                }
            }

            if (v.appVersionFormat) {
                val exp = "^(?:\\d{1,3}\\.){2}\\d{1,5}\\.\\d{1,16}(?:\\.[a-zA-Z\\d]{1,36})?"
                val p = Regex(exp)
                val match = p.matches(app.appVersion.trim())
                if (!match) {
                    return PackVO(false, "应用版本号格式错误")
                }
            }

            if (v.systemAppCodeDup) {
                if (systemApps.containsValue(app.appCode.trim())) {
                    return PackVO(false, "应用Code 不能与 OS 内置的应用Code 相同")
                }
            }
            // 将 iscApp 转成 manifest.json
            val mApp = app.toISCApp()
            if (!saveManifest(tmp, mApp)) {
                return PackVO(false, "保存 Manifest 失败")
            }

            // 压缩成 TGZ
            val fOut = File(app.outputPath, "${app.appCode}-${app.appVersion}.tgz")
            if (!fOut.parentFile.exists()) {
                fOut.parentFile.mkdirs()
            }
            // An earlier package with the same name is removed so the compressor writes a fresh
            // file.
            if (fOut.exists()) {
                fOut.delete()
            }

            // compressTgz returns a success flag and a message; the message is passed back to the
            // caller unchanged on failure.
            val (ret, msg) = Compress.compressTgz(tmp, fOut)
            if (!ret) {
                return PackVO(false, msg)
            }
            return PackVO(true, "", fOut.absolutePath)
        } finally {
            // Runs on every return and on exceptions, so no working folder is left behind under
            // the working directory.
            tmp.deleteRecursively()
        }
    }

    private fun uploadLogo(tmp: File, appCode: String, logo: File): Boolean {
        // tmp/logo/app-code.{png|jpg}
        val fLogo = File(tmp, "logo")
        if (!fLogo.exists()) {
            fLogo.mkdirs()
        }

        // The extension decides only the stored file name: "jpeg" becomes ".jpg", and any other
        // extension becomes ".png", with the bytes copied unchanged.
        val ext = when (logo.extension.lowercase()) {
            "png" -> ".png"
            "jpg" -> ".jpg"
            "jpeg" -> ".jpg"
            "svg" -> ".svg"
            else -> ".png"
        }

        val fDest = File(fLogo, appCode + ext)
        // copyTo without overwrite throws when the target exists, so the old file is removed
        // first; the same pattern appears in the other single-file helpers.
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

    private fun uploadSignKey(tmp: File, key: File): Boolean {
        // tmp/data/rsa_public_key.pem
        val fData = File(tmp, "data")
        if (!fData.exists()) {
            fData.mkdirs()
        }

        val fKey = File(fData, "rsa_public_key.pem")
        // The key is always stored under this fixed name, whatever the source file was called.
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

    private fun uploadFrontedService(tmp: File, dir: File): Boolean {
        // tmp/services/
        val fService = File(tmp, "services")
        if (!fService.exists()) {
            fService.mkdirs()
        }

        // 创建 tmp/services/$app-code-ui
        val fUI = File(fService, dir.name)
        if (fUI.exists()) {
            fUI.deleteRecursively()
        }
        // The target is emptied and recreated before copying. copyRecursively accepts an existing
        // folder as a target, but with its default error handler a copy failure is thrown out of
        // pack rather than returned as false.
        fUI.mkdirs()

        // 复制文件
        return dir.copyRecursively(fUI)
    }

    private fun uploadBackendService(tmp: File, executable: File): Boolean {
        // tmp/services/
        val fService = File(tmp, "services")
        if (!fService.exists()) {
            fService.mkdirs()
        }

        // 创建 tmp/services/$app-code-service
        val sn = executable.nameWithoutExtension
        val fBack = File(fService, sn)
        if (fBack.exists()) {
            fBack.deleteRecursively()
        }
        fBack.mkdirs()

        return try {
            executable.copyTo(File(fBack, executable.name))
            true
        } catch (e: Exception) {
            println("copyBackendService error: $e")
            false
        }
    }

    private fun uploadNodeService(tmp: File, dir: File): Boolean {
        // tmp/services/
        val fService = File(tmp, "services")
        if (!fService.exists()) {
            fService.mkdirs()
        }

        // The folder keeps the source folder's full name, including any dot in it.
        val fNode = File(fService, dir.name)
        if (fNode.exists()) {
            fNode.deleteRecursively()
        }
        fNode.mkdirs()

        // 复制文件
        return dir.copyRecursively(fNode)
    }

    private fun uploadConfigMap(tmp: File, serviceName: String, cm: File): Boolean {
        // tmp/services/
        val fService = File(tmp, "services")
        if (!fService.exists()) {
            fService.mkdirs()
        }

        val fBack = File(fService, serviceName)
        // The service folder is only created when missing, never cleared, because it already holds
        // the service copied earlier in pack.
        if (!fBack.exists()) {
            fBack.mkdirs()
        }

        // The ConfigMap is always stored as application.yml, whatever the source file's name.
        val fCM = File(fBack, "application.yml")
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

    private fun uploadSQLDir(tmp: File, serviceName: String, dir: File): Boolean {
        // tmp/services/
        val fService = File(tmp, "services")
        if (!fService.exists()) {
            fService.mkdirs()
        }

        val fBack = File(fService, serviceName)
        if (!fBack.exists()) {
            fBack.mkdirs()
        }

        // Only the sql subfolder is replaced, so any earlier SQL content for this service is
        // dropped while other files in the service folder stay.
        val fSQL = File(fBack, "sql")
        if (fSQL.exists()) {
            fSQL.deleteRecursively()
        }
        fSQL.mkdirs()

        return dir.copyRecursively(fSQL)
    }

    private fun uploadExtraInstallDir(tmp: File, serviceName: String, dir: File): Boolean {
        // tmp/services/
        val fService = File(tmp, "services")
        if (!fService.exists()) {
            fService.mkdirs()
        }

        val fBack = File(fService, serviceName)
        if (!fBack.exists()) {
            fBack.mkdirs()
        }

        // The same replace-then-copy pattern as the SQL helper, applied to extra_install inside
        // the service folder.
        val fExtra = File(fBack, "extra_install")
        if (fExtra.exists()) {
            fExtra.deleteRecursively()
        }
        fExtra.mkdirs()

        return dir.copyRecursively(fExtra)
    }

    private fun saveManifest(tmp: File, app: ISCApp): Boolean {
        return try {
            val fManifest = File(tmp, "manifest.json")
            // The ISCApp is converted again by toExport before Gson serializes it; writeText
            // writes it as UTF-8 at the root of the working folder.
            val str = Gson().toJson(app.toExport())
            fManifest.writeText(str)
            true
        } catch (e: Exception) {
            println("saveManifest error: $e")
            false
        }
    }
}
