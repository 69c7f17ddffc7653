package com.weldevel.app.beaconscan.api

/** A scan dump posted to the server. */
class HelmetDumpScanRequest

/** The server's reply to a scan dump. */
class HelmetScanResult

/** The helmet mapped to a booking's bike. */
class HelmetMappingResult
