package com.veltalix.demorestaurant

import com.veltalix.demorestaurant.standin.StandInServer

/** The stand-in platform API (port 8089) and geo server (port 443), started once per JVM (sandbox) and stopped at exit. */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer.start(8089, 443).also { s -> Runtime.getRuntime().addShutdownHook(Thread { s.stop() }) }
    }
}
