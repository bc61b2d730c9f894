package com.jalrivia.packman.data

/**
 * Common type of the exported services in ExportApp.appServices.
 */
interface ExportService
