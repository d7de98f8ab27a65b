package com.cymezo.pro.viewmodel

/**
 * Uploads a photo (upImage -> upKey) and manufactures it (createManufactureTask -> result).
 */
open class CameraViewModel : PollingManufactureViewModel()
